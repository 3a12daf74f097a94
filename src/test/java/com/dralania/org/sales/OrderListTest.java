/*
 * Checks the order list. Its four tabs each load getOrgOrder with their own status, and the counts
 * appear in the tab titles. A tapped order opens the web detail, and the search screen looks up
 * orders by student name across all statuses, reading each request from the server's log.
 */
package com.dralania.org.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dralania.org.R;
import com.dralania.org.activity.OrderListActivity;
import com.dralania.org.activity.OrderSearchActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

/** Job 48: orders listed by tab with their counts, opened as the H5 detail, and searched. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends SalesTestBase {

    @Test
    public void ordersListByTabAndSearch() throws Exception {
        final OrderListActivity orders = open(OrderListActivity.class, OrderListActivity.createIntent(RuntimeEnvironment.getApplication()));
        waitFor(() -> shows(orders, "待支付(1)") && shows(orders, "进行中(3)") && shows(orders, "待评价(2)"));
        // every tab asks for its own status: all, to pay, in progress, to review
        waitFor(() -> count("/service/getOrgOrder.do") == 4);
        Set<String> statuses = new HashSet<>();
        for (StandInServer.Request r : server.requests()) {
            if (r.path.endsWith("/service/getOrgOrder.do")) {
                statuses.add(r.params.get("status"));
            }
        }
        // Statuses are collected into a set because the tabs may load in any order; the empty
        // string belongs to the all tab.
        assertTrue(statuses.toString(), statuses.containsAll(java.util.Arrays.asList("", "0", "10", "-1")));
        waitFor(() -> shows(orders, "钢琴（10.0课时）"));
        assertTrue(shows(orders, "学生：李同学"));
        assertTrue(shows(orders, "支付方式：微信"));
        assertTrue(shows(orders, "¥300.00"));

        click(orders, "钢琴（10.0课时）");
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(WebViewWithJockeyActivity.class.getName(), detail.getComponent().getClassName());
        // The detail goes through jumpOrderCenter with the order's purchase id P1 and teacher id
        // 71.
        assertTrue(detail.getStringExtra("url").contains("service/jumpOrderCenter.do?purchaseId=P1&tid=71"));

        clickRight(orders);
        final OrderSearchActivity search = openNext(orders, OrderSearchActivity.class);
        // The option button reads 取消 while the box is empty and changes to 搜索 once text is typed,
        // so the same view both cancels and searches.
        assertEquals("取消", text(search, R.id.top_search_option_tv));
        ((EditText) search.findViewById(R.id.top_search_content_et)).setText("李同学");
        assertEquals("搜索", text(search, R.id.top_search_option_tv));
        search.findViewById(R.id.top_search_option_tv).performClick();
        waitFor(() -> "李同学".equals(last("/service/getOrgOrder.do").params.get("query")));
        // A search sends an empty status, the same as the all tab.
        assertEquals("", last("/service/getOrgOrder.do").params.get("status"));
        waitFor(() -> shows(search, "钢琴（10.0课时）"));
    }
}
