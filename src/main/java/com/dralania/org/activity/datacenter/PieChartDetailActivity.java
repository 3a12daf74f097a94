/*
 * Shows the traffic-source screen: a pie chart of each origin's share, a row of coloured tags
 * acting as its legend, and a list of origin, order-rate and visitor-count rows. The data and unit
 * list come from the intent. onCreate builds the chart in code and calls initPieChart, which ends
 * in setData. Picking a range in the selector fetches new data through DataCenterApi.getSourcePv,
 * and on success model is replaced and setData runs again. setData turns the raw counts into
 * whole-number percentages for the slices, draws the tags and rebuilds the list. When there is no
 * model or no value array it calls setNull, which draws a grey empty pie from the fixed yData
 * sizes.
 */
package com.dralania.org.activity.datacenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.datacenter.model.OrgSourceModel;
import com.dralania.org.activity.datacenter.model.PieModel;
import com.dralania.org.activity.datacenter.model.UnitsModel;
import com.dralania.org.api.DataCenterApi;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.DipPixUtil;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

public class PieChartDetailActivity extends BaseActivity {
    private PieChart pieChart;
    private SpinnerView spinnerView;
    private FlexboxLayout flexboxLayout;
    private PieModel model;
    private UnitsModel units;
    private LinearLayout itemContainer;

    private FrameLayout pieChartContainer;
    /**
     * Ten identical light greys, used only by setNull, so every empty-state slice has the same
     * colour.
     */
    public static final int[] GRAY_COLORS = new int[]{
            Color.rgb(238, 238, 238), Color.rgb(238, 238, 238),
            Color.rgb(238, 238, 238), Color.rgb(238, 238, 238),
            Color.rgb(238, 238, 238), Color.rgb(238, 238, 238), Color.rgb(238, 238, 238),
            Color.rgb(238, 238, 238), Color.rgb(238, 238, 238), Color.rgb(238, 238, 238)
    };

