/*
 * Date picker dialog that chooses a default theme by API level once, when the class loads. The
 * short constructor passes that theme to the full one. onStop is replaced by an empty method.
 */
package com.dralania.org.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;

/**
 * Date picker dialog whose onStop override does nothing, so the base class's stop handling is not
 * run when the dialog stops.
 */
public class CancelableDatePickerDialog extends DatePickerDialog {

    /**
     * Set once by the static block before any constructor runs; the constructor without a theme
     * argument reads it.
     */
    static int defaultTheme;

    static {
        // Holo themes exist only above API 10; older devices fall back to the plain light theme.
        if (Build.VERSION.SDK_INT > 10) {
            defaultTheme = android.R.style.Theme_Holo_Light_Dialog;
        } else {
            defaultTheme = android.R.style.Theme_Light;
        }
    }

    public CancelableDatePickerDialog(Context context, OnDateSetListener callBack, int year,
            int monthOfYear, int dayOfMonth) {
        this(context, defaultTheme, callBack, year, monthOfYear, dayOfMonth);
    }

    public CancelableDatePickerDialog(Context context, int theme, OnDateSetListener listener,
            int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
    }

    /**
     * Because super.onStop() is never called, whatever DatePickerDialog does on stopping does not
     * happen for this dialog.
     */
    @Override
    protected void onStop() {
        // Intentionally skips the default onStop handling
    }
}
