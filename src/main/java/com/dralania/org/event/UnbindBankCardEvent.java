/*
 * Mirrors BindBankCardEvent with a single bankNo string, null by default.
 */
package com.dralania.org.event;

public class UnbindBankCardEvent {
    public String bankNo;

    public UnbindBankCardEvent() {
    }
}
