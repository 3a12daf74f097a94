/*
 * Drives the wallet's record screen from end to end against the server started from the money
 * resources. It logs in, opens the wallet and follows its detail link, then checks the
 * trade-record requests as the teacher filter, a custom time range and the balance tab are applied
 * in turn. Each step reads the server's last request to an endpoint, so the order matters: the
 * teacher id chosen first must still be sent once the time range is set. The last part checks that
 * a detail screen closed on the balance tab does not pass that tab on to the next one opened.
 */
package com.dralania.org.activity;

import static com.dralania.org.activity.MoneyScreens.click;
import static com.dralania.org.activity.MoneyScreens.next;
import static com.dralania.org.activity.MoneyScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.activity.wallet.WalletActivity;
import com.dralania.org.activity.wallet.WalletDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import standin.StandInServer;

/** Job 53: the wallet's records, filtered by teacher and by a custom time, trade and balance pages. */
@RunWith(RobolectricTestRunner.class)
public class WalletRecordsTest extends StandInTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // getResource returns null when the money folder is absent from the test classpath, so
        // class setup then ends with an exception before any test runs.
        startStandIn(new File(WalletRecordsTest.class.getResource("/standin/money").toURI()));
    }

    @Test
    public void recordsByTeacherTimeAndPage() throws Exception {
        MoneyScreens.login();
        final WalletActivity wallet = open(WalletActivity.class, null);
        // The wallet balance must be shown before the detail link is clicked, and the detail
        // screen is then taken as the next screen the wallet started.
        waitFor(() -> "¥320.00".equals(text(wallet, R.id.activity_wallet_money)));
        wallet.findViewById(R.id.activity_wallet_money_detail).performClick();
        final WalletDetailActivity detail = next(wallet, WalletDetailActivity.class);
        final View root = detail.findViewById(android.R.id.content);
        // Both the trade total and a record row must appear before the first request is read, and
        // that request must ask for page 1.
        waitFor(() -> "1234.5".equals(text(detail, R.id.money_query_tv_total))
                && hasText(root, "钢琴一对一 张同学"));
        assertEquals("1", server.lastRequest("/wallet/tradeRecord").params.get("page"));

        // teacher filter
        detail.findViewById(R.id.money_query_ll_teacher).performClick();
        final View teachers = detail.findViewById(R.id.money_query_rg_teacher);
        waitFor(() -> hasText(teachers, "李老师"));
        click(teachers, "李老师");
        detail.findViewById(R.id.money_query_ll_query_ok).performClick();
        // The filter applies only when the ok button is pressed, so the wait is on a request that
        // carries the chosen teacher's id, not on the label.
        waitFor(() -> "501".equals(server.lastRequest("/wallet/tradeRecord").params.get("teacher_id")));
        assertEquals("李老师", text(detail, R.id.money_query_tv_teacher));

        // a custom time comes back from CustomTimeActivity
        detail.findViewById(R.id.money_query_ll_time).performClick();
        click(detail.findViewById(R.id.money_query_rg_time), "自定义");
        detail.findViewById(R.id.money_query_ll_query_ok).performClick();
        CustomTimeActivity custom = next(detail, CustomTimeActivity.class);
        // no dates picked: refused
        custom.findViewById(R.id.activity_custom_time_tv_ok).performClick();
        // Confirming before both dates are set is refused with this toast.
        assertEquals("请选择开始时间和结束时间", String.valueOf(ShadowToast.getTextOfLatestToast()));
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.OCTOBER, 1);
        Calendar end = Calendar.getInstance();
        end.set(2026, Calendar.OCTOBER, 31);
        // The dates are not picked in the pickers. The result intent is built directly with the
        // extras the custom screen returns, and handed to the detail screen as an OK result for
        // the intent that started that screen.
        Intent dates = new Intent()
                .putExtra(CustomTimeActivity.INTENT_OUT_SERIAL_START_DATE, start.getTime())
                .putExtra(CustomTimeActivity.INTENT_OUT_SERIAL_END_DATE, end.getTime());
        shadowOf(detail).receiveResult(custom.getIntent(), Activity.RESULT_OK, dates);
        // The sent range covers the picked days: the start goes out at midnight and the end at the
        // last second of its day, and the teacher filter chosen earlier is kept.
        waitFor(() -> "2026-10-01 00:00:00".equals(server.lastRequest("/wallet/tradeRecord").params.get("start_time")));
        assertEquals("2026-10-31 23:59:59", server.lastRequest("/wallet/tradeRecord").params.get("end_time"));
        assertEquals("501", server.lastRequest("/wallet/tradeRecord").params.get("teacher_id"));

        // the balance page
        detail.findViewById(R.id.activity_wallet_detail_balancerecord).performClick();
        // Switching to balance records sends the balance request and the teachers request. The
        // total then shows the balance with one decimal, and a record with a negative amount
        // appears.
        waitFor(() -> server.lastRequest("/wallet/balanceRecord") != null && "320.0".equals(text(detail, R.id.money_query_tv_total))
                && hasText(root, "-100.00"));
        assertNotNull(server.lastRequest("/wallet/orgTeachers"));

        // and back to the trades
        final StandInServer.Request trades = server.lastRequest("/wallet/tradeRecord");
        detail.findViewById(R.id.activity_wallet_detail_traderecord).performClick();
        waitFor(() -> server.lastRequest("/wallet/tradeRecord") != trades && "1234.5".equals(text(detail, R.id.money_query_tv_total)));

        // left on the balance page, the records opened again load the trades
        detail.findViewById(R.id.activity_wallet_detail_balancerecord).performClick();
        // Finishing the screen while it is on the balance tab and then opening records again from
        // the wallet must show the trade total, so the tab is not kept from one screen to the
        // next.
        detail.finish();
        wallet.findViewById(R.id.activity_wallet_money_detail).performClick();
        final WalletDetailActivity again = next(wallet, WalletDetailActivity.class);
        waitFor(() -> "1234.5".equals(text(again, R.id.money_query_tv_total)));
    }

    /**
     * Searches root and its descendants for views whose shown text contains the given text,
     * ignoring case, and is true when at least one is found.
     */
    private static boolean hasText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
