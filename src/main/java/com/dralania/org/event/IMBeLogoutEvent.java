/*
 * Adds nothing to BeLogoutEvent, and showMsg still defaults to true.
 */
package com.dralania.org.event;

public class IMBeLogoutEvent extends BeLogoutEvent {

    public IMBeLogoutEvent() {
    }
}
