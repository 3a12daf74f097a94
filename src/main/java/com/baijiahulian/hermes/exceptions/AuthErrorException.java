/*
 * Unchecked exception signalling an authorization failure, with an optional detail message.
 */
package com.baijiahulian.hermes.exceptions;

/**
 * 授权失败
 */

public class AuthErrorException extends RuntimeException {

    public AuthErrorException() {
        super();
    }

    public AuthErrorException(String detailMessage) {
        super(detailMessage);
    }
}
