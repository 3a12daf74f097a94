/*
 * Holds the per-environment auth hosts that TXBaseApi.constructUrl puts before endpoint paths, and
 * the login endpoint path.
 */
package com.baijiahulian.tianxiao.api;

public class TXApiConstants {
    public static final String BASE_AUTH_HOST_TEST = "http://test-i.api.example";
    public static final String BASE_AUTH_HOST_ONLINE = "http://i.api.example";
    public static final String BASE_AUTH_HOST_BETA = "http://beta-i.api.example";

    public static final String LOGIN = "/app/auth/doLogin.do";
}
