/*
 * Persists push settings, per-platform push ids and the ids of messages already seen, all in one
 * private SharedPreferences file. A single lazily created instance shares one editor, and every
 * save commits synchronously. After the first read, seen ids are cached in memory as a set; they
 * are stored as one pipe-joined string.
 */
package com.baijiahulian.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJPushOptions;

import java.util.HashSet;
import java.util.Set;

public class BJPushMessageStorage {
    private static final String PUSH_CONFIG = "push_config";

    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    private static BJPushMessageStorage mInstance;

    /**
     * Double-checked creation; only the first caller's context is used to open the preferences.
     */
    public static BJPushMessageStorage getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BJPushMessageStorage.class) {
                if (mInstance == null) {
                    mInstance = new BJPushMessageStorage(context);
                }
            }
        }
        return mInstance;
    }

    private BJPushMessageStorage(Context context) {
        sp = context.getSharedPreferences(PUSH_CONFIG, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void savePushOptions(BJPushOptions options) {
        editor.putBoolean("debug_mode", options.getDebugMode());
        editor.putBoolean("filter_repeat", options.getFiltable());
        editor.commit();
    }

    public BJPushOptions getPushOptions() {
        BJPushOptions options = new BJPushOptions();
        options.setDebugMode(sp.getBoolean("debug_mode", false));
        // When nothing was saved, duplicate filtering defaults to on and debug mode to off.
        options.setFiltable(sp.getBoolean("filter_repeat", true));
        return options;
    }

    public void savePushId(BJPlatformType platform, String pushId) {
        String platformName = platform.getKey();
        // The key is the platform key followed by _pushid; if getKey returned xiaomi, the key
        // would be xiaomi_pushid. getPushId returns an empty string when no id is stored.
        editor.putString(String.format("%s_pushid", platformName), pushId);
        editor.commit();
    }

    public String getPushId(BJPlatformType platform) {
        String platformName = platform.getKey();
        return sp.getString(String.format("%s_pushid", platformName), "");
    }

    private Set<String> mReceiveMessageIdSet;

    /**
     * Returns the cached set itself, so adding to it changes the cache. Callers persist the change
     * by passing the set back to setPushMessageId.
     */
    public Set<String> getPushMessageId() {
        if (mReceiveMessageIdSet == null) {
            mReceiveMessageIdSet = new HashSet<>();
            String formatMessageId = sp.getString("message_id", "");
            if (TextUtils.isEmpty(formatMessageId)) {
                return mReceiveMessageIdSet;
            }
            String[] idList = formatMessageId.split("\\|");
            for (String id : idList) {
                mReceiveMessageIdSet.add(id);
            }
        }
        return mReceiveMessageIdSet;
    }

    public void setPushMessageId(Set<String> messageIdSet) {
        mReceiveMessageIdSet = messageIdSet;
        StringBuilder sb = new StringBuilder();
        for (String id : messageIdSet) {
            sb.append(id + "|");
        }
        String content = sb.toString();
        // Drops the trailing separator: ids a and b build a|b| and are stored as a|b, which
        // getPushMessageId splits back on the pipe.
        editor.putString("message_id", content.substring(0, content.length() - 1));
        editor.commit();
    }
}
