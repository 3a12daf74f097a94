/*
 * Shows the signed-in user's orders with one teacher as a list, first filling it from a
 * disk-cached JSON copy and then replacing it with a fresh server response that is written back to
 * the same cache. onCreate reads the teacher id and name from the fragment arguments and builds
 * the cache key from the id, so it must run before loadFirstPage or onListRefresh. Tapping a row
 * hands that row's order model to the hosting activity, which must implement IStepListener. A help
 * button toggles a hint view, and dispatchTouchEvent hides the hint when a touch lands outside it.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.PurchaseApi;
import com.dralania.org.api.model.ConfirmTimeOrderListModel;
import com.dralania.org.listener.IStepListener;
import com.dralania.org.listener.ITouchListener;
import com.dralania.org.utils.ImageOptionsFactory;

public class CCTOrderList extends BaseListDataFragment implements View.OnClickListener, ITouchListener {
    private static final String TAG = CCTOrderList.class.getSimpleName();

    public static final String INTENT_IN_STR_TEACHER_ID = "teacher_id";
    public static final String INTENT_IN_STR_TEACHER_NAME = "teacher_name";

    private TextView mTvTopNotify;
    private View mViewHelp;
    private View mViewHelpHint;

    private String mTeacherId;
    private String mTeacherName;

    private String mCacheKey;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTeacherId = getArguments().getString(INTENT_IN_STR_TEACHER_ID);
        mTeacherName = getArguments().getString(INTENT_IN_STR_TEACHER_NAME);
        // The key joins the user key, the teacher id and a fixed suffix, so each user and teacher
        // pair gets its own cached list; for a user key u and teacher id 7 it is u7cct_order_list.
        mCacheKey = App.getInstance().getUserKey() + mTeacherId + "cct_order_list";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cct_order_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerListView.setEmptyText(getString(R.string.confirm_class_time_order_empty));

        mTvTopNotify = (TextView) getView().findViewById(R.id.cct_order_list_tv_top_notify);
        mViewHelp = getView().findViewById(R.id.cct_order_list_tv_help);
        mViewHelpHint = getView().findViewById(R.id.cct_order_list_tv_help_hint);
        mViewHelp.setOnClickListener(this);

        // The teacher name fills the placeholder in the notify string; if the argument was absent,
        // String.format writes the word null.
        mTvTopNotify.setText(String.format(getString(R.string.confirm_class_time_top_notify), mTeacherName));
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
    protected int getListViewId() {
        return R.id.cct_order_list_lv;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void loadFirstPage() {
        // Any cached list is shown at once so the screen has content while the request runs; an
        // empty or missing cache entry skips this step.
        String jsonStr = DiskCache.getString(mCacheKey);
        if (!TextUtils.isEmpty(jsonStr)) {
            ConfirmTimeOrderListModel model = JsonUtils.parseString(jsonStr, ConfirmTimeOrderListModel.class);
            mAdapter.clearData();
            mAdapter.addAll(model.data.list);
        }
        // The request runs whether or not the cache was hit, and its result replaces whatever the
        // cache put in the adapter.
        loadOrderList();
    }

    @Override
    public void onListRefresh() {
        loadOrderList();
    }

    /**
     * Both callbacks do nothing once the fragment is detached, because the response can arrive
     * after it has left its activity and getString or the views would then fail.
     */
    private void loadOrderList() {
        IHttpResponse<ConfirmTimeOrderListModel> httpListener = new AsyncHttpInterface<ConfirmTimeOrderListModel>() {
            @Override
            public void onSuccess(ConfirmTimeOrderListModel result, Object extra) {
                if (CCTOrderList.this.isAdded()) {
                    // The serialised response is cached before the adapter is refilled, so the
                    // next loadFirstPage starts from the newest list.
                    DiskCache.put(mCacheKey, JsonUtils.toString(result));
                    mAdapter.clearData();
                    mAdapter.addAll(result.data.list);
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object extra) {
                if (CCTOrderList.this.isAdded()) {
                    mRecyclerListView.showErrorView();
                }
            }
        };
        PurchaseApi.getConfirmTimeOrderList(getActivity(), App.getInstance().getUserToken(), mTeacherId, httpListener);
    }

    private class MyAdapter extends AbsListDataAdapter {
        ImageOptions options;

        public MyAdapter(Context context) {
            super(context);
            options = ImageOptionsFactory.getUserHeadOptions();
        }

        @Override
        protected void setData(AbsListDataAdapter.ViewHolder holder, int position, Object item) {
            CCTOrderList.ViewHolder viewHolder = (CCTOrderList.ViewHolder) holder;
            ConfirmTimeOrderListModel.Data model = (ConfirmTimeOrderListModel.Data) item;
            // The row's model is stored on its view, keyed by the name TextView's id, and the
            // single shared mClickListener reads it back with that same key.
            viewHolder.itemView.setTag(R.id.item_cct_order_list_tv_name, model);
            viewHolder.itemView.setOnClickListener(mClickListener);
            ImageLoader.displayImage(model.user_avatar_url, viewHolder.ivUserHead, options);

            viewHolder.tvUserTime.setText(TimeUtils.formatTime(model.create_time));
            viewHolder.tvUserName.setText(model.user_name);
            viewHolder.tvUserSubject.setText(model.subject_name);
            viewHolder.tvUserLessonWay.setText(model.lesson_way);
            // last_length is formatted into the left-time string resource as given, with no unit
            // conversion here.
            viewHolder.tvUserLeftTime.setText(String.format(getString(R.string.confirm_class_time_left_time), model.last_length));
        }

        @Override
        protected AbsListDataAdapter.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_cct_order_list, parent, false);
            return new CCTOrderList.ViewHolder(view);
        }

        private View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast fails with a ClassCastException if the hosting activity does not
                // implement IStepListener.
                ConfirmTimeOrderListModel.Data model = (ConfirmTimeOrderListModel.Data) view.getTag(R.id.item_cct_order_list_tv_name);
                ((IStepListener) getActivity()).onStepFinished(model);
            }
        };
    }

    private static class ViewHolder extends AbsListDataAdapter.ViewHolder {
        public CommonImageView ivUserHead;
        public TextView tvUserTime;
        public TextView tvUserName;
        public TextView tvUserSubject;
        public TextView tvUserLessonWay;
        public TextView tvUserLeftTime;

        public ViewHolder(View view) {
            super(view);
            ivUserHead = (CommonImageView) view.findViewById(R.id.item_cct_order_list_iv_head);
            tvUserTime = (TextView) view.findViewById(R.id.item_cct_order_list_tv_time);
            tvUserName = (TextView) view.findViewById(R.id.item_cct_order_list_tv_name);
            tvUserSubject = (TextView) view.findViewById(R.id.item_cct_order_list_tv_subject);
            tvUserLessonWay = (TextView) view.findViewById(R.id.item_cct_order_list_tv_lesson_way);
            tvUserLeftTime = (TextView) view.findViewById(R.id.item_cct_order_list_tv_left_time);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cct_order_list_tv_help:
                // Each tap flips the hint between visible and gone.
                if (mViewHelpHint.getVisibility() == View.VISIBLE)
                    mViewHelpHint.setVisibility(View.GONE);
                else
                    mViewHelpHint.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event's coordinates are compared with the hint's hit rectangle, which is in the
        // hint's parent coordinates. When the hint is visible and the touch is outside it, the
        // hint is hidden and true is returned. In every other case false is returned and the hint
        // is left as it is.
        boolean isConsumed = false;
        float x = ev.getX();
        float y = ev.getY();
        Rect rectHelpHint = new Rect();
        // mViewHelpHint is null until onActivityCreated has run, so a touch that arrives earlier
        // falls through and returns false.
        if (mViewHelpHint != null) {
            mViewHelpHint.getHitRect(rectHelpHint);
            if (mViewHelpHint.getVisibility() == View.VISIBLE &&
                    !rectHelpHint.contains((int) x, (int) y)) {
                mViewHelpHint.setVisibility(View.GONE);
                isConsumed = true;
            }
        }
        return isConsumed;
    }
}
