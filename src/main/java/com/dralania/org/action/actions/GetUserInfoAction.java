/*
 * Sends the signed-in user's token and profile to the page as a setUserInfo Jockey event, or opens
 * the login screen when nobody is signed in. The profile is built on the UI thread from App
 * getters, then extended with fields from a LoginModel.Result cached on disk under the user key
 * followed by "login_model_result".
 */
package com.dralania.org.action.actions;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.org.App;
import com.dralania.org.activity.LoginActivity;
import com.dralania.org.api.model.LoginModel;
import com.jockeyjs.Jockey;

import java.util.HashMap;
import java.util.Map;

public class GetUserInfoAction {

    public static void doAction(final Activity appActivity, final Jockey jockey, final WebView webview) {
        if (App.getInstance().isLogin()) {
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> data = new HashMap<>();
                    // The token sits at the top level of the event; every other field goes into a
                    // nested map that is sent as one JSON string under user_info.
                    data.put("auth_token", App.getInstance().getUserToken());
                    Map<String, String> userinfo = new HashMap<>();
                    userinfo.put("mobile", App.getInstance().getUserPhone());
                    userinfo.put("avatar_url", App.getInstance().getUserAvatar());
                    // easemob_username and user_number both carry the same user number, as text.
                    userinfo.put("easemob_username", String.valueOf(App.getInstance().getUserNumber()));
                    // usertype is always the string "6".
                    userinfo.put("usertype", String.valueOf(6));
                    userinfo.put("name", App.getInstance().getUserName());
                    userinfo.put("user_number", String.valueOf(App.getInstance().getUserNumber()));

                    String temp = DiskCache.getString(App.getInstance().getUserKey() + "login_model_result");
                    if (!TextUtils.isEmpty(temp)) {
                        LoginModel.Result result = null;
                        try {
                            result = JsonUtils.parseString(temp, LoginModel.Result.class);
                        } catch (Exception e) {
                            // A cache entry that cannot be parsed is deleted, so the next call
                            // skips it. Here result stays null and the four cached fields are left
                            // out.
                            e.printStackTrace();
                            DiskCache.delete(App.getInstance().getUserKey() + "login_model_result");
                        }

                        if (result != null) {
                            userinfo.put("hotline", result.hotline);
                            userinfo.put("short_name", result.short_name);
                            userinfo.put("home_page", result.home_page);
                            userinfo.put("user_id", String.valueOf(result.user_id));
                        }
                    }

                    data.put("user_info", JsonUtils.toString(userinfo));
                    jockey.send("setUserInfo", webview, data);
                }
            });
        } else {
            LoginActivity.launch(appActivity);
        }
    }
}
