/*
 * Mutable settings handed to a platform before init. Debug output defaults to off, and filtering
 * of repeated notifications defaults to on.
 */
package com.baijiahulian.common.push;

public class BJPushOptions {
    /** 是否开启debug，默认的是关闭的*/
    private boolean mDebugable = false;
    /** 是否过滤相同的通知，默认是开启的 */
    private boolean mRepeatFiltable = true;


    public void setDebugMode(boolean isDebug) {
        this.mDebugable = isDebug;
    }

    public boolean getDebugMode() {
        return mDebugable;
    }

    public void setFiltable(boolean isFilt) {
        mRepeatFiltable = isFilt;
    }

    public boolean getFiltable() {
        return mRepeatFiltable;
    }
}
