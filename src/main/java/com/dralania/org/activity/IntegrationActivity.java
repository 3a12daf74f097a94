/*
 * Shows the organisation's points total and a paged list of point records, with a row that opens a
 * rules web page. On start, any cached first page stored under the user key is shown, and then the
 * current page is requested from the network. Cached and network results both pass through
 * refreshIntegrationModel, which updates the header, sizes it by digit count through getSize,
 * fills the adapter and moves the paging state. Pull-to-refresh starts again at page 1, and
 * load-more requests the next page only while mHasMore is set.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.dralania.org.api.OrgConfigApi;
import com.dralania.org.api.model.IntegrationModel;

public class IntegrationActivity extends BaseActivity implements View.OnClickListener{

    private TextView mIntegrationTotal;
    private TextView mIntegrationTotalMinute;
    private LinearLayout mIntegrationRegularLayout;
    private AbsListView mRecyclerView;

    // true while the shown data comes from the disk cache rather than the network
    private boolean mDataIsCache = true;

    /**
     * The page number sent with the next request. It is set to 1 by initFirstPage and goes up only
     * after a network response reports more pages.
     */
    private int mPage;
    private boolean mHasMore;

    private IntegrationAdapter mAdapter;

    /**
     * The last non-null result, kept so onClick can read the rules URL from it.
     */
    private IntegrationModel.Result mIntegrationModelData;

    public static void launch(Context context){
        Intent intent = new Intent(context, IntegrationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_integration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        setBack();
        setTitle(getString(R.string.integration));

        mIntegrationTotal = (TextView)findViewById(R.id.integration_total_tv);
        mIntegrationTotalMinute = (TextView)findViewById(R.id.integration_total_minute_tv);
        mIntegrationRegularLayout = (LinearLayout)findViewById(R.id.integration_regular_ll);
        mIntegrationRegularLayout.setOnClickListener(this);

        mRecyclerView = (AbsListView)findViewById(R.id.abs_list_lv);
        mRecyclerView.setEmptyText(getString(R.string.integration_no_data));
        // Paging is reset before the request so the response counts as page 1. That page clears
        // the list and rewrites the cache.
        mRecyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initFirstPage();
                getIntegrationDetail();
            }
        });

        mRecyclerView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                // With no pages left, the load-more indicator is simply finished and no request is
                // sent.
                if (!mHasMore) {
                    mRecyclerView.loadMoreFinished();
                } else {
                    getIntegrationDetail();
                }
            }
        });

        if (mAdapter == null) {
            mAdapter = new IntegrationAdapter(this);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // This must run before the cached data is shown, because refreshIntegrationModel clears
        // the adapter only when the page is 1.
        initFirstPage();

        // A cache entry that fails to parse is deleted, so the same bad entry is not read again on
        // the next launch. While mDataIsCache is still true, showing the cache neither rewrites it
        // nor moves mPage.
        String temp = DiskCache.getString(App.getInstance().getUserKey() + "org_integration_detail");
        if(!TextUtils.isEmpty(temp)){
            try {
                IntegrationModel integrationModel = JsonUtils.parseString(temp, IntegrationModel.class);
                refreshIntegrationModel(integrationModel, mPage);
            } catch (Exception e) {
                e.printStackTrace();
                DiskCache.delete(App.getInstance().getUserKey() + "org_integration_detail");
            }
        }
        // The network request is always sent, even when cached rows are shown. Its page-1 response
        // replaces those rows because page 1 clears the adapter.
        getIntegrationDetail();
    }

    private void getIntegrationDetail(){
        // The second callback argument is cast to Integer and used as the page number of this
        // response.
        IHttpResponse<IntegrationModel> listener = new AsyncHttpInterface<IntegrationModel>() {
            @Override
            public void onSuccess(IntegrationModel integrationModel, Object page) {
                // Clearing the flag lets this and every later response be cached and move the
                // paging forward. Nothing sets it back to true.
                mDataIsCache = false;
                int p = (Integer)page;
                Log.d("TAG", "page: " + p);
                refreshIntegrationModel(integrationModel, p);
            }

            @Override
            public void onFailed(HttpResponseError error, Object object) {
                // A failure leaves mPage and mHasMore unchanged, so the next load-more asks for
                // the same page again.
                ApiErrorUtils.showSimpleApiErrorMsg(IntegrationActivity.this, error);

            }
        };
        OrgConfigApi.getIntegrationDetail(IntegrationActivity.this, App.getInstance().getUserToken(), mPage, listener);
    }

    /**
     * A response whose data is null is ignored completely, and the header, list and paging stay as
     * they were.
     */
    private void refreshIntegrationModel(IntegrationModel integrationModel, int page){
        IntegrationModel.Result result = integrationModel.data;
        if(result != null){
            mIntegrationModelData = integrationModel.data;
            mIntegrationTotal.setText(String.valueOf(result.additional.orgIntegral));

            // The header size depends on the digit count. For example, a total of 1234 gives
            // length 4, so getSize returns 30sp text, a 12sp mark and a 12px bottom margin.
            int length = String.valueOf(result.additional.orgIntegral).length();
            if(length != 0) {
                mIntegrationTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSize(length).mTextSize);
                mIntegrationTotalMinute.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSize(length).mMarkSize);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mIntegrationTotalMinute.getLayoutParams();
                // LayoutParams margins are raw pixels, so mMarkMargin is applied as pixels, not as
                // sp or dp.
                params.bottomMargin = getSize(length).mMarkMargin;
                mIntegrationTotalMinute.setLayoutParams(params);
            }

            // Page 1 replaces the list, and only a network page 1 is written to the cache. Every
            // other page is added to the end.
            if (page == 1) {
                if(!mDataIsCache)
                    DiskCache.put(App.getInstance().getUserKey() + "org_integration_detail", JsonUtils.toString(integrationModel));
                mAdapter.clearData();
            }
            mAdapter.addAll(integrationModel.data.list);
            mAdapter.notifyDataSetChanged();
            // has_more equal to 1 means more pages exist. Cached data never moves mPage, so the
            // request that follows the cache still asks for page 1. Any other value turns
            // load-more off.
            if (integrationModel.data.has_more == 1) {
                if(!mDataIsCache) {
                    mHasMore = true;
                    mPage++;
                }
            } else {
                mHasMore = false;
            }
        }
    }

    private void initFirstPage() {
        mPage = 1;
        mHasMore = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.integration_regular_ll:
                // Taps are ignored until data has arrived and while the rules URL is empty.
                if (mIntegrationModelData != null && !TextUtils.isEmpty(mIntegrationModelData.additional.integralURL)) {
                    WebViewWithJockeyActivity.launch(this, mIntegrationModelData.additional.integralURL, "", "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the number of digits in the total to header sizing. Longer numbers get smaller text so
     * they fit. Lengths of 5 or more, and any length outside 1 to 5, share the smallest set, 28sp,
     * 11sp and 11px.
     */
    private Size getSize(int length){
        Size size;
        switch (length){
            case 1:
                size = new Size(50, 18, 19);
                break;
            case 2:
                size = new Size(40, 15, 15);
                break;
            case 3:
                size = new Size(35, 13, 13);
                break;
            case 4:
                size = new Size(30, 12, 12);
                break;
            case 5:
                size = new Size(28, 11, 11);
                break;
            default:
                size = new Size(28, 11, 11);
                break;
        }
        return size;
    }

    /**
     * Holds the type, time and points text views of one item_integration_detail row.
     */
    public static class IntegrationViewHolder extends AbsListDataAdapter.ViewHolder{
        public TextView mIntegrationItemType;
        public TextView mIntegrationItemDatetime;
        public TextView mIntegrationItemIntegration;

        public IntegrationViewHolder(View itemView){
            super(itemView);
            init(itemView);
        }

        private void init(View v){
            this.mIntegrationItemType = (TextView) v.findViewById(R.id.integration_item_type);
            this.mIntegrationItemDatetime = (TextView) v.findViewById(R.id.integration_item_datetime);
            this.mIntegrationItemIntegration = (TextView) v.findViewById(R.id.integration_item_integration);
        }
    }

    public static class IntegrationAdapter extends AbsListDataAdapter{

        public IntegrationAdapter(Context context){
            super(context);
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {
            IntegrationModel.IntegrationDetailModel item = (IntegrationModel.IntegrationDetailModel)data;
            IntegrationViewHolder vh = (IntegrationViewHolder)viewHolder;
            if(item != null) {
                vh.mIntegrationItemType.setText(item.opType);
                // opTime is shown through TimeUtils.formatTime2, and opType and opIntegral are set
                // as given.
                vh.mIntegrationItemDatetime.setText(TimeUtils.formatTime2(item.opTime));
                vh.mIntegrationItemIntegration.setText(item.opIntegral);
            }
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integration_detail, parent, false);
            return new IntegrationViewHolder(v);
        }
    }

    /**
     * Header sizing: the total's text size and the mark's text size in sp, and the mark's bottom
     * margin in pixels.
     */
    public static class Size{
        public float mTextSize;
        public float mMarkSize;
        public int mMarkMargin;
        public Size(float t, float m, int mr){
            this.mTextSize = t;
            this.mMarkSize = m;
            this.mMarkMargin = mr;
        }
    }
}
