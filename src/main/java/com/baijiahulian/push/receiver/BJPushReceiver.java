/*
 * Base broadcast receiver that apps extend to get push events from every platform in one place.
 * onReceive first handles the library's own tag and push id broadcasts, then offers any other
 * intent to the platform processors, which call back onStarted or handleReceiveMessage. Incoming
 * messages are optionally deduplicated, unwrapped, and finally delivered to the abstract
 * onReceivePushMessage.
 */
package com.baijiahulian.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJPushMessage;
import com.baijiahulian.push.BJTPush;
import com.baijiahulian.push.baidu.BJBaiduReceiverProcessor;
import com.baijiahulian.push.getui.BJGetuiReceiverProcessor;
import com.baijiahulian.push.huawei.BJHuaweiReceiverProcessor;
import com.baijiahulian.push.jpush.BJJpushReceiverProcessor;
import com.baijiahulian.push.utils.BJMessageHandler;
import com.baijiahulian.push.utils.BJPushMessageStorage;

import java.util.ArrayList;

public abstract  class BJPushReceiver extends BroadcastReceiver {

    /**
     * Actions of the library's own broadcasts, shared with BJPushBroadCastSender so sender and
     * receiver agree.
     */
    public final static String TAG_SET_ACTION = "BJT_TAG_SET_ACTION";
    public final static String TAG_DEL_ACTION = "BJT_TAG_DEL_ACTION";
    public final static String PUSH_ID_ACTION = "BJT_PUSH_ID_ACTION";
    /**
     * 推送通道启动回调
     *
     * @param context
     * @param type 推送平台类型
     * @param pushId 推送id
     * @param cid 用户id
     */
    public void onStarted(Context context, BJPlatformType type, String pushId, String cid){
        // Stored per platform, where BJTGetuiPush and BJTHuaweiPush read their push id back, so an
        // override should still call this method.
        BJPushMessageStorage.getInstance(context).savePushId(type, pushId);
    }

    /**
     * 推送通道关闭回调
     *
     * @param context
     * @param platformType 推送平台类型
     * @param errorCode 错误码
     * @param msg 描述
     */
    public void onStop(Context context, BJPlatformType platformType, int errorCode, String msg){
    }

    /**
     * 设置tag结果回调
     *
     * @param context
     * @param errorCode
     * @param message
     * @param tagList
     */
    public void onSetTag(Context context, BJPlatformType type, int errorCode, String message, ArrayList<String> tagList) {
    }

    /**
     * 删除tag结果回调
     *
     * @param context
     * @param errorCode
     * @param message
     */
    public void onDelTag(Context context, BJPlatformType type, int errorCode, String message) {
    }

    public void handleReceiveMessage(Context context, BJPushMessage message) {
        // The shared static options may not be set yet in this process, so they are loaded from
        // storage before use.
        if (BJTPush.pushOptions == null) {
            BJTPush.pushOptions = BJPushMessageStorage.getInstance(context).getPushOptions();
        }
        if (BJTPush.pushOptions.getFiltable()) {
            message = BJMessageHandler.filterRepeatMessage(context, message);
        }

        // Runs whether or not filtering is on; a null result is dropped rather than delivered.
        message = BJMessageHandler.extractRealMessage(message);
        if (message != null){
            onReceivePushMessage(context, message);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Anything that is not one of the library's own actions goes to the processors in the
        // order Getui, JPush, Baidu, Huawei; an intent none of them recognises is ignored.
        if (action.equals(TAG_SET_ACTION)){
            Bundle bundle = intent.getBundleExtra("tag_result");
            int platform = bundle.getInt("platform");
            // The platform is sent as an integer id and turned back into a BJPlatformType here.
            onSetTag(context, BJPlatformType.getPlatformTypeById(platform), bundle.getInt("code"), bundle.getString("message"), bundle.getStringArrayList("tag_list"));
        }else if (action.equals(TAG_DEL_ACTION)) {
            Bundle bundle = intent.getBundleExtra("tag_result");
            int platform = bundle.getInt("platform");
            onDelTag(context, BJPlatformType.getPlatformTypeById(platform), bundle.getInt("code"), bundle.getString("message"));
        }else if (action.equals(PUSH_ID_ACTION)) {
            Bundle bundle = intent.getBundleExtra("push_result");
            int platform = bundle.getInt("platform");
            String pushId = bundle.getString("push_id");
            // A push id from BJTJpush.start arrives here and takes the same onStarted path as a
            // platform registration, with an empty cid.
            onStarted(context, BJPlatformType.getPlatformTypeById(platform), pushId, "");
        }else if (BJGetuiReceiverProcessor.parseMessage(context, intent, this)) {
            // each processor is tried in turn until one handles the intent
        } else if (BJJpushReceiverProcessor.parseMessage(context, intent, this)) {

        } else if (BJBaiduReceiverProcessor.parseMessage(context, intent, this)) {

        } else if (BJHuaweiReceiverProcessor.parseMessage(context, intent, this)) {

        }
    }

    /**
     * Receives each message that survived filtering and unwrapping; subclasses must implement it.
     */
    protected abstract void onReceivePushMessage(Context context, BJPushMessage message);
}
