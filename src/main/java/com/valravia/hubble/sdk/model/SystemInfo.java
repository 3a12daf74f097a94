/*
 * Plain device fields; Message.toJson copies them into each event, and toString prints each one, a
 * null one as "null".
 */
package com.valravia.hubble.sdk.model;

/**
 * The device's facts sent with every batch.
 */
public class SystemInfo {
    public String deviceId;
    public String deviceWidth;
    public String deviceHeight;
    public String version;//系统版本
    public String Operator;//运营商

    @Override
    public String toString() {
        return "SystemInfo{deviceId=" + deviceId + ", deviceWidth=" + deviceWidth + ", deviceHeight=" + deviceHeight
                + ", version=" + version + ", Operator=" + Operator + "}";
    }
}
