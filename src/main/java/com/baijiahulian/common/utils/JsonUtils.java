package com.baijiahulian.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * The app's one Gson: models to JSON text and back. A Date travels as a unix timestamp in
 * seconds, as the servers send it.
 */
public class JsonUtils {

    public static Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.getTime() / 1000);
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new Date(in.nextLong() * 1000);
        }
    }).create();

    public static <T> T parseString(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toString(Object object) {
        return gson.toJson(object);
    }
}
