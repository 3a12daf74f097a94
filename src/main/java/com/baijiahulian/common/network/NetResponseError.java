package com.baijiahulian.common.network;

/**
 * A failed request: the HTTP status (or -1 for a transport failure), a reason and the body, if any.
 */
public class NetResponseError {

    private int httpCode;
    private String reason;
    private String responseContent;

    public NetResponseError(int httpCode, String reason) {
        this(httpCode, reason, null);
    }

    public NetResponseError(int httpCode, String reason, String responseContent) {
        this.httpCode = httpCode;
        this.reason = reason;
        this.responseContent = responseContent;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getResponseContent() {
        return responseContent;
    }
}
