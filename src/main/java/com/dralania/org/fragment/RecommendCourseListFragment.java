/*
 * Shows the signed-in user's recommended courses in a refreshable list and lets the user add,
 * delete and reorder them on the server. On start the list is drawn from a per-user disk cache
 * when that cache parses, then reloaded from the network. Every successful load rewrites the cache
 * and redraws through refreshCourseListView, which also recomputes how many more courses may be
 * added. Adding goes from a type chooser panel to SelectCourseActivity and then to
 * onActivityResult, which posts the picked ids with the type chosen last. The inner adapter binds
 * rows and deletes on the server, but reorders rows only locally until setOrder sends the whole
 * order.
 */
package com.dralania.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.SelectCourseActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.model.OrgCourseListModel;
import com.dralania.org.api.model.OrgCourseRecommendIdModel;
import com.dralania.org.api.model.RecommendCourseListModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.AddRecommendCourseEvent;
import com.dralania.org.event.AddRecommendCourseEvent2;
import com.dralania.org.event.DelRecommendCourseEvent;
import com.dralania.org.event.DelRecommendCourseEvent2;
import com.dralania.org.utils.ImageUtils;
import com.dralania.org.views.recommend.DipPixUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the recommended course list screen. It must be created with an arguments bundle, because
 * onCreate reads INTENT_IN_BOOL_HAS_AUTH from it without a null check.
 */
