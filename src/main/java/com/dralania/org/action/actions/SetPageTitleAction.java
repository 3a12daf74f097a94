/*
 * Sets the activity title to the text the page sends, posting the change to the UI thread because
 * view updates must run there.
 */
package com.dralania.org.action.actions;

import com.dralania.org.action.data.SetPageTitleData;
import com.dralania.org.activity.WebViewWithJockeyActivity;

public class SetPageTitleAction {
    public static void doAction(final WebViewWithJockeyActivity appActivity, final SetPageTitleData data) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.setTitle(data.title);
            }
        });
    }
}
