/*
 * Plain holder read by Message.setAppInfo, which copies its values into each new event, storing
 * devicePlatform by name and environment as text.
 */
package com.valravia.hubble.sdk.model;

/**
 * The app's identity sent with each of its events.
 */
public class AppInfo {
    public String userId;//用户id
    public String userRole;//用户身份
    public String channel;//渠道
    public String version;//app版本号
    public String type;//app类型
    public DevicePlatform devicePlatform;//设备类型
    public int environment;//app环境，0为线上
    public String deviceId;//设备唯一标识
    public String cityId;//城市id
    public String longitude;//经度
    public String latitude;//纬度
}