    /**
     * Legend swatches index this array by origin position, wrapping round after 20 origins in
     * setPieChartTag. The ten shades repeat once, so origin 10 shares the colour of origin
     * 0.
     */
    public static final int[] COLORS1 = new int[]{
            Color.parseColor("#ff5850"),
            Color.parseColor("#ff6c00"),
            Color.parseColor("#ffb92e"),
            Color.parseColor("#3db43d"),
            Color.parseColor("#60b4f9"),
            Color.parseColor("#ffa766"),
            Color.parseColor("#ffd582"),
            Color.parseColor("#8bd28b"),
            Color.parseColor("#a0d2fb"),
            Color.parseColor("#ffaba7"),
            Color.parseColor("#ff5850"),
            Color.parseColor("#ff6c00"),
            Color.parseColor("#ffb92e"),
            Color.parseColor("#3db43d"),
            Color.parseColor("#60b4f9"),
            Color.parseColor("#ffa766"),
            Color.parseColor("#ffd582"),
            Color.parseColor("#8bd28b"),
            Color.parseColor("#a0d2fb"),
            Color.parseColor("#ffaba7")
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pie_chart_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("来源分析");
        setRight(R.drawable.ic_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog dia = new CommonDialog.Builder(PieChartDetailActivity.this)
                        .setCancelable(false)
                        .setTitle("名词解释")
                        .setButtonss("我知道了")
                        .setMessage("访客数：独立访客的总数量，也就是访客人数；\n成单率：下单访客数/全部访客数，即访客转化为下单买家的比例；")
                        .build();
                dia.show(getSupportFragmentManager(), "");
            }
        });
        model = (PieModel) getIntent().getSerializableExtra("item");
        units = (UnitsModel) getIntent().getSerializableExtra("units");
        flexboxLayout = (FlexboxLayout) findViewById(R.id.activity_pie_chart_detail_flexboxlayout);
        spinnerView = (SpinnerView) findViewById(R.id.activity_pie_chart_detail_spinner);
        pieChartContainer = (FrameLayout) findViewById(R.id.activity_pie_chart_detail_container);
        itemContainer = (LinearLayout) findViewById(R.id.activity_pie_chart_detail_item_container);
        // The chart is created in code rather than taken from the layout, and fills the container.
        pieChart = new PieChart(this);
        flexboxLayout.setJustifyContent(4);
        pieChartContainer.addView(pieChart, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Without intent data the selector is hidden, so no refetch can be started and the grey
        // empty state stays.
        if (model == null || units == null) {
            spinnerView.setVisibility(View.INVISIBLE);
        } else {
            spinnerView.setStringData(units.getArray());
            // Preselects the entry reported by units so the selector matches the range of the data
            // passed in.
            spinnerView.setIndex(units.getIndex());
        }
        spinnerView.setSpinnerItemClickListnener(new SpinnerView.SpinnerItemClickListener() {
            @Override
            public void onItemClick(SpinnerView.SpinnerItem item, int index) {
                // Index 0, 1 or 2 maps to 7, 30 or 90 days; any other index sends a range of 0.
                int range = 0;
                switch (index) {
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
                dialog.show(getSupportFragmentManager(), "", "请稍候");
                // On success the fetched data replaces model and the whole screen is redrawn; on
                // failure the old data stays and the reason is shown in a toast.
                DataCenterApi.getSourcePv(PieChartDetailActivity.this, range, new AbsHttpResponse<OrgSourceModel>() {
                    @Override
                    public void onSuccess(@NonNull OrgSourceModel o, Object param) {
                        dialog.dismiss();
                        model = o.data;
                        setData();
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        dialog.dismiss();
                        ToastUtils.showMessage(PieChartDetailActivity.this, error.getReason());
                    }
                });
            }
        });
        dialog = LoadingDialog.getInstance();
        // Must come after the view lookups above, because it ends in setData, which fills the
        // flexbox tags and the item container.
        initPieChart();
    }

    LoadingDialog dialog;

    /**
     * Fixed slice sizes and empty labels for the grey empty-state pie that setNull draws; five
     * slices.
     */
    private float[] yData = new float[]{33, 20, 12, 15, 20};
    private String[] xData = new String[]{"", "", "", "", ""};

    /**
     * Sets up the chart once, then draws the current model. The selection listener is attached
     * with empty bodies, so tapping a slice has no further effect.
     */
    public void initPieChart() {
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setTransparentCircleRadius(2f);
        pieChart.setRotation(0);
        pieChart.setRotationEnabled(true);
        pieChart.disableScroll();
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
        setData();
    }

    /**
     * Each slice is an entry at position i, coloured from the combined palette below. The list is
     * rebuilt in every case, after the chart.
     */
    private void setData() {
        if (model != null) {
            ArrayList<Entry> yVals1 = new ArrayList<>();
            if (model.value != null) {
                setPieChartTag(model.origin);
                // Each count becomes a whole-number percentage of the total, truncated. For counts
                // 30 and 10, totle is 40, giving 100 / (40 / 30) = 75 and 100 / (40 / 10) = 25.
                // For three equal counts each becomes 33, so the slices can sum below 100. A zero
                // count divides to infinity and yields 0, and an all-zero array gives NaN, which
                // casts to 0.
                float totle = 0;
                List<Integer> valueArray = new ArrayList<>();
                for (int val : model.value) {
                    totle += val;
                }
                for (int val : model.value) {
                    float xval = (float) 100 / (totle / val);
                    valueArray.add((int) xval);
                }
                for (int i = 0; i < valueArray.size(); i++) {
                    yVals1.add(new Entry(valueArray.get(i), i));
                }
                // One empty label per origin, so no text is drawn on or beside the slices.
                ArrayList<String> xVals = new ArrayList<>();
                for (int i = 0; i < model.origin.length; i++) {
                    xVals.add("");
                }
                PieDataSet dataSet = new PieDataSet(yVals1, "");
                dataSet.setSliceSpace(3f);
                dataSet.setSelectionShift(5f);
                // COLORS1 comes first so each of the first 20 slices gets the same colour as its
                // legend swatch; the template palettes only colour slices beyond the first 20.
                ArrayList<Integer> colors = new ArrayList<>();
                for (int c : COLORS1) {
                    colors.add(c);
                }
                for (int c : ColorTemplate.VORDIPLOM_COLORS) {
                    colors.add(c);
                }

                for (int c : ColorTemplate.JOYFUL_COLORS) {
                    colors.add(c);
                }

                for (int c : ColorTemplate.COLORFUL_COLORS) {
                    colors.add(c);
                }

                for (int c : ColorTemplate.LIBERTY_COLORS) {
                    colors.add(c);
                }

                for (int c : ColorTemplate.PASTEL_COLORS) {
                    colors.add(c);
                }

                // Holo blue is appended last and only colours a slice once every earlier colour in
                // the list is used.
                colors.add(ColorTemplate.getHoloBlue());
                dataSet.setColors(colors);
                dataSet.setValueLinePart1OffsetPercentage(80.f);
                dataSet.setValueLinePart1Length(0.3f);
                dataSet.setValueLinePart2Length(0.4f);
                // Slice values are neither drawn by the data set nor by the data below, so the
                // formatter, text size and colour settings do not show.
                dataSet.setDrawValues(false);
                dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                PieData data = new PieData(xVals, dataSet);
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(0);
                data.setDrawValues(false);
                data.setValueTextColor(Color.parseColor("#3c3d3d"));
                pieChart.setData(data);
                // The entries already hold percentages, so the chart is told to draw them as given
                // rather than convert them again.
                pieChart.setUsePercentValues(false);
                pieChart.highlightValues(null);
                pieChart.invalidate();
                // Zero form size, zero text size and white text keep the chart's own legend out of
                // sight; the flexbox tags built in setPieChartTag serve as the legend instead.
                Legend l = pieChart.getLegend();
                l.setDrawInside(true);
                l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
                l.setFormSize(0f);
                l.setTextSize(0);
                l.setTextColor(getResources().getColor(R.color.white));
            } else {
                setNull();
            }
        } else {
            setNull();
        }
        // Applied after either branch, so the empty state gets the same white background.
        pieChart.setBackgroundColor(getResources().getColor(R.color.white));
        setDataItemList();
    }

    /**
     * Clears the tag row first, then adds one tag per origin, with the swatch colour picked by its
     * position. Null or empty input leaves the row empty.
     */
    public void setPieChartTag(String[] valueArray) {
        flexboxLayout.removeAllViews();
        if (valueArray != null && valueArray.length > 0) {
            for (int i = 0; i < valueArray.length; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_pie_chart_tag, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.layout_pie_chart_tag_img);
                imageView.setBackgroundColor(COLORS1[i % COLORS1.length]);
                TextView textView = (TextView) view.findViewById(R.id.layout_pie_chart_tag_text);
                textView.setText(valueArray[i]);
                flexboxLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Clears the tags and draws five grey slices sized from yData (33, 20, 12, 15 and 20), with
     * the built-in legend hidden as in setData.
     */
    public void setNull() {
        setPieChartTag(null);
        ArrayList<Entry> yVals1 = new ArrayList<>();
        for (int i = 0; i < yData.length; i++) {
            yVals1.add(new Entry(yData[i], i));
        }
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < xData.length; i++) {
            xVals.add(xData[i]);
        }
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        // Fifty greys and then holo blue; with five slices only the first five greys are used.
        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : GRAY_COLORS) {
            colors.add(c);
        }
        for (int c : GRAY_COLORS) {
            colors.add(c);
        }

        for (int c : GRAY_COLORS) {
            colors.add(c);
        }

        for (int c : GRAY_COLORS) {
            colors.add(c);
        }

        for (int c : GRAY_COLORS) {
            colors.add(c);
        }
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        dataSet.setDrawValues(false);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.rgb(238, 238, 238));
        pieChart.setData(data);
        pieChart.highlightValues(null);
        pieChart.invalidate();
        // The 1400 ms animation runs only for the empty state; setData redraws without animating.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setFormSize(0f);
        l.setTextSize(0);
        l.setTextColor(getResources().getColor(R.color.white));
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
    }

    /**
     * Rows follow the origin order, matching the tag order. The origin goes in the first cell, the
     * rate with a "%" appended in the second, and the count in the third.
     */
    public void setDataItemList() {
        itemContainer.removeAllViews();
        if (model != null) {
            if (model.origin != null) {
                String[] dataArray = model.origin;
                int[] valueArray = model.value;
                String[] rate = model.order_rate;
                if (dataArray.length > 0) {
                    for (int i = 0; i < dataArray.length; i++) {
                        DataItemLayout layout = new DataItemLayout(this);
                        // Each cell is guarded separately, so a missing or shorter value or rate
                        // array only blanks that cell. For example, a null order_rate array leaves
                        // every rate cell empty while the origins and counts still show.
                        try {
                            layout.setTextView1(dataArray[i]);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            layout.setTextView1("");
                        }
                        try {
                            layout.setTextView3(String.valueOf(valueArray[i]));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            layout.setTextView3("");
                        }
                        try {
                            layout.setTextView2(rate[i] + "%");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            layout.setTextView2("");
                        }
                        itemContainer.addView(layout);
                    }
                    return;
                }
            }
        }
        // Reached when there is no model, no origin array or an empty one; shows a centred no-data
        // label 130 dp tall.
        TextView textView = new TextView(this);
        textView.setText("暂无数据");
        textView.setTextSize(28);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.gray_300_n));
        itemContainer.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DipPixUtil.dip2px(this, 130)));
    }
}
