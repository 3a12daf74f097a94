/*
 * Wraps a header (title and two value texts) and a ChartView into one reusable line-chart card.
 * The texts are set directly. setChartData and setChartDataNoXY turn an int series into points
 * scaled into 0..1 between bounds from fetchRange. setChartData also adds axis labels from
 * getArray and per-point date labels. setChartDataNoXY draws no labels. setChartDataNull draws
 * seven zero points. fetchRange picks a rounded upper and lower bound so the span splits into five
 * ticks.
 */
package com.dralania.org.activity.datacenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.activity.datacenter.chart.ChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The four constructors all end in init, so the child views exist whichever one the layout
 * inflater uses.
 */
public class DataCenterChartLayout extends FrameLayout
{

    private TextView titleView;
    private TextView text1;
    private TextView text2;
    private ChartView chartView;
    private View headerView;

    public DataCenterChartLayout(Context context)
    {
        super(context);
        init();
    }

    public DataCenterChartLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DataCenterChartLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DataCenterChartLayout(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the card layout into this frame and caches the children; every setter below relies
     * on these fields being non-null.
     */
    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_chart_line, this);

        titleView = (TextView) findViewById(R.id.layout_line_chart_title);
        text1 = (TextView) findViewById(R.id.layout_line_chart_text1);
        text2 = (TextView) findViewById(R.id.layout_line_chart_text2);
        chartView = (ChartView) findViewById(R.id.layout_line_chart_view);
        headerView = findViewById(R.id.layout_line_chart_header);
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public void setText1(String text)
    {
        text1.setText(text);
    }

    public void setText2(String text)
    {
        text2.setText(text);
    }

    public void setHeaderViewVisibility(int visibility)
    {
        headerView.setVisibility(visibility);
    }

    /**
     * Hides the header and scales points into the range from fetchRange. Y labels come from
     * getArray, and date labels are used only when there is at least one per value. With null or
     * empty data it draws seven zero points and no labels.
     */
    public void setChartData(int[] weekData, String[] dateLabel)
    {
        setHeaderViewVisibility(View.GONE);
        chartView.setYMaxValue(100);
        chartView.setYMinValue(0);
        chartView.setChartFrameLineSize(0);
        int minY = 0;
        int maxY = 0;
        List<ChartView.ChartData> chartData = new ArrayList<ChartView.ChartData>();
        if (weekData != null && weekData.length > 0)
        {
            // The series is sorted on a copy so the caller's array, and the plotted order, stay as
            // given; only min and max are taken from the sorted copy.
            int[] newArray = Arrays.copyOf(weekData, weekData.length);
            Arrays.sort(newArray);
            int min = newArray[0];
            int max = newArray[newArray.length - 1];

            int[] list = fetchRange(max, min);

            maxY = list[0];
            minY = list[1];

            for (int i = 0; i < weekData.length; i++)
            {
                int value = weekData[i];
                String dataText;
                // Date labels are used only when there is one for every value; a shorter array
                // means no labels at all, not partial labels.
                if (dateLabel != null && dateLabel.length >= weekData.length)
                {
                    dataText = dateLabel[i];
                }
                else
                {
                    dataText = "";
                }
                // Each value becomes a fraction of the chosen range: with bounds {350,100}, a
                // value of 225 plots at (225-100)/250 = 0.5.
                chartData.add(new ChartView.ChartData((value - minY) * 1.0f / (maxY - minY), "",
                                dataText));
            }
            // A non-empty series gets a wider label column than the empty case (80 against 40).
            chartView.setChartFrameLineSize(2);
            chartView.setyTextWidth(80);
        }
        else
        {
            chartView.setChartFrameLineSize(2);
            chartView.setyTextWidth(40);
            chartData.add(new ChartView.ChartData(0f, "", ""));
            chartData.add(new ChartView.ChartData(0f, "", ""));
            chartData.add(new ChartView.ChartData(0f, "", ""));
            chartData.add(new ChartView.ChartData(0f, "", ""));
            chartData.add(new ChartView.ChartData(0f, "", ""));
            chartData.add(new ChartView.ChartData(0f, "", ""));
            chartData.add(new ChartView.ChartData(0f, "", ""));
        }

        chartView.setChartLineSize(2);
        chartView.setPointSize(0);
        chartView.setEnableScroll(true);
        chartView.setChartLineColor(getResources().getColor(R.color.blue));
        chartView.setLeftTextSize(24);
        chartView.setBottomTextSize(20);
        chartView.setShapeColor(getResources().getColor(R.color.blue));
        chartView.setShapeAlpha(50);
        // In the empty branch maxY and minY are still 0, so getArray returns null and no labels
        // are drawn.
        chartView.setXLabels(getArray(maxY, minY));

        chartView.setGridLineSize(1);
        chartView.setData(chartData);
        chartView.startChart();
    }

