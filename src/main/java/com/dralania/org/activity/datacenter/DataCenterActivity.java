/*
 * Shows a traffic-analysis screen of two line charts (page views and visitors), a pie/map row, and
 * entries to detail screens. onCreate binds the views and puts zero placeholders in the charts
 * through init. It then fires two independent requests: a recent-visitor summary and the main
 * chart data, with a loading dialog covering only the second. The loaded DataCenterModel is kept
 * in a field and later read by onClick to fill detail-screen extras. The same field is read by
 * hasVip, which gates the pie, map and segment entries on the membership flag.
 */
package com.dralania.org.activity.datacenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.ShareActivity;
import com.dralania.org.activity.VisitorListActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.activity.datacenter.model.DataCenterModel;
import com.dralania.org.api.Constants;
import com.dralania.org.api.DataCenterApi;
import com.dralania.org.api.StatisticsApi;
import com.dralania.org.api.model.RecentVisitorModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * One click listener serves every tappable view; onClick tells them apart with equals.
 */
public class DataCenterActivity extends BaseActivity implements View.OnClickListener {

    private Button shareBtn;
    private DataCenterChartLayout chartLayout1;
    private DataCenterChartLayout chartLayout2;
    private ImageView pieImageView;
    private ImageView mapImageView;
    private View chartFrame1;
    private View chartFrame2;
    private LinearLayout pieMapView;
    private View pieView;
    private View mapView;
    private View visitorView;
    private View segView;

    /**
     * Stays null until getMainData succeeds, so every reader checks it (and its data) before use.
     */
    private DataCenterModel model;
    LoadingDialog dialog;
    /**
     * Filled by the recent-visitor callback and passed to VisitorListActivity. Both stay 0 if that
     * request fails or has not returned when the visitor row is tapped.
     */
    private int mDays = 0;

