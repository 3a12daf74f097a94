/*
 * Both counts start at -100 rather than 0 until a creator assigns them.
 */
package com.dralania.org.event;

public class UpdateUnReadNumEvent {
    public int totalCount;
    public int changeCount;

    public UpdateUnReadNumEvent() {
        this.totalCount = -100;
        this.changeCount = -100;
    }
}
