/*
 * Wraps the throwable of a failed image load; a null cause gives a null message instead of
 * throwing.
 */
package com.baijiahulian.common.image;

/**
 * Why an image could not be shown.
 */
public class ImageLoadError {

    private Throwable cause;

    public ImageLoadError(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    public String getMessage() {
        return cause == null ? null : cause.getMessage();
    }
}
