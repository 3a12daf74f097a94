/*
 * Checks the older funds screen against server data from the money resource folder. The balance is
 * split across two text views and the week's income is shown, and a withdrawal is refused with a
 * dialog when the month's allowance is used up. It then opens the query screen from the title bar,
 * picks a teacher filter and confirms, expecting the records request to carry that teacher's id.
 * Screens are followed through MoneyScreens.next, and every asynchronous result is polled with
 * waitFor.
 */
package com.dralania.org.activity;

import static com.dralania.org.activity.MoneyScreens.click;
import static com.dralania.org.activity.MoneyScreens.next;
import static com.dralania.org.activity.MoneyScreens.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.StandInTestBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 54: the older funds screen and its records query. */
@RunWith(RobolectricTestRunner.class)
public class MyMoneyTest extends StandInTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Points the class's shared server at the money resource folder once, before any test
        // runs.
        startStandIn(new File(MyMoneyTest.class.getResource("/standin/money").toURI()));
    }

    @Test
    public void fundsAndQuery() throws Exception {
        MoneyScreens.login();
        Activity home = open(Activity.class, null);
        MyMoneyActivity.launch(home);
        final MyMoneyActivity money = next(home, MyMoneyActivity.class);
        // The balance loads asynchronously; its whole part with the point and its cents sit in
        // separate views, here "¥320." and "50".
        waitFor(() -> "¥320.".equals(text(money, R.id.my_money_tv_balance_pre)));
        assertEquals("50", text(money, R.id.my_money_tv_balance_post));
        assertEquals("本周 ¥200.00", text(money, R.id.my_money_tv_this_week));

        // no withdrawals left this month
        money.findViewById(R.id.my_money_tv_withdraw).performClick();
        // The refusal is a dialog, found by its text, rather than a toast.
        waitFor(() -> MoneyScreens.dialogShows(money, "本月提现次数已用完"));

        // The query entry lives in the title bar and is found by its text.
        click(money.findViewById(R.id.layout_title), "查询");
        final MyMoneyQueryActivity query = next(money, MyMoneyQueryActivity.class);
        query.findViewById(R.id.money_query_ll_teacher).performClick();
        final View teachers = query.findViewById(R.id.money_query_rg_teacher);
        // Waiting on both the total and the teacher option makes sure the teacher list has loaded
        // before it is clicked.
        waitFor(() -> "1234.5".equals(text(query, R.id.money_query_tv_total)) && hasText(teachers, "王老师"));
        click(teachers, "王老师");
        // by its text: this screen numbers its filter radios on from the radio group's id, so
        // by id the button can be found as one of them
        click(query.findViewById(R.id.money_query_rl_query), "确定");
        // The filter only takes effect on confirm, which sends the records request with the chosen
        // teacher's id, 502.
        waitFor(() -> "502".equals(server.lastRequest("/wallet/tradeRecord").params.get("teacher_id")));
        assertEquals("王老师", text(query, R.id.money_query_tv_teacher));
    }

    /**
     * The same text search as MoneyScreens.click, but it only reports a match and neither clicks
     * nor fails.
     */
    private static boolean hasText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
