/*
 * Error codes returned by the pay SDK. Unknown errors use -1, and the rest sit in the 1003023xxx
 * range, which is the same prefix the success code 1003023900 in BJPay's result codes uses.
 */
package com.baijiahulian.pay.sdk;

public class PayErrorCode {

    // 未知错误
    public static final int ERROR_UNKNOW = -1;
    // 请求的参数错误
    public static final int ERROR_PARAM_WRONG = 1003023002;
    // 返回错误
    public static final int ERROR_RETURN_FAILE = 1003023008;

    // 用户状态错误(登陆相关的)
    public static final int ERROR_USER_ACCOUNT_FAIL = 1003023009;
    public static final int ERROR_TOKEN_BROKEN = 1003023010;

    // 自定义的用户信息不完整
    public static final int ERROR_CUSTOM_INFO_NOT_COMPLETE = 1003023013;
    // pay-token错误
    public static final int ERROR_PAY_TOKEN_BROKEN = 1003023014;
    // 支付app未安装
    public static final int ERROR_PAY_APP_NOT_INSTALL = 1003023015;
    // 支付app版本过低
    public static final int ERROR_PAY_APP_TOO_OLD = 1003023016;



}
