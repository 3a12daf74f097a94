/*
 * Shared WeChat app id, empty until set; payment code overwrites it.
 */
package com.baijiahulian.pay.sdk.third.wx;

public class Constants {
    public static String APP_ID = "";
}
