/*
 * Sends tag and push id results as broadcasts that BJPushReceiver.onReceive decodes. Each intent
 * is limited to the app's own package, and its fields sit in a nested Bundle under "tag_result" or
 * "push_result"; the inner key names must match those onReceive reads, or the callbacks get 0 or
 * null instead. Platforms travel as integer ids that getPlatformTypeById maps back.
 */
package com.baijiahulian.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BJPushBroadCastSender {

    public static void sendTagSetResult(Context context, int platform, int errorCode, String message, ArrayList<String> tagList) {
        Intent intent = new Intent();
        intent.setAction(BJPushReceiver.TAG_SET_ACTION);
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putInt("code", errorCode);
        bundle.putInt("platform", platform);
        bundle.putString("message", message);
        // Only the set result carries a tag list; the delete result has none.
        bundle.putStringArrayList("tag_list", tagList);
        intent.putExtra("tag_result",bundle);
        context.sendBroadcast(intent);
    }

    public static void sendTagDelResult(Context context, int platform, int errorCode, String message) {
        Intent intent = new Intent();
        intent.setAction(BJPushReceiver.TAG_DEL_ACTION);
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putInt("code", errorCode);
        bundle.putInt("platform", platform);
        bundle.putString("message", message);
        intent.putExtra("tag_result", bundle);
        context.sendBroadcast(intent);
    }

    public static void sendPushId(Context context, int platform, String pushId) {
        Intent intent = new Intent();
        intent.setAction(BJPushReceiver.PUSH_ID_ACTION);
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putInt("platform", platform);
        bundle.putString("push_id", pushId);
        intent.putExtra("push_result", bundle);
        context.sendBroadcast(intent);
    }
}
