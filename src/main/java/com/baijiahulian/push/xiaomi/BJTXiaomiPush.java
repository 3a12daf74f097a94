/*
 * Drives the Xiaomi push SDK for one application. init loads the app id and key, setOptions routes
 * or disables SDK logging, start registers with MiPushClient and stop unregisters. init must run
 * before start so the credentials are set. Registration returns no push id here; getPushId reads
 * the one stored when the receiver handles a successful register command.
 */
package com.baijiahulian.push.xiaomi;

import android.app.Application;
import android.util.Log;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJPushOptions;
import com.baijiahulian.push.BJTPush;
import com.baijiahulian.push.utils.BJPushMessageStorage;
import com.baijiahulian.push.utils.BJPushUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class BJTXiaomiPush extends BJTPush {
    private static final String TAG = BJTXiaomiPush.class.getSimpleName();

    public BJTXiaomiPush(Application context) {
        super(context);
    }

    @Override
    public void init() {
        mAppId = BJPushUtils.getMeteData(mContext, "XIAOMI_APP_ID");
        mAppKey = BJPushUtils.getMeteData(mContext, "XIAOMI_APP_KEY");
    }

    @Override
    public void setOptions(BJPushOptions options) {
        super.setOptions(options);
        // In debug mode, SDK log lines go to logcat at debug level under this class's tag;
        // otherwise the SDK's file log is turned off.
        if (options.getDebugMode()) {
            LoggerInterface miPushLogger = new LoggerInterface() {
                @Override
                public void setTag(String s) {
                }

                @Override
                public void log(String s) {
                    Log.d(TAG, s);
                }

                @Override
                public void log(String s, Throwable throwable) {
                    Log.d(TAG, s, throwable);
                }
            };
            Logger.setLogger(mContext, miPushLogger);
        } else {
            Logger.disablePushFileLog(mContext);
        }
    }

    @Override
    public void start() {
        MiPushClient.registerPush(mContext, mAppId, mAppKey);
    }

    @Override
    public void stop() {
        MiPushClient.unregisterPush(mContext);
    }

    @Override
    public String getPushId() {
        return BJPushMessageStorage.getInstance(mContext).getPushId(BJPlatformType.Xiaomi);
    }

}
