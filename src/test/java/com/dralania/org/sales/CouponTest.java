/*
 * Opens the coupon list in view mode and follows its create button into CreateCouponActivity.
 * There a face value of 3 is refused with a toast and no add request, while 50 is sent and ends in
 * the success dialog with its share and send icons.
 */
package com.dralania.org.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dralania.org.R;
import com.dralania.org.activity.CouponListActivity;
import com.dralania.org.activity.CreateCouponActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Job 50: a group coupon created from the coupon list; a value out of the limits is refused. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends SalesTestBase {

    @Test
    public void couponIsCreatedAndABadValueRefused() throws Exception {
        // TYPE_VIEW with a null and -1 opens the list, and its list request carries status -1.
        final CouponListActivity list = open(CouponListActivity.class,
                CouponListActivity.createIntent(RuntimeEnvironment.getApplication(), CouponListActivity.TYPE_VIEW, null, -1));
        waitFor(() -> shows(list, "已领12张/共50张"));
        assertEquals("-1", last("/app/coupon/list.do").params.get("status"));
        assertTrue(shows(list, "无使用门槛"));
        click(list, "创建优惠券");

        // The list starts the create screen for a result, so its intent is taken from the
        // for-result queue, not the plain started-activity queue.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        final CreateCouponActivity create = open(CreateCouponActivity.class, intent);
        assertEquals("面额须在5-2000元之间", text(create, R.id.create_coupon_tv_value_help));
        type(create, R.id.create_coupon_et_value, "3");
        type(create, R.id.create_coupon_et_count, "20");
        create.findViewById(R.id.create_coupon_tv_create).performClick();
        idle();
        // 3 is below the 5 to 2000 range shown in the help text, so the screen refuses before any
        // request, as the null check on add.do proves.
        assertEquals("优惠券面额须在5-2000元之间", toast());
        assertNull(last("/app/coupon/add.do"));

        type(create, R.id.create_coupon_et_value, "50");
        create.findViewById(R.id.create_coupon_tv_create).performClick();
        // The total is value times count: 50 × 20 = ¥1000.00. The count keeps the 20 typed before
        // the refused attempt.
        assertEquals("总金额：¥1000.00", text(create, R.id.create_coupon_tv_total));
        StandInServer.Request added = request("/app/coupon/add.do");
        assertEquals("50.0", added.params.get("value"));
        assertEquals("20", added.params.get("totalCount"));
        // No spending threshold was entered, and the request sends -1.0 for it.
        assertEquals("-1.0", added.params.get("requireVal"));
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.dialog_create_coupon_success_iv_share) != null);
        assertTrue(dialog().findViewById(R.id.dialog_create_coupon_success_iv_send).isEnabled());
    }

    /** Types into a box as the user does: the box has the focus while the text changes. */
    private static void type(CreateCouponActivity activity, int id, String text) {
        EditText box = (EditText) activity.findViewById(id);
        // The box gets focus first, so listeners that react only for the focused box see the
        // change; idle then runs their posted work before the caller checks anything.
        box.requestFocus();
        box.setText(text);
        idle();
    }
}
