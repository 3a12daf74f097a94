/*
 * Sends the app version, OS name, channel meta-data and device UUID to the page as a
 * setVersionInfo Jockey event, building the map on the UI thread. Like the user info action, it
 * sends nothing and opens the login screen when no user is signed in.
 */
package com.dralania.org.action.actions;

import android.app.Activity;
import android.webkit.WebView;

import com.baijiahulian.common.utils.AppUtils;
import com.dralania.org.App;
import com.dralania.org.activity.LoginActivity;
import com.jockeyjs.Jockey;

import java.util.HashMap;

public class GetVersionInfoAction {
    public static void doAction(final Activity appActivity, final Jockey jockey, final WebView webview) {
        // Login is required here even though none of the sent values comes from the user.
        if (App.getInstance().isLogin()) {
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // android app version name
                    final HashMap<String, String> data = new HashMap<>();
                    data.put("version", AppUtils.getAppVersion(appActivity));
                    // os type(android or ios)
                    data.put("os", "android");
                    // android channel
                    data.put("channel", AppUtils.getMetaData(appActivity, "UMENG_CHANNEL"));
                    // device uuid
                    data.put("uuid", App.getInstance().getUUID());
                    jockey.send("setVersionInfo", webview, data);
                }
            });
        } else {
            LoginActivity.launch(appActivity);
        }
    }
}
