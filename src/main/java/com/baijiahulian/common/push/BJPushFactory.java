/*
 * Maps a platform constant to a newly built platform subclass bound to the given Application. Each
 * call creates a fresh instance, and nothing is cached here.
 */
package com.baijiahulian.common.push;

import android.app.Application;

import com.baijiahulian.common.push.baidu.BJBaiduPush;
import com.baijiahulian.common.push.getui.BJGetuiPush;
import com.baijiahulian.common.push.huawei.BJHuaweiPush;
import com.baijiahulian.common.push.jpush.BJJpush;
import com.baijiahulian.common.push.xiaomi.BJXiaomiPush;

/**
 * 推送工厂
 */
public class BJPushFactory {

    /**
     * 创建推送平台
     */
    public static BJPush createPush(BJPlatformType platform, Application context) {

        BJPush push;
        // Unknow reaches the default branch and throws IllegalArgumentException. A null platform
        // fails in the switch itself with a NullPointerException before any branch is chosen.
        switch (platform) {
            case Baidu:
                push = new BJBaiduPush(context);
                break;
            case Xiaomi:
                push = new BJXiaomiPush(context);
                break;
            case Huawei:
                push = new BJHuaweiPush(context);
                break;
            case Jpush:
                push = new BJJpush(context);
                break;
            case Getui:
                push = new BJGetuiPush(context);
                break;
            default:
                throw new IllegalArgumentException("push类型错误");
        }

        return push;
    }
}
