package com.dralania.org.activity;

import static com.dralania.org.activity.MoneyScreens.text;
import static com.dralania.org.activity.MoneyScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.activity.datacenter.ConvertionRateActivity;
import com.dralania.org.activity.datacenter.LineChartDetailActivity;
import com.dralania.org.activity.datacenter.PieChartDetailActivity;
import com.dralania.org.activity.datacenter.model.LineModel;
import com.dralania.org.activity.datacenter.model.PieModel;
import com.dralania.org.activity.datacenter.model.UnitsModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Job 58: the data centre's figures, charts and their periods, sources, conversion rate. */
@RunWith(RobolectricTestRunner.class)
public class DataCenterTest {

    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(new File(DataCenterTest.class.getResource("/standin/data").toURI()));
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
        System.clearProperty("standin.url");
    }

    @Test
    public void conversionRateByPeriod() throws Exception {
        MoneyScreens.login();
        final ConvertionRateActivity rate = Robolectric.buildActivity(ConvertionRateActivity.class).setup().get();
        waitFor(() -> "420".equals(text(rate, R.id.activity_convertion_rate_text1)));
        assertEquals("3", text(rate, R.id.activity_convertion_rate_text2));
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
    public void pageViewsFollowTheChosenPeriod() throws Exception {
        MoneyScreens.login();
        LineModel week = new LineModel();
        week.value = new int[]{120, 80, 100};
        week.date = new String[]{"03-01", "03-02", "03-03"};
        UnitsModel units = new UnitsModel();
        units.unit7 = 1;
        units.unit30 = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineChartDetailActivity.class)
                .putExtra("title", "浏览量").putExtra("item", week).putExtra("units", units).putExtra("type", 0);
        final LineChartDetailActivity detail = Robolectric.buildActivity(LineChartDetailActivity.class, intent)
                .setup().get();
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.activity_line_chart_detail_item_container);
        // newest first
        assertEquals(list("03-03", "100", "03-02", "80", "03-01", "120"), texts(rows));

        pick(detail.findViewById(R.id.activity_line_chart_detail_spinner1), 1);
        waitFor(() -> server.lastRequest("/service/orgPv.do") != null && rows.getChildCount() == 3
                && "12".equals(texts(rows).get(1)));
        assertEquals("30", server.lastRequest("/service/orgPv.do").params.get("range"));
        assertEquals(list("03-03", "12", "03-02", "45", "03-01", "30"), texts(rows));
        assertEquals("近30天", text(detail, R.id.layout_spinnerview_text));
    }

    @Test
    public void sourcesShowInTheLegend() throws Exception {
        MoneyScreens.login();
        PieModel pie = new PieModel();
        pie.value = new int[]{70, 30};
        pie.origin = new String[]{"微信", "主页"};
        pie.order_rate = new String[]{"2.0", "1.0"};
        UnitsModel units = new UnitsModel();
        units.unit7 = 1;
        units.unit30 = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PieChartDetailActivity.class)
                .putExtra("item", pie).putExtra("units", units);
        final PieChartDetailActivity detail = Robolectric.buildActivity(PieChartDetailActivity.class, intent)
                .setup().get();
        ViewGroup legend = (ViewGroup) detail.findViewById(R.id.activity_pie_chart_detail_flexboxlayout);
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.activity_pie_chart_detail_item_container);
        assertEquals(list("微信", "主页"), texts(legend));
        assertEquals(list("微信", "2.0%", "70", "主页", "1.0%", "30"), texts(rows));

        pick(detail.findViewById(R.id.activity_pie_chart_detail_spinner), 1);
        waitFor(() -> texts(legend).contains("搜索"));
        assertEquals("30", server.lastRequest("/service/orgSourceUv.do").params.get("range"));
        assertEquals(list("搜索", "分享"), texts(legend));
        assertEquals(list("搜索", "3.5%", "60", "分享", "1.2%", "40"), texts(rows));
    }

    @Test
    public void statisticsFiguresAndTrends() throws Exception {
        MoneyScreens.login();
        final StatisticsInfoActivity info = Robolectric.buildActivity(StatisticsInfoActivity.class).setup().get();
        final View scan = info.findViewById(R.id.check_data_scan);
        waitFor(() -> "980".equals(textOf(scan, R.id.check_data_num)));
        View income = info.findViewById(R.id.check_data_income);
        assertEquals("¥3200.", textOf(income, R.id.check_data_num));
        assertEquals("75", textOf(income, R.id.check_data_num_post));
        assertEquals("12", textOf(info.findViewById(R.id.check_data_order), R.id.check_data_num));
        assertEquals("5", textOf(info.findViewById(R.id.check_data_comments), R.id.check_data_num));
        View pv = info.findViewById(R.id.item_check_data_populate);
        assertEquals("今日浏览 55", textOf(pv, R.id.item_check_data_today_num));
        assertEquals("昨日浏览 40", textOf(pv, R.id.item_check_data_yesterday_num));
        View money = info.findViewById(R.id.item_check_data_income_curve);
        assertEquals("今日收入 ¥300.50", textOf(money, R.id.item_check_data_today_num));
        assertEquals(1, ((ViewGroup) money.findViewById(R.id.item_check_data_chart)).getChildCount());
    }

    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the spinner's drop-down and picks the row. */
    private static void pick(View spinner, int position) {
        spinner.findViewById(R.id.layout_spinnerview_text).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_pop_main);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> list(String... s) {
        List<String> l = new ArrayList<>();
        for (String x : s) {
            l.add(x);
        }
        return l;
    }

    /** The non-empty texts under the view, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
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
