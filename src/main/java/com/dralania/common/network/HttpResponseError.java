/*
 * Carries a failure's code and the reason to show; both may change after construction, and the
 * one-argument constructor leaves the reason null until setReason.
 */
package com.dralania.common.network;

/**
 * A failed request: an HTTP status, a server error code or one of the app's own codes
 * (850 filtered out, 900 not sent, 1000 no result), and the reason to show.
 */
public class HttpResponseError {

    private int code;
    private String reason;
    private String response;

    public HttpResponseError(int code) {
        this(code, null);
    }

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

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * The body the server sent with the error, if any.
     */
    public String getResponse() {
        return response;
    }
}
