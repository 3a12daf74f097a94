/*
 * Holds one flag, showMsg, which is true unless a creator clears it.
 */
package com.dralania.org.event;

public class BeLogoutEvent {
    public boolean showMsg = true;

    public BeLogoutEvent(){

    }

}
