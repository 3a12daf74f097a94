/*
 * Checks the data centre screens against answers read from files under `/standin/data` in the test
 * resources. These screens are the menu, traffic figures and line and pie chart details with
 * period spinners, per-page views with load-more, visitors, conversion rate and the statistics
 * page. The period spinners are driven through their popup list by `pick`. `texts` flattens the
 * non-empty texts of visible views in depth-first order, so whole screen regions are compared as
 * ordered lists. Tests that override an endpoint with `server.put` remove it in `finally`. The
 * non-member test shows the chart details and per-page views held back behind a membership offer.
 */
package com.dralania.org.activity;

import static com.dralania.org.activity.MoneyScreens.click;
import static com.dralania.org.activity.MoneyScreens.next;
import static com.dralania.org.activity.MoneyScreens.text;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.activity.datacenter.ConvertionRateActivity;
import com.dralania.org.activity.datacenter.DataCenterActivity;
import com.dralania.org.activity.datacenter.DataCenterListActivity;
import com.dralania.org.activity.datacenter.LineChartDetailActivity;
import com.dralania.org.activity.datacenter.PieChartDetailActivity;
import com.dralania.org.activity.datacenter.SegActivity;
import com.dralania.org.im.IMChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 58: the data centre's figures, charts and their periods, sources, conversion rate. */
@RunWith(RobolectricTestRunner.class)
public class DataCenterTest extends StandInTestBase {

