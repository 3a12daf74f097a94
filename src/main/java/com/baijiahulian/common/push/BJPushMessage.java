/*
 * Serializable value object describing one received push: its kind, the text payload and the
 * platform it came from. Its fields are public and are filled directly by receiver code.
 */
package com.baijiahulian.common.push;

import java.io.Serializable;

/**
 * 接收到推送的通知
 */

public class BJPushMessage implements Serializable{

    public enum MessageType {
        /**
         * 透传消息
         */
        PassThrough,
        /**
         * 通知抵达
         */
        NotificationMessageArrived,
        /**
         * 通知点击
         */
        NotificationClick;
    }

    /**
     * 消息类型
     */
    public MessageType type;
    /**
     * 消息内容
     */
    public String message;
    /**
     * 平台类型
     */
    public BJPlatformType platform;


}
