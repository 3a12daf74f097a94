package com.baijiahulian.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Closes the stream, if any, and ignores a failure to close it.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