    /**
     * Starts the shared server once for the class, from the data directory on the test classpath.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        // `new File(URI)` accepts only `file:` URIs, so the resource directory must sit on disk
        // and not inside a jar.
        startStandIn(new File(DataCenterTest.class.getResource("/standin/data").toURI()));
    }

    @Test
    public void trafficFiguresChartsAndSources() throws Exception {
        MoneyScreens.login();
        // A bare host activity is opened so the menu screen is reached through `startActivity`,
        // the way another screen would open it.
        Activity home = open(Activity.class, null);
        home.startActivity(new Intent(home, DataCenterListActivity.class));
        DataCenterListActivity menu = next(home, DataCenterListActivity.class);
        // The menu entry is found by its text anywhere under the content root.
        click(menu.findViewById(android.R.id.content), "流量分析");
        final DataCenterActivity center = next(menu, DataCenterActivity.class);
        final View pv = center.findViewById(R.id.data_center_line_chart_1);
        // The figures arrive with the answer, so the test waits for the first page-view number
        // (80) before reading the rest.
        waitFor(() -> "80".equals(textOf(pv, R.id.layout_line_chart_text1)));
        assertEquals("100", textOf(pv, R.id.layout_line_chart_text2));
        View uv = center.findViewById(R.id.data_center_line_chart_2);
        assertEquals("35", textOf(uv, R.id.layout_line_chart_text1));
        assertEquals("41", textOf(uv, R.id.layout_line_chart_text2));
        // The sources pie chart is shown for this member account, unlike in
        // `nonMembersAreOfferedTheMembership`.
        assertEquals(View.VISIBLE, center.findViewById(R.id.pie_map_view).getVisibility());

        // page views, newest first, then over the last 30 days
        center.findViewById(R.id.data_center_line_chart_1_frame).performClick();
        LineChartDetailActivity detail = next(center, LineChartDetailActivity.class);
        final LinearLayout rows = (LinearLayout) detail.findViewById(R.id.activity_line_chart_detail_item_container);
        // Each row yields a date then its value, newest date first.
        assertEquals(list("03-03", "100", "03-02", "80", "03-01", "120"), texts(rows));
        // Position 1 of the spinner is the 30-day period, as the `range` of 30, the `unit` of day
        // and the spinner text below confirm.
        pick(detail.findViewById(R.id.activity_line_chart_detail_spinner1), 1);
        // Both parts are needed: the rows already exist, and index 1 holds 100 until the 30-day
        // answer replaces it with 12.
        waitFor(() -> server.lastRequest("/service/orgPv.do") != null && "12".equals(texts(rows).get(1)));
        assertEquals("30", server.lastRequest("/service/orgPv.do").params.get("range"));
        assertEquals("day", server.lastRequest("/service/orgPv.do").params.get("unit"));
        assertEquals(list("03-03", "12", "03-02", "45", "03-01", "30"), texts(rows));
        assertEquals("近30天", text(detail, R.id.layout_spinnerview_text));

        // the sources, in the legend and the rows, then over the last 30 days
        center.findViewById(R.id.data_center_pie_chart).performClick();
        PieChartDetailActivity pie = next(center, PieChartDetailActivity.class);
        final ViewGroup legend = (ViewGroup) pie.findViewById(R.id.activity_pie_chart_detail_flexboxlayout);
        LinearLayout pieRows = (LinearLayout) pie.findViewById(R.id.activity_pie_chart_detail_item_container);
        // The legend lists source names only. The rows give name, share and count for each source.
        assertEquals(list("微信", "主页"), texts(legend));
        assertEquals(list("微信", "2.0%", "70", "主页", "1.0%", "30"), texts(pieRows));
        pick(pie.findViewById(R.id.activity_pie_chart_detail_spinner), 1);
        // Waits for a source name that only the 30-day answer contains, so the rows below are from
        // the new period.
        waitFor(() -> texts(legend).contains("搜索"));
        assertEquals("30", server.lastRequest("/service/orgSourceUv.do").params.get("range"));
        assertEquals(list("搜索", "分享"), texts(legend));
        assertEquals(list("搜索", "3.5%", "60", "分享", "1.2%", "40"), texts(pieRows));
    }

    @Test
    public void nonMembersAreOfferedTheMembership() throws Exception {
        MoneyScreens.login();
        // A non-member answer with the smallest page-view and visitor data the chart reads.
        server.put("/service/orgDataCenter.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"isVip\":false,"
                + "\"pv\":{\"data\":{\"value\":[5],\"daily\":\"5\",\"yesterday\":\"5\"}},"
                + "\"uv\":{\"data\":{\"value\":[3],\"daily\":\"3\",\"yesterday\":\"3\"}}}}");
        try {
            final DataCenterActivity center = open(DataCenterActivity.class, null);
            waitFor(() -> "5".equals(textOf(center.findViewById(R.id.data_center_line_chart_1), R.id.layout_line_chart_text1)));
            // For a non-member the sources pie and the per-page entry are hidden.
            assertEquals(View.GONE, center.findViewById(R.id.pie_map_view).getVisibility());
            assertEquals(View.GONE, center.findViewById(R.id.activity_data_center_seg).getVisibility());

            // Tapping the chart area starts no detail screen. It shows the offer dialog instead.
            center.findViewById(R.id.data_center_pie_chart).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(null, shadowOf(center).getNextStartedActivity());
            View offer = ((DialogFragment) center.getSupportFragmentManager().findFragmentByTag("")).getView();
            assertTrue(texts(offer).contains("亲，此数据暂时只对会员开放,开通会员查看更多数据。"));
            click(offer, "马上开通");
            Intent vip = shadowOf(center).getNextStartedActivity();
            assertEquals(WebViewWithJockeyActivity.class.getName(), vip.getComponent().getClassName());
            // The offer's button opens the membership page in the web view, by URL.
            assertTrue(vip.getStringExtra("url").endsWith("/mobilevip/main.html"));
        } finally {
            server.remove("/service/orgDataCenter.do");
        }
    }

    @Test
    public void pageViewsPerPageLoadMore() throws Exception {
        MoneyScreens.login();
        final DataCenterActivity center = open(DataCenterActivity.class, null);
        // The per-page entry is tapped only once the membership flag is set from the answer.
        waitFor(center::hasVip);
        center.findViewById(R.id.activity_data_center_seg).performClick();
        SegActivity seg = next(center, SegActivity.class);
        final View rows = seg.findViewById(R.id.activity_seg_item_container);
        waitFor(() -> texts(rows).contains("机构主页"));
        // The first page has one row (name, views, share, drop-off) followed by the load-more
        // entry.
        assertEquals(list("机构主页", "320", "64%", "20%", "加载更多"), texts(rows));
        assertEquals("30", server.lastRequest("/service/orgDetailPv.do").params.get("range"));

        // `page` 2 of `total_page` 2 is the last page, so after it loads the load-more entry is
        // gone from the list below.
        server.put("/service/orgDetailPv.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"total_page\":2,\"page\":2,"
                + "\"rows\":[{\"name\":\"课程页\",\"pv\":\"180\",\"proportion\":\"36%\",\"wastage_rate\":\"45%\"}]}}");
        try {
            click(rows, "加载更多");
            waitFor(() -> texts(rows).contains("课程页"));
            assertEquals("2", server.lastRequest("/service/orgDetailPv.do").params.get("page"));
            assertEquals(list("机构主页", "320", "64%", "20%", "课程页", "180", "36%", "45%"), texts(rows));
        } finally {
            server.remove("/service/orgDetailPv.do");
        }
    }

    @Test
    public void visitorsListAndOpenAChat() throws Exception {
        MoneyScreens.login();
        final DataCenterActivity center = open(DataCenterActivity.class, null);
        // the visitor figures are kept when the stand-in's answer has been handled
        waitFor(() -> ReflectionHelpers.<Integer>getField(center, "mDays") == 7);
        center.findViewById(R.id.activity_data_center_visitor).performClick();
        final VisitorListActivity visitors = next(center, VisitorListActivity.class);
        assertEquals("近7天共有2位访客", text(visitors, R.id.visitor_list_tv_number));
        final View list = visitors.findViewById(R.id.abs_list_lv);
        waitFor(() -> texts(list).contains("小明"));
        assertTrue(texts(list).contains("看了 钢琴一对一"));
        click(list, "小明");
        Intent chat = shadowOf(visitors).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the visitor's user id 9001 and name taken from the visitor
        // answer.
        assertEquals(9001, chat.getLongExtra("USER_ID", 0));
        assertEquals("小明", chat.getStringExtra("user_name"));
    }

    @Test
    public void conversionRateByPeriod() throws Exception {
        MoneyScreens.login();
        Activity home = open(Activity.class, null);
        home.startActivity(new Intent(home, DataCenterListActivity.class));
        DataCenterListActivity menu = next(home, DataCenterListActivity.class);
        click(menu.findViewById(android.R.id.content), "转化统计");
        final ConvertionRateActivity rate = next(menu, ConvertionRateActivity.class);
        waitFor(() -> "420".equals(text(rate, R.id.activity_convertion_rate_text1)));
        assertEquals("3", text(rate, R.id.activity_convertion_rate_text2));
        // 3 conversions out of 420 visits is 0.714%, shown to two places as 0.71%.
        assertEquals("0.71%", text(rate, R.id.activity_convertion_rate_text3));
        assertEquals("1200.5", text(rate, R.id.activity_convertion_rate_text4));

        // the totals carry no rate
        rate.findViewById(R.id.activity_convertion_rate_tab2).performClick();
        assertEquals("9800", text(rate, R.id.activity_convertion_rate_text1));
        assertEquals("25", text(rate, R.id.activity_convertion_rate_text2));
        assertEquals("15800.0", text(rate, R.id.activity_convertion_rate_text4));
        assertEquals(View.GONE, rate.findViewById(R.id.activity_convertion_rate_layout_3).getVisibility());
    }

    @Test
    public void statisticsFiguresAndTrends() throws Exception {
        MoneyScreens.login();
        final StatisticsInfoActivity info = open(StatisticsInfoActivity.class, null);
        final View scan = info.findViewById(R.id.check_data_scan);
        waitFor(() -> "980".equals(textOf(scan, R.id.check_data_num)));
        View income = info.findViewById(R.id.check_data_income);
        // The income 3200.75 is split over two views: the integer part with its decimal point,
        // then the fraction.
        assertEquals("¥3200.", textOf(income, R.id.check_data_num));
        assertEquals("75", textOf(income, R.id.check_data_num_post));
        assertEquals("12", textOf(info.findViewById(R.id.check_data_order), R.id.check_data_num));
        assertEquals("5", textOf(info.findViewById(R.id.check_data_comments), R.id.check_data_num));
        View pv = info.findViewById(R.id.item_check_data_populate);
        assertEquals("今日浏览 55", textOf(pv, R.id.item_check_data_today_num));
        assertEquals("昨日浏览 40", textOf(pv, R.id.item_check_data_yesterday_num));
        View money = info.findViewById(R.id.item_check_data_income_curve);
        assertEquals("今日收入 ¥300.50", textOf(money, R.id.item_check_data_today_num));
        // The income curve's chart container holds exactly one child view.
        assertEquals(1, ((ViewGroup) money.findViewById(R.id.item_check_data_chart)).getChildCount());
    }

    /** Opens the spinner's drop-down and picks the row. */
    private static void pick(View spinner, int position) {
        spinner.findViewById(R.id.layout_spinnerview_text).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_pop_main);
        // The adapter's own view for the row is passed so the click carries a real item view. The
        // position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs the work queued on the main looper by the selection, such as the new request and
        // the spinner's text change.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds the expected list for comparison with `texts`. `List.equals` compares element by
     * element, so both order and count must match.
     */
    private static List<String> list(String... s) {
        List<String> l = new ArrayList<>();
        for (String x : s) {
            l.add(x);
        }
        return l;
    }

    /** Clicks the visible view whose text is exactly the text, or its nearest clickable parent. */
    static void press(View root, String text) {
        View v = find(root, text);
        assertTrue("no view reads " + text, v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Throws if `id` is missing under `root` or is not a `TextView`.
     */
    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The non-empty texts of the visible views under the view, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not `VISIBLE` hides its whole subtree, even children that are themselves
        // visible.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // A `TextView` (including buttons and edit texts) is a leaf here. A `ViewGroup`'s children
        // are visited in child order.
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            // Empty texts are dropped so blank labels do not add entries to the expected lists.
            if (!t.isEmpty()) {
                out.add(t);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
