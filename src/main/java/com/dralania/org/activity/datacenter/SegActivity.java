/*
 * Shows a paged list of per-page traffic figures (name, views, view share and exit rate) for a
 * chosen 7-, 30- or 90-day range. A spinner choice or the "加载更多" button calls getOrgDetailPv with
 * a range and a page number. That method shows the loading dialog, calls DataCenterApi, and on
 * success hands the SegModel to setDataItemList. setDataItemList rebuilds or extends itemContainer
 * with SegItemLayout rows: page 1 replaces the contents, and later pages append to them. A null
 * model or an empty row list shows a "暂无数据" placeholder instead.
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
import com.dralania.org.activity.datacenter.model.SegModel;
import com.dralania.org.api.DataCenterApi;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.DipPixUtil;

import java.util.List;

public class SegActivity extends BaseActivity implements View.OnClickListener {

    /** 下拉框 */
    private SpinnerView spinnerView;
    /** 数据展示内容容器 */
    private LinearLayout itemContainer;
    /** 加载对话框 */
    LoadingDialog dialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_data_center_seg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleName = "站内细分";
        setBack();
        setTitle(titleName);
        // The help icon opens a non-cancelable dialog that defines the three metrics shown in each
        // row: views, view share and exit rate.
        setRight(R.drawable.ic_help, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CommonDialog.Builder(SegActivity.this)
                        .setCancelable(false)
                        .setTitle("名词解释")
                        .setButtonss("我知道了")
                        .setMessage("浏览量：访客查看页面的数量。同一访客多次查看同一页面计多次；\n"
                                + "浏览量占比：此页面的浏览量在全部浏览量中所占比例；\n"
                                + "流失率：从该页面流失的次数占该页面总浏览次数的比例，此指标能够体现一个页面对用户的吸引力。")
                        .build().show(getSupportFragmentManager(), "");
            }
        });
        spinnerView = (SpinnerView) findViewById(R.id.activity_seg_spinner);
        itemContainer = (LinearLayout) findViewById(R.id.activity_seg_item_container);

        spinnerView.setStringData(new String[]{"近7天", "近30天", "近90天"});
        spinnerView.setSpinnerItemClickListnener(new SpinnerView.SpinnerItemClickListener() {
            @Override
            public void onItemClick(SpinnerView.SpinnerItem item, int position) {
                // Maps the option position to a day count (0→7, 1→30, 2→90); any other position
                // keeps the default of 7. A new choice always requests page 1, so the list starts
                // over.
                int range = 7;
                switch (position) {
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
                getOrgDetailPv(range, 1);
            }
        });
        // Index 1 shows "近30天", which matches the 30-day request made just below.
        spinnerView.setIndex(1);
        dialog = LoadingDialog.getInstance();
        getOrgDetailPv(30, 1);
        // Puts the empty placeholder in the container straight away; a successful response later
        // replaces it through the same method.
        setDataItemList(null);
    }

    public void getOrgDetailPv(int range, int page) {

        // Each request shows the shared dialog, and both the success and the failure callback
        // dismiss it, so it never stays up after a reply.
        dialog.show(getSupportFragmentManager(), "", "请稍候");
        DataCenterApi.getOrgDetailPV(this, range, page, new AbsHttpResponse<SegModel>() {
            @Override
            public void onSuccess(@NonNull SegModel segModel, Object o) {
                dialog.dismiss();
                setDataItemList(segModel);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError httpResponseError, Object o) {
                dialog.dismiss();
                // On failure the list is left as it was and only the error reason is shown.
                ToastUtils.showMessage(SegActivity.this,
                        httpResponseError.getReason());
            }
        });
    }

    @Override
    public void onClick(View view) {}

    public void setDataItemList(SegModel model) {
        // Any missing level of the response (model, data or rows) clears the list and shows the
        // placeholder, so the code below can use model.data safely.
        if (model == null || model.data == null || model.data.rows == null) {
            itemContainer.removeAllViews();
            TextView textView = new TextView(this);
            textView.setText("暂无数据");
            textView.setTextSize(28);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(this.getResources().getColor(R.color.gray_300_n));
            itemContainer.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DipPixUtil.dip2px(this, 130)));
            return;
        }
        // The response can replace the spinner's options and selected index; setStringData resets
        // the text to the first option before setIndex picks the one the server chose.
        if (model.data.units != null) {
            spinnerView.setStringData(model.data.units.getArray());
            spinnerView.setIndex(model.data.units.getIndex());
        }

        if (model.data.rows != null) {
            List<SegModel.SegItem> itemList = model.data.rows;

            // Page 1 starts a fresh list. A later page keeps the earlier rows but drops the last
            // child, which is the "加载更多" button added with the previous page.
            if (model.data.page == 1) {
                itemContainer.removeAllViews();
            } else {
                if (itemContainer.getChildCount() > 0) {
                    itemContainer.removeViewAt(itemContainer.getChildCount() - 1);
                }
            }
            // An empty rows list skips this block and falls through to the placeholder at the end
            // of the method.
            if (itemList.size() > 0) {
                for (int i = 0; i < itemList.size(); i++) {
                    SegModel.SegItem item = itemList.get(i);
                    // Null entries are skipped rather than drawn as blank rows.
                    if (item != null) {
                        SegItemLayout itemLayout = new SegItemLayout(SegActivity.this);
                        itemLayout.setTextView(item.name, item.pv, item.proportion, item.wastage_rate);
                        itemContainer.addView(itemLayout);
                    }

                }
                // The button is added only when more pages remain. For example, page 2 of 5 adds
                // it, while page 5 of 5 or total_page 0 does not.
                if (model.data.page != model.data.total_page && model.data.total_page != 0) {
                    TextView textView = new TextView(this);
                    textView.setText("加载更多");
                    textView.setGravity(Gravity.CENTER);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag holds the model of the page that created this button. With
                            // page 2 stored there, a click requests page 3.
                            SegModel model = (SegModel) view.getTag();
                            int page = model.data.page;
                            int range = 7;
                            // The range is rebuilt from the spinner's current text, so later pages
                            // keep the same day span as the first one.
                            switch (spinnerView.getIndex()) {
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
                            getOrgDetailPv(range, page + 1);
                        }
                    });
                    textView.setTag(model);
                    itemContainer.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            DipPixUtil.dip2px(this, 40)));
                }
                return;
            }
        }
        // Reached only when the rows list is present but empty.
        itemContainer.removeAllViews();
        TextView textView = new TextView(this);
        textView.setText("暂无数据");
        textView.setTextSize(28);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(this.getResources().getColor(R.color.gray_300_n));
        itemContainer.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DipPixUtil.dip2px(this, 130)));
    }
}
