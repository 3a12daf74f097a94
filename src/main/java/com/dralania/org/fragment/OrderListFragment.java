/*
 * Shows a paged list of orders filtered by a type code taken from the fragment arguments. On first
 * load it fills the adapter at once from a disk-cached copy of the last page-1 reply, then asks
 * the server for page 1. Load-more then requests later pages while the server reports more. Each
 * reply is checked against mPage, so a reply that arrives after a reset is dropped. The adapter
 * binds one order per row and opens an order-detail web page on tap, using ids stored as view
 * tags.
 */
package com.dralania.org.fragment;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.OrderApi;
import com.dralania.org.api.model.OrderListModel;
import com.dralania.org.listener.IListNumberChanged;
import com.dralania.org.utils.ImageOptionsFactory;

public class OrderListFragment extends BaseListDataFragment {
    private static final String TAG = OrderListFragment.class.getSimpleName();
    public static final String INTENT_IN_INT_TYPE = "type";

    /**
     * Allowed values for the type argument; the chosen value is sent unchanged to
     * OrderApi.getOrderList and is also part of the cache key.
     */
    public static final int TYPE_WAIT_PAY = 0;
    public static final int TYPE_WAIT_COMMENT = -1;
    public static final int TYPE_DONG = 10;
    public static final int TYPE_ALL = -2;

    private MyAdapter mAdapter;

