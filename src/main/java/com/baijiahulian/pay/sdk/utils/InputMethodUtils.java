/*
 * Static helpers that show, hide, toggle or query the soft keyboard through the system
 * InputMethodManager. Show and hide calls target either a given view or an activity's currently
 * focused view, and they return whether the manager accepted the request, so callers can react to
 * false.
 */
package com.baijiahulian.pay.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软件键盘显示/隐藏/切换
 */

public class InputMethodUtils {
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static boolean showSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is nothing to show the keyboard for, so false is returned
        // without calling the manager.
        return view != null && showSoftInput(view);
    }

    public static boolean hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hiding works by the view's window token rather than the view itself, so any view in the
        // same window can be passed.
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean hideSoftInput(Activity activity) {
        boolean isSuccess = false;

        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            isSuccess = imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

        return isSuccess;
    }

    public static boolean isActive(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }
}
