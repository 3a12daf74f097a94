package com.baijiahulian.common.networkv2;

/**
 * A failed call: a transport error (code -1) or an error code and message given by the caller.
 */
public class HttpException extends Exception {

    private int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpException(Exception e) {
        super(e.getMessage(), e);
        this.code = -1;
    }

    public int getCode() {
        return code;
    }
}
