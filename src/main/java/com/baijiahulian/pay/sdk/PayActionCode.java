/*
 * One integer action code that callers can compare results against.
 */
package com.baijiahulian.pay.sdk;

public class PayActionCode {

    // 查看订单详情
    public static final int CODE_ACTION_VIEW_ORDER_DETAIL = 1;
}
