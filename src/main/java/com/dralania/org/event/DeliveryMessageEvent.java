/*
 * Same shape as AckMessageEvent, with public msgId and from fields that both start null.
 */
package com.dralania.org.event;

public class DeliveryMessageEvent {
    public String msgId;
    public String from;
}
