/*
 * Declares an empty utility class with no members or behaviour.
 */
package com.dralania.org.utils;

public class ApiErrorUtils {
}
