/*
 * Hosts a course list for one course type: it inflates a header of sort buttons and a filter
 * panel, and embeds a MinCourseListFragment child that does the actual loading. Sort and filter
 * clicks update this fragment's state and push the whole query to the child through
 * updateListFilter, while the swipe refresh and three event-bus events trigger a child refresh.
 * Filter options come from a per-user disk cache, with a network fetch in every onActivityCreated
 * that rewrites the cache. Tag taps in the panel only change pending values, and the confirm
 * button copies them into the applied query fields.
 */
package com.dralania.org.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.model.OrgCourseFilterInfoModel;
import com.dralania.org.event.AddRecommendCourseEvent3;
import com.dralania.org.event.CourseCategoryChangedEvent;
import com.dralania.org.event.DelRecommendCourseEvent3;
import com.dralania.org.listener.IProcessBackBtn;
import com.dralania.org.views.SelfAdaptiveView;

import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, IProcessBackBtn {

    public static final String INTENT_IN_INT_COURSE_STATUS = "status";
    public static final String INTENT_IN_STR_COURSE_ADD_URL = "course_add_url";
    public static final String INTENT_IN_STR_COURSE_LIST_URL = "course_list_url";
    public static final String INTENT_IN_INT_COURSE_TYPE = "type";
    private static final String TAG = CourseListFragment.class.getSimpleName();
    /**
     * Read from arguments in onCreate; 2 enables the sort-by-remaining and filter controls, and 4
     * also loads the add and export URLs.
     */
    private int mCourseType;
    /**
     * Only assigned here, so every updateListFilter call from this class passes page 1.
     */
    private int mPage = 1;
    private MinCourseListFragment mFragment;
    private int mOrderBy = -1; // 0~按时间排序 1~按状态排序 2~按剩余人数排序
    /**
     * Sort direction; -1 marks no direction chosen yet for the current mOrderBy, and clearOrder
     * resets it to that when the sort key changes.
     */
    private int mOrder = -1;
    /**
     * Pending tag selections from the filter panel, -1 when unchecked; they reach the query only
     * when the confirm button is pressed.
     */
    private long mFilterStatus = -1;
    private long mFilterSubject = -1;
    private long mFilterOther = -1;

    /**
     * Never reassigned, so the child always receives 0 as its group id.
     */
    private long mGroupId = 0;
    /**
     * Applied filter values sent with sort requests; the initial 0 is replaced in onCreate by the
     * status argument or -1.
     */
    private long mCourseStatus = 0; // 用于保存筛选课程状态
    private long mSubjectId = -1;
    private long mLessonWay = -1;

    private String mAddCourseUrl;
    private String mListCourseUrl;
    private TextView mAddCourse;
    private ImageView mExportQR;

    private ViewGroup mFilter;
    private ViewGroup mLeftNum;

    private View mViewListFilter;
    private TextView mTvFilterStatusResult;
    private SelfAdaptiveView mSAVStatusFilter;
    private TextView mTvFilterSubjectResult;
    private SelfAdaptiveView mSAVSubjectFilter;
    private TextView mTvFilterOtherResult;
    private SelfAdaptiveView mSAVOtherFilter;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventUtils.registerEvent(this);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        mCourseType = getArguments().getInt(INTENT_IN_INT_COURSE_TYPE, -1);
        // The status is stored as an int argument and widened into the long field.
        mCourseStatus = getArguments().getInt(INTENT_IN_INT_COURSE_STATUS, -1);
        if (mCourseType == 4) {
            mAddCourseUrl = getArguments().getString(INTENT_IN_STR_COURSE_ADD_URL);
            mListCourseUrl = getArguments().getString(INTENT_IN_STR_COURSE_LIST_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getView().findViewById(R.id.main_config_course_all_order_by_time).setOnClickListener(this);
        getView().findViewById(R.id.main_config_course_all_order_by_status).setOnClickListener(this);
        getView().findViewById(R.id.course_list_all_tv_filter_ok).setOnClickListener(this);

        mLeftNum = (ViewGroup) getView().findViewById(R.id.main_config_course_all_order_by_left);
        mFilter = (ViewGroup) getView().findViewById(R.id.main_config_course_all_filter);
        mAddCourse = (TextView) getView().findViewById(R.id.course_list_recommend_tv_add);
        mExportQR = (ImageView) getView().findViewById(R.id.course_list_recommend_iv_export);
        mAddCourse.setOnClickListener(this);
        mExportQR.setOnClickListener(this);

        mViewListFilter = getView().findViewById(R.id.course_list_all_filter_list);
        mTvFilterStatusResult = (TextView) getView().findViewById(R.id.course_list_all_tv_filter_status);
        mSAVStatusFilter = (SelfAdaptiveView) getView().findViewById(R.id.main_config_course_all_sav_status);
        mTvFilterSubjectResult = (TextView) getView().findViewById(R.id.course_list_all_tv_filter_course);
        mSAVSubjectFilter = (SelfAdaptiveView) getView().findViewById(R.id.course_list_all_sav_course);
        mTvFilterOtherResult = (TextView) getView().findViewById(R.id.course_list_all_tv_filter_other);
        mSAVOtherFilter = (SelfAdaptiveView) getView().findViewById(R.id.course_list_all_sav_other);

        // Only type 2 gets the remaining-count sort and the filter panel; other types hide them
        // along with the status sort indicator image.
        if (mCourseType == 2) {
            mAddCourse.setVisibility(View.GONE);
            mExportQR.setVisibility(View.GONE);
            mLeftNum.setOnClickListener(this);
            mFilter.setOnClickListener(this);
        }
        else {
            mLeftNum.setVisibility(View.GONE);
            mFilter.setVisibility(View.GONE);
            getView().findViewById(R.id.main_config_course_all_ll_order_by_status_image).setVisibility(View.GONE);
        }

        // The key is prefixed with the user key, so each user has a separate cached copy of the
        // filter options.
        final String subjectCacheKey = App.getInstance().getUserKey() + "org_course_filter_info";
        String subjectStr = DiskCache.getString(subjectCacheKey);
        OrgCourseFilterInfoModel sourceSubjectModel = null;
        if (!TextUtils.isEmpty(subjectStr)) {
            try {
                sourceSubjectModel = JsonUtils.parseString(subjectStr, OrgCourseFilterInfoModel.class);
            } catch (Exception e) {
                Log.e(TAG, "parse org subject list error, e:" + e.getLocalizedMessage());
                // A cached string that no longer parses is removed, so the next launch does not
                // fail on it again.
                DiskCache.delete(subjectCacheKey);
            }
        }
        // Captured as final so the async callback knows whether the panel was already built from
        // cache.
        final boolean initSubject = (sourceSubjectModel == null);
        if (sourceSubjectModel != null) {
            initSubjectFilter(sourceSubjectModel);
        }
        // Fetched on every call, even with a usable cache, so the cache is refreshed for the next
        // launch. When the cache was used, the fresh result only updates the disk and leaves the
        // current panel unchanged.
        MainConfigApi.getAllCourseFilterInfo(getActivity(), App.getInstance().getUserToken(),
                new AbsHttpResponse<OrgCourseFilterInfoModel>() {
                    @Override
                    public void onSuccess(@NonNull OrgCourseFilterInfoModel o, Object param) {
                        DiskCache.put(subjectCacheKey, JsonUtils.toString(o));
                        if (initSubject) {
                            initSubjectFilter(o);
                        }
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        Log.e(TAG, "load org subject error");
                    }
                });

        // The child starts unfiltered by subject and lesson way, with the status from arguments
        // and the current sort state.
        Bundle args = new Bundle();
        args.putLong("group_id", mGroupId);
        args.putLong("course_status", mCourseStatus);
        args.putLong("subject_id", -1);
        args.putInt("lesson_way", -1);
        args.putInt("order", mOrder);
        args.putInt("order_by", mOrderBy);
        args.putString("key", "");
        args.putInt("course_type", mCourseType);
        // The child is looked up first so a fragment the child manager already holds, such as one
        // restored after recreation, is reused instead of adding a duplicate.
        mFragment = (MinCourseListFragment) getChildFragmentManager()
                .findFragmentById(R.id.main_config_course_all_fl_list);
        if (mFragment == null) {
            mFragment = new MinCourseListFragment();
            mFragment.setArguments(args);
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved, at the cost of that transaction possibly not being kept.
            getChildFragmentManager().beginTransaction().add(R.id.main_config_course_all_fl_list, mFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        EventUtils.unRegisterEvent(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // mFragment is set in onActivityCreated, so a refresh or bus event before that point would
        // hit a null child.
        mFragment.onRefresh();
    }

    /**
     * Builds the three tag groups the same way: when the model's list is non-null, an "all" tag
     * with param 0L comes first, then one tag per entry with its id as param. A null list yields
     * an empty group. For example, subjects [{id 5, name "Math"}] give tags "all"(0) and
     * "Math"(5).
     */
    private void initSubjectFilter(OrgCourseFilterInfoModel sourceSubjectModel) {
        List<SelfAdaptiveView.TagItem> items = new ArrayList<>();
        if (sourceSubjectModel.data.subjects != null) {
            SelfAdaptiveView.TagItem tagItem = new SelfAdaptiveView.TagItem();
            tagItem.title = getResources().getString(R.string.main_config_course_filter_all);
            tagItem.param = 0L;
            items.add(tagItem);
            for (OrgCourseFilterInfoModel.FilterInfo d : sourceSubjectModel.data.subjects) {
                tagItem = new SelfAdaptiveView.TagItem();
                tagItem.title = d.name;
                tagItem.param = d.id;
                items.add(tagItem);
            }
        }
        mSAVSubjectFilter.setTagItems(items);
        mSAVSubjectFilter.setOnTagItemClickListener(new SelfAdaptiveView.OnTagItemClickListener() {
            @Override
            public void onItemClick(View view, SelfAdaptiveView.TagItem item) {
                // The tag's checked state decides the value: a checked "Math" tag sets 5, and
                // unchecking it resets to -1 and clears the result label. Choosing "all" sends 0,
                // not -1.
                mFilterSubject = item.checked ? (long) item.param : -1;
                if (item.checked) {
                    mTvFilterSubjectResult.setText(item.title);
                }
                else {
                    mTvFilterSubjectResult.setText("");
                }
            }
        });

        items = new ArrayList<>();
        if (sourceSubjectModel.data.courseStatus != null) {
            SelfAdaptiveView.TagItem tagItem = new SelfAdaptiveView.TagItem();
            tagItem.title = getResources().getString(R.string.main_config_course_filter_all);
            tagItem.param = 0L;
            items.add(tagItem);
            for (OrgCourseFilterInfoModel.FilterInfo d : sourceSubjectModel.data.courseStatus) {
                tagItem = new SelfAdaptiveView.TagItem();
                tagItem.title = d.name;
                tagItem.param = d.id;
                items.add(tagItem);
            }
        }
        mSAVStatusFilter.setTagItems(items);
        mSAVStatusFilter.setOnTagItemClickListener(new SelfAdaptiveView.OnTagItemClickListener() {
            @Override
            public void onItemClick(View view, SelfAdaptiveView.TagItem item) {
                // Status tags come from data.courseStatus and feed mFilterStatus, which becomes
                // mCourseStatus on confirm.
                mFilterStatus = item.checked ? (long) item.param : -1;
                if (item.checked) {
                    mTvFilterStatusResult.setText(item.title);
                }
                else {
                    mTvFilterStatusResult.setText("");
                }
            }
        });

        items = new ArrayList<>();
        if (sourceSubjectModel.data.lessonWays != null) {
            SelfAdaptiveView.TagItem tagItem = new SelfAdaptiveView.TagItem();
            tagItem.title = getResources().getString(R.string.main_config_course_filter_all);
            tagItem.param = 0L;
            items.add(tagItem);
            for (OrgCourseFilterInfoModel.FilterInfo d : sourceSubjectModel.data.lessonWays) {
                tagItem = new SelfAdaptiveView.TagItem();
                tagItem.title = d.name;
                tagItem.param = d.id;
                items.add(tagItem);
            }
        }
        mSAVOtherFilter.setTagItems(items);
        mSAVOtherFilter.setOnTagItemClickListener(new SelfAdaptiveView.OnTagItemClickListener() {
            @Override
            public void onItemClick(View view, SelfAdaptiveView.TagItem item) {
                // The "other" group is built from data.lessonWays, so its value becomes mLessonWay
                // on confirm.
                mFilterOther = item.checked ? (long) item.param : -1;
                if (item.checked) {
                    mTvFilterOtherResult.setText(item.title);
                }
                else {
                    mTvFilterOtherResult.setText("");
                }
            }
        });
    }

    private void clearOrder() {
        // Resetting to -1 makes a newly chosen sort key start from the same direction as a first
        // click, instead of inheriting the previous key's direction.
        mOrder = -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_list_recommend_tv_add:
                WebViewWithJockeyActivity.launch(getActivity(), mAddCourseUrl, "", "");
                break;
            case R.id.course_list_recommend_iv_export:
                WebViewWithJockeyActivity.launch(getActivity(), mListCourseUrl, "", "");
                break;
            case R.id.main_config_course_all_order_by_time:
                // A repeat click on the same key keeps mOrder, so getOppositeOrder flips the
                // direction on each click; switching keys resets it first.
                if (mOrderBy != 0) {
                    clearOrder();
                }
                mOrderBy = 0;
                mOrder = Constants.OrgCourseListOrderType.getOppositeOrder(mOrder);
                // Sort requests send the applied filter values, not the pending panel selections,
                // together with a null key.
                mFragment.updateListFilter(0, mCourseStatus, mSubjectId, mLessonWay, mOrder,
                        mOrderBy, null, mPage, mCourseType);
                break;
            case R.id.main_config_course_all_order_by_status:
                if (mOrderBy != 1) {
                    clearOrder();
                }
                mOrderBy = 1;
                // Only type 2 can toggle the status sort direction; other types always use order 0
                // here.
                if (mCourseType == 2) {
                    mOrder = Constants.OrgCourseListOrderType.getOppositeOrder(mOrder);
                }
                else {
                    mOrder = 0;
                }
                mFragment.updateListFilter(0, mCourseStatus, mSubjectId, mLessonWay, mOrder,
                        mOrderBy, null, mPage, mCourseType);
                break;
            case R.id.main_config_course_all_order_by_left:
                if (mOrderBy != 2) {
                    clearOrder();
                }
                mOrderBy = 2;
                mOrder = Constants.OrgCourseListOrderType.getOppositeOrder(mOrder);
                mFragment.updateListFilter(0, mCourseStatus, mSubjectId, mLessonWay, mOrder,
                        mOrderBy, null, mPage, mCourseType);
                break;
            case R.id.main_config_course_all_filter:
                // Showing the panel leaves pending selections as they were, so values picked
                // before closing it with Back are still applied on the next confirm.
                mViewListFilter.setVisibility(View.VISIBLE);
                break;
            case R.id.course_list_all_tv_filter_ok:
                mViewListFilter.setVisibility(View.GONE);
                // Copying pending values into the applied fields makes later sort clicks keep this
                // filter.
                mCourseStatus = mFilterStatus;
                mSubjectId = mFilterSubject;
                mLessonWay = mFilterOther;
                // The current sort key and direction are kept, so filtering does not reset
                // ordering.
                mFragment.updateListFilter(0, mFilterStatus, mFilterSubject, mFilterOther, mOrder,
                        mOrderBy, null, mPage, mCourseType);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean consume = false;
        // Back is consumed only to close an open filter panel; otherwise false lets the caller
        // handle it.
        if (mViewListFilter.getVisibility() == View.VISIBLE) {
            mViewListFilter.setVisibility(View.GONE);
            consume = true;
        }
        return consume;
    }

    /**
     * Handlers for the event bus registration made in onCreate. Each of the three event types only
     * refreshes the child list with its current query.
     */
    public void onEventMainThread(CourseCategoryChangedEvent event) {
        onRefresh();
    }

    public void onEventMainThread(AddRecommendCourseEvent3 event) {
        onRefresh();
    }

    public void onEventMainThread(DelRecommendCourseEvent3 event) {
        onRefresh();
    }
}
