/*
 * Shows the signed-in user's statistics as four headline totals and three trend charts for page
 * views, orders and income, each chart with today and yesterday figures. onCreate first renders
 * any JSON cached on disk under a per-user key, then refreshes from the server quietly. With no
 * usable cache it fetches behind a loading dialog. Both paths end in initDataViews and
 * initChartViews, so when a cache exists these run twice and must tolerate re-rendering the same
 * views. A successful response overwrites the cache, so the next launch starts from it.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.StatisticsApi;
import com.dralania.org.api.model.StatisticsInfoModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.views.ChartView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatisticsInfoActivity extends BaseActivity {
    private static final String TAG = StatisticsInfoActivity.class.getSimpleName();
    /**
     * Chart builder created once in onCreate and reused by createDrawChart for all three charts.
     */
    private ChartView myChartUtils;
    /**
     * Selectors passed to initChartViewsItem to pick the labels and number format of a chart card;
     * any value other than CHART_PV or CHART_ORDER falls into the income branch.
     */
    private static final int CHART_PV = 0;
    private static final int CHART_ORDER = 1;
    private static final int CHART_INCOME = 2;
    /**
     * User key plus a fixed suffix, so each signed-in user reads and writes a separate cache
     * entry.
     */
    private String mCacheKey;

    public static void launch(Context context) {
        Intent i = createIntent(context);
        context.startActivity(i);

    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, StatisticsInfoActivity.class);
        return intent;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_statistics_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(getString(R.string.check_data));

        myChartUtils = new ChartView(this);
        TextView share = (TextView)findViewById(R.id.item_check_data_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.launch(StatisticsInfoActivity.this, -1, null);
            }
        });

        // Must be set before the cache read below and before any server reply, because onSuccess
        // writes the cache with it.
        mCacheKey = App.getInstance().getUserKey() + "statistics_info";

        String cache = DiskCache.getString(mCacheKey);
        // A missing or empty cache string falls through to a fetch with the dialog shown.
        if (!TextUtils.isEmpty(cache)) {
            StatisticsInfoModel model = null;
            try {
                model = JsonUtils.parseString(cache, StatisticsInfoModel.class);

                initDataViews(model.data);
                initChartViews(model.data);

                // Cached data is already on screen, so the refresh runs without a loading dialog.
                loadFromServer(false);
            } catch (Exception e) {
                Log.e(TAG, "catch exception when parse cache for statistics, e:" + e.getLocalizedMessage());
                DiskCache.delete(mCacheKey);

                loadFromServer(true);
            }
        } else {
            loadFromServer(true);
        }
    }

    /**
     * isFirst controls only whether the loading dialog is shown; both callbacks call dismiss
     * either way.
     */
    private void loadFromServer(boolean isFirst) {
        final LoadingDialog dialog = LoadingDialog.getInstance();
        if (isFirst) {
            dialog.show(getSupportFragmentManager(), TAG);
        }

        StatisticsApi.getStatisticsInfo(this, App.getInstance().getUserToken(), new AsyncHttpInterface<StatisticsInfoModel>() {
            @Override
            public void onSuccess(StatisticsInfoModel o, Object param) {
                dialog.dismiss();
                // Stores the whole response re-serialized, which onCreate later parses back with
                // the same model class.
                DiskCache.put(mCacheKey, JsonUtils.toString(o));

                initDataViews(o.data);
                initChartViews(o.data);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                dialog.dismiss();
                ApiErrorUtils.showSimpleApiErrorMsg(StatisticsInfoActivity.this, error);
            }
        });
    }

    /**
     * Fills the four summary tiles; only the income tile, matched by its view id in
     * initDataViewsItem, gets the split money format.
     */
    private void initDataViews(StatisticsInfoModel.Result result) {
        View scan = findViewById(R.id.check_data_scan);
        initDataViewsItem(scan, R.color.text_blue, result.totalPv, R.string.check_data_scan_total);

        View income = findViewById(R.id.check_data_income);
        initDataViewsItem(income, R.color.text_orange, result.totalIncome, R.string.check_data_income_total);

        View order = findViewById(R.id.check_data_order);
        initDataViewsItem(order, R.color.text_black_low, result.orderCount, R.string.check_data_orders_total);

        View comment = findViewById(R.id.check_data_comments);
        initDataViewsItem(comment, R.color.text_black_low, result.commentCount, R.string.check_data_comments_total);
    }

    private void initDataViewsItem(View view, int colorId, double num, int textId) {
        TextView dataNum = (TextView)view.findViewById(R.id.check_data_num);
        if (view.getId() == R.id.check_data_income) {
            String pre = "0";
            String post = "00";
            // Locale.US guarantees a dot as decimal separator so the split works. "%02f" keeps the
            // default six decimals, e.g. 12.5 gives "12.500000", which splits into "12" and
            // "500000"; the fraction is then cut to "50".
            String[] balanceStrs = String.format(Locale.US, "%02f", num).split("\\.");
            // Output without a dot, such as "NaN", keeps the defaults "0" and "00".
            if (balanceStrs.length == 2) {
                pre = balanceStrs[0];
                post = balanceStrs[1];
                if (post.length() > 2) {
                    // Truncates rather than rounds: 3.999 shows as "3" and "99".
                    post = post.substring(0, 2);
                }
            }

            dataNum.setText(String.format(getString(R.string.check_data_money_pre), pre));
            TextView dataNumPost = (TextView)view.findViewById(R.id.check_data_num_post);
            dataNumPost.setText(post);
            dataNumPost.setTextColor(getResources().getColor(colorId));
        } else {
            // Other tiles format the double through a format string from resources.
            dataNum.setText(String.format(getString(R.string.check_data_no_decimal), num));
        }
        dataNum.setTextColor(getResources().getColor(colorId));

        TextView details = (TextView)view.findViewById(R.id.check_data_detail);
        details.setText(textId);
    }

    /**
     * Each chart card gets a freshly built chart view; the series, colors and selectors pair up in
     * order.
     */
    private void initChartViews(StatisticsInfoModel.Result result) {
        View populate = findViewById(R.id.item_check_data_populate);
        View chartPopulate = createDrawChart(result.pvs, R.color.blue);
        initChartViewsItem(populate, chartPopulate, result.pvs, CHART_PV);

        View order = findViewById(R.id.item_check_data_order_trend);
        View chartOrder = createDrawChart(result.order, R.color.green);
        initChartViewsItem(order, chartOrder, result.order, CHART_ORDER);

        View income = findViewById(R.id.item_check_data_income_curve);
        View chartIncome = createDrawChart(result.incomes, R.color.orange);
        initChartViewsItem(income, chartIncome, result.incomes, CHART_INCOME);
    }

    private void initChartViewsItem(View view, View chartView, StatisticsInfoModel.PV[] data, int itemType) {
        LinearLayout chart = (LinearLayout)view.findViewById(R.id.item_check_data_chart);
        // Clears the previous chart because this runs again when a server reply follows a cached
        // render.
        chart.removeAllViews();
        chart.addView(chartView);

        TextView itemDetails = (TextView)view.findViewById(R.id.item_check_data_item_details);
        TextView today = (TextView)view.findViewById(R.id.item_check_data_today_num);
        TextView yesterday = (TextView)view.findViewById(R.id.item_check_data_yesterday_num);
        // The last entry is read as today and the one before it as yesterday, so each series needs
        // at least two points.
        if (itemType == CHART_PV) {
            itemDetails.setText(R.string.check_data_populate);
            today.setText(getString(R.string.check_data_today_scan) + " " + String.format(getString(R.string.check_data_no_decimal), data[data.length - 1].number));
            yesterday.setText(getString(R.string.check_data_yesterday_scan) + " " + String.format(getString(R.string.check_data_no_decimal), data[data.length - 2].number));
        } else if (itemType == CHART_ORDER) {
            itemDetails.setText(R.string.check_data_order);
            today.setText(getString(R.string.check_data_today_order) + " " + String.format(getString(R.string.check_data_no_decimal), data[data.length - 1].number));
            yesterday.setText(getString(R.string.check_data_yesterday_order) + " " + String.format(getString(R.string.check_data_no_decimal), data[data.length - 2].number));
        } else {
            itemDetails.setText(R.string.check_data_income_curve);
            today.setText(getString(R.string.check_data_today_income) + " " + String.format(getString(R.string.check_data_money), data[data.length - 1].number));
            yesterday.setText(getString(R.string.check_data_yesterday_income) + " " + String.format(getString(R.string.check_data_money), data[data.length - 2].number));
        }
    }

    /**
     * Plots the series against x positions 1..n and passes the largest value as the y ceiling.
     * Example: numbers 3, 7, 5 give x = {1,2,3}, values = {3,7,5}, max = 7.
     */
    private View createDrawChart(StatisticsInfoModel.PV[] data, int colorId) {
        int length = data.length;
        double[] x = new double[length];
        int i = 0;
        for (i = 0; i < length; i++) {
            x[i] = (i + 1);
        }

        double[] values = new double[length];
        // Starts at zero, so an empty series or one with only negative values passes max 0.
        double max = 0;
        for (i = 0; i < length; i++) {
            values[i] = data[i].number;
            if (values[i] > max) {
                max = values[i];
            }
        }

        // getChartView takes lists of series, so the single series is wrapped in one-element
        // lists.
        List<double[]> xList = new ArrayList<>();
        xList.add(x);
        List<double[]> valuesList = new ArrayList<>();
        valuesList.add(values);

        View chart = myChartUtils.getChartView(xList, valuesList, colorId, max, length);
        return chart;
    }
}
