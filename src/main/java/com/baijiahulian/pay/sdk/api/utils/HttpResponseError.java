/*
 * Holds the code and reason of one failed request; setCode can rewrite the code after
 * construction, while the reason stays as first given.
 */
package com.baijiahulian.pay.sdk.api.utils;

/**
 * A failed pay request: the server's error code and message, an HTTP status, or a local code
 * (-1 transport failure, 900 request not sent).
 */
public class HttpResponseError {

    private int code;
    private String reason;

    public HttpResponseError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }
}
