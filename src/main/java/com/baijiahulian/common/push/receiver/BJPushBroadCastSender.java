/*
 * Packs the results of tag set and delete operations, and newly obtained push IDs, into broadcasts
 * that BJPushReceiver.onReceive unpacks by the same action strings and extra keys. Each method
 * puts its values into a Bundle nested under a single extra ("tag_result" or "push_result"), so
 * every key name here must match the receiver's reads exactly.
 */
package com.baijiahulian.common.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 推送广播发送器
 */
public class BJPushBroadCastSender {

    /**
     * 发送设置标签的结果
     *
     * @param context
     * @param type
     * @param code
     * @param message
     * @param tags
     */
    public static void sendTagSetResult(Context context, int type, int code, String message, ArrayList<String> tags) {
        Intent intent = new Intent();
        intent.setAction(BJPushReceiver.TAG_SET_ACTION);
        // Limits delivery to receivers in the calling app's own package, so the results do not
        // reach other apps.
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putInt("platform", type);
        bundle.putString("message", message);
        bundle.putStringArrayList("tag_list", tags);
        // BJPushReceiver reads this bundle back with getBundleExtra("tag_result"), so renaming
        // either side breaks the TAG_SET_ACTION branch of onReceive.
        intent.putExtra("tag_result", bundle);
        context.sendBroadcast(intent);
    }


    /**
     * 发送删除标签的结果
     *
     * @param context
     * @param type
     * @param code
     * @param message
     */
    public static void sendTagDelResult(Context context, int type, int code, String message) {
        Intent intent = new Intent();
        intent.setAction(BJPushReceiver.TAG_DEL_ACTION);
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putInt("platform", type);
        bundle.putString("message", message);
        // The delete result reuses the "tag_result" key but has no "tag_list"; the receiver tells
        // the two results apart only by action.
        intent.putExtra("tag_result", bundle);
        context.sendBroadcast(intent);
    }

    /**
     * 发送pushid
     *
     * @param context
     * @param type
     * @param pushid
     */
    public static void sendPushId(Context context, int type, String pushid) {
        Intent intent = new Intent();
        intent.setAction(BJPushReceiver.PUSH_ID_ACTION);
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putInt("platform", type);
        bundle.putString("push_id", pushid);
        // Carries no "extra" value, so the receiver passes an empty extra to handlePushId for this
        // path.
        intent.putExtra("push_result", bundle);
        context.sendBroadcast(intent);
    }

}
