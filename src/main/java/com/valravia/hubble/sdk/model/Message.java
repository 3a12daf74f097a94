/*
 * Builds the record of one event. The constructor stamps the time, setAppInfo and the setters fill
 * the fields, and toJson produces the form ServerAPI puts into a batch. Every field is a plain
 * string or number so it can be stored as a table row. The parameter map is kept as JSON text and
 * parsed back only when sent.
 */
package com.valravia.hubble.sdk.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

/**
 * One event, kept in the table "message" until a batch holding it has been sent. The app's fields
 * are copied in when it is made, so a later change of user or city does not alter it.
 */
public class Message {
    private long id;
    private String mEventType;
    private String mParam;//参数，json
    private long mTime;
    private String mUserId;
    private String mChannel;
    private String mVersion;
    private String mCityId;
    private String mLongitude;
    private String mLatitude;
    // 数据库版本2加入
    private String mUserRole;
    private String mAppType;
    private String mDevicePlatform;
    private String mEnvironment;

    public Message() {
        // Event time in milliseconds, taken when the event is created rather than when it is sent.
        mTime = System.currentTimeMillis();
    }

    public void setAppInfo(AppInfo appInfo) {
        // A null AppInfo leaves every app field null, and toJson then writes them as JSON null.
        if (appInfo == null) {
            return;
        }
        mUserId = appInfo.userId;
        mChannel = appInfo.channel;
        mVersion = appInfo.version;
        mCityId = appInfo.cityId;
        mLongitude = appInfo.longitude;
        mLatitude = appInfo.latitude;
        mUserRole = appInfo.userRole;
        mAppType = appInfo.type;
        // The enum is stored by name, e.g. AndroidPhone; environment becomes text, so 0 is stored
        // as "0".
        mDevicePlatform = appInfo.devicePlatform == null ? null : appInfo.devicePlatform.name();
        mEnvironment = String.valueOf(appInfo.environment);
    }

    public void setEventType(String eventType) {
        mEventType = eventType;
    }

    public void setParam(HashMap<String, String> param) {
        // Stored as JSON text: a map with sku=a becomes {"sku":"a"}.
        mParam = param == null ? null : new Gson().toJson(param);
    }

    /**
     * The event as one element of a batch, with the device's facts.
     */
    public JsonObject toJson(SystemInfo systemInfo) {
        JsonObject json = new JsonObject();
        json.addProperty("event_type", mEventType);
        json.addProperty("time", mTime);
        json.addProperty("user_id", mUserId);
        json.addProperty("user_role", mUserRole);
        json.addProperty("channel", mChannel);
        json.addProperty("version", mVersion);
        json.addProperty("app_type", mAppType);
        json.addProperty("device_platform", mDevicePlatform);
        json.addProperty("environment", mEnvironment);
        json.addProperty("city_id", mCityId);
        json.addProperty("longitude", mLongitude);
        json.addProperty("latitude", mLatitude);
        // Without SystemInfo the device keys are left out entirely.
        if (systemInfo != null) {
            json.addProperty("device_id", systemInfo.deviceId);
            json.addProperty("device_width", systemInfo.deviceWidth);
            json.addProperty("device_height", systemInfo.deviceHeight);
            json.addProperty("os_version", systemInfo.version);
            json.addProperty("operator", systemInfo.Operator);
        }
        // Parsed back so param appears as a nested object rather than a quoted string; with no
        // param it is an empty object.
        json.add("param", mParam == null ? new JsonObject() : new JsonParser().parse(mParam));
        return json;
    }
}
