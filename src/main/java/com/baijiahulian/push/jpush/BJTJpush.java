/*
 * Wraps the JPush SDK in the BJTPush lifecycle and reports tag results back to the app as
 * broadcasts, which BJPushReceiver turns into onSetTag and onDelTag calls. Unlike the other
 * platforms, the push id is read straight from the SDK rather than from stored data.
 */
package com.baijiahulian.push.jpush;

import android.app.Application;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJPushOptions;
import com.baijiahulian.push.BJTPush;
import com.baijiahulian.push.receiver.BJPushBroadCastSender;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BJTJpush extends BJTPush {


    public BJTJpush(Application context) {
        super(context);
    }

    @Override
    public void init() {
        JPushInterface.init(mContext);
    }

    @Override
    public void setOptions(BJPushOptions options){
        super.setOptions(options);
        // Applies the debug flag from the options to the JPush SDK after the base handling.
        JPushInterface.setDebugMode(options.getDebugMode());
    }

    @Override
    public void start(){
        String pushId = JPushInterface.getRegistrationID(mContext);
        // An already known registration id is rebroadcast so the receiver's onStarted runs and
        // stores it; while the id is still empty, nothing is sent and it comes later through the
        // registration broadcast that BJJpushReceiverProcessor handles.
        if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(mContext))){
            BJPushBroadCastSender.sendPushId(mContext, BJPlatformType.Jpush.getId(), pushId);
        }
        JPushInterface.resumePush(mContext);
    }

    @Override
    public void setTag(Set<String> tags){
        JPushInterface.setTags(mContext, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> resultTags) {
                // The result set is copied into an ArrayList because a Bundle carries string lists
                // only in that form.
                ArrayList<String> list = new ArrayList<>();
                list.addAll(resultTags);
                BJPushBroadCastSender.sendTagSetResult(mContext, BJPlatformType.Jpush.getId(), code, BJJpushReceiverProcessor.getErrorMessage(code), list);
            }
        });
    }

    @Override
    public void delTag(Set<String> tag){
        // replacing with an empty set clears all tags
        JPushInterface.setTags(mContext, new HashSet<String>(), new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> resultTags) {
                BJPushBroadCastSender.sendTagDelResult(mContext, BJPlatformType.Jpush.getId(), code, BJJpushReceiverProcessor.getErrorMessage(code));
            }
        });
    }

    @Override
    public void stop() {
        JPushInterface.stopPush(mContext);
    }

    @Override
    public String getPushId() {
        return JPushInterface.getRegistrationID(mContext);
    }

    @Override
    public boolean isRunning() {
        return !JPushInterface.isPushStopped(mContext);
    }
}
