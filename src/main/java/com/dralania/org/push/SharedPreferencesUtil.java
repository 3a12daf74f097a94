/*
 * Wraps one private preferences file of push data. Every write goes through commit, which writes
 * to disk before it returns, so a value is stored by the time save returns.
 */
package com.dralania.org.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送缓存的存储，PushCacheHolder的键值都写在这里
 */
public class SharedPreferencesUtil {
    private static final String NAME = "push_cache";

    private SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper, and all of them read and write the same named file.
     */
    public static SharedPreferencesUtil cerateShare(Context context) {
        return new SharedPreferencesUtil(context);
    }

    public void save(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void saveLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    /**
     * 没有该键时返回null
     */
    public String read(String key) {
        return sp.getString(key, null);
    }

    public long readLong(String key) {
        // Returns 0 when the key is absent, which cannot be told apart from a stored 0.
        return sp.getLong(key, 0L);
    }

    public void clean(String key) {
        sp.edit().remove(key).commit();
    }
}
