/*
 * Shows or hides the web view activity's title bar according to the display flag sent by the page.
 */
package com.dralania.org.action.actions;

import com.dralania.org.action.data.SetTitleBarData;
import com.dralania.org.activity.WebViewWithJockeyActivity;

public class SetTitleBarAction {
    public static void doAction(final WebViewWithJockeyActivity appActivity, final SetTitleBarData data) {
        if (data.display) {
            appActivity.showTitleBar();
        } else {
            appActivity.hideTitleBar();
        }
    }
}