public class RecommendCourseListFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout
        .OnRefreshListener {

    /**
     * Argument key for a boolean; when false, the chooser row that selects type 4 is hidden.
     */
    public static final String INTENT_IN_BOOL_HAS_AUTH = "has_auth";
    private static final String TAG = RecommendCourseListFragment.class.getSimpleName();
    /**
     * Request code matched in onActivityResult for results from SelectCourseActivity.
     */
    private static final int CODE_SELECT_COURSE = 1000;

    protected AbsListView mRecyclerListView;
    protected MyAdapter mAdapter;

    /**
     * Replaced by the argument value in onCreate, so the default of true only holds before that.
     */
    private boolean mIsRoot = true;
    /**
     * Course type picked in the chooser. It is stored when the picker opens and read later when
     * the result is posted, so the added courses are sent with the type of the last row tapped.
     */
    private int mCourseType;

    /**
     * Disk cache key, built from the user key so each user's cached list stays separate.
     */
    private String mRecommendCourseCacheKey;

    private View mViewData;
    private View mViewNoData;
    private View mViewAdd;
    private View mViewAdd2;
    private ViewGroup mVgType;

    private LoadingDialog mDialog = LoadingDialog.getInstance();
    /**
     * How many more courses the picker may return: RECOMMEND_MAX_COUNT minus the number currently
     * listed, recomputed by checkCourseNum.
     */
    private int mMax;

    /**
     * Upper limit on recommended courses. It is public and not final, so other code can change it
     * before this fragment computes mMax.
     */
    public static int RECOMMEND_MAX_COUNT = 10;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventUtils.registerEvent(this);
        // getArguments() must not be null here; a missing key reads as false, which hides the type
        // 4 row.
        mIsRoot = getArguments().getBoolean(INTENT_IN_BOOL_HAS_AUTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_config_course_recommend, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For example, a user key of "u1" gives "u1recommend_course_list".
        mRecommendCourseCacheKey = App.getInstance().getUserKey() + "recommend_course_list";
        mMax = RECOMMEND_MAX_COUNT;

        mViewData = getView().findViewById(R.id.main_config_course_recommend_data);
        mViewNoData = getView().findViewById(R.id.main_config_course_recommend_rl_add);
        mViewAdd = getView().findViewById(R.id.main_config_course_recommend_tv_add);
        mViewAdd.setOnClickListener(this);
        mViewAdd2 = getView().findViewById(R.id.main_config_course_recommend_tv_add2);
        mViewAdd2.setOnClickListener(this);
        getView().findViewById(R.id.main_config_tiny_lesson_rl).setOnClickListener(this);
        getView().findViewById(R.id.main_config_class_lesson_rl).setOnClickListener(this);
        getView().findViewById(R.id.main_config_video_lesson_rl).setOnClickListener(this);
        getView().findViewById(R.id.main_config_org_video_lesson_rl).setOnClickListener(this);
        getView().findViewById(R.id.main_config_cancel_tx).setOnClickListener(this);

        mVgType = (ViewGroup) getView().findViewById(R.id.main_config_select_add_course_type_all_ll);

        mRecyclerListView = (AbsListView) getView().findViewById(R.id.main_config_course_recommend_list);
        mRecyclerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh calls onRefresh, which reloads without the loading dialog.
        mRecyclerListView.setRefreshListener(this);
        mAdapter = new MyAdapter(getActivity());
        mRecyclerListView.setAdapter(mAdapter);

        // An empty or missing cache takes the else branch, which loads with the dialog shown. With
        // a usable cache the list is drawn at once and then refreshed quietly without the dialog.
        String cache = DiskCache.getString(mRecommendCourseCacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                RecommendCourseListModel model = JsonUtils.parseString(cache, RecommendCourseListModel.class);
                refreshCourseListView(model);
            } catch (Exception e) {
                Log.e(TAG, "parse recommend course error, e:" + e.getLocalizedMessage());
                // Drops the unreadable entry so the next start does not fail on it again, then
                // loads with the dialog because nothing is on screen yet.
                DiskCache.delete(mRecommendCourseCacheKey);
                loadCourseList(true);
            }
            loadCourseList(false);
        } else {
            loadCourseList(true);
        }
    }

    @Override
    public void onDestroy() {
        EventUtils.unRegisterEvent(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Each chooser row sets mCourseType (4, 2, 3 or 13), opens the picker limited to mMax
        // courses and hides the chooser. The two add buttons only show the chooser, and cancel
        // only hides it.
        switch (view.getId()) {
            case R.id.main_config_tiny_lesson_rl:
                mCourseType = 4;
                Intent i = SelectCourseActivity.createIntent(getActivity(),
                        getString(R.string.main_config_course_select_course_title), mMax, mCourseType);
                // Started from the host activity, so onActivityResult here receives the result
                // only if that activity passes it on to this fragment.
                getActivity().startActivityForResult(i, CODE_SELECT_COURSE);
                mVgType.setVisibility(View.GONE);
                break;
            case R.id.main_config_class_lesson_rl:
                mCourseType = 2;
                Intent ii = SelectCourseActivity.createIntent(getActivity(),
                        getString(R.string.main_config_course_select_course_title), mMax, mCourseType);
                getActivity().startActivityForResult(ii, CODE_SELECT_COURSE);
                mVgType.setVisibility(View.GONE);
                break;
            case R.id.main_config_cancel_tx:
                mVgType.setVisibility(View.GONE);
                break;
            case R.id.main_config_course_recommend_tv_add:
            case R.id.main_config_course_recommend_tv_add2:
                // Without the has-auth flag the type 4 row is hidden. Nothing in this class makes
                // it visible again, so it stays hidden for this view.
                if (!mIsRoot) {
                    getView().findViewById(R.id.main_config_tiny_lesson_rl).setVisibility(View.GONE);
                }
                mVgType.setVisibility(View.VISIBLE);
                break;
            case R.id.main_config_video_lesson_rl:
                mCourseType = 3;
                Intent iii = SelectCourseActivity.createIntent(getActivity(),
                        getString(R.string.main_config_course_select_course_title), mMax, mCourseType);
                getActivity().startActivityForResult(iii, CODE_SELECT_COURSE);
                mVgType.setVisibility(View.GONE);
                break;
            case R.id.main_config_org_video_lesson_rl:
                mCourseType = 13;
                Intent iv = SelectCourseActivity.createIntent(getActivity(),
                        getString(R.string.main_config_course_select_course_title), mMax, mCourseType);
                getActivity().startActivityForResult(iv, CODE_SELECT_COURSE);
                mVgType.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadCourseList(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, which leaves the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_SELECT_COURSE:
                    // Expects the picker to return its choice as a serializable ArrayList under
                    // "course_list". Both data and the list are used without null checks.
                    ArrayList<OrgCourseListModel.Data> courses = (ArrayList<OrgCourseListModel.Data>)
                            data.getSerializableExtra("course_list");
                    Log.v(TAG, "select course, num:" + courses.size());
                    long[] courseId = new long[courses.size()];
                    for (int i = 0; i < courses.size(); i++) {
                        courseId[i] = courses.get(i).id;
                    }
                    mDialog.show(getChildFragmentManager(), TAG + "_add", getString(R.string
                            .main_config_course_adding));
                    // Sends all picked ids in one request, with the type from the row that opened
                    // the picker. For example, picking courses 11 and 12 after tapping the type 2
                    // row sends ids [11, 12] with type 2.
                    MainConfigApi.addRecommendCourse(getActivity(), App.getInstance().getUserToken(), courseId,
                            mCourseType, new AbsHttpResponse<OrgCourseRecommendIdModel>() {
                                @Override
                                public void onSuccess(@NonNull OrgCourseRecommendIdModel o, Object param) {
                                    mDialog.dismiss();
                                    // Reloads with the dialog so the new rows and the remaining
                                    // capacity come from the server, then posts an event that a
                                    // course was added.
                                    loadCourseList(true);
                                    EventUtils.postEvent(new AddRecommendCourseEvent());
                                }

                                @Override
                                public void onFailed(@NonNull HttpResponseError error, Object param) {
                                    mDialog.dismiss();
                                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                                }
                            });
                    break;
            }
        }
    }

    /**
     * Fetches the full recommended list for the current user token and number. showDialog only
     * controls the loading dialog; the request is the same either way.
     */
    private void loadCourseList(boolean showDialog) {
        if (showDialog) {
            mDialog.show(getChildFragmentManager(), TAG);
        }
        IHttpResponse<RecommendCourseListModel> apiListener = new AsyncHttpInterface<RecommendCourseListModel>() {
            @Override
            public void onSuccess(RecommendCourseListModel model, Object param) {
                mDialog.dismiss();

                // The cache is written before the view refresh, so the next start can draw this
                // exact response.
                DiskCache.put(mRecommendCourseCacheKey, JsonUtils.toString(model));
                refreshCourseListView(model);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                mDialog.dismiss();
                // On failure the adapter is told through noDataChanged and the error is shown; the
                // disk cache keeps its previous content.
                mAdapter.noDataChanged();
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };
        MainConfigApi.getAllRecommendCourse(getActivity(), App.getInstance().getUserToken(), App.getInstance()
                .getUserNumber(), apiListener);
    }

    /**
     * A response without data switches to the empty state but leaves the adapter's old rows in
     * place. Otherwise the count check runs first, so mMax and the second add button match the
     * list that replaces the old rows.
     */
    private void refreshCourseListView(RecommendCourseListModel model) {
        if (model.data == null) {
            mViewNoData.setVisibility(View.VISIBLE);
            mViewData.setVisibility(View.GONE);
        } else {
            checkCourseNum(model.data.list);
            mAdapter.clearData();
            mAdapter.addAll(model.data.list);
        }
    }

    /**
     * Switches between the empty and data views and sets mMax from the item count. For example, 7
     * courses give mMax 3 and show the second add button, 10 give 0 and hide it, and 12 give -2,
     * which also hides it.
     */
    private void checkCourseNum(Object[] objects) {
        if (objects == null || objects.length == 0) {
            mViewNoData.setVisibility(View.VISIBLE);
            mViewData.setVisibility(View.GONE);
            mMax = RECOMMEND_MAX_COUNT;
        } else {
            mMax = RECOMMEND_MAX_COUNT - objects.length;
            if (mMax <= 0) {
                mViewAdd2.setVisibility(View.GONE);
            } else {
                mViewAdd2.setVisibility(View.VISIBLE);
            }
            mViewNoData.setVisibility(View.GONE);
            mViewData.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same rules as the array version, with the count taken from size() for a List.
     */
    private void checkCourseNum(List<Object> objects) {
        if (objects == null || objects.size() == 0) {
            mViewNoData.setVisibility(View.VISIBLE);
            mViewData.setVisibility(View.GONE);
            mMax = RECOMMEND_MAX_COUNT;
        } else {
            mMax = RECOMMEND_MAX_COUNT - objects.size();
            if (mMax <= 0) {
                mViewAdd2.setVisibility(View.GONE);
            } else {
                mViewAdd2.setVisibility(View.VISIBLE);
            }
            mViewNoData.setVisibility(View.GONE);
            mViewData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both event handlers reload quietly when another screen posts an add or delete event.
     * Registration in onCreate and removal in onDestroy bound when these handlers can run.
     */
    public void onEventMainThread(DelRecommendCourseEvent2 event) {
        onRefresh();
    }

    public void onEventMainThread(AddRecommendCourseEvent2 event) {
        onRefresh();
    }

    /**
     * Sends the current on-screen order to the server. Moves made with the row arrows stay local
     * until this is called.
     */
    public void setOrder() {
        mAdapter.updateCourseOrder();
    }

    /**
     * Binds RecommendCourseListModel.Data rows and handles the info, delete, up and down clicks of
     * each row in one listener, telling them apart by view id.
     */
    public class MyAdapter extends AbsListDataAdapter implements View.OnClickListener {

        private LoadingDialog mDialog = LoadingDialog.getInstance();

        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_default_user_head).showImageOnFail(R.drawable
                        .ic_default_user_head)
                .considerExifParams(true).build();

        public MyAdapter(Context context) {
            super(context);
        }

        /**
         * Binds one row and stores, as tags, what onClick needs: the row data on the info and
         * delete views, and the bind-time position on the delete and arrow views.
         */
        @Override
        protected void setData(ViewHolder viewHolder, final int position, Object data) {
            RecommendCourseListModel.Data d = (RecommendCourseListModel.Data) data;
            RecommendCourseViewHolder vh = (RecommendCourseViewHolder) viewHolder;
            vh.ivRecommendTag.setVisibility(View.VISIBLE);

            imageLoader.displayImage(ImageUtils.handleImageUrl(d.photo, DipPixUtil.dip2px(mContext, 120), DipPixUtil
                    .dip2px(mContext, 120)), vh.ivCourse, options);
            vh.tvCourseName.setText(d.name);
            vh.tvTeacherName.setText(d.teacherName);
            vh.tvCourseTime.setText(d.beginTime);
            vh.tvCourseAllNum.setText(String.valueOf(d.maxStudent));
            vh.tvCourseSignNum.setText(String.valueOf(d.purchaseStudent));
            vh.tvCoursePrice.setText(String.valueOf(d.price));
            vh.vgOldPrice.setVisibility(View.GONE);
            vh.tvLessionWay.setVisibility(View.GONE);
            vh.tvLessionWay.setText(Constants.CourseLessonWay.getName(d.lessonWay));
            // The info view's tag is the row data, read back in onClick to choose which page to
            // open.
            vh.vgCourseItem.setTag(d);
            vh.vgCourseItem.setOnClickListener(this);

            vh.viewDel.setTag(d);
            // The position is stored under a second key so that it does not replace the data tag
            // set just above.
            vh.viewDel.setTag(R.id.item_recommend_course_list_iv_del, position);
            vh.viewDel.setOnClickListener(this);

            // Types 3 and 13 hide the time block with INVISIBLE rather than GONE, so the block
            // still takes its space in the row.
            if (d.courseType == 3 || d.courseType == 13) {
                vh.vgCourseItemLayout.setVisibility(View.INVISIBLE);
            } else {
                vh.vgCourseItemLayout.setVisibility(View.VISIBLE);
            }

            // The first row cannot move up. The container and each child are disabled, and a
            // disabled view does not deliver clicks, so the position tag and listener are set only
            // in the enabled branch.
            if (position == 0) {
                vh.viewMoveUp.setEnabled(false);
                for (int i = 0; i < vh.viewMoveUp.getChildCount(); i++) {
                    View v = vh.viewMoveUp.getChildAt(i);
                    v.setEnabled(false);
                }
            } else {
                vh.viewMoveUp.setEnabled(true);
                vh.viewMoveUp.setTag(position);
                vh.viewMoveUp.setOnClickListener(this);
                for (int i = 0; i < vh.viewMoveUp.getChildCount(); i++) {
                    View v = vh.viewMoveUp.getChildAt(i);
                    v.setEnabled(true);
                }
            }

            // Likewise the last row cannot move down. A list with a single row has both arrows
            // disabled.
            if (position == getItemCount() - 1) {
                vh.viewMoveDown.setEnabled(false);
                for (int i = 0; i < vh.viewMoveDown.getChildCount(); i++) {
                    View v = vh.viewMoveDown.getChildAt(i);
                    v.setEnabled(false);
                }
            } else {
                vh.viewMoveDown.setEnabled(true);
                vh.viewMoveDown.setTag(position);
                vh.viewMoveDown.setOnClickListener(this);
                for (int i = 0; i < vh.viewMoveDown.getChildCount(); i++) {
                    View v = vh.viewMoveDown.getChildAt(i);
                    v.setEnabled(true);
                }
            }
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_course_list, viewGroup, false);
            return new RecommendCourseViewHolder(view);
        }

        /**
         * Collects the id of every row in adapter order and sends them as the new sort order. For
         * example, rows with ids 5, 9 and 2 after a move send [5, 9, 2].
         */
        public void updateCourseOrder() {
            long[] ids = new long[getAllData().size()];
            for (int i = 0; i < getAllData().size(); i++) {
                ids[i] = ((RecommendCourseListModel.Data) getData(i)).id;
            }
            // On success only a redraw is needed, because the local list already has this order.
            // On failure the rows keep their local order and only the error is shown.
            mDialog.show(getChildFragmentManager(), TAG + "_sort");
            MainConfigApi.sortRecommendCourse(getActivity(), App.getInstance().getUserToken(), ids, new
                    AbsHttpResponse<BooleanResultModel>() {
                        @Override
                        public void onSuccess(@NonNull BooleanResultModel o, Object param) {
                            mDialog.dismiss();
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailed(@NonNull HttpResponseError error, Object param) {
                            mDialog.dismiss();
                            ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                        }
                    });
        }

        /**
         * Swaps the row with the one above it in the backing list. For example, [A, B, C] with
         * position 2 removes C, leaving [A, B], then inserts it at 1, which gives [A, C, B].
         */
        private void moveUp(int position) {
            if (position == 0) {
                return;
            }
            Object obj = mData.remove(position);
            mData.add(position - 1, obj);
            notifyDataSetChanged();
        }

        /**
         * Mirror of moveUp; position 0 of [A, B, C] gives [B, A, C]. The last position returns
         * early because there is nothing below it.
         */
        private void moveDown(int position) {
            if (position == getItemCount() - 1) {
                return;
            }
            Object obj = mData.remove(position);
            mData.add(position + 1, obj);
            notifyDataSetChanged();
        }

        /**
         * One listener serves all row controls. The info and delete views carry the row data as
         * their tag, and the arrow views carry the position.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item_recommend_course_list_ll_info:
                    RecommendCourseListModel.Data mData = (RecommendCourseListModel.Data) view.getTag();
                    // Type 2 courses open their url; all other types open editUrl, both in
                    // WebViewWithJockeyActivity.
                    if (mData.courseType == 2) {
                        WebViewWithJockeyActivity.launch(getActivity(), mData.url, "", "");
                    } else {
                        WebViewWithJockeyActivity.launch(getActivity(), mData.editUrl, "", "");
                    }
                    break;
                case R.id.item_recommend_course_list_ll_del:
                    final RecommendCourseListModel.Data d = (RecommendCourseListModel.Data) view.getTag();
                    // The position is the one saved at bind time. The delete request sends the
                    // row's recommendId, not the course id used for sorting.
                    final int position = (Integer) view.getTag(R.id.item_recommend_course_list_iv_del);
                    mDialog.show(getChildFragmentManager(), TAG + "_del");
                    long[] ids = new long[]{d.recommendId};
                    MainConfigApi.delRecommendCourse(mContext, App.getInstance().getUserToken(), ids, new
                            AbsHttpResponse<BooleanResultModel>() {
                                @Override
                                public void onSuccess(@NonNull BooleanResultModel o, Object param) {
                                    mDialog.dismiss();
                                    // Removes the row locally, then reloads quietly from the
                                    // server and posts the delete event. After 500 ms it
                                    // recomputes mMax and the empty state from whatever rows the
                                    // adapter holds at that moment.
                                    mAdapter.remove(getData(position));
                                    onRefresh();
                                    EventUtils.postEvent(new DelRecommendCourseEvent());
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkCourseNum(getAllData());
                                        }
                                    }, 500);
                                }

                                @Override
                                public void onFailed(@NonNull HttpResponseError error, Object param) {
                                    mDialog.dismiss();
                                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                                }
                            });
                    break;
                // The arrow views hold the bind-time position as an Integer tag.
                case R.id.item_recommend_course_list_ll_up:
                    int p = (Integer) view.getTag();
                    moveUp(p);
                    break;
                case R.id.item_recommend_course_list_ll_down:
                    int pp = (Integer) view.getTag();
                    moveDown(pp);
                    break;
            }
        }
    }

    /**
     * Holds the views of one item_recommend_course_list row, looked up once when the holder is
     * created, so that setData only fills them.
     */
    public class RecommendCourseViewHolder extends AbsListDataAdapter.ViewHolder {

        public CommonImageView ivCourse;
        public CommonImageView ivRecommendTag;
        public TextView tvCourseName;
        public TextView tvTeacherName;
        public TextView tvCourseTime;
        public TextView tvCourseSignNum;
        public TextView tvCourseAllNum;
        public TextView tvCoursePrice;
        public TextView tvCourseOldPrice;
        public TextView tvLessionWay;
        public ViewGroup viewDel;
        public ViewGroup viewMoveUp;
        public ViewGroup viewMoveDown;
        public ViewGroup vgOldPrice;
        public ViewGroup vgCourseItem;
        public ViewGroup vgCourseItemLayout;

        public RecommendCourseViewHolder(View itemView) {
            super(itemView);
            ivCourse = (CommonImageView) itemView.findViewById(R.id.item_main_config_course_list_iv);
            ivRecommendTag = (CommonImageView) itemView.findViewById(R.id
                    .item_main_config_course_list_iv_recommend);
            tvCourseName = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_name);
            tvTeacherName = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_teacher_name);
            tvCourseTime = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_time);
            tvCourseSignNum = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_sign_num);
            tvCourseAllNum = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_all_num);
            tvCoursePrice = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_price);
            tvCourseOldPrice = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_old_price);
            tvLessionWay = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_course_way);
            viewDel = (ViewGroup) itemView.findViewById(R.id.item_recommend_course_list_ll_del);
            viewMoveUp = (ViewGroup) itemView.findViewById(R.id.item_recommend_course_list_ll_up);
            viewMoveDown = (ViewGroup) itemView.findViewById(R.id.item_recommend_course_list_ll_down);
            vgOldPrice = (ViewGroup) itemView.findViewById(R.id.item_main_config_course_list_rl_old_price);
            vgCourseItem = (ViewGroup) itemView.findViewById(R.id.item_recommend_course_list_ll_info);
            vgCourseItemLayout = (ViewGroup) itemView.findViewById(R.id
                    .item_main_config_course_list_tv_time_layout);
        }
    }

}
