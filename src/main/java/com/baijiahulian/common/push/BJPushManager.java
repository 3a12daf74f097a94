/*
 * Process-wide registry that creates at most one BJPush per platform and forwards lifecycle and
 * tag calls to it. Instances sit in a SparseArray keyed by the BJPlatformType id, and only init
 * fills it. Every other method looks the platform up; when nothing is registered it logs a debug
 * line and returns without acting, giving false for isRunning and an empty string for getPushId. A
 * platform therefore needs init before start, tag calls or queries have any effect.
 */
package com.baijiahulian.common.push;

import android.app.Application;
import android.util.Log;
import android.util.SparseArray;

import java.util.Set;

public class BJPushManager {

    private Application mContext;
    private static BJPushManager mInstance;

    private SparseArray<BJPush> mPushList;

    private BJPushManager(Application context) {
        mPushList = new SparseArray<>();
        mContext = context;
    }

    /**
     * Lazily builds the singleton under a class lock. The context from the first call is kept, and
     * context arguments on later calls are ignored.
     */
    public static BJPushManager getInstance(Application context) {
        if (mInstance == null) {
            synchronized (BJPushManager.class) {
                if (mInstance == null) {
                    mInstance = new BJPushManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * 初始化
     */
    public void init(BJPlatformType platform) {
        // Uses default options, so debug is off and repeat filtering is on.
        init(platform, new BJPushOptions());
    }


    /**
     * 初始化
     */
    public void init(BJPlatformType platform, BJPushOptions options) {
        // A second init for an already registered platform does nothing, so options passed then
        // are not applied. Options are set before the subclass init because that init reads the
        // shared static options. Passing Unknow throws from the factory and registers nothing.
        BJPush push = mPushList.get(platform.getId());
        if (push == null) {
            push = BJPushFactory.createPush(platform, mContext);
            push.setOptions(options);
            push.init();
            mPushList.append(platform.getId(), push);
        }
    }

    /**
     * 开始
     */
    public void start(BJPlatformType platform) {
        BJPush push = mPushList.get(platform.getId());
        if (push == null) {
            Log.d("marion", "push未初始化");
            return;
        }

        push.start();
    }

    /**
     * 停止
     */
    public void stop(BJPlatformType platform) {
        BJPush push = mPushList.get(platform.getId());
        if (push == null) {
            Log.d("marion", "push未初始化");
            return;
        }

        push.stop();
    }

    /**
     * 设置标签
     */
    public void setTag(BJPlatformType platform, Set<String> tagSet) {
        BJPush push = mPushList.get(platform.getId());
        if (push == null) {
            Log.d("marion", "push未初始化");
            return;
        }

        push.setTag(tagSet);
    }

    /**
     * 删除标签
     */
    public void delTag(BJPlatformType platform, Set<String> tagSet) {
        BJPush push = mPushList.get(platform.getId());
        if (push == null) {
            Log.d("marion", "push未初始化");
            return;
        }

        push.delTag(tagSet);
    }

    /**
     * 是否运行
     */
    public boolean isRunning(BJPlatformType platform) {
        BJPush push = mPushList.get(platform.getId());
        if (push == null) {
            Log.d("marion", "push未初始化");
            return false;
        }

        return push.isRunning();
    }

    /**
     * 获取推送ID
     */
    public String getPushId(BJPlatformType platform) {
        BJPush push = mPushList.get(platform.getId());
        if (push == null) {
            Log.d("marion", "push未初始化");
            return "";
        }

        return push.getPushId();
    }

}
