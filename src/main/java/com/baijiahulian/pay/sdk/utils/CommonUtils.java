/*
 * Static checks on form input, each returning false for null or empty text, plus a helper that
 * opens the dialer. They inspect only the string and, for the card expiry, the device clock.
 */
package com.baijiahulian.pay.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Checks for the card holder form and the card number, and the customer service call.
 */
public class CommonUtils {

    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    /**
     * True when every digit is one more (or every digit one less) than the one before it, e.g.
     * "12345678901234" or "98765432109876".
     */
    public static boolean checkSerialNum(String num) {
        // A single digit has no neighbour to compare with, so it is not counted as a series.
        if (TextUtils.isEmpty(num) || num.length() < 2) {
            return false;
        }
        boolean up = true;
        boolean down = true;
        for (int i = 1; i < num.length(); i++) {
            int prev = num.charAt(i - 1) - '0';
            int cur = num.charAt(i) - '0';
            // The +1 wraps modulo 10, so 9 followed by 0 still counts as rising.
            if (cur != (prev + 1) % 10) {
                up = false;
            }
            // (prev + 9) % 10 is one less modulo 10, so 0 followed by 9 still counts as falling.
            if (cur != (prev + 9) % 10) {
                down = false;
            }
        }
        return up || down;
    }

    /**
     * True when the text is one character repeated, e.g. "0000000000000000".
     */
    public static boolean checkSameChars(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            // A single character passes, since the loop never runs.
            if (text.charAt(i) != text.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A card holder's name: 2 to 20 Chinese characters, optionally joined by a middle dot.
     */
    public static boolean checkUserName(String name) {
        // The length limits count the middle dots as characters too.
        return !TextUtils.isEmpty(name) && name.matches("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$")
                && name.length() >= 2 && name.length() <= 20;
    }

    /**
     * A resident identity card number: 15 digits, or 17 digits and a check digit (0-9 or X) that
     * matches the ISO 7064 MOD 11-2 sum of the first 17.
     */
    public static boolean checkUserID(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // A 15-digit number is accepted without any check digit.
        if (id.matches("^\\d{15}$")) {
            return true;
        }
        if (!id.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is weighted and summed; a sum % 11 of 2, for example,
            // requires X as the last character, and a lowercase x passes through toUpperCase.
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(id.charAt(17)) == checks[sum % 11];
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("^1\\d{10}$");
    }

    /**
     * A credit card's expiry as MMYY, not already past.
     */
    public static boolean checkCreditPeriod(String period) {
        if (TextUtils.isEmpty(period) || !period.matches("^\\d{4}$")) {
            return false;
        }
        int month = Integer.parseInt(period.substring(0, 2));
        // The two-digit year is read as 20YY.
        int year = 2000 + Integer.parseInt(period.substring(2));
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // A card expiring in the current month still passes.
        return year > nowYear || (year == nowYear && month >= nowMonth);
    }

    /**
     * The three digits on the back of a credit card.
     */
    public static boolean checkCreditCVV(String cvv) {
        return !TextUtils.isEmpty(cvv) && cvv.matches("^\\d{3}$");
    }
}
