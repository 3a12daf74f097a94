/*
 * Its name() becomes the device_platform text of each event.
 */
package com.valravia.hubble.sdk.model;

/**
 * 设备类型
 */
public enum DevicePlatform {
    AndroidPhone
}
