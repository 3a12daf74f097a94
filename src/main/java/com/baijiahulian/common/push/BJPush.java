/*
 * Abstract base for one push platform. Subclasses wire init, start, stop and getPushId to a vendor
 * SDK, while tag handling does nothing by default and isRunning reports false. Options are held in
 * a static field shared by every instance and are also handed to BJPushMessageStorage. Subclasses
 * read that field in init, start and stop, so setOptions has to run before them.
 */
package com.baijiahulian.common.push;

import android.app.Application;
import android.content.Context;

import com.baijiahulian.common.push.utils.BJPushMessageStorage;

import java.util.Set;

public abstract class BJPush {
    /**
     * 配置
     */
    public static BJPushOptions pushOptions;
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * push在开放平台分配的应用ID
     */
    protected String mAppId;
    /**
     * push在开放平台分配的应用key
     */
    protected String mAppKey;

    public BJPush(Application context) {
        mContext = context;
    }

    /**
     * 初始化需要进行的操作放在这里
     * 子类必须实现
     */
    public abstract void init();

    /**
     * 启动推送服务
     * 子类必须实现
     */
    public abstract void start();

    /**
     * 停止推送服务
     * 子类必须实现
     */
    public abstract void stop();

    /**
     * 如果软件没有配置不同环境的appid或其他信息，请在方法中将debugMode传递给各推送平台去做处理
     * 不是必须的，如果没有必要可以不实现
     */
    public void setOptions(BJPushOptions options) {
        // The field is static, so the last call on any platform replaces the options seen by all
        // of them.
        BJPush.pushOptions = options;
        BJPushMessageStorage.getInstance(mContext).savePushOptions(options);
    }

    /**
     * 设置tag，不是必须实现
     * 部分平台不支持tag
     */
    public void setTag(Set<String> tags) {

    }

    /**
     * 删除tag，不是必须实现
     * 部分平台不支持tag
     */
    public void delTag(Set<String> tags) {

    }

    /**
     * 是否运行
     * 不是必须的重写，但是为了统一返回值，推荐重新定义该方法
     */
    public boolean isRunning() {
        return false;
    }

    /**
     * 获取推送Id
     * 必须实现
     */
    public abstract String getPushId();
}
