/*
 * Turns JSON into an object of the given class with one shared Gson instance; callers cast the
 * returned Object.
 */
package com.baijiahulian.tianxiao.base.util;

import com.google.gson.Gson;

public class TXJsonUtil {

    private static final Gson sGson = new Gson();

    public static Object getModel(String json, Class<?> modelClass) {
        return sGson.fromJson(json, modelClass);
    }
}
