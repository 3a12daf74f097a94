/*
 * Shows a visitor list screen with a header line and a paged list of visitors. The header is built
 * from a day count and a visitor count passed in the launch intent. The list fragment first fills
 * the adapter from a per-user disk cache, then requests page 1 from the statistics API and later
 * pages as the list scrolls, with mPage and mHasMore as the shared paging state. Each row binds
 * one visitor record and, when the account holds the IM permission, opens a chat with that visitor
 * on tap.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.common.utils.TimeUtils;
import com.baijiahulian.hermes.IMConstants;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.StatisticsApi;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.api.model.VisitorListModel;
import com.dralania.org.fragment.AbsListDataFragment;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.utils.ImageOptionsFactory;

public class VisitorListActivity extends BaseActivity {
    private static final String INTENT_IN_INT_DAYS = "days";
    private static final String INTENT_IN_INT_NUMBER = "number";
    private static final String TAG = VisitorListActivity.class.getSimpleName();

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Callers should start the screen through this method so both extras are set; onCreate reads
     * them with a default of 0, so a missing extra shows as 0 in the header.
     */
    public static void launch(Context context, int days, int number) {
        Intent i = new Intent(context, VisitorListActivity.class);
        i.putExtra(INTENT_IN_INT_DAYS, days);
        i.putExtra(INTENT_IN_INT_NUMBER, number);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_visitor_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle(getString(R.string.visitor_list_title));
        int days = getIntent().getIntExtra(INTENT_IN_INT_DAYS, 0);
        int numbers = getIntent().getIntExtra(INTENT_IN_INT_NUMBER, 0);
        TextView tvTime = (TextView) findViewById(R.id.visitor_list_tv_number);
        // The format string receives the days first and the count second, so the resource's
        // placeholders must be in that order and accept integers.
        tvTime.setText(String.format(getString(R.string.visitor_list_number_info), days, numbers));
    }

    /**
     * Binds VisitorListModel.Data items to rows and handles row taps. The values a tap needs are
     * stored on the row view as tags during setData, so onClick needs no adapter position.
     */
    private static class VisitorAdapter extends AbsListDataAdapter implements View.OnClickListener {

        public VisitorAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {
            VisitorViewHolder vh = (VisitorViewHolder) viewHolder;
            VisitorListModel.Data d = (VisitorListModel.Data) data;
            ImageLoader.displayImage(d.avatar, vh.mIvHead, ImageOptionsFactory.getUserHeadOptions());
            vh.mTvName.setText(d.user_name);
            vh.mTvInfo.setText(d.dest);
            // visitTime is in seconds and is multiplied by a long 1000 to give milliseconds; for
            // example, 1500000000 becomes 1500000000000, which would overflow an int.
            vh.mTvTime.setText(TimeUtils.formatTime2(d.visitTime * 1000l));

            // Tags are rewritten on every bind, so a recycled row carries the values of the record
            // it now shows. The plain tag holds the user number, and the two keyed tags use view
            // ids only as keys for the name and hasOrder.
            vh.itemView.setTag(d.userNumber);
            vh.itemView.setTag(R.id.item_visitor_list_tv_name, d.user_name);
            vh.itemView.setTag(R.id.item_visitor_list_tv_time, d.hasOrder);
            // Rows get a click listener only when the account has the IM permission.
            if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_IM)) {
                vh.itemView.setOnClickListener(this);
            }
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_list, viewGroup, false);
            return new VisitorViewHolder(view);
        }

        @Override
        public void onClick(View view) {
            // The casts unbox the tags set in setData, so they must have been stored as Long and
            // Integer or a ClassCastException is thrown.
            long userNumber = (long) view.getTag();
            String name = (String) view.getTag(R.id.item_visitor_list_tv_name);
            int hasOrder = (int) view.getTag(R.id.item_visitor_list_tv_time);
            // hasOrder is treated as a flag: only the value 1 is passed as true.
            IMChatActivity.launch(mContext, userNumber, IMConstants.IMMessageUserRole.STUDENT, name, hasOrder == 1);
        }
    }

    private static class VisitorViewHolder extends AbsListDataAdapter.ViewHolder {
        public CommonImageView mIvHead;
        public TextView mTvName;
        public TextView mTvInfo;
        public TextView mTvTime;

        public VisitorViewHolder(View itemView) {
            super(itemView);
            mIvHead = (CommonImageView) itemView.findViewById(R.id.item_visitor_list_iv_head);
            mTvName = (TextView) itemView.findViewById(R.id.item_visitor_list_tv_name);
            mTvInfo = (TextView) itemView.findViewById(R.id.item_visitor_list_tv_info);
            mTvTime = (TextView) itemView.findViewById(R.id.item_visitor_list_tv_time);
        }
    }

    /**
     * Paged visitor list. mPage is the next page to request and mHasMore says whether another page
     * exists; both are reset by initFirstPage and advanced only by a successful response for the
     * current page.
     */
    public static class VisitorFragment extends AbsListDataFragment{
        private boolean mHasMore = true;
        private int mPage;
        private String mCacheKey;

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Prefixing the user key keeps each account's cached first page separate.
            mCacheKey = App.getInstance().getUserKey() + "visitor_list";
            mRecyclerListView.setEmptyText(getString(R.string.visitor_list_empty_hint));
            mRecyclerListView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
                @Override
                public void onLoadMore() {
                    // When no more pages exist, the load-more indicator is closed without a
                    // request; otherwise the page held in mPage is fetched.
                    if (!mHasMore)
                        mRecyclerListView.loadMoreFinished();
                    else {
                        Log.v(TAG, "load for page:" + mPage);
                        loadVisitor();
                    }
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_abs_list, container, false);
        }

        @Override
        protected AbsListDataAdapter getAdapter(Context context) {
            return new VisitorAdapter(context);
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
            // The last cached first-page response is shown at once, before the network request
            // returns. A cache that fails to parse is deleted so it is not tried again.
            String cache = DiskCache.getString(mCacheKey);
            if(!TextUtils.isEmpty(cache)){
                try {
                    VisitorListModel model = JsonUtils.parseString(cache, VisitorListModel.class);
                    mAdapter.clearData();
                    mAdapter.addAll(model.data.list);
                }catch (Exception e){
                    Log.e(TAG, "catch exception when parse visitor list,e:" + e.getMessage());
                    DiskCache.delete(mCacheKey);
                }
            }
            loadVisitor();
        }

        @Override
        public void onListRefresh() {
            initFirstPage();
            loadVisitor();
        }

        private void initFirstPage(){
            // mHasMore stays false until a response reports more pages, so a load-more while page
            // 1 is in flight makes no extra request.
            mHasMore = false;
            mPage = 1;
        }

        private void loadVisitor(){
            StatisticsApi.getVisitorList(getActivity(), App.getInstance().getUserToken(), mPage, new AsyncHttpInterface<VisitorListModel>() {
                @Override
                public void onSuccess(VisitorListModel o, Object param) {
                    if(!isAdded())
                        return;
                    // param is treated as the page number the request was sent with, and it is
                    // compared against mPage below.
                    int pageNum = (int)param;
                    Log.v(TAG, "return result for page:" + pageNum);
                    // A response for a page other than the current one belongs to a request sent
                    // before the list was reset, so it is dropped.
                    if(pageNum != mPage)
                        return;
                    // Only page 1 replaces the disk cache and the list contents; later pages are
                    // appended.
                    if(pageNum == 1){
                        DiskCache.put(mCacheKey, JsonUtils.toString(o));
                        mAdapter.clearData();
                    }
                    mAdapter.addAll(o.data.list);
                    // Worked example: page 1 with has_more 1 sets mPage to 2, so the next
                    // load-more asks for page 2. Any other has_more value stops paging.
                    if(o.data.has_more != 1)
                        mHasMore = false;
                    else {
                        mHasMore = true;
                        mPage ++;
                    }
                }

                @Override
                public void onFailed(HttpResponseError error, Object param) {
                    if(!isAdded())
                        return;
                    // A failed first page shows the full error view. A failed later page calls
                    // noDataChanged and shows the error message; mPage is unchanged, so the next
                    // load-more requests the same page again.
                    if((Integer)param == 1){
                        mRecyclerListView.showErrorView();
                    }else {
                        mAdapter.noDataChanged();
                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    }
                }
            });
        }
    }
}
