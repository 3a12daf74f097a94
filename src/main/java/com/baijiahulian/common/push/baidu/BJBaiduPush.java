/*
 * Baidu implementation of BJPush that drives the Baidu PushManager API with the app key read
 * during init. setOptions also forwards the debug flag to the SDK's PushSettings. start, stop and
 * the tag methods call the SDK directly, and start and stop first write a dated line through BJLog
 * when debug mode is on. The push id is not asked of the SDK but read from BJPushMessageStorage.
 */
package com.baijiahulian.common.push.baidu;

import android.app.Application;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPush;
import com.baijiahulian.common.push.BJPushOptions;
import com.baijiahulian.common.push.base.log.BJLog;
import com.baijiahulian.common.push.base.time.BJTimeUtils;
import com.baijiahulian.common.push.utils.BJPushMessageStorage;
import com.baijiahulian.common.push.utils.BJPushUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * 百度Push
 */
public class BJBaiduPush extends BJPush{

    public BJBaiduPush(Application context) {
        super(context);
    }

    @Override
    public void init() {
        // The key is looked up through BJPushUtils under BAIDU_APP_KEY and is later passed to
        // startWork.
        mAppKey = BJPushUtils.getMeteData(mContext, "BAIDU_APP_KEY");

        // Reads the static options, so setOptions must already have run, as BJPushManager.init
        // ensures.
        if (BJPush.pushOptions.getDebugMode()) {
            String s = String.format("%s 初始化 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Baidu.getName());
            BJLog.d(s);
        }
    }


    @Override
    public void setOptions(BJPushOptions options) {
        super.setOptions(options);
        PushSettings.enableDebugMode(mContext, options.getDebugMode());
    }

    @Override
    public void start() {
        if (BJPush.pushOptions.getDebugMode()) {
            String s = String.format("%s 启动push 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Baidu.getName());
            BJLog.d(s);
        }

        PushManager.startWork(mContext, 0, mAppKey);

    }

    @Override
    public void setTag(Set<String> tags) {
        // The SDK call takes a list, so the set is copied, and the list order follows the set's
        // iteration order.
        ArrayList<String> tagList = new ArrayList<>();
        tagList.addAll(tags);
        PushManager.setTags(mContext, tagList);
    }

    @Override
    public void delTag(Set<String> tags) {
        ArrayList<String> tagList = new ArrayList<>();
        tagList.addAll(tags);
        PushManager.delTags(mContext, tagList);
    }

    @Override
    public void stop() {
        if (BJPush.pushOptions.getDebugMode()) {
            String s = String.format("%s 停止push 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Baidu.getName());
            BJLog.d(s);
        }
        PushManager.stopWork(mContext);
    }

    @Override
    public String getPushId() {
        // Returns whatever BJPushMessageStorage holds for Baidu rather than querying the SDK.
        return BJPushMessageStorage.getInstance(mContext).getPushId(BJPlatformType.Baidu);
    }

    @Override
    public boolean isRunning() {
        // Unlike the base class, this reports the SDK's own enabled state.
        return PushManager.isPushEnabled(mContext);
    }

}
