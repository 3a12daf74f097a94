/*
 * JPush binding for BJPush that wraps the JPushInterface static API. setOptions mirrors the debug
 * flag into JPush, and init starts the SDK. start broadcasts an already known registration id
 * before resuming push. Tag changes are asynchronous: each TagAliasCallback result becomes a
 * broadcast carrying the response code and its text from BJJpushReceiverProcessor.getErrorMessage.
 */
package com.baijiahulian.common.push.jpush;

import android.app.Application;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPush;
import com.baijiahulian.common.push.BJPushOptions;
import com.baijiahulian.common.push.base.log.BJLog;
import com.baijiahulian.common.push.base.time.BJTimeUtils;
import com.baijiahulian.common.push.receiver.BJPushBroadCastSender;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 极光推送服务
 */
public class BJJpush extends BJPush {
    public BJJpush(Application application) {
        super(application);
    }

    @Override
    public void init() {
        if (pushOptions.getDebugMode()) {
            String log = String.format("%s 初始化 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Jpush.getName());
            BJLog.d(log);
        }
        JPushInterface.init(mContext);
    }

    @Override
    public void setOptions(BJPushOptions pushOptions) {
        super.setOptions(pushOptions);
        JPushInterface.setDebugMode(pushOptions.getDebugMode());
    }

    @Override
    public void start() {
        if (pushOptions.getDebugMode()) {
            String log = String.format("%s 启动push 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Jpush.getName());
            BJLog.d(log);
        }

        //手动获取一下pushId，存在时直接发送
        String pushId = JPushInterface.getRegistrationID(mContext);
        // An empty registration id means JPush reports none yet, so nothing is broadcast here.
        // BJJpushReceiverProcessor handles the registration broadcast separately.
        if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(mContext))) {
            BJPushBroadCastSender.sendPushId(mContext, BJPlatformType.Jpush.getId(), pushId);
        }

        // Resumes push after the id check, so a service halted by stop runs again when start is
        // called.
        JPushInterface.resumePush(mContext);
    }

    /**
     * 设置标签
     *
     * @param tags 标签
     */
    @Override
    public void setTag(Set<String> tags) {
        JPushInterface.setTags(mContext, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                // The callback's tag set is copied into an ArrayList for the broadcast. For
                // example, a response code of 6002 goes out with the text for a timeout.
                ArrayList<String> tagList = new ArrayList<>();
                tagList.addAll(tags);
                BJPushBroadCastSender.sendTagSetResult(mContext, BJPlatformType.Jpush.getId(), responseCode, BJJpushReceiverProcessor.getErrorMessage(responseCode), tagList);
            }
        });
    }

    /**
     * 删除标签
     *
     * @param tag 标签
     */
    @Override
    public void delTag(Set<String> tag) {
        //删除标签通过重新设置为空集合实现
        JPushInterface.setTags(mContext, new HashSet<String>(), new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                // Only the response code and its text are broadcast, with no tag list.
                BJPushBroadCastSender.sendTagDelResult(mContext, BJPlatformType.Jpush.getId(), responseCode, BJJpushReceiverProcessor.getErrorMessage(responseCode));
            }
        });
    }

    @Override
    public void stop() {
        if (pushOptions.getDebugMode()) {
            String log = String.format("%s 停止push 平台：%s", BJTimeUtils.getCurrentDate(), BJPlatformType.Jpush.getName());
            BJLog.d(log);
        }
        JPushInterface.stopPush(mContext);
    }

    @Override
    public String getPushId() {
        return JPushInterface.getRegistrationID(mContext);
    }

    @Override
    public boolean isRunning() {
        // Reports running whenever JPush does not consider push stopped.
        return !JPushInterface.isPushStopped(mContext);
    }
}