    /**
     * Like setChartData but with no labels and no frame line, and empty or null input goes
     * straight to setChartDataNull.
     */
    public void setChartDataNoXY(int[] weekData)
    {
        if (weekData == null || weekData.length == 0)
        {
            setChartDataNull();
        }
        else
        {
            chartView.setYMaxValue(100);
            chartView.setYMinValue(0);
            chartView.setChartFrameLineSize(0);
            chartView.setyTextWidth(40);
            // Copy and sort only to read min and max, as in setChartData; points are added in the
            // caller's order.
            int[] newArray = Arrays.copyOf(weekData, weekData.length);
            Arrays.sort(newArray);
            int min = newArray[0];
            int max = newArray[newArray.length - 1];

            int[] list = fetchRange(max, min);

            int maxY = list[0];
            int minY = list[1];

            List<ChartView.ChartData> chartData = new ArrayList<ChartView.ChartData>();
            for (int i = 0; i < weekData.length; i++)
            {
                int value = weekData[i];
                String dataText = "";
                chartData.add(new ChartView.ChartData((value - minY) * 1.0f / (maxY - minY), "",
                                dataText));
            }
            chartView.setChartLineSize(2);
            chartView.setChartFrameLineSize(0);
            chartView.setPointSize(0);
            chartView.setEnableScroll(true);
            chartView.setChartLineColor(getResources().getColor(R.color.blue));
            chartView.setLeftTextSize(24);
            chartView.setShapeColor(getResources().getColor(R.color.blue));
            chartView.setShapeAlpha(50);
            chartView.setXLabels();
            chartView.setGridLineSize(1);
            chartView.setData(chartData);
            chartView.startChart();
        }
    }

    /**
     * Returns null for the (0,0) range, otherwise six evenly stepped labels from min upward. The
     * step is integer-divided, so (63,3) gives a step of 12 and labels 3,15,27,39,51,63. A span
     * not divisible by 5 ends below the max: (20,1) gives step 3, labels 1..16.
     */
    private String[] getArray(int maxValue, int miniValue)
    {
        String[] range;
        if (maxValue == 0 && miniValue == 0)
        {
            range = null;
        }
        else
        {
            range = new String[6];
            int sum = (maxValue - miniValue) / 5;
            for (int q = 0; q < 6; q++)
            {
                range[q] = String.valueOf(miniValue + q * sum);
            }
        }
        return range;
    }

    /**
     * 根据数据求取纵坐标刻度：最大值小于100时下限取0，否则按 fetchRange 求取上下限
     */
    private String[] getYLabelByData(int maxValue, int minLimit)
    {

        int maximum = 0;
        int minimum = 0;

        // Below 100 the lower bound is always 0. Under 10 the top is fixed at 10, and from 10 to
        // 99 the top is ceil(max/10), e.g. 57 gives 6.
        if (maxValue < 100)
        {
            if (maxValue < 10)
            {
                maximum = 10;
            }
            else
            {
                float tenFloat = maxValue * 1.0f / 10f;
                maximum = (int) Math.ceil(tenFloat);
            }

            minimum = 0;
        }
        else
        {
            int[] list = fetchRange(maxValue, minLimit);

            maximum = list[0];
            minimum = list[1];
        }
        return getArray(maximum, minimum);
    }

