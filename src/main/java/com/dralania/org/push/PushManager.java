/*
 * Registers the device with several push platforms through BJPushManager and reports each
 * platform's push id to the server. initPush starts the platforms. sendPushInfos later sends every
 * platform that already has a non-empty id, and each successful send records that id in
 * PushCacheHolder under a per-channel key. isPushIdChanged compares a fresh id with that record.
 * getInstance must be called first, since it sets the application context that every BJPushManager
 * call here uses.
 */
package com.dralania.org.push;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPushManager;
import com.baijiahulian.common.push.BJPushOptions;
import com.baijiahulian.common.utils.StringUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.api.PushApi;

/**
 * 推送的管理类
 */

public class PushManager {
    private static PushManager instance = null;
    private static Application appContext;
    private int unread_message_number = 0;
    private static final String CHANNEL = "CHANNEL";

    private int polling_interval = 30;
    private Handler handler = new Handler();

    private Runnable getUnReadMsgRunnable = new Runnable() {
        public void run() {
        }
    };

    private PushManager() {
    }

    /**
     * Double-checked lazy singleton; the application context is captured once, when the instance
     * is created.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                    appContext = App.getInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Starts Xiaomi, Huawei and Baidu on every device, and Jpush on every device except those
     * whose lowercased brand is exactly "oppo". All of them share one options object with debug
     * mode off and filtering on.
     */
    public void initPush() {
        boolean isDubug = false;

        BJPushOptions options = new BJPushOptions();
        options.setDebugMode(isDubug);
        options.setFiltable(true);

        final String brand = Build.BRAND.toLowerCase();
        startPush(BJPlatformType.Xiaomi, options);
        startPush(BJPlatformType.Huawei, options);
        startPush(BJPlatformType.Baidu, options);
        if (!brand.equals("oppo"))
            startPush(BJPlatformType.Jpush, options);
    }

    /**
     * @param platform
     * @param options
     */
    private void startPush(BJPlatformType platform, BJPushOptions options) {
        // Initializes, then starts the platform, then logs its current push id.
        BJPushManager.getInstance(appContext).init(platform, options);
        BJPushManager.getInstance(appContext).start(platform);
        Log.e("MYAPPLICATION", platform.name() + "---start----" + BJPushManager.getInstance(appContext).getPushId(platform));
    }

    /**
     * Checks five platforms, Getui included even though initPush does not start it; each platform
     * with a non-empty id gets its own server request.
     */
    public void sendPushInfos(){
        if (!TextUtils.isEmpty(BJPushManager.getInstance(appContext).getPushId(BJPlatformType.Baidu))) {
            sendPushInfo(BJPlatformType.Baidu);
        }
        if (!TextUtils.isEmpty(BJPushManager.getInstance(appContext).getPushId(BJPlatformType.Huawei))) {
            sendPushInfo(BJPlatformType.Huawei);
        }
        if (!TextUtils.isEmpty(BJPushManager.getInstance(appContext).getPushId(BJPlatformType.Xiaomi))) {
            sendPushInfo(BJPlatformType.Xiaomi);
        }
        if (!TextUtils.isEmpty(BJPushManager.getInstance(appContext).getPushId(BJPlatformType.Getui))) {
            sendPushInfo(BJPlatformType.Getui);
        }
        if (!TextUtils.isEmpty(BJPushManager.getInstance(appContext).getPushId(BJPlatformType.Jpush))) {
            sendPushInfo(BJPlatformType.Jpush);
        }
    }

    /**
     * 通知服务器注册推送
     */
    public void sendPushInfo(final BJPlatformType platform) {
        // Sends the user token, an empty string, the platform's current push id, the login state
        // and the numeric platform id as text. The id is cached only on success, keyed by the
        // platform name. A failed request leaves the cache unchanged, so isPushIdChanged keeps
        // returning true.
        PushApi.setPushInfo(App.getInstance(),App.getInstance().getUserToken(), "", BJPushManager.getInstance(appContext).getPushId(platform),
                App.getInstance().isLogin(), platform.getId() + "", new AsyncHttpInterface<BooleanResultModel>() {
                    @Override
                    public void onSuccess(BooleanResultModel orgDetailModel, Object o) {
                        savePushId(platform.getName(), BJPushManager.getInstance(appContext).getPushId(platform));
                    }

                    @Override
                    public void onFailed(HttpResponseError httpResponseError, Object o) {

                    }
                });
    }

    /**
     * Caches the id for a fixed duration; once that passes, PushCacheHolder drops the entry and
     * isPushIdChanged returns true again.
     */
    public void savePushId(String channel, String pushId) {
        PushCacheHolder.getInstance().saveKeyValueForTime(getChannelKey(channel), pushId, 86313600000L);
    }

    /**
     * Returns true when the channel has no cached id (an expired entry counts as none) or a
     * different one; pushId itself must not be null.
     */
    public boolean isPushIdChanged(String channel, String pushId) {
        String saved_push_id = PushCacheHolder.getInstance().getValueForKey(getChannelKey(channel));
        if (StringUtils.isEmpty(saved_push_id) || !pushId.equals(saved_push_id)) {
            return true;
        }
        return false;
    }

    /**
     * For example, channel "abc" gives "CHANNEL_abc", and PushCacheHolder stores
     * "CHANNEL_abcDURATION" and "CHANNEL_abcLAST_TIME" next to it.
     */
    private String getChannelKey(String channel) {
        return CHANNEL + "_" + channel;
    }
}