    private int mType;
    /**
     * Gates load-more. initFirstPage sets it to false, so no further page is requested until a
     * page-1 reply reports has_more == 1.
     */
    private boolean mHasMore = true;
    /**
     * The next page to request and the only page whose reply is accepted. It is reset to 1 and
     * raised only after a reply with has_more == 1.
     */
    private int mPage;
    /**
     * User key, then type, then "order_list", so each user and type has its own cached first page;
     * for example, key "u1" with type -1 gives "u1-1order_list".
     */
    private String mCacheKey;
    private IListNumberChanged mListener;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRecyclerListView.setEmptyText(getString(R.string.order_list_empty));
        mRecyclerListView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                // With no more pages, only the load-more indicator is stopped and no request is
                // sent.
                if (!mHasMore) {
                    mRecyclerListView.loadMoreFinished();
                } else {
                    Log.v(TAG, "load for page:" + mPage + " type:" + mType);
                    loadList(null);
                }
            }
        });

        // A parent fragment must implement IListNumberChanged or this cast throws
        // ClassCastException; without a parent, totals are never reported.
        if (getParentFragment() != null) {
            mListener = (IListNumberChanged) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before creation. A missing key reads as 0, the same value as
        // TYPE_WAIT_PAY.
        mType = getArguments().getInt(INTENT_IN_INT_TYPE);
        mCacheKey = App.getInstance().getUserKey() + mType + "order_list";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abs_list, container, false);
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        // mAdapter is assigned only here, and the load methods and callbacks dereference it.
        mAdapter = new MyAdapter(getActivity());
        return mAdapter;
    }

    @Override
    protected int getListViewId() {
        return R.id.abs_list_lv;
    }

    @Override
    protected MySectionIndexer getIndexer() {
        // No section indexer is used for this list.
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void loadFirstPage() {
        initFirstPage();
        Log.v(TAG, "load for page:" + mPage + " type:" + mType);

        // Cached rows appear immediately, while the request below still runs and replaces them
        // when page 1 arrives.
        String cachedBody = DiskCache.getString(mCacheKey);
        if (!TextUtils.isEmpty(cachedBody)) {
            try {
                OrderListModel model = JsonUtils.parseString(cachedBody, OrderListModel.class);
                mAdapter.clearData();
                mAdapter.addAll(model.data.list);
            } catch (Exception e) {
                Log.e(TAG, "parse order_list model error, e:" + e.getLocalizedMessage());
                // An unparsable entry is deleted so the next first load does not hit the same
                // error.
                DiskCache.delete(mCacheKey);
            }
        }
        loadList(null);
    }

    @Override
    public void onListRefresh() {
        // Unlike loadFirstPage, a refresh skips the disk cache and keeps the current rows until
        // the page-1 reply clears them.
        initFirstPage();
        Log.v(TAG, "load for page:" + mPage + " type:" + mType);
        loadList(null);
    }

    private void initFirstPage() {
        mHasMore = false;
        mPage = 1;
    }

    private void loadList(String query) {
        // Both callbacks read their second argument as the Integer page number of the request,
        // which is what lets them tell page 1 apart from later pages.
        OrderApi.getOrderList(getActivity(), App.getInstance().getUserToken(), mType, mPage, query, new AbsHttpResponse<OrderListModel>() {
            @Override
            public void onSuccess(@NonNull OrderListModel model, Object o) {
                // Once the fragment is detached, replies are ignored, so no views or adapter are
                // touched.
                if (isAdded()) {
                    int page = ((Integer) o).intValue();
                    Log.v(TAG, "return result for page:" + page + " type:" + mType);
                    // A reply for a page other than the current one was sent before a reset.
                    if (page != mPage) {
                        return;
                    }
                    // The total count is reported for every accepted page, not only page 1.
                    if (mListener != null) mListener.onNumberChanged(model.data.total_number, mType);
                    // A page-1 reply overwrites the cache and clears rows, including any shown
                    // from cache, before adding the new ones.
                    if (page == 1) {
                        DiskCache.put(mCacheKey, JsonUtils.toString(model));
                        mAdapter.clearData();
                    }
                    mAdapter.addAll(model.data.list);
                    // Any value other than 1 ends paging. For example, a page-1 reply with
                    // has_more 1 sets mPage to 2, and the next load-more requests page 2.
                    if (model.data.has_more == 1) {
                        mHasMore = true;
                        mPage++;
                    } else {
                        mHasMore = false;
                    }
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object o) {
                if (isAdded()) {
                    // A page-1 failure replaces the list with the error view. Later pages keep
                    // their rows, tell the adapter nothing changed and show a message instead.
                    if (((Integer) o).intValue() == 1) {
                        mRecyclerListView.showErrorView();
                    } else {
                        mAdapter.noDataChanged();
                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    }
                }
            }
        });
    }

    public class MyAdapter extends AbsListDataAdapter {
        ImageOptions options = ImageOptionsFactory.getUserHeadOptions();
        /**
         * One listener is shared by every row. It reads the purchase id and teacher id tags that
         * setData stores on the row view.
         */
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) v.getTag();
                // A row with an empty purchase id does not navigate.
                if (!TextUtils.isEmpty(uid)) {
                    // The teacher id is stored as a Long under the head image id as key, so it
                    // cannot clash with the plain tag.
                    long teacherId = (Long)v.getTag(R.id.item_order_list_iv_head);

                    String url = Constants.gotoOrderDetail(uid,teacherId);
                    Log.v(TAG,"order url:"+url);
                    WebViewWithJockeyActivity.launch(getActivity(),url,teacherId,null);
                }
            }
        };

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setData(ViewHolder holder, int pos, Object data) {
            OrderListModel.Data d = (OrderListModel.Data) data;
            OrderViewHolder h = (OrderViewHolder) holder;

            // The plain tag must hold a String, because the click listener casts it that way.
            h.itemView.setTag(d.purchaseId);
            h.itemView.setTag(R.id.item_order_list_iv_head, Long.valueOf(d.teacherId));
            h.itemView.setOnClickListener(mListener);

            // Course type name and formatted creation time, separated by a space.
            h.tvTime.setText(Constants.CourseType.getTypeName(d.courseType) + " " + TimeUtils.formatTime2(d.createTime));
            h.tvTeacherName.setText(d.teacherName);
            h.tvStudentName.setText(getString(R.string.order_list_student) + d.studentName);
            h.tvPrice.setText(String.format(getActivity().getString(R.string.order_list_money), d.total));

            h.tvStatus.setText(Constants.OrderStatus.getName(d.status));
            // With no pay type, only the label prefix is shown, so a recycled row does not keep an
            // old value.
            if(!TextUtils.isEmpty(d.payType)){
                h.tvPayType.setText(getString(R.string.order_list_pay_type)+d.payType);
            }else{
                h.tvPayType.setText(getString(R.string.order_list_pay_type));
            }
            // Status -1 and any unlisted status share the same colour. 10 and 0 each get their own
            // colour, and these numbers match TYPE_WAIT_COMMENT, TYPE_DONG and TYPE_WAIT_PAY.
            switch (d.status){
                case -1:
                    h.tvStatus.setTextColor(getResources().getColor(R.color.text_black_middle));
                    break;
                case 10:
                    h.tvStatus.setTextColor(getResources().getColor(R.color.text_green));
                    break;
                case 0:
                    h.tvStatus.setTextColor(getResources().getColor(R.color.text_orange));
                    break;
                default:
                    h.tvStatus.setTextColor(getResources().getColor(R.color.text_black_middle));
                    break;
            }

            // A zero hour count shows only the course name. Otherwise the hours are appended
            // through the coursetime format string.
            if (d.totalHours == 0) {
                h.tvSubjectName.setText(d.courseName);
            } else {
                h.tvSubjectName.setText(d.courseName + String.format(getActivity().getString(R.string.order_list_coursetime), d.totalHours));
            }
            ImageLoader.displayImage(d.teacher_avatar, h.ivTeacherHead, options);
            // Sex 0 selects the woman icon, and every other value the man icon.
            if (d.sex == 0) {
                h.ivSex.setImageResource(R.drawable.ic_woman);
            } else {
                h.ivSex.setImageResource(R.drawable.ic_man);
            }
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_list, parent, false);
            return new OrderViewHolder(v);
        }
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so setData can reuse them on
     * every bind.
     */
    public class OrderViewHolder extends AbsListDataAdapter.ViewHolder {
        public TextView tvTime;
        public TextView tvTeacherName;
        public TextView tvStudentName;
        public TextView tvSubjectName;
        public TextView tvPayType;
        public TextView tvStatus;
        public TextView tvPrice;
        public CommonImageView ivTeacherHead;
        public ImageView ivSex;

        public OrderViewHolder(View v) {
            super(v);
            tvTime = (TextView) v.findViewById(R.id.item_order_list_tv_time);
            tvTeacherName = (TextView) v.findViewById(R.id.item_order_list_tv_t_name);
            tvStudentName = (TextView) v.findViewById(R.id.item_order_list_tv_s_name);
            tvSubjectName = (TextView) v.findViewById(R.id.item_order_list_tv_subject);
            tvPayType = (TextView) v.findViewById(R.id.item_order_list_tv_pay_type);
            tvStatus = (TextView) v.findViewById(R.id.item_order_list_tv_status);
            tvPrice = (TextView) v.findViewById(R.id.item_order_list_tv_price);
            ivTeacherHead = (CommonImageView) v.findViewById(R.id.item_order_list_iv_head);
            ivSex = (ImageView) v.findViewById(R.id.item_order_list_iv_sex);
        }
    }
}
