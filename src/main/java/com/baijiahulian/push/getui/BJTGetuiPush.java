/*
 * Adapts the Getui PushManager singleton to the BJTPush lifecycle of init, start, stop and status
 * checks. The push id is not asked of the SDK but read from BJPushMessageStorage, where
 * BJPushReceiver.onStarted saves it when the Getui client id broadcast arrives, so it stays empty
 * until that broadcast.
 */
package com.baijiahulian.push.getui;

import android.app.Application;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJTPush;
import com.baijiahulian.push.utils.BJPushMessageStorage;
import com.igexin.sdk.PushManager;

import java.util.Set;

public class BJTGetuiPush extends BJTPush {

    public BJTGetuiPush(Application context) {
        super(context);
    }

    @Override
    public void init() {
        PushManager.getInstance().initialize(mContext);
    }

    @Override
    public void start() {
        PushManager.getInstance().turnOnPush(mContext);
    }

    @Override
    public void stop() {
        PushManager.getInstance().stopService(mContext);
    }

    @Override
    public String getPushId() {
        return BJPushMessageStorage.getInstance(mContext).getPushId(BJPlatformType.Getui);
    }

    @Override
    public void setTag(Set<String> tags) {
        super.setTag(tags);
    }

    @Override
    public void delTag(Set<String> tags) {
        super.delTag(tags);
    }

    @Override
    public boolean isRunning() {
        // Reports the SDK's own on/off state.
        return PushManager.getInstance().isPushTurnedOn(mContext);
    }
}
