/*
 * Wraps one private SharedPreferences file opened in the constructor. Strings and floats are read
 * with a caller default and written with apply, which updates the in-memory values at once and
 * saves to disk in the background.
 */
package com.baijiahulian.common.cache.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file.
 */
public class SharePreferenceUtil {

    private SharedPreferences mPreferences;

    public SharePreferenceUtil(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public float getFloatValue(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }
}
