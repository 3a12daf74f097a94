/*
 * Shows a paged list of enrollment records for the type given in the fragment arguments, with each
 * row's actions depending on the record's status. loadFirstPage first shows the user's disk-cached
 * first page, then requests page one from EnrollApi. Load-more, pull-to-refresh and search
 * requests all go through getEnrollRecord. Every response lands in refreshModel, which uses
 * mDataIsCache and mPage to decide whether to clear the adapter, rewrite the cache and advance
 * paging. The adapter maps each record to one of three holder subclasses, and setData attaches
 * click actions according to that subclass.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.EnrollCertificateActivity;
import com.dralania.org.activity.EnrollChargeActivity;
import com.dralania.org.activity.EnrollDealWithActivity;
import com.dralania.org.activity.SearchActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.EnrollApi;
import com.dralania.org.api.model.OrgEnrollRecordModel;
import com.dralania.org.api.model.OrgEnrollTableModel;
import com.dralania.org.utils.ToastUtils;

import java.util.Date;

/**
 * description: 报名记录列表
 */
public class EnrollRecordListFragment extends BaseListDataFragment
        implements SearchActivity.ISearchListener {
    /**
     * Page number sent with the next request. initFirstPage resets it to 1, the success callback
     * overwrites it, and refreshModel advances it when the server reports more data.
     */
    private int mPage = 1;
    private boolean mHasMore = false;
    /**
     * Tells refreshModel whether the model came from disk or from the network. The network path
     * clears, caches and pages, while the cache path only appends.
     */
    private boolean mDataIsCache = true;

    /**
     * Only searchAction assigns this, so later load-more and refresh requests keep using the last
     * search key.
     */
    private String mSearchKey;
    /**
     * Taken from the "status_key" argument, and 0 when that key is absent. It is part of the cache
     * key and the API request. When it is 0, the adapter chooses a holder per record.
     */
    private int mEnrollType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments; otherwise getArguments() returns null and
        // this line throws.
        mEnrollType = getArguments().getInt("status_key", 0);
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        // The adapter needs the enroll type so getItemViewType can choose between a per-record
        // status and one fixed status for the whole list.
        return new EnrollRecordListAdapter(context, mEnrollType);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRecyclerListView.setEmptyText(getString(R.string.enroll_record_empty_hint));

        mRecyclerListView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                // Paging stops here until a network response with has_more == 1 sets mHasMore
                // again. This also covers the time when only cached rows are shown.
                if (!mHasMore) {
                    mAdapter.noDataChanged();
                    return;
                }
                // Passes the search key, or null when it is empty, so paging continues the same
                // query that loaded the earlier pages.
                if (!TextUtils.isEmpty(mSearchKey)) {
                    getEnrollRecord(mSearchKey);
                } else {
                    getEnrollRecord(null);
                }
            }
        });
    }

    @Override
    protected void loadFirstPage() {
        OrgEnrollRecordModel model;
        // The cache key joins the user key, the enroll type and a fixed suffix, so each user and
        // type has its own cached first page.
        String temp = DiskCache.getString(App.getInstance().getUserKey() + mEnrollType + "org_enroll_record_model");
        if (!TextUtils.isEmpty(temp)) {
            try {
                model = JsonUtils.parseString(temp, OrgEnrollRecordModel.class);
                // The flag is set before refreshModel so the cached rows are appended without
                // being written back to disk, and mHasMore stays false.
                mDataIsCache = true;
                refreshModel(model);
            } catch (Exception e) {
                e.printStackTrace();
                // An entry that fails to parse is deleted, so later launches do not fail on it
                // again.
                DiskCache.delete(App.getInstance().getUserKey() + mEnrollType + "org_enroll_record_model");
            }
        }
        // Paging is reset even after cached rows are shown. The network page one that follows then
        // clears those rows in refreshModel before adding fresh data.
        initFirstPage();
        getEnrollRecord(null);
    }

    @Override
    public void onListRefresh() {
        initFirstPage();
        // Refresh restarts at page one with the current search key, and an empty key becomes null
        // as in load-more.
        getEnrollRecord(TextUtils.isEmpty(mSearchKey) ? null : mSearchKey);
    }

    @Override
    public void inputAction(Object... args) { }

    @Override
    public void searchAction(Object... args) {
        // args[0] must be non-null, or toString throws before any request is made.
        String key = args[0].toString();
        mSearchKey = key;
        // Each search restarts paging, so its first page replaces the current list.
        initFirstPage();
        getEnrollRecord(key);
    }

    @Override
    public boolean confirmAction(Object... args) {
        return false;
    }

    /*
     * 初始化信息
     */
    private void initFirstPage() {
        mPage = 1;
        mHasMore = false;
    }

    /*
     * 获取列表数据
     */
    private void getEnrollRecord(String key) {
        IHttpResponse<OrgEnrollRecordModel> listener = new AsyncHttpInterface<OrgEnrollRecordModel>() {
            @Override
            public void onSuccess(OrgEnrollRecordModel orgEnrollRecordModel, Object param) {
                // Clearing the flag sends this response down the network branch of refreshModel.
                mDataIsCache = false;
                // mPage is set from the callback parameter before refreshModel runs, because
                // refreshModel reads mPage == 1 to decide whether to clear the list and rewrite
                // the cache.
                mPage = (Integer) param;
                refreshModel(orgEnrollRecordModel);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                // On failure the adapter's no-data state is signalled and mPage is left unchanged,
                // so a later load-more asks for the same page again.
                mAdapter.noDataChanged();
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };
        // The request reads mPage at call time, so any callers must reset or advance paging before
        // calling this.
        EnrollApi.getEnrollRecord(getActivity(), App.getInstance().getUserToken(), mEnrollType, mPage, key, listener);
    }

    /*
     * 刷新列表
     */
    private void refreshModel(OrgEnrollRecordModel model) {
        // A null model is ignored entirely. A model whose data is null only signals no data and
        // leaves mHasMore unchanged.
        if (model != null) {
            OrgEnrollRecordModel.Result result = model.data;
            if (result == null) {
                mAdapter.noDataChanged();
            } else {
                if (!mDataIsCache) {
                    // Only a network page one rewrites the disk cache and clears the adapter. This
                    // removes cached rows or the results of an earlier query.
                    if (mPage == 1) {
                        DiskCache.put(App.getInstance().getUserKey() + mEnrollType + "org_enroll_record_model",
                                JsonUtils.toString(model));
                        mAdapter.clearData();
                    }
                    mAdapter.addAll(result.list);
                    mAdapter.notifyDataSetChanged();
                    // For example, page 1 with has_more 1 sets mHasMore and makes mPage 2 for the
                    // next load-more. has_more 0 leaves mPage alone and stops paging.
                    if (result.has_more == 1) {
                        mHasMore = true;
                        mPage = mPage + 1;
                    } else {
                        mHasMore = false;
                    }
                } else {
                    // Cached data is appended and never allows paging, since only a network
                    // response knows whether more pages exist.
                    mAdapter.addAll(result.list);
                    mAdapter.notifyDataSetChanged();
                    mHasMore = false;
                }

            }
        }
    }

    /**
     * Holds the views of one item_enroll_record row. The subclasses below differ only in the fixed
     * status label and color they set when created.
     */
    public static class EnrollRecordViewHolder extends AbsListDataAdapter.ViewHolder {
        public View mItemView;
        public TextView mEnrollTime;
        public TextView mEnrollTradeStatus;
        public TextView mEnrollStuName;
        public TextView mEnrollTelephone;
        public TextView mEnrollCourseName;
        public TextView mEnrollTotalPrice;
        public TextView mEnrollStatus;

        public EnrollRecordViewHolder(View itemView) {
            super(itemView);
            init(itemView);
        }

        private void init(View itemView) {
            mItemView = itemView.findViewById(R.id.enroll_record_enroll_msg_rl);
            mEnrollTime = (TextView)itemView.findViewById(R.id.enroll_record_enroll_time);
            mEnrollTradeStatus = (TextView)itemView.findViewById(R.id.enroll_record_enroll_trade_status);
            mEnrollStuName = (TextView)itemView.findViewById(R.id.enroll_record_stu_name);
            mEnrollTelephone = (TextView)itemView.findViewById(R.id.enroll_record_stu_telephone);
            mEnrollCourseName = (TextView)itemView.findViewById(R.id.enroll_record_enroll_course);
            mEnrollTotalPrice = (TextView)itemView.findViewById(R.id.enroll_record_total_price);
            mEnrollStatus = (TextView)itemView.findViewById(R.id.enroll_record_enroll_status);
        }
    }

    public static class EnrollWaitingEnrollViewHolder extends EnrollRecordViewHolder {
        public EnrollWaitingEnrollViewHolder(View itemView) {
            super(itemView);
            // The label and blue background are set once in the constructor, so setData does not
            // repeat them.
            mEnrollStatus.setText(itemView.getContext().getString(R.string.enroll_status_waiting_enroll_action));
            mEnrollStatus.setBackgroundColor(itemView.getResources().getColor(R.color.blue));
        }
    }

    public static class EnrollWaitingPayViewHolder extends EnrollRecordViewHolder {
        public EnrollWaitingPayViewHolder(View itemView) {
            super(itemView);
            mEnrollStatus.setText(itemView.getContext().getString(R.string.enroll_status_waiting_pay_action));
            mEnrollStatus.setBackgroundColor(itemView.getResources().getColor(R.color.orange));
            // In this state the trade-status line shows a fixed hint instead of the trade number
            // that the other two holders receive in setData.
            mEnrollTradeStatus.setText(itemView.getContext().getString(R.string.enroll_status_waiting_pay_hint));
        }
    }

    public static class EnrollHaveCompleteViewHolder extends EnrollRecordViewHolder {
        public EnrollHaveCompleteViewHolder(View itemView) {
            super(itemView);
            mEnrollStatus.setText(itemView.getContext().getString(R.string.enroll_status_have_complete_action));
            mEnrollStatus.setBackgroundColor(itemView.getResources().getColor(R.color.gray_btn));
        }
    }

    public static class EnrollRecordListAdapter extends AbsListDataAdapter {
        private int mEnrollType;

        /**
         * This constructor leaves mEnrollType at 0, so every row's holder follows its own record's
         * status.
         */
        public EnrollRecordListAdapter(Context context) {
            super(context);
        }

        public EnrollRecordListAdapter(Context context, int enrollType) {
            super(context);
            mEnrollType = enrollType;
        }

        @Override
        protected void setData(AbsListDataAdapter.ViewHolder viewHolder, int position, Object data) {
            if (viewHolder != null) {
                EnrollRecordViewHolder topHolder = (EnrollRecordViewHolder) viewHolder;
                if (data instanceof OrgEnrollTableModel.Result) {
                    final OrgEnrollTableModel.Result record = (OrgEnrollTableModel.Result)data;
                    // signUpTime is passed to the Date(long) constructor, so it is treated as
                    // milliseconds since the epoch.
                    topHolder.mEnrollTime.setText(TimeUtils.formatTime5(new Date(record.signUpTime)));
                    if (TextUtils.isEmpty(record.studentName)) {
                        topHolder.mEnrollStuName.setText(mContext.getString(R.string.enroll_record_not_associate_student));
                    } else {
                        topHolder.mEnrollStuName.setText(record.studentName);
                    }
                    topHolder.mEnrollTelephone.setText(record.studentMobile);
                    // Both branches set visibility, so a row shows the phone exactly when the
                    // record has one.
                    if (TextUtils.isEmpty(record.studentMobile)) {
                        topHolder.mEnrollTelephone.setVisibility(View.GONE);
                    } else {
                        topHolder.mEnrollTelephone.setVisibility(View.VISIBLE);
                    }
                    topHolder.mEnrollTotalPrice.setText(String.format(mContext.getString(R.string.order_list_money), record.totalPrice));
                    StringBuilder sb = new StringBuilder();//课程信息
                    // At most two courses are listed, and courseInfos must be non-null. A name
                    // longer than 12 characters becomes its first 11 characters plus "...", so a
                    // 15-character name shows 14 characters; a name of exactly 12 is kept. Empty
                    // names are skipped, and each kept name ends with a newline.
                    for (int i = 0; i < record.courseInfos.length && i < 2; i++) {
                        OrgEnrollTableModel.EnrollCourseModel model = record.courseInfos[i];
                        String courseName = model.courseName;
                        if (!TextUtils.isEmpty(courseName)) {
                            if (courseName.length() > 12) {
                                courseName = courseName.substring(0, 11);
                                courseName = courseName + "...";
                            }
                            sb.append(courseName).append("\n");
                        }
                    }
                    // If no course name was kept, a placeholder text is shown instead.
                    if (TextUtils.isEmpty(sb)) {
                        topHolder.mEnrollCourseName.setText(mContext.getString(R.string.enroll_record_not_associate_course));
                    } else {
                        topHolder.mEnrollCourseName.setText(sb);
                    }

                    // Actions are chosen by the holder's class rather than by record.status, so
                    // they follow whatever type getItemViewType returned for this position.
                    if (viewHolder instanceof EnrollHaveCompleteViewHolder) {//已完成
                        EnrollHaveCompleteViewHolder holder = (EnrollHaveCompleteViewHolder) viewHolder;
                        holder.mEnrollTradeStatus.setText(String.valueOf(record.tradeNo));
                        holder.mItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EnrollCertificateActivity.launch(mContext, true, record.signupPurchaseId, -2, true);
                            }
                        });
                    } else if (viewHolder instanceof EnrollWaitingPayViewHolder) {//待支付
                        // Tapping the row opens the certificate with false, where completed rows
                        // pass true. The status button opens the charge screen with the trade
                        // number and the price as a string.
                        EnrollWaitingPayViewHolder holder = (EnrollWaitingPayViewHolder) viewHolder;
                        holder.mItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EnrollCertificateActivity.launch(mContext, false, record.signupPurchaseId, -2, true);
                            }
                        });
                        holder.mEnrollStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//收款
                                EnrollChargeActivity.launch(mContext, record.signupPurchaseId, record.tradeNo,
                                        String.valueOf(record.totalPrice), -2);
                            }
                        });
                    } else if (viewHolder instanceof EnrollWaitingEnrollViewHolder) {//待确认
                        // Tapping the row only shows a toast, and the status button opens the
                        // deal-with screen.
                        EnrollWaitingEnrollViewHolder holder = (EnrollWaitingEnrollViewHolder) viewHolder;
                        holder.mEnrollTradeStatus.setText(String.valueOf(record.tradeNo));
                        holder.mItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtils.showMessage(mContext, mContext.getString(R.string.enroll_record_status_waiting_enroll));
                            }
                        });
                        holder.mEnrollStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//处理
                                EnrollDealWithActivity.launch(mContext, true, record.signupPurchaseId, String.valueOf(record.totalPrice), -2);
                            }
                        });
                    }
                }
            }
        }

        @Override
        protected AbsListDataAdapter.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
            AbsListDataAdapter.ViewHolder viewHolder = null;
            // All three holders use the same layout. View types other than 1, 2 and 3 match no
            // case, so viewHolder stays null.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_enroll_record, viewGroup, false);
            switch (viewType) {
                case 1://已完成
                    viewHolder = new EnrollHaveCompleteViewHolder(itemView);
                    break;
                case 2://待支付
                    viewHolder = new EnrollWaitingPayViewHolder(itemView);
                    break;
                case 3://待确认
                    viewHolder = new EnrollWaitingEnrollViewHolder(itemView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Defaults to 1, the completed holder, when the list is unfiltered and the item is not
            // a record. For non-zero enroll types, every row gets the same type, derived from
            // mEnrollType through getStatusType.
            int type = 1;
            if (mEnrollType == 0) {
                Object obj = getData(position);
                if (obj instanceof OrgEnrollTableModel.Result) {
                    OrgEnrollTableModel.Result result = (OrgEnrollTableModel.Result) obj;
                    type = Constants.EnrollRecordStatus.getStatusType(result.status);
                }
            } else {
                type = Constants.EnrollRecordStatus.getStatusType(mEnrollType);
            }
            return type;
        }
    }
}