    private int mNumbers = 0;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_data_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle("流量分析");
        // The right-hand help icon opens a non-cancelable dialog with fixed explanatory text for
        // the metric terms.
        setRight(R.drawable.ic_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog.Builder(DataCenterActivity.this)
                                .setCancelable(false)
                                .setTitle("名词解释")
                                .setButtonss("我知道了")
                                .setMessage(
                                                "浏览量：访客查看页面的数量。同一访客多次查看同一页面计多次；\n" +
                                                                "访客数：独立访客的总数量，也就是访客人数；\n" + "成单率：下单访客数/全部访客数，即访客转化" +
                                                                "为下单买家的比例；\n" +
                                                                "占比：该地域内访客数在全部访客中所占比例。").build()
                                .show(getSupportFragmentManager(), "");
            }
        });
        shareBtn = (Button) findViewById(R.id.activity_data_center_share_btn);

        chartLayout1 = (DataCenterChartLayout) findViewById(R.id.data_center_line_chart_1);
        chartLayout2 = (DataCenterChartLayout) findViewById(R.id.data_center_line_chart_2);
        pieImageView = (ImageView) findViewById(R.id.data_center_pie_chart_image);
        mapImageView = (ImageView) findViewById(R.id.data_center_map_chart_image);
        chartFrame1 = findViewById(R.id.data_center_line_chart_1_frame);
        chartFrame2 = findViewById(R.id.data_center_line_chart_2_frame);
        pieMapView = (LinearLayout) findViewById(R.id.pie_map_view);
        pieView = findViewById(R.id.data_center_pie_chart);
        mapView = findViewById(R.id.data_center_map_chart);
        visitorView = findViewById(R.id.activity_data_center_visitor);
        segView = findViewById(R.id.activity_data_center_seg);
        shareBtn.setOnClickListener(this);
        visitorView.setOnClickListener(this);
        segView.setOnClickListener(this);
        chartFrame1.setOnClickListener(this);
        chartFrame2.setOnClickListener(this);
        pieView.setOnClickListener(this);
        mapView.setOnClickListener(this);
        // Placeholders go in before the requests start, so the charts show zeros rather than empty
        // views until data arrives or if it never does.
        init(savedInstanceState);

        // No order is assumed between this request and getMainData below; each callback writes
        // only its own fields.
        StatisticsApi.getRecentVisitor(DataCenterActivity.this, App.getInstance().getUserToken(),
                        new AbsHttpResponse<RecentVisitorModel>() {
                            @Override
                            public void onSuccess(@NonNull RecentVisitorModel o, Object param)
                            {
                                mDays = o.data.days;
                                // A null visitor list counts as zero visitors rather than failing.
                                mNumbers = (o.data.list == null) ? 0 : o.data.list.length;
                            };

                            @Override
                            public void onFailed(@NonNull HttpResponseError error, Object param)
                            {
                            };
                        });

        // The dialog is dismissed in both the success and failure callbacks, so it never outlives
        // the request outcome.
        dialog = LoadingDialog.getInstance();
        dialog.show(getSupportFragmentManager(), "", "请稍候");
        DataCenterApi.getMainData(this, new AbsHttpResponse<DataCenterModel>() {
            @Override
            public void onSuccess(@NonNull DataCenterModel o, Object param) {
                // Stored before the views are filled, so onClick and hasVip see the data once this
                // callback has run.
                model = o;
                chartLayout1.setText1(o.data.pv.data.yesterday);
                chartLayout1.setText2(o.data.pv.data.daily);
                chartLayout1.setChartDataNoXY(o.data.pv.data.value);
                chartLayout2.setText1(o.data.uv.data.yesterday);
                chartLayout2.setText2(o.data.uv.data.daily);
                chartLayout2.setChartDataNoXY(o.data.uv.data.value);
                // The pie1 image is used only when order_rate is a non-empty array; a missing
                // section, missing data or empty array all fall back to pie2.
                if (o.data.origin_analysis == null || o.data.origin_analysis.data == null) {
                    pieImageView.setImageResource(R.drawable.icon_data_center_pie2);
                } else {
                    if (o.data.origin_analysis.data.order_rate != null && o.data.origin_analysis.data.order_rate.length > 0) {
                        pieImageView.setImageResource(R.drawable.icon_data_center_pie1);
                    } else {
                        pieImageView.setImageResource(R.drawable.icon_data_center_pie2);
                    }
                }
                // Same rule for the map: map1 only for a non-empty area array, map2 otherwise.
                if (o.data.area == null || o.data.area.data == null) {
                    mapImageView.setImageResource(R.drawable.icon_data_center_map2);
                } else {
                    if (o.data.area.data.length > 0)
                        mapImageView.setImageResource(R.drawable.icon_data_center_map1);
                    else
                        mapImageView.setImageResource(R.drawable.icon_data_center_map2);
                }
                // Non-members do not see the pie/map row or the segment entry at all; hasVip still
                // guards them in case they are tapped.
                if (model.data.isVip) {
                    pieMapView.setVisibility(View.VISIBLE);
                    segView.setVisibility(View.VISIBLE);
                } else {
                    pieMapView.setVisibility(View.GONE);
                    segView.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Chart 1 goes through setChartDataNoXY(null), which delegates to setChartDataNull, so both
     * charts start with the same seven-zero line.
     */
    private void init(Bundle savedInstanceState) {
        chartLayout1.setTitle("浏览量");
        chartLayout1.setText1("0");
        chartLayout1.setText2("0");

        chartLayout2.setTitle("访客量");
        chartLayout2.setText1("0");
        chartLayout2.setText2("0");

        chartLayout1.setChartDataNoXY(null);
        chartLayout2.setChartDataNull();
    }

    @Override
    public void onClick(View v) {
        if (chartFrame1.equals(v)) {
            Intent intent = new Intent(this, LineChartDetailActivity.class);
            intent.putExtra("title", "浏览量");
            // If the model has not loaded, the detail screen still opens, just without the item
            // and units extras.
            if (model != null && model.data != null && model.data.pv != null) {
                intent.putExtra("item", model.data.pv.data);
                intent.putExtra("units", model.data.pv.units);
            }
            // The type extra tells LineChartDetailActivity which series it shows: 0 for page
            // views, 1 for visitors.
            intent.putExtra("type", 0);
            startActivity(intent);
        } else if (v.equals(chartFrame2)) {
            Intent intent = new Intent(this, LineChartDetailActivity.class);
            intent.putExtra("title", "访客量");
            if (model != null && model.data != null && model.data.uv != null) {
                intent.putExtra("item", model.data.uv.data);
                intent.putExtra("units", model.data.uv.units);
            }
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (v.equals(pieView)) {
            // hasVip either allows the jump or shows the membership prompt itself, so this branch
            // only needs to start the activity.
            if (hasVip()) {
                Intent intent = new Intent(this, PieChartDetailActivity.class);
                if (model != null && model.data != null && model.data.origin_analysis != null) {
                    intent.putExtra("item", model.data.origin_analysis.data);
                    intent.putExtra("units", model.data.origin_analysis.units);
                }
                startActivity(intent);
            }
        } else if (v.equals(mapView)) {
            if (hasVip()) {
                // The map detail is a web page; the extra flag asks that screen for its map help
                // action.
                Intent intent = WebViewWithJockeyActivity.createIntent(DataCenterActivity.this, Constants.HIGH_MAP, "", "");
                intent.putExtra("rightMapHelp", true);
                startActivity(intent);
            }
        } else if (v.equals(visitorView)) {
            // Without the visitors permission only a toast appears; the analytics event is logged
            // only when access is granted.
            if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_VISITORS)) {
                ToastUtils.showMessage(this, getString(R.string.main_main_no_auth_hint));
            } else {
                MobclickAgent.onEvent(this, "click_sy_jg", "访客");
                VisitorListActivity.launch(this, mDays, mNumbers);
            }
        } else if (v.equals(segView)) {
            if (hasVip()) {
                Intent intent = new Intent(this, SegActivity.class);
                startActivity(intent);
            }
        } else if (v.equals(shareBtn)) {
            // -1 and null are passed through to ShareActivity.launch as they stand.
            ShareActivity.launch(this, -1, null);
        }
    }

    /**
     * Returns true only when the model has loaded and isVip is set. Before loading it returns
     * false with no prompt. For a non-member it shows the upgrade dialog and returns false, so
     * callers never start the gated screen in that case.
     */
    public boolean hasVip() {
        // data not loaded (yet), membership unknown
        if (model == null || model.data == null) {
            return false;
        }
        if (!model.data.isVip) {
            new CommonDialog.Builder(DataCenterActivity.this)
                            .setCancelable(false)
                            .setTitle("提示")
                            .setButtonss("暂不开通", "马上开通")
                            .setMessage("亲，此数据暂时只对会员开放,开通会员查看更多数据。")
                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public boolean onClick(View button, int buttonIndex,
                                                EditText editText) {
                                    // Index 0 (the first button) just closes; index 1 opens the
                                    // membership web page.
                                    switch (buttonIndex) {
                                        case 0:
                                            break;
                                        case 1:
                                            WebViewWithJockeyActivity.launch(
                                                            DataCenterActivity.this,
                                                            Constants.Member_VIP, "", "");
                                    }
                                            return false;
                                }
                            }).build().show(getSupportFragmentManager(), "");
                return false;

        }
        return true;
    }
}
