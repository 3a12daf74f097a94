package com.baijiahulian.common.utils;

import com.google.gson.Gson;

/**
 * The app's one Gson: models to JSON text and back.
 */
public class JsonUtils {

    public static Gson gson = new Gson();

    public static <T> T parseString(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toString(Object object) {
        return gson.toJson(object);
    }
}
