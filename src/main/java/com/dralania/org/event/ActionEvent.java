/*
 * Carries an int action code and an optional Bundle. The Bundle is created empty only when the
 * two-argument constructor gets true, and stays null otherwise.
 */
package com.dralania.org.event;

import android.os.Bundle;

public class ActionEvent {
    public int actionType;
    public Bundle bundle;

    public ActionEvent(int action) {
        this.actionType = action;
    }

    public ActionEvent(int action, boolean autoCreateBundle) {
        this.actionType = action;
        if (autoCreateBundle) {
            bundle = new Bundle();
        }
    }
}