    /**
     * 求取合理的取值范围，返回 {上限, 下限}
     */
    private int[] fetchRange(int max, int min)
    {

        // The result is tuned for five segments (six labels from getArray).
        int count = 5;
        int differ = max - min;
        /** 上下限取值的最终结果 **/
        int finalHight;
        int finalLow;
        /** 每个刻度的长度 **/
        int segment;
        /** 取值范围最高和最低的临界值 **/
        int tring = 0;
        /** 根据差值大小求取浮动范围 **/
        if (differ < 10)
        {
            // Narrow spread: bounds snap to multiples of 10, e.g. max 15, min 8 gives low 0 and
            // high (15+10)/10*10 = 20. A max under 10 gives a high of 10.
            tring = 10;
            finalLow = min / tring * tring;
            if (max < 10)
            {
                finalHight = 10;
            }
            else
            {
                finalHight = ((max + tring) / tring) * tring;
            }
        }
        else
        {
            // The rounding unit comes from the digit count of the spread: a spread of 225 has 3
            // digits, so distance is 100.
            int differLength = String.valueOf(differ).length();
            int distance = (int) Math.pow(10, differLength - 1);
            System.out.println("differ=" + differ + " / differLength=" + differLength
                            + " / distance=" + distance);
            /** 最高刻度向上浮动间隔 **/
            int hight_tring = differLength == String.valueOf(max).length() && differLength > 2 ? distance / 10
                            : distance;
            // When max and spread have the same digit count above two digits, the top rounds up to
            // the next tenth of distance. Max 345 with spread 225 rounds with unit 10: 345 becomes
            // 355, then truncates to 350. A max already on the unit stays put.
            if (max % hight_tring == 0)
            {
                finalHight = max;
            }
            else
            {
                finalHight = max + hight_tring;
            }
            finalHight = finalHight / hight_tring * hight_tring;

            if (max < 10)
            {
                finalLow = 0;
            }
            else
            {
                // The low bound truncates to distance, or to distance/10 when min has one digit
                // fewer than the spread. Min 120 with spread 225 gives 100; min 3 with spread 54
                // uses unit 1 and stays 3.
                int low_tring = distance;
                int found = differLength - String.valueOf(min).length();
                if (found == 1)
                {
                    low_tring = distance / 10;
                }
                finalLow = min / low_tring * low_tring;
            }
        }

        /** 得到每个刻度 **/
        int allSegment = finalHight - finalLow;
        // segment feeds only the printout below; the returned bounds come from finalHight and
        // finalLow.
        segment = allSegment / count;
        /** 根据刻度数（5），调整取值结果和每个刻度的长度 **/
        if (allSegment % count != 0)
        {
            // A span not divisible by 5 has its top raised to the next multiple of 5 above low.
            // Max 57, min 3 first gives 60 and 3 (span 57), then a top of (57+4)/5*5+3 = 63.
            if (differ < 10)
            {
                finalHight = (max + count - 1) / count * count;
            }
            else
            {
                finalHight = (allSegment + count - 1) / count * count + finalLow;
            }
        }
        else if (segment % count != 0 && differ > 10)
        {
            // A span divisible by 5 whose segment is not, with spread over 10, widens to make each
            // segment a multiple of 5. Bounds 60 and 0 give segment 12, so the top becomes
            // (12+5)/5*5*5 = 75 and the segment becomes 15.
            finalHight = (segment + count) / count * count * count + finalLow;
            segment = (finalHight - finalLow) / count;
        }

        System.out.println("取值范围:" + finalLow + "-" + finalHight);
        System.out.print("刻度:");
        for (int i = 0; i < count; i++)
        {
            System.out.print((i * segment + finalLow) + ",");
        }

        // Order is {upper, lower}; both callers read index 0 as the max and index 1 as the min.
        int[] resultArray = new int[2];
        resultArray[0] = finalHight;
        resultArray[1] = finalLow;
        return resultArray;
    }

    /**
     * Draws a flat line of seven zero points with no labels; used for missing or empty series.
     */
    public void setChartDataNull()
    {
        chartView.setChartFrameLineSize(0);
        chartView.setyTextWidth(40);
        List<ChartView.ChartData> chartData = new ArrayList<ChartView.ChartData>();
        chartData.add(new ChartView.ChartData(0f, "", ""));
        chartData.add(new ChartView.ChartData(0f, "", ""));
        chartData.add(new ChartView.ChartData(0f, "", ""));
        chartData.add(new ChartView.ChartData(0f, "", ""));
        chartData.add(new ChartView.ChartData(0f, "", ""));
        chartData.add(new ChartView.ChartData(0f, "", ""));
        chartData.add(new ChartView.ChartData(0f, "", ""));
        chartView.setChartLineSize(2);
        chartView.setChartFrameLineSize(0);
        chartView.setPointSize(0);
        chartView.setEnableScroll(true);
        chartView.setChartLineColor(getResources().getColor(R.color.blue));
        chartView.setLeftTextSize(24);
        chartView.setShapeColor(getResources().getColor(R.color.blue));
        chartView.setShapeAlpha(50);
        chartView.setXLabels();
        chartView.setGridLineSize(1);
        chartView.setData(chartData);
        chartView.startChart();
    }
}
