/*
 * Leaves the current screen on the UI thread. A forced request finishes the activity outright;
 * otherwise it goes through onBackPressed, so the activity's own back handling runs.
 */
package com.dralania.org.action.actions;

import android.app.Activity;

import com.dralania.org.action.data.GoBackData;

public class GoBackAction {
    public static void doAction(final Activity appActivity, final GoBackData data) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(data.force){
                    appActivity.finish();
                } else {
                    appActivity.onBackPressed();
                }
            }
        });
    }
}
