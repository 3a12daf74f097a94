/*
 * Hashes text to 32 lower-case hex characters, and a null input gives null.
 */
package com.dralania.org.utils;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a string (UTF-8).
 */
public class MD5 {

    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns each signed byte into 0..255, so %02x prints exactly two
                // digits; for example, -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If hashing throws, the decimal hashCode is returned instead, which is not hex and
            // can be negative.
            return String.valueOf(text.hashCode());
        }
    }
}
