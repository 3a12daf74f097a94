/*
 * Shows a paged list of one organisation's courses inside a swipe-to-refresh list, with a per-row
 * popup for recommending, sharing and regrouping a course. onActivityCreated draws a cached first
 * page from disk at once and then fetches fresh pages through loadFromNet, which keeps mPage and
 * mHasMore in step with the server's has_more flag. A separate request keeps mRecommendCourseCount
 * current so that the recommend button can stop at
 * RecommendCourseListFragment.RECOMMEND_MAX_COUNT. Refreshes come from pull-to-refresh, from
 * refresh(key) or updateListFilter, and from the Add/DelRecommendCourseEvent bus events, which are
 * registered in onActivityCreated and dropped in onDestroy.
 */
package com.dralania.org.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.utils.DisplayUtils;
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
import com.dralania.org.activity.CourseQrCodeActivity;
import com.dralania.org.activity.MainConfigCategoryChangeActivity;
import com.dralania.org.activity.ShareActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.model.OrgCourseListModel;
import com.dralania.org.api.model.OrgCourseRecommendIdModel;
import com.dralania.org.api.model.RecommendCourseListModel;
import com.dralania.org.api.model.ShareContentModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.AddRecommendCourseEvent;
import com.dralania.org.event.AddRecommendCourseEvent2;
import com.dralania.org.event.DelRecommendCourseEvent;
import com.dralania.org.event.DelRecommendCourseEvent2;
import com.dralania.org.listener.IProcessBackBtn;
import com.dralania.org.utils.ImageUtils;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.DipPixUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Owns the list's filter state, read once from the arguments in onCreate and then reused for every
 * page request, so a filter change has to go through updateListFilter or refresh to take effect.
 */
public class MinCourseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, IProcessBackBtn {
    private static final String TAG = MinCourseListFragment.class.getSimpleName();
    /**
     * A single loading dialog used by both loadFromNet and loadCourseList; every network callback
     * dismisses it whether or not it was shown.
     */
    private LoadingDialog mDialog = LoadingDialog.getInstance();
    private MyAdapter mAdapter;
    private long mGroupId;
    private int mCourseType;
    private String mKey;
    private long mCourseStatus;
    private long mSubjectId;
    private long mLessonWay;
    private int mOrder;
    private int mOrderBy;
    private String mEmptyText;
    private boolean mIsSearch;
    /**
     * Set from each response's has_more flag and checked by the load-more listener; it starts true
     * so that the first scroll is not blocked before any response arrives.
     */
    private boolean mHasMore = true;
    private String mCacheKey;
    /**
     * The next page to request. It goes back to 1 on refresh and goes up by one only after a
     * response says more pages exist.
     */
    private int mPage = 1;
    private AbsListView mRecyclerListView;

