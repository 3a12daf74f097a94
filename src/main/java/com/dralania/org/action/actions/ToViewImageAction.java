/*
 * Opens the image URL sent by the page in ShowBigImageActivity.
 */
package com.dralania.org.action.actions;

import android.app.Activity;

import com.dralania.org.action.data.ToViewImageData;
import com.dralania.org.activity.ShowBigImageActivity;

public class ToViewImageAction {
    public static void doAction(Activity appActivity, final ToViewImageData data) {
        ShowBigImageActivity.launch(appActivity, data.url);
    }
}
