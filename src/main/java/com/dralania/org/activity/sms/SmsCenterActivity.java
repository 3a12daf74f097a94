/*
 * Shows a paged history of SMS account operations below a header that displays the remaining
 * balance, an optional hint, the price and an on/off switch. onCreate sets up the title bar and
 * finds the list, then init builds the header, spacer footer and adapter and starts the first
 * load. refreshData always asks the server for page 1, replaces the adapter rows and updates the
 * header, while loadData requests the page held in mPage and appends its rows. Both store the
 * pager's next page in mPage and show the paging footer only while the server reports has_more as
 * 1. The inner adapter draws each row from the item's operation type and status.
 */
package com.dralania.org.activity.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.adapter.AbstractAdapter;
import com.dralania.org.api.Constants;
import com.dralania.org.api.SmsApi;
import com.dralania.org.api.model.SmsCenterModel;
import com.dralania.org.api.model.SmsListModel;
import com.dralania.org.api.model.SmsRestModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.views.recommend.DipPixUtil;
import com.dralania.org.views.recommend.EmptyLayout;
import com.dralania.org.views.recommend.PagingListView;

public class SmsCenterActivity extends BaseActivity {

    /**
     * Used as the fragment tag when the loading dialog is shown.
     */
    public static final String TAG = SmsCenterActivity.class.getSimpleName();

    private ListView mListView;
    private SmsHeaderLayout header;
    private PagingListView mPagingListView;
    private SMSCenterAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private TextView mEmptyTv;
    /**
     * Single dialog instance from getInstance, shown by refreshData and dismissed when a response
     * arrives.
     */
    private LoadingDialog mLoadingDialog = LoadingDialog.getInstance();

    /**
     * Price string as last received from the server, after a null value has been replaced by
     * "0.1".
     */
    private String mSmsPrice;

