/*
 * Shows the detail screen for one page-view or visitor metric: a line chart over a scrollable list
 * of date and value rows. The first data set, the unit list and the metric type come from the
 * launching intent, and onCreate draws them at once through setData. Picking a new range in the
 * first selector calls stateChanged, which maps the two selector indices to a day count and a unit
 * and asks DataCenterApi.getPv for fresh data. On success the response replaces model and setData
 * redraws the chart and then rebuilds the list in setDataItemList.
 */
package com.dralania.org.activity.datacenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.datacenter.model.LineModel;
import com.dralania.org.activity.datacenter.model.OrgPVUVModel;
import com.dralania.org.activity.datacenter.model.UnitsModel;
import com.dralania.org.api.DataCenterApi;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.DipPixUtil;

public class LineChartDetailActivity extends BaseActivity {
    private LineModel model;
    private UnitsModel units;

    /**
     * Values the "type" extra may carry; any value other than PV takes the visitor-count branch
     * for the help text.
     */
    public static final int PV = 0;
    public static final int UV = 1;

    private SpinnerView spinnerView1;
    private SpinnerView spinnerView2;
    private DataCenterChartLayout chartView;
    private LinearLayout itemContainer;
    /**
     * Defaults to PV when the extra is missing, and is sent unchanged to getPv so a refetch asks
     * for the same metric the screen opened with.
     */
    private int type = PV;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_line_chart_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setBack();
        setTitle(title);
        // Either extra may be absent; the null check below then hides the range selector, and
        // setData falls back to the empty chart and the no-data label.
        model = (LineModel) getIntent().getSerializableExtra("item");
        units = (UnitsModel) getIntent().getSerializableExtra("units");
        type = getIntent().getIntExtra("type", PV);
        if (type == PV) {
            setRight(R.drawable.ic_help, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog dia = new CommonDialog.Builder(LineChartDetailActivity.this)
                            .setCancelable(false)
                            .setTitle("名词解释")
                            .setButtonss("我知道了")
                            .setMessage("浏览量：访客查看页面的数量。同一访客多次查看同一页面计多次；")
                            .build();
                    dia.show(getSupportFragmentManager(), "");
                }
            });
        } else {
            setRight(R.drawable.ic_help, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog dia = new CommonDialog.Builder(LineChartDetailActivity.this)
                            .setCancelable(false)
                            .setTitle("名词解释")
                            .setButtonss("我知道了")
                            .setMessage("访客数：独立访客的总数量，也就是访客人数；")
                            .build();
                    dia.show(getSupportFragmentManager(), "");
                }
            });
        }
        spinnerView1 = (SpinnerView) findViewById(R.id.activity_line_chart_detail_spinner1);
        spinnerView2 = (SpinnerView) findViewById(R.id.activity_line_chart_detail_spinner2);
        itemContainer = (LinearLayout) findViewById(R.id.activity_line_chart_detail_item_container);
        chartView = (DataCenterChartLayout) findViewById(R.id.data_center_line_chart_1);
        if (model == null || units == null) {
            spinnerView1.setVisibility(View.INVISIBLE);
        } else {
            spinnerView1.setStringData(units.getArray());
            // The second selector holds a single entry and is hidden on the next line, so the user
            // cannot change it.
            spinnerView2.setStringData(new String[]{"按天"});
        }
        spinnerView2.setVisibility(View.INVISIBLE);
        // Draws the data passed in the intent before any network call is made.
        setData();
        // A change in either selector rereads both indices in stateChanged and starts a new
        // request.
        spinnerView1.setSpinnerItemClickListnener(new SpinnerView.SpinnerItemClickListener() {
            @Override
            public void onItemClick(SpinnerView.SpinnerItem item, int index) {
                stateChanged();
            }
        });
        spinnerView2.setSpinnerItemClickListnener(new SpinnerView.SpinnerItemClickListener() {
            @Override
            public void onItemClick(SpinnerView.SpinnerItem item, int index) {
                stateChanged();
            }
        });
        // Assigned after the listeners are attached; this works because selector clicks arrive
        // only after onCreate has returned.
        dialog = LoadingDialog.getInstance();
    }

    LoadingDialog dialog;

    /**
     * Index 0, 1 or 2 of the first selector maps to 7, 30 or 90 days; any other index leaves range
     * at 0. Both callbacks dismiss the loading dialog shown here.
     */
    public void stateChanged() {
        int falg1 = spinnerView1.getIndex();
        int falg2 = spinnerView2.getIndex();
        dialog.show(getSupportFragmentManager(), "", "请稍候");
        int range = 0;
        String  unit = null;
        switch (falg1) {
            case 0:
                range = 7;
                break;
            case 1:
                range = 30;
                break;
            case 2:
                range = 90;
                break;
        }
        // The unit is taken from the second selector's index. The "按天" entry sits at index 0,
        // which maps to "day".
        switch (falg2) {
            case 0:
                unit = "day";
                break;
            case 1:
                unit = "month";
                break;
            case 2:
                unit = "week";
                break;
        }
        DataCenterApi.getPv(LineChartDetailActivity.this, type, range, unit, new AbsHttpResponse<OrgPVUVModel>() {
            @Override
            public void onSuccess(@NonNull OrgPVUVModel o, Object param) {
                dialog.dismiss();
                // The response data replaces the current model, so the chart and the list below
                // are rebuilt from it.
                model = o.data;
                setData();
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dialog.dismiss();
                // On failure the previous model stays on screen and only the reason is shown.
                ToastUtils.showMessage(LineChartDetailActivity.this, error.getReason());
            }
        });
        // Runs before the response arrives, so the screen is redrawn from the current model
        // straight away; the fetched data appears when onSuccess calls setData again.
        setData();
    }

    /**
     * With no model the chart header is hidden and the chart is cleared. The list is rebuilt in
     * both cases.
     */
    public void setData() {
        if (model != null) {
            chartView.setChartData(model.value, model.date);
        } else {
            chartView.setHeaderViewVisibility(View.GONE);
            chartView.setChartDataNull();

        }
        setDataItemList();
    }

    /**
     * Clears the container first, so repeated calls never stack rows. Rows are added from the last
     * array index down to 0: for dates [d0, d1, d2], d2 is at the top.
     */
    public void setDataItemList() {
        itemContainer.removeAllViews();
        if (model != null) {
            String[] dataArray = model.date;
            int[] valueArray = model.value;
            if (dataArray.length > 0) {
                for (int i = dataArray.length - 1; i >= 0; i--) {
                    DataItemLayout layout = new DataItemLayout(this);
                    // Each cell is filled in its own try block, so a value array shorter than the
                    // date array only blanks that cell. For example, with three dates and two
                    // values, the row for index 2 keeps its date and gets an empty value.
                    try {
                        layout.setTextView1(dataArray[i]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        layout.setTextView1("");
                    }
                    try {
                        layout.setTextView2(String.valueOf(valueArray[i]));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        layout.setTextView2("");
                    }
                    itemContainer.addView(layout);
                }
                return;
            }
        }
        // Reached when there is no model or the date array is empty; shows a centred no-data label
        // 130 dp tall.
        TextView textView = new TextView(this);
        textView.setText("暂无数据");
        textView.setTextSize(28);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.gray_300_n));
        itemContainer.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DipPixUtil.dip2px(this, 130)));
    }
}
