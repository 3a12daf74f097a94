/*
 * Holds one long mEid, which the constructor sets to 0.
 */
package com.dralania.org.event;

public class UserRemovedEvent {
    public long mEid;

    public UserRemovedEvent() {
        this.mEid = 0;
    }
}
