/*
 * Declares a class whose only member is a private static field of its own type.
 */
package com.baijiahulian.common.push.utils;

public class BJLogFileManager {
    private static BJLogFileManager mInstance;
}
