/*
 * Refunds an order from OrderManagerActivity. Once the detail has loaded, the refund button
 * fetches the refundable amount and asks for confirmation. Then the pay password is validated, the
 * refund is sent, and the reloaded detail shows the refunded state. The detail answer is replaced
 * before the password goes in, so the reload after the refund reads the refunded order. It is then
 * replaced again with an error answer to check a detail that failed to load.
 */
package com.dralania.org.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.activity.order.OrderDetailActivity;
import com.dralania.org.activity.order.OrderManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 49: an order of the order manager is refunded after the payment password check. */
@RunWith(RobolectricTestRunner.class)
public class OrderRefundTest extends SalesTestBase {

    @Test
    public void refundAfterThePasswordCheck() throws Exception {
        final OrderManagerActivity manager = open(OrderManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderManagerActivity.class));
        waitFor(() -> shows(manager, "钢琴一对一"));
        // The manager's unfiltered query sends no orderStatus key at all.
        assertFalse(request("/app/orderinfo/query.do").params.containsKey("orderStatus"));
        assertTrue(shows(manager, "1对1线下"));
        assertTrue(shows(manager, "购买10课时"));
        click(manager, "钢琴一对一");

        final OrderDetailActivity detail = openNext(manager, OrderDetailActivity.class);
        waitFor(() -> "已付款".equals(text(detail, R.id.activity_order_detail_status)));
        assertEquals("501", last("/app/orderinfo/detail.do").params.get("purchaseId"));
        assertEquals("订单号：501", text(detail, R.id.activity_order_detail_purchase_id));
        assertEquals("退款规则：随时可退", text(detail, R.id.activity_order_detail_quit_rule));
        detail.findViewById(R.id.activity_order_detail_refund).performClick();
        // The refund dialog shows only after getRefundMoney; its message names the student and 600
        // yuan.
        request("/app/orderinfo/getRefundMoney.do");
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.dialog_common_message) != null);
        assertEquals("您选择将学生李同学的600元课程费退还，并同时将其移出课程。",
                ((TextView) dialog().findViewById(R.id.dialog_common_message)).getText().toString());
        clickDialog("确定");

        // the refunded order comes back without its refund button
        server.put("/app/orderinfo/detail.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"purchaseId\":501,\"orderStatus\":5,"
                + "\"studentName\":\"李同学\",\"realIncome\":\"0.00\",\"courseRule\":0,\"coursePictureUrl\":\"\"}}");
        ((EditText) dialog().findViewById(R.id.pwd_ext)).setText("123456");
        // The password is sent as soon as it is typed, and the refund request for 501 follows it.
        assertEquals("123456", request("/app/finance/validatePayPwd.do").params.get("password"));
        assertEquals("501", request("/app/orderinfo/refund.do").params.get("purchaseId"));
        // The new answer's orderStatus 5 shows as 已退款 and hides the refund button.
        waitFor(() -> "已退款".equals(text(detail, R.id.activity_order_detail_status)));
        assertEquals(View.GONE, detail.findViewById(R.id.activity_order_detail_refund).getVisibility());

        // a detail that fails to load leaves its buttons without effect
        server.put("/app/orderinfo/detail.do", "{\"code\":1,\"msg\":\"订单不存在\",\"data\":{}}");
        // The manager screen is still alive under the refunded detail, so the same row can be
        // opened again.
        click(manager, "钢琴一对一");
        final OrderDetailActivity failed = openNext(manager, OrderDetailActivity.class);
        waitFor(() -> "订单不存在".equals(toast()));
        // With no detail loaded, the copy button only repeats the load error.
        failed.findViewById(R.id.activity_order_detail_copy).performClick();
        assertEquals("订单不存在", toast());
    }
}
