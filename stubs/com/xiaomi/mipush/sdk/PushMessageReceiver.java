/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver (not served by Maven Central). The
 * Xiaomi push service that would deliver messages does not exist here; the callbacks are the
 * ones subclasses extend.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /**
     * Unlike the SDK's, this ignores every broadcast; the callbacks below never fire from one.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
