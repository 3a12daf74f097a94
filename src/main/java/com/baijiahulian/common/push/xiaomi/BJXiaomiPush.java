/*
 * BJPush implementation for Xiaomi: init reads the app id and key from manifest meta-data,
 * setOptions sends the SDK log to Logcat or turns off its file log, start registers with
 * MiPushClient and stop unregisters. init has to run before start, because start passes the mAppId
 * and mAppKey that init reads. The push ID is not returned by start; the Xiaomi receiver classes
 * save it through handlePushId, and getPushId reads it back from storage.
 */
package com.baijiahulian.common.push.xiaomi;

import android.app.Application;
import android.util.Log;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPush;
import com.baijiahulian.common.push.BJPushOptions;
import com.baijiahulian.common.push.base.log.BJLog;
import com.baijiahulian.common.push.base.time.BJTimeUtils;
import com.baijiahulian.common.push.utils.BJPushMessageStorage;
import com.baijiahulian.common.push.utils.BJPushUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送 进行设置 考虑到跨平台 请在manifest中自行配置meta-data
 * 
 * <br/>
 * 确保以下元数据填写 否则无法启动服务 <br/>
 * 
 * <meta-data android:name="XIAOMI_APP_ID" android:value="${value}" /> <br/>
 * <meta-data android:name="XIAOMI_APP_KEY" android:value="${value}" />
 * 
 */
public class BJXiaomiPush extends BJPush {
    private final static String TAG = BJXiaomiPush.class.getSimpleName();

    public BJXiaomiPush(Application context) {
        super(context);
    }

    @Override
    public void init() {
        // Unlike the receivers, this reads the inherited static options without a null check, so
        // they must already be set when init runs.
        if (pushOptions.getDebugMode()) {
            String message = String.format("%s 初始化 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Xiaomi.getName());
            BJLog.d(message);
        }
        mAppId = BJPushUtils.getMeteData(mContext, "XIAOMI_APP_ID");
        mAppKey = BJPushUtils.getMeteData(mContext, "XIAOMI_APP_KEY");
    }

    @Override
    public void setOptions(BJPushOptions options) {
        // The base class stores the options first; only the SDK logger setup is Xiaomi-specific.
        super.setOptions(options);
        if (options.getDebugMode()) {
            // 设置Log类 打开log
            LoggerInterface newLogger = new LoggerInterface() {

                @Override
                public void setTag(String tag) {
                }

                @Override
                public void log(String content) {
                    Log.d(TAG, content);
                }

                @Override
                public void log(String content, Throwable t) {
                    Log.d(TAG, content, t);
                }
            };
            Logger.setLogger(mContext, newLogger);

        } else {
            // With debug off, the SDK is told not to write its push log file.
            Logger.disablePushFileLog(mContext);
        }
    }

    @Override
    public void start() {
        if (pushOptions.getDebugMode()) {
            String message = String.format("%s 启动push 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Xiaomi.getName());
            BJLog.d(message);
        }
        // Uses the id and key read in init; they are null if init has not run.
        MiPushClient.registerPush(mContext, mAppId, mAppKey);
    }

    @Override
    public void stop() {
        if (pushOptions.getDebugMode()) {
            String message = String.format("%s 停止push 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Xiaomi.getName());
            BJLog.d(message);
        }
        MiPushClient.unregisterPush(mContext);
    }

    @Override
    public String getPushId() {
        // Returns "" until a Xiaomi push ID has been saved.
        return BJPushMessageStorage.getInstance(mContext).getPushId(BJPlatformType.Xiaomi);
    }

}
