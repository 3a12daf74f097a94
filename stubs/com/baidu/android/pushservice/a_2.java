/*
 * Stand-in for an internal class of the Baidu Cloud Push SDK that the push wrapper reads: its
 * debug level (0 = off; PushSettings.enableDebugMode sets it).
 */
package com.baidu.android.pushservice;

public class a_2 {
    public static int d = 0;
}
