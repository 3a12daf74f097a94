/*
 * Huawei push binding for BJPush. init only logs, start asks the Huawei agent for a token, and
 * stop deregisters. getPushId reads the platform's id back from BJPushMessageStorage instead of
 * querying the agent. The debug lines in each lifecycle step are gated by pushOptions.
 */
package com.baijiahulian.common.push.huawei;

import android.app.Application;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPush;
import com.baijiahulian.common.push.base.log.BJLog;
import com.baijiahulian.common.push.base.time.BJTimeUtils;
import com.baijiahulian.common.push.utils.BJPushMessageStorage;
import com.huawei.android.pushagent.api.PushManager;

/**
 * 华为推送服务
 */
public class BJHuaweiPush extends BJPush {
    public BJHuaweiPush(Application application) {
        super(application);
    }

    @Override
    public void init() {
        // Logs a timestamped line naming the platform only when the options' debug mode is on.
        // start and stop use the same guard.
        if (pushOptions.getDebugMode()) {
            String log = String.format("%s 初始化 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Huawei.getName());
            BJLog.d(log);
        }
    }

    @Override
    public void start() {
        if (pushOptions.getDebugMode()) {
            String log = String.format("%s 启动push 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Huawei.getName());
            BJLog.d(log);
        }
        //注册token，结果通过广播返回
        PushManager.requestToken(mContext);
    }

    @Override
    public void stop() {
        if (pushOptions.getDebugMode()) {
            String log = String.format("%s 停止push 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Huawei.getName());
            BJLog.d(log);
        }
        PushManager.deregisterToken(mContext, "");
    }

    /**
     * 华为推送的ID 存在本地，从本地读取
     */
    @Override
    public String getPushId() {
        // The result is whatever BJPushMessageStorage holds for the Huawei platform, so it depends
        // on a token having been stored there earlier.
        BJPushMessageStorage storage = BJPushMessageStorage.getInstance(mContext);
        String pushId = storage.getPushId(BJPlatformType.Huawei);
        return pushId;
    }
}
