/*
 * Stores models as JSON strings in a SharePreferenceUtil file, one key per model. putModel
 * serialises with the current Gson and getModel parses back into the requested class, so both
 * sides need compatible Gson settings. A missing key and JSON that fails to parse both come back
 * as null.
 */
package com.baijiahulian.common.cache.modelcache;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.utils.JsonUtils;
import com.google.gson.Gson;

import android.content.Context;

/**
 * Small models kept as JSON in a named preferences file.
 */
public class LightModelCache {

    private SharePreferenceUtil mPreferences;
    /**
     * Starts as the shared JsonUtils.gson; setGson swaps it for every later put and get.
     */
    private Gson mGson = JsonUtils.gson;

    public LightModelCache(Context context, String fileName) {
        mPreferences = new SharePreferenceUtil(context, fileName);
    }

    public void setGson(Gson gson) {
        mGson = gson;
    }

    public void putModel(String key, IBaseCacheModel model) {
        mPreferences.putString(key, mGson.toJson(model));
    }

    /**
     * The model stored under the key, or null.
     */
    public <T extends IBaseCacheModel> T getModel(String key, Class<T> classOfT) {
        String json = mPreferences.getStringValue(key, null);
        if (json == null) {
            return null;
        }
        try {
            return mGson.fromJson(json, classOfT);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
