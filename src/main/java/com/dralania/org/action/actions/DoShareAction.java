/*
 * Asks the web view activity to show its share list, passing nothing from the page.
 */
package com.dralania.org.action.actions;

import com.dralania.org.activity.WebViewWithJockeyActivity;

public class DoShareAction {
    public static void doAction(WebViewWithJockeyActivity appActivity) {
        appActivity.showShareList();
    }
}