    public static final String MIN_COURSE_LIST_LONG_GROUP_ID = "group_id";
    public static final String MIN_COURSE_LIST_LONG_COURSE_STATUS = "course_status";
    public static final String MIN_COURSE_LIST_LONG_SUBJECTID = "subject_id";
    public static final String MIN_COURSE_LIST_INT_LESSON_WAY = "lesson_way";
    public static final String MIN_COURSE_LIST_INT_ORDER = "order";
    public static final String MIN_COURSE_LIST_INT_ORDERBY = "order_by";
    public static final String MIN_COURSE_LIST_STRING_KEY = "key";
    public static final String MIN_COURSE_LIST_INT_COURSE_TYPE = "course_type";
    public static final String MIN_COURSE_LIST_STRING_EMPTY_TEXT = "empty_text";
    public static final String MIN_COURSE_LIST_BOOL_IS_SEARCH = "is_search";
    public static boolean is2H5 = false;

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Copies the filter arguments into fields. A missing course status defaults to -1 and a
     * missing empty text defaults to "", which onActivityCreated swaps for the default string
     * resource.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupId = getArguments().getLong(MIN_COURSE_LIST_LONG_GROUP_ID);
        mCourseStatus = getArguments().getLong(MIN_COURSE_LIST_LONG_COURSE_STATUS, -1);
        mSubjectId = getArguments().getLong(MIN_COURSE_LIST_LONG_SUBJECTID);
        mLessonWay = getArguments().getInt(MIN_COURSE_LIST_INT_LESSON_WAY);
        mOrder = getArguments().getInt(MIN_COURSE_LIST_INT_ORDER);
        mOrderBy = getArguments().getInt(MIN_COURSE_LIST_INT_ORDERBY);
        mKey = getArguments().getString(MIN_COURSE_LIST_STRING_KEY);
        mCourseType = getArguments().getInt(MIN_COURSE_LIST_INT_COURSE_TYPE);
        mEmptyText = getArguments().getString(MIN_COURSE_LIST_STRING_EMPTY_TEXT, "");
        mIsSearch = getArguments().getBoolean(MIN_COURSE_LIST_BOOL_IS_SEARCH, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_min_course_list, container, false);
        return view;
    }

    /**
     * Wires up the list, then picks how the first page is filled. In search mode nothing is
     * fetched and the adapter just reports no data. With a readable disk cache, the cached page is
     * shown at once and refreshed quietly without a dialog. Otherwise, or if the cache fails to
     * parse, the page is fetched with the loading dialog.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for the bus so the onEventMainThread handlers below receive recommend add and
        // delete events; onDestroy removes the registration.
        EventUtils.registerEvent(this);
        mRecyclerListView = (AbsListView) getView().findViewById(R.id.min_course_list_abs_listview);
        // The cache key combines the current user's key, the group id and the course type, so a
        // cached first page is only reused for the same user, group and type.
        mCacheKey = App.getInstance().getUserKey() + mGroupId + mCourseType + "org_course_list";
        mRecyclerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerListView.setRefreshListener(this);
        if (TextUtils.isEmpty(mEmptyText)) {
            mRecyclerListView.setEmptyText(getString(R.string.main_config_course_empty));
        } else {
            mRecyclerListView.setEmptyText(mEmptyText);
        }
        mAdapter = new MyAdapter(getActivity());
        mRecyclerListView.setAdapter(mAdapter);
        mRecyclerListView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                // Load-more stays off while mHasMore is false. That covers the time from
                // initFirstPage until a response arrives, so a scroll cannot ask for a page the
                // server has said does not exist.
                if (!mHasMore) {
                    mRecyclerListView.loadMoreFinished();
                    return;
                }
                Log.v(TAG, "load for page:");
                // Requests mPage, which the last successful response has already moved to the next
                // page.
                loadFromNet(false, mGroupId, mCourseStatus, mSubjectId, mLessonWay, mOrder, mOrderBy, mKey, mPage, mCourseType);
            }
        });
        String cache = DiskCache.getString(mCacheKey);
        // Fetches the recommended-course list only to learn its size, which the recommend button
        // checks against the maximum.
        loadCourseList(false);
        if (mIsSearch) {
            mAdapter.noDataChanged();
        } else if (!TextUtils.isEmpty(cache)) {
            try {
                OrgCourseListModel model = JsonUtils.parseString(cache, OrgCourseListModel.class);
                // Sets mPage to 1 so the request below is a first-page load, whose response
                // replaces the cached rows and rewrites the cache.
                initFirstPage();
                mAdapter.clearData();
                mAdapter.addAll(model.data.list);
                loadFromNet(false, mGroupId, mCourseStatus, mSubjectId, mLessonWay, mOrder, mOrderBy, mKey, mPage, mCourseType);
            } catch (Exception e) {
                Log.e(TAG, "parse order_list model error, e:" + e.getLocalizedMessage());
                // Removes the unreadable cache so the next start does not fail on it again before
                // falling back to a visible network load.
                DiskCache.delete(mCacheKey);
                loadFromNet(true, mGroupId, mCourseStatus, mSubjectId, mLessonWay, mOrder, mOrderBy, mKey, mPage, mCourseType);
            }
        } else {
            loadFromNet(true, mGroupId, mCourseStatus, mSubjectId, mLessonWay, mOrder, mOrderBy, mKey, mPage, mCourseType);
        }
    }

    /**
     * Clearing mHasMore here also blocks load-more until the page-1 response sets it again from
     * has_more.
     */
    private void initFirstPage() {
        mHasMore = false;
        mPage = 1;
    }

    /**
     * Replaces the search key and reloads from page 1 with the other filters unchanged.
     */
    public void refresh(String key) {
        mKey = key;
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Restarts paging and fetches page 1 without a dialog. The swipe indicator is the feedback
        // for this refresh.
        initFirstPage();
        loadFromNet(false, mGroupId, mCourseStatus, mSubjectId, mLessonWay, mOrder, mOrderBy, mKey, mPage, mCourseType);
        // The recommended count is only re-read outside search mode, matching onActivityCreated,
        // which also skips the list load in search mode.
        if (!mIsSearch) {
            loadCourseList(false);
        }
    }

    /**
     * Returns false so the host activity still handles the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Handles the course picker result. Request code 1 adds the picked courses to this group with
     * course type 4 and request code 2 adds them with course type 2. The picked rows are appended
     * to the list only after the server confirms the add.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                    case 2:
                        int courserType;
                        if (requestCode == 1) {
                            courserType = 4;
                        } else {
                            courserType = 2;
                        }
                        // The picker returns full course rows under "course_list"; only their ids
                        // are sent, while the rows themselves are reused for display.
                        final ArrayList<OrgCourseListModel.Data> data = (ArrayList<OrgCourseListModel.Data>) intent.getSerializableExtra("course_list");
                        long[] courseIds = new long[data.size()];
                        for (int i = 0; i < data.size(); i++) {
                            courseIds[i] = data.get(i).id;
                        }
                        MainConfigApi.addCourseToCategory(getActivity(), App.getInstance().getUserToken(), courseIds, mGroupId, courserType, new AsyncHttpInterface<BooleanResultModel>() {
                            @Override
                            public void onSuccess(BooleanResultModel m, Object param) {
                                // Appends without reloading, so the new rows sit at the end of the
                                // current list whatever the sort order is.
                                mAdapter.addAll(data.toArray());
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailed(HttpResponseError error, Object param) {
                                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                            }
                        });
                        break;
                }
                break;

        }
    }

    /**
     * Applies a new filter and reloads from page 1 with the dialog. The request takes the
     * arguments directly, so it does not depend on the fields being assigned first; those fields
     * then drive later load-more and refresh calls.
     */
    public void updateListFilter(long groupId, long courseStatus, long subjectId, long lessonWay, int order, int orderBy, String key, int pageNum, int courseType) {
        initFirstPage();
        loadFromNet(true, groupId, courseStatus, subjectId, lessonWay, order, orderBy, key, pageNum, courseType);
        mGroupId = groupId;
        mCourseStatus = courseStatus;
        mSubjectId = subjectId;
        mLessonWay = lessonWay;
        mOrder = order;
        mOrderBy = orderBy;
        mKey = key;
        mCourseType = courseType;
    }

    /**
     * Requests one page and merges it into the adapter. A page-1 response replaces the list and is
     * written to the disk cache, while later pages are appended. The has_more flag decides whether
     * mPage moves on.
     */
    private void loadFromNet(boolean showDialog, long groupId, long courseStatus, long subjectId, long lessonWay, int order, int orderBy, String key, final int pageNum, final int courseType) {
        if (showDialog) {
            mDialog.show(getChildFragmentManager(), TAG);
        }
        MainConfigApi.getAllCourseList(getActivity(), App.getInstance().getUserToken(), groupId, courseStatus, subjectId, lessonWay, order, orderBy,
                key, pageNum, courseType, new AbsHttpResponse<OrgCourseListModel>() {
                    @Override
                    public void onSuccess(@NonNull OrgCourseListModel o, Object param) {
                        mDialog.dismiss();
                        // The callback's param is cast to int and used as the page number of the
                        // request this response answers, instead of reading mPage, which may have
                        // changed since the request was sent.
                        int pageNum = (int) param;
                        Log.v(TAG, "return result for page:" + mPage);
                        // Only page 1 is cached, and only page 1 clears the adapter. For example,
                        // a page-1 response with has_more 1 replaces the rows and sets mPage to 2,
                        // and a later page-2 response with has_more 0 appends its rows and
                        // disables load-more.
                        if (pageNum == 1) {
                            DiskCache.put(mCacheKey, JsonUtils.toString(o));
                            mAdapter.clearData();
                        }
                        mAdapter.addAll(o.data.list);
                        if (o.data.has_more != 1) {
                            mHasMore = false;
                        } else {
                            mHasMore = true;
                            mPage++;
                        }
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        mDialog.dismiss();
                        // A failed first page swaps the list for the error view. A failed later
                        // page keeps the rows already loaded and only ends the load-more state and
                        // shows the error message.
                        if (((int) param) == 1) {
                            mRecyclerListView.showErrorView();
                        } else {
                            mAdapter.noDataChanged();
                            ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                        }
                    }
                });
    }

    /**
     * Fetches the recommended courses for the current user and stores only their count. The rest
     * of the response is not kept.
     */
    private void loadCourseList(boolean showDialog) {
        if (showDialog) {
            mDialog.show(getChildFragmentManager(), TAG);
        }
        IHttpResponse<RecommendCourseListModel> apiListener = new AsyncHttpInterface<RecommendCourseListModel>() {
            @Override
            public void onSuccess(RecommendCourseListModel model, Object param) {
                mRecommendCourseCount = model.data.list.length;
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };
        MainConfigApi.getAllRecommendCourse(getActivity(), App.getInstance().getUserToken(), App.getInstance().getUserNumber(), apiListener);
    }

    /**
     * Both recommend events trigger a full page-1 reload. The adapter itself posts the separate
     * AddRecommendCourseEvent2 and DelRecommendCourseEvent2 types rather than these.
     */
    public void onEventMainThread(DelRecommendCourseEvent event) {
        onRefresh();
    }

    public void onEventMainThread(AddRecommendCourseEvent event) {
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here rather than in a view callback, pairing with the registration in
        // onActivityCreated.
        EventUtils.unRegisterEvent(this);
    }

    /**
     * Holds one course row's views, looked up once per inflated row from
     * item_course_list_recruit_student, so setData only fills them in.
     */
    public class AllCourseViewHolder extends AbsListDataAdapter.ViewHolder {
        public CommonImageView ivCourse;
        public CommonImageView ivRecommendTag;
        public TextView tvCourseName;
        public TextView tvTeacherName;
        public TextView tvCourseTime;
        public TextView tvCourseSignNum;
        public TextView tvCourseAllNum;
        public TextView tvCoursePrice;
        public TextView tvCourseOldPrice;
        public TextView tvCourseWay;
        public TextView tvCourseLessonWay;
        public LinearLayout courseLessonWayLayout;

        public View viewStudentCount;
        public TextView tvAlreadyCount;
        public TextView tvStudentCountAll;
        public View viewTwoDimensionCode;
        public View viewMore;
        public ViewGroup vgOldPrice;
        public ViewGroup vgItem;

        public AllCourseViewHolder(View itemView) {
            super(itemView);
            ivCourse = (CommonImageView) itemView.findViewById(R.id.item_main_config_course_list_iv);
            ivRecommendTag = (CommonImageView) itemView.findViewById(R.id.item_main_config_course_list_iv_recommend);

            tvCourseName = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_name);
            tvTeacherName = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_teacher_name);
            tvCourseTime = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_time);
            tvCourseSignNum = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_sign_num);
            tvCourseAllNum = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_all_num);
            tvCoursePrice = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_price);
            tvCourseOldPrice = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_old_price);
            tvCourseWay = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_course_way);
            tvCourseLessonWay = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_course_lesson_way);
            courseLessonWayLayout = (LinearLayout) itemView.findViewById(R.id.item_main_config_course_list_ll_course_lesson_way);

            viewStudentCount = itemView.findViewById(R.id.item_course_list_recruit_student_ll_count);
            tvAlreadyCount = (TextView) itemView.findViewById(R.id.item_course_list_recruit_student_tv_already_count);
            tvStudentCountAll = (TextView) itemView.findViewById(R.id.item_course_list_recruit_student_tv_all_count);
            viewTwoDimensionCode = itemView.findViewById(R.id.item_course_list_recruit_student_ll_two_dimension_code);
            viewMore = itemView.findViewById(R.id.item_course_list_recruit_student_ll_more);
            vgOldPrice = (ViewGroup) itemView.findViewById(R.id.item_main_config_course_list_rl_old_price);
            vgItem = (ViewGroup) itemView.findViewById(R.id.course_list_recruit_student_ll_item);
        }
    }


    /**
     * 已推荐课程数
     */
    public int mRecommendCourseCount;

    /**
     * Binds course rows and handles every click in the list, for row parts and popup buttons
     * alike, in one onClick that switches on the view id. Each clickable view carries its course,
     * and sometimes its view holder, as view tags set in setData or showActionsPopUp.
     */
    public class MyAdapter extends AbsListDataAdapter implements View.OnClickListener {
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_img_loading)
                .showImageOnFail(R.drawable.ic_img_failure)
                .considerExifParams(true)
                .build();
        /**
         * The popup is built on first use and then reused for every row, so its buttons are given
         * the current row's tags each time it is shown.
         */
        PopupWindow mPopupWindow;
        public TextView recommend;
        public TextView share;
        public TextView courseCategory;

        public MyAdapter(Context context) {
            super(context);
        }

        /**
         * Shows the recommend, share and group popup next to a row's "more" button. Below the
         * button is the default, and above it is used when the popup would pass the bottom of the
         * screen.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void showActionsPopUp(View arrowDown, final OrgCourseListModel.Data d, AllCourseViewHolder vh) {
            // The popup is one third of the screen width, for example 360 px on a 1080 px wide
            // screen.
            int windowsWidth = DisplayUtils.getScreenWidthPixels(mContext) / 3;

            if (mPopupWindow == null) {
                View popView = LayoutInflater.from(arrowDown.getContext()).inflate(R.layout.layout_course_recruit_student_action, null);
                popView.findViewById(R.id.item_course_list_fragment_popwindow_btn_recommend).setOnClickListener(this);
                popView.findViewById(R.id.item_course_list_fragment_popwindow_btn_share).setOnClickListener(this);
                popView.findViewById(R.id.item_course_list_fragment_popwindow_btn_category).setOnClickListener(this);

                mPopupWindow = new PopupWindow(popView, windowsWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Closes the popup window when touch outside.
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
                // Removes default background.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));

            }
            // The recommend label reflects the course's current state; onClick later compares this
            // text with the recommend string to tell an add from a removal.
            recommend = (TextView) mPopupWindow.getContentView().
                    findViewById(R.id.item_course_list_fragment_popwindow_btn_recommend);
            if (d.recommend) {
                recommend.setText(R.string.main_config_course_not_recommend);
            } else {
                recommend.setText(R.string.main_config_course_btn_recommend);
            }
            // The recommend button carries the course and also the row's view holder; the holder
            // is stored under the share button's id as the tag key, and onClick reads it back with
            // that same key.
            recommend.setTag(R.id.item_course_list_fragment_popwindow_btn_recommend, d);
            recommend.setTag(R.id.item_course_list_fragment_popwindow_btn_share, vh);

            share = (TextView) mPopupWindow.getContentView().findViewById(R.id.
                    item_course_list_fragment_popwindow_btn_share);
            share.setTag(R.id.item_course_list_fragment_popwindow_btn_share, d);

            courseCategory = (TextView) mPopupWindow.getContentView().findViewById(R.id.
                    item_course_list_fragment_popwindow_btn_category);
            courseCategory.setText(R.string.main_config_course_group_to);
            courseCategory.setTag(R.id.item_course_list_fragment_popwindow_btn_category, d);

            int[] location = new int[2];
            arrowDown.getLocationOnScreen(location);
            // Measures the popup with unspecified bounds to get its natural height before it is
            // shown, since it has no height until laid out.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            ViewGroup vgPopwindow = (ViewGroup) mPopupWindow.getContentView().findViewById(R.id.course_recruit_student_pop_window);
            vgPopwindow.measure(w, h);
            int mVgPopHeight = vgPopwindow.getMeasuredHeight();
            int mMaxY = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            // Checks whether the popup fits below the button. For example, with the button at y
            // 1700, 60 px tall, a 300 px popup and a 1920 px display, 2060 is greater than 1920,
            // so the popup is drawn above at y 1400 with the upward background.
            if ((location[1] + arrowDown.getMeasuredHeight() + mVgPopHeight) > mMaxY) {
                vgPopwindow.setBackgroundResource(R.drawable.item_course_bg_up);
                mPopupWindow.showAtLocation(arrowDown, Gravity.NO_GRAVITY, location[0], location[1] - vgPopwindow.getMeasuredHeight());
            } else {
                vgPopwindow.setBackgroundResource(R.drawable.item_course_bg);
                // The -10 px offset pulls the dropdown up to overlap the button slightly.
                mPopupWindow.showAsDropDown(arrowDown, 0, -10);
            }
        }

        /**
         * Closes the popup before any of its buttons acts, so it does not stay open over the next
         * screen or toast.
         */
        private void dismissPop() {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }

        /**
         * Fills a row from one course. An empty teacher name or begin time shows the waiting
         * string instead, and the click targets are given the course through tags for onClick.
         */
        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {
            OrgCourseListModel.Data d = (OrgCourseListModel.Data) data;
            AllCourseViewHolder vh = (AllCourseViewHolder) viewHolder;
            imageLoader.displayImage(ImageUtils.handleImageUrl(d.photo, DipPixUtil.dip2px(mContext, 120), DipPixUtil.dip2px(mContext, 120)),
                    vh.ivCourse, options);

            vh.tvCourseName.setText(d.name);

            if (TextUtils.isEmpty(d.teacherName)) {
                vh.tvTeacherName.setText(R.string.main_config_course_class_wait);
            } else {
                vh.tvTeacherName.setText(d.teacherName);
            }

            if (TextUtils.isEmpty(d.beginTime)) {
                vh.tvCourseTime.setText(R.string.main_config_course_class_wait);
            } else {
                vh.tvCourseTime.setText(d.beginTime);
            }

            // The lesson-way row only appears for course type 4. If
            // Constants.CourseLessonWay.getName gives an empty name, the label is left with
            // whatever text it already had.
            if (d.courseType != 4) {
                vh.courseLessonWayLayout.setVisibility(View.GONE);
            } else {
                vh.courseLessonWayLayout.setVisibility(View.VISIBLE);
                String lessonWay = Constants.CourseLessonWay.getName(d.lessonWay);
                if (!TextUtils.isEmpty(lessonWay)) {
                    vh.tvCourseLessonWay.setText(lessonWay);
                }
            }

            vh.tvCourseAllNum.setText(String.valueOf(d.maxStudent));
            vh.tvCourseSignNum.setText(String.valueOf(d.purchaseStudent));
            vh.tvCoursePrice.setText(String.valueOf(d.price));

            // The old-price block is hidden for every row.
            vh.vgOldPrice.setVisibility(View.GONE);

            // The recommend badge follows d.recommend here, and onClick flips both the flag and
            // the badge directly after a successful add or removal.
            if (d.recommend) {
                vh.ivRecommendTag.setVisibility(View.VISIBLE);
            } else {
                vh.ivRecommendTag.setVisibility(View.GONE);
            }

            // The student-count view only gets its click handler and plain tag for course types
            // other than 2; onClick reads this untagged getTag() form.
            if (d.courseType != 2) {
                vh.viewStudentCount.setTag(d);
                vh.viewStudentCount.setOnClickListener(this);
            }

            // Builds the purchased and capacity labels by formatting the two counts into their
            // string resources.
            vh.tvAlreadyCount.setText(String.format(getString(R.string.main_config_course_order_student_purchase), d.purchaseStudent));
            vh.tvStudentCountAll.setText(String.format(getString(R.string.main_config_course_order_student_all), d.maxStudent));
            // The QR code, more and whole-row views each keep the course under their own id as tag
            // key, so one view could hold several tags without them overwriting each other.
            vh.viewTwoDimensionCode.setTag(R.id.item_course_list_recruit_student_ll_two_dimension_code, d);
            vh.viewTwoDimensionCode.setOnClickListener(this);
            vh.viewMore.setTag(R.id.item_course_list_recruit_student_ll_more, d);
            // The view holder rides on the more button so that showActionsPopUp can pass it on to
            // the recommend button.
            vh.viewMore.setTag(R.id.item_course_list_recruit_student_iv_more, vh);
            vh.viewMore.setOnClickListener(this);
            vh.vgItem.setTag(R.id.course_list_recruit_student_ll_item, d);
            vh.vgItem.setOnClickListener(this);
        }

        /**
         * Every row uses the same layout whatever the view type.
         */
        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_course_list_recruit_student, viewGroup, false);
            return new AllCourseViewHolder(view);
        }

        /**
         * Sends each click by view id: opening a course page, the QR code screen or the popup from
         * a row, or running recommend, share or regroup from a popup button.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Opens the course's student list page in the web view activity, using the course
                // attached with the plain setTag in setData.
                case R.id.item_course_list_recruit_student_ll_count:
                    OrgCourseListModel.Data mData = (OrgCourseListModel.Data) view.getTag();
                    WebViewWithJockeyActivity.launch(getActivity(), mData.courseStudents, "", "");
                    break;
                case R.id.item_course_list_recruit_student_ll_two_dimension_code://课程二维码
                    OrgCourseListModel.Data mData1 = (OrgCourseListModel.Data) view.
                            getTag(R.id.item_course_list_recruit_student_ll_two_dimension_code);
                    CourseQrCodeActivity.launch(getActivity(), mData1.url, mData1.name, mData1.photo);
                    break;
                case R.id.item_course_list_recruit_student_ll_more://课程更多
                    OrgCourseListModel.Data mData2 = (OrgCourseListModel.Data) view.
                            getTag(R.id.item_course_list_recruit_student_ll_more);
                    AllCourseViewHolder mViewHolder = (AllCourseViewHolder) view.
                            getTag(R.id.item_course_list_recruit_student_iv_more);
                    showActionsPopUp(view, mData2, mViewHolder);
                    break;
                case R.id.course_list_recruit_student_ll_item:
                    OrgCourseListModel.Data mData3 = (OrgCourseListModel.Data) view.getTag(R.id.course_list_recruit_student_ll_item);
                    // This checks the fragment's course type, not the row's. Type 2 opens the
                    // course's public page, and any other type opens its edit page and sets the
                    // static is2H5 flag.
                    if (mCourseType == 2) {
                        WebViewWithJockeyActivity.launch(getActivity(), mData3.url, "", "");
                    } else {
                        WebViewWithJockeyActivity.launch(getActivity(), mData3.editUrl, "", "");
                        is2H5 = true;
                    }
                    break;
                // Toggles the course's recommended state on the server. An already recommended
                // course is removed by its recommendId, and any other course is added by its
                // course id and type. The badge, button label, flag and mRecommendCourseCount are
                // only updated after the server succeeds.
                case R.id.item_course_list_fragment_popwindow_btn_recommend://设置推荐状态
                    dismissPop();
                    final OrgCourseListModel.Data data = (OrgCourseListModel.Data) view.getTag(R.id.item_course_list_fragment_popwindow_btn_recommend);
                    final AllCourseViewHolder vh = (AllCourseViewHolder) view.getTag(R.id.item_course_list_fragment_popwindow_btn_share);

                    // The limit only blocks adding. When the count is at the maximum and the
                    // button reads as recommend, the toast is shown and nothing is sent, while
                    // removing is still allowed at the limit.
                    if (mRecommendCourseCount >= RecommendCourseListFragment.RECOMMEND_MAX_COUNT && TextUtils.equals(recommend.getText(), getString(R.string.main_config_course_btn_recommend))) {
                        ToastUtils.showMessage(getActivity(), getString(R.string.main_config_course_filter_recommend_count));
                        break;
                    }

                    IHttpResponse<OrgCourseRecommendIdModel> listener = new AbsHttpResponse<OrgCourseRecommendIdModel>() {
                        @Override
                        public void onSuccess(@NonNull OrgCourseRecommendIdModel o, Object param) {
                            // After an add, the server returns the new recommendation's id as the
                            // first item of its list, and that id is kept so a later removal can
                            // send it.
                            mRecommendCourseCount = mRecommendCourseCount + 1;
                            vh.ivRecommendTag.setVisibility(View.VISIBLE);
                            recommend.setText(R.string.main_config_course_not_recommend);
                            data.recommend = !data.recommend;
                            data.recommendId = o.data.list[0];
                            EventUtils.postEvent(new AddRecommendCourseEvent2());
                        }

                        @Override
                        public void onFailed(@NonNull HttpResponseError error, Object param) {
                            ApiErrorUtils.showSimpleApiErrorMsg(mContext, error);
                        }
                    };

                    // The request carries a one-element id array. Its meaning depends on the
                    // branch: the recommendation id for a removal, the course id for an add.
                    long[] ids = new long[1];
                    if (data.recommend) {
                        ids[0] = data.recommendId;
                        MainConfigApi.delRecommendCourse(mContext, App.getInstance().getUserToken(), ids,
                                new AbsHttpResponse<BooleanResultModel>() {
                                    @Override
                                    public void onSuccess(@NonNull BooleanResultModel booleanResultModel, Object param) {
                                        mRecommendCourseCount = mRecommendCourseCount - 1;
                                        vh.ivRecommendTag.setVisibility(View.GONE);
                                        recommend.setText(R.string.main_config_course_btn_recommend);
                                        data.recommend = !data.recommend;
                                        EventUtils.postEvent(new DelRecommendCourseEvent2());

                                    }

                                    @Override
                                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                                        ApiErrorUtils.showSimpleApiErrorMsg(mContext, error);
                                    }
                                });
                    } else {
                        ids[0] = data.id;
                        MainConfigApi.addRecommendCourse(mContext, App.getInstance().getUserToken(), ids, data.courseType, listener);
                    }
                    break;
                // Opens the share screen. A cached share payload for this course is shown at once
                // and refreshed quietly in the background, and with no readable cache the payload
                // is fetched with a dialog and the screen opens when it arrives.
                case R.id.item_course_list_fragment_popwindow_btn_share:
                    dismissPop();
                    OrgCourseListModel.Data mData4 = (OrgCourseListModel.Data) view.getTag(R.id.item_course_list_fragment_popwindow_btn_share);
                    // The share cache key combines the user key, the fragment's tag, the
                    // fragment's course type and the course id, so each course caches its share
                    // content separately.
                    String cacheKey = getShareCacheKey(mData4.id);
                    String cache = DiskCache.getString(cacheKey);
                    ShareContentModel content = null;
                    if (!TextUtils.isEmpty(cache)) {
                        try {
                            content = JsonUtils.parseString(cache, ShareContentModel.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse share content error");
                        }
                    }
                    if (content != null) {
                        ShareActivity.launch(getActivity(), content);
                        getShareContent(mData4.id, mData4.courseType, true);
                    } else {
                        getShareContent(mData4.id, mData4.courseType, false);
                    }
                    break;
                // Opens the category change screen with the full course row so the course can be
                // moved to another group.
                case R.id.item_course_list_fragment_popwindow_btn_category:
                    dismissPop();
                    OrgCourseListModel.Data mData5 = (OrgCourseListModel.Data) view.getTag(R.id.item_course_list_fragment_popwindow_btn_category);
                    MainConfigCategoryChangeActivity.launch(getActivity(), mData5);
                    break;
            }
        }

        private String getShareCacheKey(long courseId) {
            return App.getInstance().getUserKey() + TAG + mCourseType + courseId + "share_content";
        }

        /**
         * Fetches share content and always writes it to the disk cache. When isCache is true the
         * share screen is already open from the cache, so the dialog, the launch and the error
         * message are all skipped.
         */
        private void getShareContent(final long courseId, int courseType, final boolean isCache) {
            final LoadingDialog dialog = LoadingDialog.getInstance();
            if (!isCache) {
                dialog.show(getChildFragmentManager(), TAG + "_share");
            }
            MainConfigApi.getShareContent(getActivity(), App.getInstance().getUserToken(), courseId, courseType, new AbsHttpResponse<ShareContentModel>() {
                @Override
                public void onSuccess(@NonNull ShareContentModel o, Object param) {
                    dialog.dismiss();
                    String shareCache = getShareCacheKey(courseId);
                    // The cache is rewritten on each success, so the next share tap opens with the
                    // latest content even when this call was a background refresh.
                    DiskCache.put(shareCache, JsonUtils.toString(o));
                    if (!isCache) {
                        ShareActivity.launch(getActivity(), o);
                    }
                }

                @Override
                public void onFailed(@NonNull HttpResponseError error, Object param) {
                    dialog.dismiss();
                    Log.e(TAG, "load share content error, e:" + error.getReason());
                    // A background refresh failure is only logged, because the user is already
                    // looking at the cached share content.
                    if (!isCache) {
                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    }
                }
            });
        }
    }
}
