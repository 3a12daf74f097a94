/*
 * Opens the dialer with data.phone as a tel: URI. ACTION_DIAL leaves placing the call to the user,
 * so no call permission is used.
 */
package com.dralania.org.action.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dralania.org.action.data.MakePhoneCallData;

/**
 * 拨打电话：打开拨号界面并填入号码
 */
public class MakePhoneCallAction {
    public static void doAction(Activity appActivity, final MakePhoneCallData data) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.phone));
        appActivity.startActivity(intent);
    }
}
