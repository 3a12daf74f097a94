/*
 * Drives the Huawei push agent through the BJTPush lifecycle.
 */
package com.baijiahulian.push.huawei;

import android.app.Application;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJTPush;
import com.baijiahulian.push.utils.BJPushMessageStorage;
import com.huawei.android.pushagent.api.PushManager;

public class BJTHuaweiPush extends BJTPush {

    public BJTHuaweiPush(Application context) {
        super(context);
    }

    @Override
    public void init() {
        // theres no need to init,aar
    }

    @Override
    public void start() {
        // The token is not returned here; it arrives later in a registration broadcast that
        // BJHuaweiReceiverProcessor passes to onStarted, which stores it for getPushId.
        PushManager.requestToken(mContext);
    }

    @Override
    public void stop() {
        PushManager.deregisterToken(mContext, "");
    }

    @Override
    public String getPushId() {
        return BJPushMessageStorage.getInstance(mContext).getPushId(BJPlatformType.Huawei);
    }
}
