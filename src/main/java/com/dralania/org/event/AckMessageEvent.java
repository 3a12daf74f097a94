/*
 * Public mutable pair of a message id and a from value, both null at first.
 */
package com.dralania.org.event;

public class AckMessageEvent {
    public String msgId;
    public String from;
}
