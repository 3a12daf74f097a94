/*
 * Finishes the given activity at once, with no checks beforehand.
 */
package com.dralania.org.action.actions;

import android.app.Activity;

public class CloseWindowAction {

    public static void doAction(Activity appActivity) {
        appActivity.finish();
    }
}
