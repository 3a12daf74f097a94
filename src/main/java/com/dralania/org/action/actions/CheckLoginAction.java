/*
 * Answers the web page's login check: when logged in, a setCheckLogin message with is_login "1"
 * goes back through Jockey. Otherwise the login screen opens and the page gets no reply.
 */
package com.dralania.org.action.actions;

import android.app.Activity;
import android.webkit.WebView;

import com.dralania.org.App;
import com.dralania.org.activity.LoginActivity;
import com.jockeyjs.Jockey;

import java.util.HashMap;

/**
 * 检查登录：已登录时告诉网页，未登录时去登录
 */
public class CheckLoginAction {
    public static void doAction(final Activity appActivity, final Jockey jockey, final WebView webview) {
        if (App.getInstance().isLogin()) {
            // The send is posted to the UI thread, because Android requires WebView calls to run
            // there.
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("is_login", "1");
                    jockey.send("setCheckLogin", webview, data);
                }
            });
        } else {
            LoginActivity.launch(appActivity);
        }
    }
}
