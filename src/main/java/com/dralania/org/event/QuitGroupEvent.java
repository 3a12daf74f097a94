/*
 * Holds one long eid, which the constructor sets to 0, its default anyway.
 */
package com.dralania.org.event;

public class QuitGroupEvent {
    public long eid;

    public QuitGroupEvent() {
        this.eid = 0;
    }
}
