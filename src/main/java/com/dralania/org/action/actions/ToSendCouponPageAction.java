/*
 * Starts student selection for sending coupons, as a result request under the caller's request
 * code, passing how many coupons remain and the money value.
 */
package com.dralania.org.action.actions;

import android.content.Intent;

import com.dralania.org.action.data.ToSendCouponPageData;
import com.dralania.org.activity.SelectStudentActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;

public class ToSendCouponPageAction {
    public static void doAction(final WebViewWithJockeyActivity appActivity, final ToSendCouponPageData data, int requestCode) {
        // Remaining is total minus received, e.g. 10 total and 3 received gives 7.
        int minusReceive = data.totalCount.intValue() - data.recvCount.intValue();
        Intent intent = SelectStudentActivity.createIntent(appActivity, minusReceive, data.money.intValue());
        appActivity.startActivityForResult(intent, requestCode);
    }
}
