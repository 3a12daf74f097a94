package com.baijiahulian.common.cache.modelcache;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.utils.JsonUtils;

import android.content.Context;

/**
 * Small models kept as JSON in a named preferences file.
 */
public class LightModelCache {

    private SharePreferenceUtil mPreferences;

    public LightModelCache(Context context, String fileName) {
        mPreferences = new SharePreferenceUtil(context, fileName);
    }

    public void putModel(String key, IBaseCacheModel model) {
        mPreferences.putString(key, JsonUtils.toString(model));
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
            return JsonUtils.parseString(json, classOfT);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
