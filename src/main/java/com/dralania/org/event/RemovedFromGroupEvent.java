/*
 * Holds a groupId string and a name, both null until assigned.
 */
package com.dralania.org.event;

public class RemovedFromGroupEvent {
    public String groupId;
    public String name;

    public RemovedFromGroupEvent() {
    }
}
