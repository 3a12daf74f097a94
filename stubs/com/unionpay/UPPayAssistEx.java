/*
 * Stand-in for the UnionPay payment plugin's UPPayAssistEx (not served by Maven Central). It
 * starts the plugin's PayActivity for a result, as the plugin does; that activity answers
 * "cancel" (nothing is paid) unless a test has called setPaid(true).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    private static boolean sPaid;

    /** For tests only: makes the plugin answer "success". */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static boolean isPaid() {
        return sPaid;
    }

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
