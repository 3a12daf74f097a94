/*
 * A TimePickerDialog whose default theme is chosen once by API level and whose onStop is emptied,
 * so stopping it runs none of the parent's stop code.
 */
package com.dralania.org.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;

public class CancelableTimePickerDialog extends TimePickerDialog {

    static int defaultTheme;

    static {
        // API 11 and above get the Holo light dialog theme, while API 10 or lower gets
        // Theme_Light.
        if (Build.VERSION.SDK_INT > 10) {
            defaultTheme = android.R.style.Theme_Holo_Light_Dialog;
        } else {
            defaultTheme = android.R.style.Theme_Light;
        }
    }

    public CancelableTimePickerDialog(Context context, OnTimeSetListener callBack, int hour,
            int minute) {
        // Uses the theme chosen by API level and a 12-hour view.
        this(context, defaultTheme, callBack, hour, minute, false);
    }

    public CancelableTimePickerDialog(Context context, int theme, OnTimeSetListener listener,
            int hour, int minute, boolean is24HourView) {
        super(context, theme, listener, hour, minute, is24HourView);
    }

    @Override
    protected void onStop() {
        // Intentionally skips the default onStop handling
    }
}
