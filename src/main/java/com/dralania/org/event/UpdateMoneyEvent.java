/*
 * Holds a double balance, which the constructor sets to 0.
 */
package com.dralania.org.event;

public class UpdateMoneyEvent {
    public double balance;

    public UpdateMoneyEvent() {
        this.balance = 0;
    }
}
