/*
 * Opens a URL from the page in a new web view activity, using url or, when that is empty, webUrl.
 */
package com.dralania.org.action.actions;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dralania.org.action.data.ToNewWindowData;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.model.ShareContentModel;

public class ToNewWindowAction {
    public static void doAction(Activity appActivity, final ToNewWindowData data) {
        String url = data.url;
        if (TextUtils.isEmpty(url)) {
            url = data.webUrl;
        }

        Intent intent = null;
        final ShareContentModel shareContentModel = null;
        // With a positive teacherId, the intent from createIntent carries that id and a null share
        // model. Otherwise the plain launch gets empty strings for its other two arguments.
        if (data.teacherId > 0l) {
            intent = WebViewWithJockeyActivity.createIntent(appActivity, url, data.teacherId, shareContentModel);
        }
        if (intent != null) {
            appActivity.startActivity(intent);
        } else {
            WebViewWithJockeyActivity.launch(appActivity, url, "" ,"");
        }
    }
}
