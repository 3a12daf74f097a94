/*
 * Shows a paged list of wallet records, either trade or balance records for a teacher and date
 * range, fetched through BJPay.commonAPI. loadFirstPage, onListRefresh, updateList and changePage
 * all reset to page one through initFirstPage and then request again. Reaching the end of the list
 * fires the load-more listener, which asks for the next page only while mHasMore is true. Each
 * response is checked against the sequence number and page recorded when its request was sent, so
 * only the newest request changes the list, the page counter and mHasMore. A first-page result
 * replaces the list and passes the record sum to the host activity when that activity implements
 * IReturnResultListener.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.common.utils.TimeUtils;
import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.WalletRecordModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.listener.IReturnResultListener;
import com.dralania.org.utils.ToastUtils;

import java.util.Date;
import java.util.HashMap;

public class MyMoneyListFragment extends BaseListDataFragment {

    private static final String TAG = MyMoneyListFragment.class.getSimpleName();

    public static final int PAGE_TYPE_TRADE = 1;
    public static final int PAGE_TYPE_BALANCE = 2;
    /**
     * Picks the endpoint, the empty text and how row amounts are coloured; changePage is the path
     * that also reloads the list.
     */
    public int mPageType = PAGE_TYPE_TRADE;
    private static final int FIRST_PAGE = 1;

    /**
     * True only after an accepted page reported has_more == 1; cleared by initFirstPage, so
     * load-more stays idle while page one is loading.
     */
    private boolean mHasMore = true;
    /**
     * Next page to request; it advances only in an accepted onSuccess that reports more data.
     */
    private int mPageNum;
    // Incremented by each restart at page one so answers to earlier requests can be recognised.
    private int mRequestSeq;

    /**
     * Sent as mTeacherId + "", so an unset value goes out as the text "null"; the dates are left
     * out of the request when null.
     */
    private Long mTeacherId;
    private Date mStartTime, mEndTime;
    private IReturnResultListener mListener;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNum = FIRST_PAGE;
        mHasMore = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abs_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRecyclerListView.setEmptyText(getString(R.string.my_money_no_balance_detail));
        // A load-more while nothing more is expected must still call loadMoreFinished so the list
        // ends its loading state.
        mRecyclerListView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                if (!mHasMore) {
                    mRecyclerListView.loadMoreFinished();
                    return;
                }
                loadBalanceDetail();
            }
        });

        // Optional: without a host that implements the interface, the record sum is simply not
        // reported.
        if (getActivity() instanceof IReturnResultListener) {
            mListener = (IReturnResultListener) getActivity();
        }
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        return new MyAdapter(getActivity());
    }

    @Override
    protected int getListViewId() {
        return R.id.abs_list_lv;
    }

    @Override
    protected MySectionIndexer getIndexer() {
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void loadFirstPage() {
        initFirstPage();
        loadBalanceDetail();
    }

    @Override
    public void onListRefresh() {
        initFirstPage();
        loadBalanceDetail();
    }

    /**
     * Stores the filters first because onListRefresh reads them right away in loadBalanceDetail.
     */
    public void updateList(Long teacherId, Date startTime, Date endTime) {
        mTeacherId = teacherId;
        mStartTime = startTime;
        mEndTime = endTime;
        onListRefresh();
    }

    public void changePage(int page_type) {
        mPageType = page_type;
        if (mPageType == PAGE_TYPE_BALANCE) {
            mRecyclerListView.setEmptyText(getString(R.string.my_money_no_balance_detail));
        } else {
            mRecyclerListView.setEmptyText(getString(R.string.my_money_no_trade_detail));
        }
        onListRefresh();
    }

    /**
     * Raising mRequestSeq makes every in-flight response stale: a page-3 request sent under
     * sequence 4 is dropped once a refresh moves to sequence 5 and page 1.
     */
    private void initFirstPage() {
        mPageNum = FIRST_PAGE;
        mHasMore = false;
        mRequestSeq++;
    }

    private class MyAdapter extends AbsListDataAdapter {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setData(ViewHolder viewHolder, int i, Object item) {
            WalletRecordModel.Data data = (WalletRecordModel.Data) item;
            BalanceItemViewHolder holder = (BalanceItemViewHolder) viewHolder;
            String optName = data.op_type_name;
            // Name falls back from the server text, to the lookup by op_type, to the lookup for 1,
            // then to an empty string.
            if (TextUtils.isEmpty(optName))
                optName = Constants.OptType.get(data.op_type);
            if (optName == null)
                optName = Constants.OptType.get(1) == null ? "" : Constants.OptType.get(1);
            holder.tvAction.setText(optName);
            holder.tvStatus.setText(data.settlement);
            if (!TextUtils.isEmpty(data.op_status_color))
                holder.tvStatus.setTextColor(Color.parseColor(data.op_status_color));
            holder.tvNum.setText(data.op_money);
            // Balance rows prefix op_desc to the amount and tint it with the status colour; trade
            // rows use a fixed grey.
            if (mPageType == PAGE_TYPE_BALANCE) {
                holder.tvNum.setText(data.op_desc + data.op_money);
                if (!TextUtils.isEmpty(data.op_status_color))
                    holder.tvNum.setTextColor(Color.parseColor(data.op_status_color));
            } else {
                holder.tvNum.setTextColor(mContext.getResources().getColor(R.color.gray_500_n));
            }
            holder.tvTime.setText(data.create_time);
            holder.tvInfo.setText(data.op_info_original);
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_my_money, viewGroup, false);
            return new BalanceItemViewHolder(v);
        }
    }

    private static class BalanceItemViewHolder extends AbsListDataAdapter.ViewHolder {
        public TextView tvAction;
        public TextView tvNum;
        public TextView tvTime;
        public TextView tvInfo;
        public TextView tvStatus;

        public BalanceItemViewHolder(View itemView) {
            super(itemView);
            tvAction = (TextView) itemView.findViewById(R.id.item_my_money_tv_action);
            tvNum = (TextView) itemView.findViewById(R.id.item_my_money_tv_num);
            tvTime = (TextView) itemView.findViewById(R.id.item_my_money_tv_time);
            tvInfo = (TextView) itemView.findViewById(R.id.item_my_money_tv_info);
            tvStatus = (TextView) itemView.findViewById(R.id.item_my_money_tv_status);
        }
    }

    private void loadBalanceDetail() {
        Log.v(TAG, "load balance detail for page:" + mPageNum);
        // Only a page-one load shows the dialog; later pages load without it.
        final LoadingDialog dialog = LoadingDialog.getInstance();
        if (mPageNum == FIRST_PAGE) {
            dialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
        // The user id and token are registered again before every request.
        BJPay.registerUserId(App.getInstance().getUserOrgId(), 6, App.getInstance().getUserToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("page", mPageNum + "");
        // The day bounds widen the range to whole days, from the start day's midnight to the end
        // day's 23:59:59.
        if (mStartTime != null)
            map.put("start_time", TimeUtils.formatTime3(mStartTime) + " 00:00:00");
        if (mEndTime != null)
            map.put("end_time", TimeUtils.formatTime3(mEndTime) + " 23:59:59");
        map.put("teacher_id", mTeacherId + "");
        String url = "wallet/tradeRecord";
        if (mPageType == PAGE_TYPE_BALANCE)
            url = "wallet/balanceRecord";
        // Captured now so the callback can tell whether a newer refresh or page load has replaced
        // this request.
        final int requestSeq = mRequestSeq;
        final int requestPage = mPageNum;
        BJPay.commonAPI(getActivity(), url, map, WalletRecordModel.class, new AbsHttpResponse<WalletRecordModel>() {
            @Override
            public void onSuccess(@NonNull WalletRecordModel tradeRecordModel, int token) {
                // Answers to requests that a later refresh or page load has replaced are ignored.
                if (requestSeq != mRequestSeq || requestPage != mPageNum) {
                    return;
                }
                if (dialog.isShowing()) dialog.dismiss();
                // Page one clears the old rows before adding, so a refresh replaces the list
                // instead of appending to it.
                if (mPageNum == FIRST_PAGE) {
                    mAdapter.clearData();
                    if (mListener != null && tradeRecordModel.data != null && tradeRecordModel.data.sum != null) {
                        // The sum arrives as a string and is parsed here.
                        mListener.setResult(Double.parseDouble(tradeRecordModel.data.sum));
                    }
                }
                if (tradeRecordModel.data != null) {
                    mAdapter.addAll(tradeRecordModel.data.records);
                } else {
                    mAdapter.noDataChanged();
                }

                // After page 1 returns has_more == 1, mPageNum becomes 2 and the next load-more
                // asks for page 2; any other value, or no data, stops further loading.
                if (tradeRecordModel.data != null && tradeRecordModel.data.has_more == 1) {
                    mHasMore = true;
                    mPageNum++;
                } else {
                    mHasMore = false;
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError httpResponseError, int i) {
                if (dialog.isShowing()) dialog.dismiss();
                // A failure on page one replaces the list with the error view; a later page keeps
                // the loaded rows and shows the error reason in a toast.
                if (mPageNum == FIRST_PAGE) {
                    mRecyclerListView.showErrorView();
                } else {
                    mAdapter.noDataChanged();
                    ToastUtils.showMessage(getActivity(), httpResponseError.getReason());
                }
            }
        });
    }
}
