/*
 * Collects request parameters by key, with put overloads for String, int, long and Object values,
 * and exposes them as a string map.
 */
package com.dralania.common.network;

import java.util.Map;

public interface IHttpParams {
    public void put(String key, String value);

    public void put(String key, int value);

    public void put(String key, long value);

    public void put(String key, Object value);

    public void remove(String key);

    public Map<String, String> getParams();
}
