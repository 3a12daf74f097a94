/*
 * Shows conversion statistics in two tabs that share one network response: the first tab shows
 * weekly data and the second shows totals. onCreate wires the views, colours tab 1 as selected,
 * shows a loading dialog and starts the request. On success it stores the model and renders tab 0;
 * on failure it shows the error reason. Tab clicks swap the colours and call setData, which reads
 * only the stored model, so tapping before the response arrives shows zeros.
 */
package com.dralania.org.activity.datacenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.datacenter.model.ConvertionRateModel;
import com.dralania.org.api.DataCenterApi;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;

public class ConvertionRateActivity extends BaseActivity implements View.OnClickListener {
    private TextView tab1, tab2;
    private TextView textView1, textView2, textView3, textView4;
    /**
     * Obtained from LoadingDialog.getInstance and dismissed on both success and failure.
     */
    LoadingDialog dialog;
    /**
     * Stays null until the request succeeds; setData then falls back to zero values.
     */
    private ConvertionRateModel model;
    /**
     * ARGB colours: blue marks the selected tab and gray the other one.
     */
    private int color_blue = 0xFF278EF6;
    private int color_gray = 0xFF8B8C8C;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_convertion_rate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("转化统计");
        // The help icon opens a dialog that cannot be cancelled and explains page views, order
        // count, order rate and income.
        setRight(R.drawable.ic_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.Builder builder = new CommonDialog.Builder(ConvertionRateActivity.this)
                        .setCancelable(false)
                        .setTitle("名词解释")
                        .setButtonss("我知道了")
                        .setMessage("浏览量：访客查看页面的数量。同一访客多次查看同一页面计多次；\n"
                                + "成单量：全部订单数量，包含1对1课、直播课、线下班课、视频课各种上课方式的订单；\n"
                                + "成单率：下单访客数/全部访客数，即访客转化为下单买家的比例；\n"
                                + "收入：统计时段内每笔订单的实际收入之和。");
                builder.build().show(getSupportFragmentManager(), "");
            }
        });
        tab1 = (TextView) findViewById(R.id.activity_convertion_rate_tab1);
        tab2 = (TextView) findViewById(R.id.activity_convertion_rate_tab2);
        textView1 = (TextView) findViewById(R.id.activity_convertion_rate_text1);
        textView2 = (TextView) findViewById(R.id.activity_convertion_rate_text2);
        textView3 = (TextView) findViewById(R.id.activity_convertion_rate_text3);
        textView4 = (TextView) findViewById(R.id.activity_convertion_rate_text4);
        // This starting state matches the setData(0) call made on success.
        tab1.setTextColor(color_blue);
        tab2.setTextColor(color_gray);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        dialog = LoadingDialog.getInstance();
        dialog.show(getSupportFragmentManager(), "", "请稍候");
        DataCenterApi.getOrgTransRate(this, new AbsHttpResponse<ConvertionRateModel>() {
            @Override
            public void onSuccess(@NonNull ConvertionRateModel convertionRateModel, Object o) {
                // Dismissing first in both callbacks keeps the dialog from staying up whichever
                // way the request ends.
                dialog.dismiss();
                model = convertionRateModel;
                setData(0);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object o) {
                dialog.dismiss();
                ToastUtils.showMessage(ConvertionRateActivity.this, error.getReason());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs are registered with this listener; views are compared by equals.
        if (v.equals(tab1)) {
            tab1.setTextColor(color_blue);
            tab2.setTextColor(color_gray);
            setData(0);
        } else if (v.equals(tab2)) {
            tab1.setTextColor(color_gray);
            tab2.setTextColor(color_blue);
            setData(1);
        }
    }

    /**
     * Index 0 renders weekData and index 1 renders totalData. Any other index leaves the layouts
     * as they are and shows the zero defaults.
     */
    public void setData(int index) {
        int pv = 0;
        int order_count = 0;
        float income = 0;
        // The rate arrives from the model already as a string, so it is shown without formatting.
        String order_rate = "0";
        switch (index) {
            case 0:
                // The week tab shows the third row and the first bottom background; the total tab
                // hides that row and swaps to the second background.
                findViewById(R.id.activity_convertion_rate_layout_3).setVisibility(View.VISIBLE);
                findViewById(R.id.activity_convertion_rate_layout_4).setBackgroundResource(R.drawable.bg_convertion_rate_bottom);
                // If any level of the chain is null, the zero defaults are kept rather than
                // throwing an exception.
                if (model != null && model.data != null && model.data.weekData != null) {
                    pv = model.data.weekData.pv;
                    order_count = model.data.weekData.order_count;
                    income = model.data.weekData.income;
                    order_rate = model.data.weekData.order_rate;
                }
                break;
            case 1:
                findViewById(R.id.activity_convertion_rate_layout_3).setVisibility(View.GONE);
                findViewById(R.id.activity_convertion_rate_layout_4).setBackgroundResource(R.drawable.bg_convertion_rate_bottom2);
                if (model != null && model.data != null && model.data.totalData != null) {
                    pv = model.data.totalData.pv;
                    order_count = model.data.totalData.order_count;
                    income = model.data.totalData.income;
                    // The totals tab always shows "0" for the rate; only page views, order count
                    // and income are read from totalData.
                    order_rate = "0";
                }
                break;
        }

        textView1.setText(String.valueOf(pv));
        textView2.setText(String.valueOf(order_count));
        textView3.setText(order_rate);
        // Income is a float, so String.valueOf always prints a decimal part, e.g. 100f becomes
        // "100.0" and 12.5f becomes "12.5".
        textView4.setText(String.valueOf(income));
    }
}
