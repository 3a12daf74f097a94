/*
 * A clickable span that opens the phone dialer filled with the number given through setNumber. It
 * is drawn in the link colour without an underline.
 */
package com.dralania.org.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A phone number in a text: a tap opens the dialer with it.
 */
public class NumberClickableSpan extends ClickableSpan {

    private Context mContext;
    private String mNumber;

    public NumberClickableSpan(Context context) {
        mContext = context;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mNumber));
        // The stored context need not be an activity, and starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Uses the paint's link colour, so the number looks like the other links in the text.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
