/*
 * Getui push binding for BJPush. Its init, start, stop and tag methods take no action, getPushId
 * returns a fixed empty string, and isRunning always reports false.
 */
package com.baijiahulian.common.push.getui;

import android.app.Application;

import com.baijiahulian.common.push.BJPush;

import java.util.Set;

/**
 * 个推推送服务
 */
public class BJGetuiPush extends BJPush {
    public BJGetuiPush(Application application) {
        super(application);
    }

    @Override
    public void init() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public String getPushId() {
        return "";
    }

    @Override
    public void setTag(Set<String> tags) {
    }

    @Override
    public void delTag(Set<String> tags) {
    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
