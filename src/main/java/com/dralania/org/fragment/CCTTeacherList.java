/*
 * Shows the current user's teachers for confirming class time and hands the tapped teacher's id
 * and name to the host activity as a finished step. loadFirstPage fills the adapter from a
 * per-user DiskCache entry of JSON, then requests fresh data from PurchaseApi; onListRefresh only
 * makes the request. A successful reply overwrites the cache and replaces the adapter contents, so
 * the cache holds the last good server reply. A help label toggles a hint view, and
 * dispatchTouchEvent hides that hint when a touch lands outside it.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.PurchaseApi;
import com.dralania.org.api.model.ConfirmTimeTeacherListModel;
import com.dralania.org.listener.IStepListener;
import com.dralania.org.listener.ITouchListener;
import com.dralania.org.utils.ImageOptionsFactory;

public class CCTTeacherList extends BaseListDataFragment implements View.OnClickListener,
        ITouchListener {

    private static final String TAG = CCTTeacherList.class.getSimpleName();

    //缓存教师列表
    private String mContactCacheKey;

    /**
     * Label that toggles mViewHelpHint; it is looked up in onActivityCreated, so it is null before
     * then.
     */
    private View mViewHelp;

    /**
     * Hint shown and hidden by onClick and dispatchTouchEvent; it stays null until
     * onActivityCreated, which is why dispatchTouchEvent checks it for null.
     */
    private View mViewHelpHint;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefixing the user key gives each user key its own cache entry, so cached teacher lists
        // are not shared between users whose keys differ.
        mContactCacheKey = App.getInstance().getUserKey() + "cct_teacher_list";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cct_teacher_list, container,
                false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up through getView() here because onCreateView has already inflated
        // the layout; the help label is the only view wired to onClick.
        mRecyclerListView.setEmptyText(getString(R.string.confirm_class_time_teacher_empty));
        mViewHelp = getView().findViewById(R.id.cct_teacher_list_tv_help);
        mViewHelpHint = getView().findViewById(R.id.cct_teacher_list_tv_help_hint);
        mViewHelp.setOnClickListener(this);
    }

    @Override
    protected int getListViewId() {
        return R.id.cct_teacher_list_lv;
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        return new MyAdapter(context);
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
        // Cached JSON is shown first so the list has rows while the network request runs; a
        // missing or empty entry skips straight to the request.
        String cache = DiskCache.getString(mContactCacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                ConfirmTimeTeacherListModel model = JsonUtils.parseString(cache,
                        ConfirmTimeTeacherListModel.class);
                mAdapter.addAll(model.data.list);
            } catch (Exception e) {
                // Any exception deletes the cache entry so the next start does not fail the same
                // way, including a NullPointerException when data is absent; the network load
                // below still runs.
                Log.e(TAG, "catch exception when parse contact,e:" + e.getMessage());
                DiskCache.delete(mContactCacheKey);
            }
        }
        // Runs whether or not the cache was used; a successful reply replaces whatever the cache
        // added.
        loadContactList();
    }

    @Override
    public void onListRefresh() {
        loadContactList();
    }

    private void loadContactList() {
        PurchaseApi.getConfirmTimeTeacherList(getActivity(), App.getInstance().getUserToken(),
                new AsyncHttpInterface<ConfirmTimeTeacherListModel>() {
                    @Override
                    public void onSuccess(ConfirmTimeTeacherListModel model, Object param) {
                        // The reply can arrive after the fragment is detached; isAdded then skips
                        // both the cache write and the adapter update.
                        if (isAdded()) {
                            DiskCache.put(mContactCacheKey, JsonUtils.toString(model));
                            // clearData before addAll stops cached and fresh rows from piling up,
                            // e.g. 3 cached teachers plus 3 fetched give 3 rows, not 6.
                            mAdapter.clearData();
                            mAdapter.addAll(model.data.list);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseError error, Object param) {
                        if (isAdded()) {
                            mRecyclerListView.showErrorView();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cct_teacher_list_tv_help:
                // Each click flips the hint: VISIBLE becomes GONE, and anything else (GONE or
                // INVISIBLE) becomes VISIBLE.
                if(mViewHelpHint.getVisibility() == View.VISIBLE) {
                    mViewHelpHint.setVisibility(View.GONE);
                } else {
                    mViewHelpHint.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag=false;
        float x = ev.getX();
        float y = ev.getY();
        Rect r = new Rect();
        if(mViewHelpHint!=null) {
            // getHitRect gives the rectangle in the hint's parent coordinates, so the containment
            // test only holds when the event's x and y use that same space.
            mViewHelpHint.getHitRect(r);
            if (mViewHelpHint.getVisibility() == View.VISIBLE && !r.contains((int) x, (int) y)) {
                mViewHelpHint.setVisibility(View.GONE);
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Keeps the row's views found once, so setData does not search the item layout on every bind.
     */
    private static class ViewHolder extends AbsListDataAdapter.ViewHolder {

        public CommonImageView ivUserHead;
        public TextView tvUserName;
        public TextView tvSubjectNames;
        public TextView tvOrderCount;

        public ViewHolder(View itemView) {
            super(itemView);
            ivUserHead = (CommonImageView) itemView.findViewById(R.id.item_cct_teacher_list_iv_head);
            tvUserName = (TextView) itemView.findViewById(R.id.item_cct_teacher_list_tv_name);
            tvSubjectNames = (TextView) itemView.findViewById(R.id.item_cct_teacher_list_tv_subject);
            tvOrderCount = (TextView) itemView.findViewById(R.id.item_cct_teacher_list_tv_count);
        }
    }

    private class MyAdapter extends AbsListDataAdapter {

        /**
         * One ImageOptions instance and one click listener are shared by every row.
         */
        ImageOptions options = ImageOptionsFactory.getUserHeadOptions();
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id and name come from tags that setData stores on the row view, so no
                // position is needed; the view ids serve only as tag keys. The host activity must
                // implement IStepListener or the cast throws ClassCastException.
                String mTeacherId = (String) view.getTag(R.id.item_cct_teacher_list_iv_head);
                String mTeacherName = (String) view.getTag(R.id.item_cct_teacher_list_tv_name);
                ((IStepListener) getActivity()).onStepFinished(mTeacherId, mTeacherName);
            }
        };

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setData(AbsListDataAdapter.ViewHolder viewHolder, int position, Object item) {
            CCTTeacherList.ViewHolder vh = (CCTTeacherList.ViewHolder) viewHolder;
            ConfirmTimeTeacherListModel.Data data = (ConfirmTimeTeacherListModel.Data) item;
            // The tags are rewritten on every bind, so a recycled row reports the teacher it
            // currently shows.
            vh.itemView.setTag(R.id.item_cct_teacher_list_iv_head, data.teacher_user_id);
            String name = data.teacher_user_name;
            vh.itemView.setTag(R.id.item_cct_teacher_list_tv_name, name);
            vh.itemView.setOnClickListener(mClickListener);

            vh.tvUserName.setText(name);
            // data.count fills the placeholder in the order-count string resource.
            vh.tvOrderCount.setText(String.format(getString(R.string.confirm_class_time_teacher_order_count), data.count));
            ImageLoader.displayImage(data.teacher_avatar_url, vh.ivUserHead, options);
        }

        @Override
        protected AbsListDataAdapter.ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {

            // Inflated without attaching to the parent; the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_cct_teacher_list, viewGroup, false);
            return new CCTTeacherList.ViewHolder(view);
        }

    }
}
