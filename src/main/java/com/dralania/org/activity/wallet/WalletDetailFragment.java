/*
 * Shows a paged list of wallet records for one teacher and date range, switching between trade and
 * balance records, with pull-to-refresh and load-more at the bottom. updateList and changePage
 * store the filter or type and call refresh, which resets to the first page, bumps mRequestSeq and
 * calls getData; the load-more listener calls getData for the page that the last success advanced
 * to. getData posts through the BJPay SDK, and its callback drops any response whose sequence or
 * page no longer match the fields. A first-page response replaces the adapter rows, toggles the
 * empty view and reports the sum to the host activity; later pages append.
 */
package com.dralania.org.activity.wallet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baijiahulian.common.utils.TimeUtils;
import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.model.NewWalletRecordModel;
import com.dralania.org.fragment.BaseFragment;
import com.dralania.org.listener.IReturnResultListener;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.CustomBottomLoadMoreListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WalletDetailFragment extends BaseFragment {
    public static final int PAGE_TYPE_TRADE = 1;
    public static final int PAGE_TYPE_BALANCE = 2;
    /**
     * This fragment's chosen page type, read by the adapter when it binds each row.
     */
    public int mPageType = PAGE_TYPE_TRADE;

    private View view = null;
    private CustomBottomLoadMoreListView listView;
    private SwipeRefreshLayout refreshView;
    private MyAdapter adapter;
    private TextView txtNoData;
    // 返回结果
    private IReturnResultListener mListener;
    private static final int FIRST_PAGE = 1;
    private int mPageNum;
    // Incremented by refresh() so responses to requests sent before it can be recognised.
    private int mRequestSeq;
    private Long mTeacherId;
    private Date mStartTime, mEndTime;
    /**
     * Set from has_more on each successful response; true means mPageNum already points at the
     * next page to request.
     */
    private boolean mHasMore = true;
    /**
     * True while a user's pull-to-refresh is pending: onRefresh sets it so getData shows the
     * spinner, and either callback clears it. Refreshes started by updateList or changePage leave
     * it false, so no spinner appears for them.
     */
    private boolean isRefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wallet_detail, null);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 接口对象
        if (getActivity() instanceof IReturnResultListener) {
            // Only a host activity that implements IReturnResultListener receives the first-page
            // sum; otherwise mListener stays null and the sum is not reported.
            mListener = (IReturnResultListener) getActivity();
        }
    }

    private void initView() {
        listView = (CustomBottomLoadMoreListView) view.findViewById(R.id.fragment_wallet_detail_list);
        refreshView = (SwipeRefreshLayout) view.findViewById(R.id.fragment_wallet_detail_refreshView);
        txtNoData = (TextView) view.findViewById(R.id.fragment_wallet_detail_no_data);

        adapter = new MyAdapter(getActivity());

        refreshView.setColorSchemeColors(getResources().getColor(R.color.orange));
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                refresh();
            }
        });

        // The list calls this at its bottom; getData then requests mPageNum, which the previous
        // successful response has already advanced.
        listView.setLoadMoreListen(new CustomBottomLoadMoreListView.OnLoadMore() {
            @Override
            public void loadMore() {
                getData();
            }
        });
    }


    /**
     * 更新列表
     *
     * @param teacherId 老师ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public void updateList(Long teacherId, Date startTime, Date endTime) {
        // Kept in fields so every later page request reuses the same teacher and date range.
        this.mTeacherId = teacherId;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        refresh();
    }

    /**
     * 切换当前页
     *
     * @param type 类型
     */
    public void changePage(int type) {
        // The type picks both the endpoint in getData and how MyAdapter colors the amount; refresh
        // makes the new type's list start again from page 1.
        this.mPageType = type;
        if (mPageType == PAGE_TYPE_BALANCE) {

        }
        refresh();
    }

    /**
     * 刷新列表
     */
    private void refresh() {
        // Resetting the page and incrementing the sequence makes every response still in flight
        // fail the check in onSuccess, so earlier results cannot land in the new list.
        mPageNum = FIRST_PAGE;
        mRequestSeq++;
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        if (mPageNum == FIRST_PAGE && !isRefresh) {
        }

        // The spinner is shown only for a user pull; requests from updateList, changePage and
        // load-more run without it.
        if(isRefresh){
            refreshView.setRefreshing(isRefresh);
        }

        // 注册 userId
        BJPay.registerUserId(App.getInstance().getUserOrgId(), 6, App.getInstance().getUserToken());
        HashMap<String, String> query = new HashMap<String, String>();
        query.put("page", mPageNum + "");
        if (mStartTime != null) {
            // The formatted dates are widened to the first second of the start day and the last
            // second of the end day, so both days are included in full; a null date sends no
            // bound.
            query.put("start_time", TimeUtils.formatTime3(mStartTime) + " 00:00:00");
        }
        if (mEndTime != null) {
            query.put("end_time", TimeUtils.formatTime3(mEndTime) + " 23:59:59");
        }
        // Sent unconditionally; a null mTeacherId becomes the text "null" through string
        // concatenation.
        query.put("teacher_id", mTeacherId + "");

        String api = "wallet/tradeRecord";
        // Any type other than PAGE_TYPE_BALANCE uses the trade endpoint.
        if (mPageType == PAGE_TYPE_BALANCE) {
            api = "wallet/balanceRecord";
        }
        // Captured so the callback can tell whether this request is still current. Example:
        // refresh sets sequence 3 and page 1; a second pull before the reply sets sequence 4, so
        // the reply tagged (3, 1) is ignored. Likewise two load-more calls for page 2 both carry
        // page 2; the first reply moves mPageNum to 3, so the second reply is ignored instead of
        // appending page 2 twice.
        final int requestSeq = mRequestSeq;
        final int requestPage = mPageNum;
        BJPay.commonAPI(getActivity(), api, query, NewWalletRecordModel.class, new AbsHttpResponse<NewWalletRecordModel>() {
            @Override
            public void onSuccess(@NonNull NewWalletRecordModel response, int queryIndex) {
                // Responses to requests that a later refresh or page load has replaced are ignored.
                if (requestSeq != mRequestSeq || requestPage != mPageNum) {
                    return;
                }
                if (response.data == null) {
                    // Replaced by a new empty Result so the field reads below do not run into a
                    // null data block.
                    response.data = new NewWalletRecordModel.Result();
                }
                if (refreshView.isRefreshing()) {
                    isRefresh = false;
                    refreshView.setRefreshing(isRefresh);
                }

                // The stale check above guarantees mPageNum is still the page this response was
                // requested for.
                if (mPageNum == FIRST_PAGE) {
                    if (mListener != null && response.data.sum != null) {
                        // sum arrives as a string and must parse as a number; Double.parseDouble
                        // throws NumberFormatException otherwise.
                        mListener.setResult(Double.parseDouble(response.data.sum));
                    }
                    // An empty first page hides both the list and the refresh layout and shows
                    // txtNoData, so pull-to-refresh is unavailable until updateList or changePage
                    // refreshes again.
                    if (response.data.records != null && response.data.records.size() >= 1) {
                        refreshView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        txtNoData.setVisibility(View.GONE);
                    } else {
                        refreshView.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                    if (adapter != null) {
                        adapter.clearData();
                        adapter.addData(response.data.records);
                        // The adapter is re-attached on each first page, after its rows have been
                        // replaced.
                        listView.setAdapter(adapter);
                    }
                } else {
                    adapter.addData(response.data.records);
                }

                // has_more equal to 1 advances mPageNum so the next load-more asks for the
                // following page; any other value stops paging and tells the list there is no more
                // data.
                if (response.data != null && response.data.has_more == 1) {
                    mHasMore = true;
                    mPageNum++;
                } else {
                    mHasMore = false;
                }

                if (mHasMore) {
                    listView.onLoadComplete();
                } else {
                    listView.onNoMoreData();
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, int queryIndex) {
                // A failure leaves mPageNum unchanged, so the next load-more retries the same
                // page; no sequence check is made here, so the spinner is stopped and the reason
                // shown even for a request a refresh has replaced.
                if (refreshView.isRefreshing()) {
                    isRefresh = false;
                    refreshView.setRefreshing(isRefresh);
                }

                ToastUtils.showMessage(getActivity(), error.getReason());
            }
        });
    }

    /**
     * Holds the rows accumulated across pages; they are cleared only when a first-page response
     * arrives.
     */
    private class MyAdapter extends BaseAdapter {

        private List<NewWalletRecordModel.Data> list = new ArrayList<>();
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        /**
         * 清空数据
         */
        public void clearData() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * 添加数据
         *
         * @param items
         */
        public void addData(List<NewWalletRecordModel.Data> items) {
            // A null list adds nothing but still notifies the list view.
            if (items != null) {
                list.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BalanceItemViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_my_money, null);
                holder = new BalanceItemViewHolder();

                holder.tvAction = (TextView) convertView.findViewById(R.id.item_my_money_tv_action);
                holder.tvNum = (TextView) convertView.findViewById(R.id.item_my_money_tv_num);
                holder.tvTime = (TextView) convertView.findViewById(R.id.item_my_money_tv_time);
                holder.tvInfo = (TextView) convertView.findViewById(R.id.item_my_money_tv_info);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.item_my_money_tv_status);

                convertView.setTag(holder);
            } else {
                holder = (BalanceItemViewHolder) convertView.getTag();
            }

            holder.tvAction.setText(list.get(position).op_type_name);

            holder.tvStatus.setText(list.get(position).settlement);

            // op_status_color must be a string Color.parseColor accepts, such as "#RRGGBB"; when
            // it is null or empty the status color is not set.
            if (!TextUtils.isEmpty(list.get(position).op_status_color)) {
                holder.tvStatus.setTextColor(Color.parseColor(list.get(position).op_status_color));
            }

            holder.tvNum.setText(list.get(position).op_money);

            // On balance pages the amount takes the record's status color when one is given; on
            // trade pages it is always gray_500_n.
            if (mPageType == PAGE_TYPE_BALANCE) {
                holder.tvNum.setText(list.get(position).op_money);
                if (!TextUtils.isEmpty(list.get(position).op_status_color)) {
                    holder.tvNum.setTextColor(Color.parseColor(list.get(position).op_status_color));
                }
            } else {
                holder.tvNum.setTextColor(context.getResources().getColor(R.color.gray_500_n));
            }

            holder.tvTime.setText(list.get(position).create_time);
            holder.tvInfo.setText(list.get(position).op_info_original);

            return convertView;
        }
    }

    private static class BalanceItemViewHolder {
        public TextView tvAction;
        public TextView tvStatus;
        public TextView tvNum;
        public TextView tvTime;
        public TextView tvInfo;

    }

}
