/*
 * MessageManager checks it in addMessage; delay is the default there.
 */
package com.valravia.hubble.sdk.model;

/**
 * 发送模式：realtime 每条立即发送；delay 缓存到 HubbleStatisticsSDK.getDelayCount() 条再发送
 */
public enum ReportMode {
    realtime, delay
}