    /**
     * Page number for the next load-more request; starts at 1 and is overwritten with the pager's
     * next_page after each successful response.
     */
    private int mPage = 1;

    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, SmsCenterActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sms_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("\u77ed\u4fe1\u4e2d\u5fc3");
        // The help icon on the right of the title bar opens the web page at
        // Constants.GET_SMS_HELP.
        setRight(R.drawable.ic_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewWithJockeyActivity.launch(SmsCenterActivity.this, Constants.GET_SMS_HELP, "", "");
            }
        });
        mEmptyTv = (TextView) findViewById(R.id.sms_center_empty_text);
        mPagingListView = (PagingListView) findViewById(R.id.sms_center_listView);
        // The plain ListView inside the paging wrapper is the one that receives the header, footer
        // and adapter.
        mListView = mPagingListView.getListView();
        // init has to run after the views are found, because it uses mPagingListView and
        // mListView.
        init(savedInstanceState);

    }

    private void init(Bundle savedInstanceState) {
        initEmptyLayout();
        initListView();
        // Both paths end in refreshData: with no rows it loads at once behind the loading dialog,
        // otherwise it waits 500 ms and first shows the pull-to-refresh indicator.
        if (mAdapter.isEmpty()) {
            refreshData();
        } else {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPagingListView.setRefreshing(true);
                    refreshData();
                }
            }, 500);
        }
    }

    private void refreshData() {
        // Only a full refresh shows the blocking dialog; load-more relies on the list footer
        // instead.
        showLoadingDialog();
        SmsApi.getSmsList(this, App.getInstance().getUserToken(), 1, new AbsHttpResponse<SmsListModel>() {
            @Override
            public void onSuccess(@NonNull SmsListModel o, Object param) {
                // Missing fields get defaults before reaching the header: a null message becomes
                // "" so the hint is hidden, a null leftCount becomes "" so the header shows "0",
                // and a null price becomes "0.1", which Float.valueOf turns into 0.1f.
                if (o.getResult().getInfo().getMessage() == null) {
                    o.getResult().getInfo().setMessage("");
                }
                if (o.getResult().getInfo().getleftCount() == null) {
                    o.getResult().getInfo().setleftCount("");
                }

                if (o.getResult().getInfo().getSmsValue() == null) {
                    o.getResult().getInfo().setSmsValue("0.1");
                }

                // The empty text is shown when the list is null or has no items, because the
                // paging list's own empty view is turned off in initListView.
                if (o.getResult().getList() == null || o.getResult().getList().size() == 0) {
                    mEmptyTv.setVisibility(View.VISIBLE);
                } else {
                    mEmptyTv.setVisibility(View.GONE);
                }

                header.setSmsValue(Float.valueOf(o.getResult().getInfo().getSmsValue()));
                header.setHintView(o.getResult().getInfo().getMessage());
                header.setSmsRest(o.getResult().getInfo().getleftCount());
                header.setSmsStatus(o.getResult().getInfo().getStatus());
                // Only a full refresh passes the base SMS count to the header, where it becomes
                // the count handed to the pay screen.
                header.setSmsCount(o.getResult().getInfo().getSmsCount());
                mSmsPrice = o.getResult().getInfo().getSmsValue();
                // setData replaces all rows, unlike addData in loadData, so a refresh always
                // starts the list again from page 1.
                mAdapter.setData(o.getResult().getList());
                mAdapter.notifyDataSetChanged();
                // The next onLoading call fetches this page; for example, after page 1 the
                // server's next_page of 2 makes loadData request page 2.
                mPage = o.getResult().getPager().getNext_page();
                mPagingListView.setRefreshing(false);
                // A has_more of 1 shows the footer that leads to onLoading; any other value hides
                // it, which stops further load-more calls.
                if (o.getResult().getPager().getHas_more() == 1) {
                    mPagingListView.showFooterView();
                } else {
                    mPagingListView.hiddenFooterView();
                }
                dismissLoadingDialog();

            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Fetches the page in mPage and appends it, applying the same null defaults as refreshData,
     * but it leaves the empty text and the header's base SMS count unchanged.
     */
    private void loadData() {
        SmsApi.getSmsList(this, App.getInstance().getUserToken(), mPage, new AbsHttpResponse<SmsListModel>() {
            @Override
            public void onSuccess(@NonNull SmsListModel o, Object param) {
                if (o.getResult().getInfo().getMessage() == null) {
                    o.getResult().getInfo().setMessage("");
                }
                if (o.getResult().getInfo().getleftCount() == null) {
                    o.getResult().getInfo().setleftCount("");
                }

                if (o.getResult().getInfo().getSmsValue() == null) {
                    o.getResult().getInfo().setSmsValue("0.1");
                }
                header.setSmsValue(Float.valueOf(o.getResult().getInfo().getSmsValue()));
                header.setHintView(o.getResult().getInfo().getMessage());
                header.setSmsRest(o.getResult().getInfo().getleftCount());
                header.setSmsStatus(o.getResult().getInfo().getStatus());
                mSmsPrice = o.getResult().getInfo().getSmsValue();
                // addData puts the new page after the rows already shown.
                mAdapter.addData(o.getResult().getList());
                mAdapter.notifyDataSetChanged();
                mPage = o.getResult().getPager().getNext_page();
                mPagingListView.setRefreshing(false);
                if (o.getResult().getPager().getHas_more() == 1) {
                    mPagingListView.showFooterView();
                } else {
                    mPagingListView.hiddenFooterView();
                }


            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Sets the icon and text of the paging wrapper's empty view and hides its button.
     */
    public void initEmptyLayout() {
        mEmptyLayout = mPagingListView.getEmptyView();
        mEmptyLayout.setEmptyLayoutIcon(R.drawable.ic_orders_blankpage);
        mEmptyLayout.setEmptyLayoutInstructionText(R.string.sms_center);
        mEmptyLayout.setEmptyLayoutButtonVisibility(View.INVISIBLE);
    }

    private void initListView() {
        // The wrapper's empty view is turned off; the empty state is shown through mEmptyTv
        // instead.
        mPagingListView.setShowEmptyView(false);
        header = new SmsHeaderLayout(this);
        AbsListView.LayoutParams headerparams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(headerparams);
        // The header is added before setAdapter, which older Android versions require for ListView
        // header views.
        mListView.addHeaderView(header);
        mListView.setDividerHeight(0);

        // A blank 20 dp footer, converted to pixels by DipPixUtil, leaves space below the last
        // row.
        View footView = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipPixUtil.dip2px(this, 20f));
        footView.setLayoutParams(params);
        mListView.addFooterView(footView);
        mAdapter = new SMSCenterAdapter(this);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh reloads from page 1 through refreshData, and the load-more callback
        // appends the next page through loadData.
        mPagingListView.setDataListener(new PagingListView.DataListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoading() {
                loadData();
            }
        });
        // The load-more footer stays hidden until the first response reports has_more as 1.
        mPagingListView.hiddenFooterView();
    }

    public void showLoadingDialog() {
        mLoadingDialog.show(getSupportFragmentManager(), TAG);
    }

    public void dismissLoadingDialog() {
        // The isShowing check lets this be called when the dialog is not on screen, as the
        // loadData failure path does.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Rows are inflated from item_sms_center through getLayoutId and filled by initView.
     */
    private class SMSCenterAdapter extends AbstractAdapter<SmsCenterModel> {

        public SMSCenterAdapter(Context activity) {
            super(activity);
        }

        @Override
        public void initView(int position, View convertView, SmsCenterModel item) {
            ImageView mImgGift = (ImageView) convertView.findViewById(R.id.item_sms_center_img_gift);
            TextView mTvContent = (TextView) convertView.findViewById(R.id.item_sms_center_tv_content);
            TextView mTvSending = (TextView) convertView.findViewById(R.id.item_sms_center_tv_sending);
            TextView mTvSendAll = (TextView) convertView.findViewById(R.id.item_sms_center_tv_send_number_all);
            TextView mTvSendRefuse = (TextView) convertView.findViewById(R.id.item_sms_center_tv_send_number_refuse);
            TextView mTvDate = (TextView) convertView.findViewById(R.id.item_sms_center_tv_date);
            TextView mTvSendTrueNum = (TextView) convertView.findViewById(R.id.item_sms_center_tv_send_number_true);
            TextView mTvSendTrueTip = (TextView) convertView.findViewById(R.id.item_sms_center_tv_send_number_true_tip);

            mTvContent.setText(item.getopInfo());
            mTvDate.setText(item.getcreateTime());
            // opType "1" and "2" both show the operation count in orange with a "+" prefix, so an
            // opCount of "500" is shown as "+500" plus the unit text. They differ only in the gift
            // icon, which only "2" shows.
            if ("1".equals(item.getopType())) {  /* 充值短信 */
                mImgGift.setVisibility(View.GONE);
                mTvSending.setVisibility(View.GONE);
                mTvSendRefuse.setVisibility(View.GONE);
                mTvSendTrueNum.setVisibility(View.GONE);
                mTvSendTrueTip.setVisibility(View.GONE);
                mTvSendAll.setVisibility(View.VISIBLE);
                mTvSendAll.setTextColor(SmsCenterActivity.this.getResources().getColor(R.color.orange));
                mTvSendAll.setText("+" + item.getopCount() + "\u6761");

            } else if ("2".equals(item.getopType())) { /* 赠送短信 */
                mImgGift.setVisibility(View.VISIBLE);
                mTvSendAll.setVisibility(View.VISIBLE);
                mTvSendAll.setTextColor(SmsCenterActivity.this.getResources().getColor(R.color.orange));
                mTvSending.setVisibility(View.GONE);
                mTvSendRefuse.setVisibility(View.GONE);
                mTvSendTrueNum.setVisibility(View.GONE);
                mTvSendTrueTip.setVisibility(View.GONE);
                mTvSendAll.setText("+" + item.getopCount() + "\u6761");

            } else if ("11".equals(item.getopType())) { /* 短信发送 */
                mImgGift.setVisibility(View.GONE);
                if ("0".equals(item.getStatus())) {   /* 发送中 */

                    mTvSendAll.setVisibility(View.GONE);
                    mTvSending.setVisibility(View.VISIBLE);
                    mTvSendRefuse.setVisibility(View.GONE);
                    mTvSendTrueNum.setVisibility(View.GONE);
                    mTvSendTrueTip.setVisibility(View.GONE);

                } else if ("1".equals(item.getStatus())) {
                    // i, j and k hold the success, fail and operation counts, and a null string
                    // leaves its count at 0. For example, succCount "98", failCount "2" and
                    // opCount "100" show 100 as sent, 2 as refused and 98 as the deducted count.
                    int i = 0;
                    int j = 0;
                    int k = 0;

                    if (item.getsuccCount() != null) {
                        i = Integer.valueOf(item.getsuccCount());
                    }
                    if (item.getfailCount() != null) {
                        j = Integer.valueOf(item.getfailCount());
                    }
                    if (item.getopCount() != null) {
                        k = Integer.valueOf(item.getopCount());
                    }

                    mTvSendAll.setVisibility(View.VISIBLE);
                    mTvSendAll.setTextColor(SmsCenterActivity.this.getResources().getColor(R.color.gray_500_n));
                    mTvSendAll.setText("发送人数：" + String.valueOf(k));
                    mTvSending.setVisibility(View.GONE);
                    mTvSendRefuse.setVisibility(View.VISIBLE);
                    mTvSendRefuse.setText("拒收人数：" + String.valueOf(j));
                    mTvSendTrueNum.setVisibility(View.VISIBLE);
                    mTvSendTrueNum.setText(String.valueOf(i));
                    mTvSendTrueTip.setVisibility(View.VISIBLE);
                    mTvSendTrueTip.setText("实扣短信条数：");

                } else { /* 发送失败 */

                    mTvSendAll.setVisibility(View.VISIBLE);
                    mTvSendAll.setTextColor(SmsCenterActivity.this.getResources().getColor(R.color.red));
                    mTvSendAll.setText("发送失败");
                    mTvSending.setVisibility(View.GONE);
                    mTvSendRefuse.setVisibility(View.GONE);
                    mTvSendTrueNum.setVisibility(View.GONE);
                    mTvSendTrueTip.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_sms_center;
        }

    }

    /**
     * Fetches only the balance information, applies the same null defaults as the list requests
     * and updates the header without touching the rows. A failure shows the server's reason in a
     * toast.
     */
    private void getSmsRest() {
        SmsApi.getRestSms(this, App.getInstance().getUserToken(), new AbsHttpResponse<SmsRestModel>() {
            @Override
            public void onSuccess(@NonNull SmsRestModel o, Object param) {
                if (o.getResult().getMessage() == null) {
                    o.getResult().setMessage("");
                }
                if (o.getResult().getleftCount() == null) {
                    o.getResult().setleftCount("");
                }

                if (o.getResult().getSmsValue() == null) {
                    o.getResult().setSmsValue("0.1");
                }
                header.setSmsValue(Float.valueOf(o.getResult().getSmsValue()));
                header.setHintView(o.getResult().getMessage());
                header.setSmsRest(o.getResult().getleftCount());
                header.setSmsStatus(o.getResult().getStatus());
                mSmsPrice = o.getResult().getSmsValue();

            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                BJToast.makeToastAndShow(SmsCenterActivity.this, error.getReason());
            }
        });
    }

}
