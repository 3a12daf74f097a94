/*
 * Handles clicks on notifications built by PushUtils. It reads the s, cc and platform extras from
 * the click intent, reports an "open" statistic, and starts the activity for the parsed link.
 */
package com.dralania.org.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dralania.org.App;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.api.PushApi;

public class PushOnClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getStringExtra("s");

        ActionUtils.ParseResult pr = ActionUtils.parseActionIntent(context, s);
        PushApi.pushStatistics(App.getInstance(), App.getInstance().getUserToken(), "open", intent.getStringExtra("cc"), intent.getStringExtra("platform"));
        Intent i;
        // Type 5 links open as a plain URI intent; every other type uses the intent
        // parseActionIntent built. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context
        // is not an activity.
        if (pr.type == 5) {
            i = new Intent();
            i.setData(Uri.parse(s));
        } else {
            i = pr.intent;
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
