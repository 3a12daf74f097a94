/*
 * Holds a single bankNo string, null until assigned.
 */
package com.dralania.org.event;

public class BindBankCardEvent {
    public String bankNo;

    public BindBankCardEvent() {
    }
}
