/*
 * Base type for login events with one Activity field, null until it is assigned.
 */
package com.dralania.org.event;

import android.app.Activity;

public class BaseLoginEvent {
    // 登录页面所在的页面, 用于登录之后的页面跳转
    public Activity activity;

    public BaseLoginEvent() {
    }
}
