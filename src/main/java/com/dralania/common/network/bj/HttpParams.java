/*
 * Keeps form fields as strings in insertion order. A null key or value is dropped rather than
 * stored, numbers and objects become text through String.valueOf, and putting a key again replaces
 * its value but keeps its first place.
 */
package com.dralania.common.network.bj;

import com.dralania.common.network.IHttpParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of a request, kept as strings in the order they were put.
 */
public class HttpParams implements IHttpParams {

    private Map<String, String> mParams = new LinkedHashMap<>();

    @Override
    public void put(String key, String value) {
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    @Override
    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void put(String key, Object value) {
        if (value != null) {
            put(key, String.valueOf(value));
        }
    }

    @Override
    public void remove(String key) {
        mParams.remove(key);
    }

    @Override
    public Map<String, String> getParams() {
        // The live map, not a copy: changes made through it change these params.
        return mParams;
    }
}
