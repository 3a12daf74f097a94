package com.dralania.org.listener;

/**
 * Returns results to webView page functions; may be null, boolean or string.
 */
public interface IReturnResultListener {

    /**
     * 用于向看做webView数据中的html函数返回结果
     *
     * @param result 可以为null 也可以为bool或者字符串
     */
     void setResult(Object... result);
}
