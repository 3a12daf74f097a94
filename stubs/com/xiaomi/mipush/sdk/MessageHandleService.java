/*
 * Stand-in for the Xiaomi push SDK's MessageHandleService (not served by Maven Central). It
 * would decode Xiaomi push intents for a receiver; with no Xiaomi push service here no such
 * intent arrives, so jobs are dropped and the service stops at once.
 */
package com.xiaomi.mipush.sdk;

import android.app.IntentService;
import android.content.Intent;

public class MessageHandleService extends IntentService {

    /** A push intent paired with the receiver it is meant for. */
    public static class a {
        private final Intent intent;
        private final PushMessageReceiver receiver;

        public a(Intent intent, PushMessageReceiver receiver) {
            this.intent = intent;
            this.receiver = receiver;
        }
    }

    public MessageHandleService() {
        super("MessageHandleService");
    }

    public static void addJob(a job) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
