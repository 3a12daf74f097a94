/*
 * Converts a Gson JsonObject or JsonArray into HashMap and ArrayList trees by recursing through
 * toValue, which chooses by element kind. Booleans become Boolean, and numbers stay the Number
 * that getAsNumber returns, with no conversion to a fixed type. Every other primitive becomes its
 * String.
 */
package com.baijiahulian.hermes.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a Gson tree into plain maps, lists, strings, numbers and booleans (JSON null becomes null).
 */
public class JsonToMap {

    public static Map<String, Object> toMap(JsonObject object) {
        // HashMap keeps no key order, so iterating the result may not follow the JSON text.
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    public static List<Object> toList(JsonArray array) {
        List<Object> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(toValue(element));
        }
        return list;
    }

    private static Object toValue(JsonElement element) {
        // A Java null is treated like JSON null, so it yields a null entry rather than an
        // exception.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return toList(element.getAsJsonArray());
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return primitive.getAsNumber();
        }
        return primitive.getAsString();
    }
}
