package com.baijiahulian.pay.sdk;

/**
 * 记录各种常量信息
 */
public class Constants {
    // 自定义的联系电话
    public static final String CUSTOM_PHONE = "4001234567";
}
