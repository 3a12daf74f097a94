/*
 * Produces a random 32-character hex string from a UUID with its dashes removed.
 */
package com.dralania.org.utils;

import java.util.UUID;

public class BJUtils {

    /**
     * A random name for a new cache file.
     */
    public static String generateRandomStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
