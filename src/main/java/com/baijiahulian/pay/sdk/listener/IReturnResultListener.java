/*
 * Callback that hands back a result as any number of values.
 */
package com.baijiahulian.pay.sdk.listener;

public interface IReturnResultListener {
    void returnResult(Object... objects);
}
