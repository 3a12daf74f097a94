/*
 * Holds an eid plus remarkName, header and userName strings, none of them set at construction.
 */
package com.dralania.org.event;

public class RemarkNameChangedEvent {
    public long eid;
    public String remarkName;
    public String header;
    public String userName;

    public RemarkNameChangedEvent() {
    }

}
