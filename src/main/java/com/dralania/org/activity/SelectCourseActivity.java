/*
 * Lets the user pick courses from a paged list loaded from the server, and returns the picks to
 * the caller as a serializable list. The caller passes a title, a maximum, a course type, a group
 * id and a selection mode through the createIntent helpers. onCreate reads these and shows a
 * disk-cached first page at once if one parses, then asks the server for page 1. Each reply either
 * replaces the list (page 1, which also rewrites the cache) or appends to it. Row clicks in
 * MyAdapter add and remove items in the activity's selectedData list, which the save button hands
 * back through returnData.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.model.OrgCourseListModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.DelRecommendCourseEvent;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 选择课程页面
 */
public class SelectCourseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Result extra key under which returnData puts the selected course list; it is only set when
     * at least one course was picked.
     */
    public static final String INTENT_OUT_SERIAL_ARRAY_COURSE = "course_list";

    private LoadingDialog mDialog = LoadingDialog.getInstance();

    private static final String TAG = SelectCourseActivity.class.getSimpleName();
    protected AbsListView mRecyclerListView;
    protected MyAdapter mAdapter;

    private String mCourseCacheKey;

    //page
    private int mPage;
    /**
     * Stays true until a reply reports a has_more other than 1; after that the load-more listener
     * stops asking the server.
     */
    private boolean mHasMore = true;

    //title
    private String title;

    //最大选择数
    private int mMax;
    /**
     * Courses picked in this session. MyAdapter adds and removes entries on row clicks, and the
     * list is cleared on refresh and whenever the adapter's data is cleared.
     */
    private ArrayList<OrgCourseListModel.Data> selectedData = new ArrayList<>();

    private static final String INTENT_IN_STR_TITLE = "title";
    private static final String INTENT_IN_LONG_GROUP_ID = "group_id";
    private static final String INTENT_IN_INT_MAX = "max_num";
    /**
     * Extra carrying a SelectCourseType enum, passed as a Serializable; when it is absent,
     * onCreate falls back to RECOMMEND.
     */
    private static final String INTENT_IN_INTE_SELECT_COURSE_TYPE_VALUE = "option_type";

    private TextView mTvMax;

    private int mCourseType;

    /**
     * Extra for the course type that is sent to the server and mixed into the cache key; it
     * defaults to -1 when absent.
     */
    private static final String INTENT_IN_INT_COURSE_TYPE = "is_root";

    public static final int INTENT_IN_INT_COURSE_TYPE_CLASS = 2;  //班课
    public static final int INTENT_IN_INT_COURSE_TYPE_TINY = 4;  //微课

    /**
     * Group whose member courses are shown pre-checked and locked in SORT mode; it defaults to 0.
     */
    private long mGroupId;

    /**
     * onCreate overwrites this, so NONE remains only if a caller passes it explicitly. With NONE,
     * setData sets neither a row's checkbox nor its click listener, and the request uses group id
     * 0.
     */
    private SelectCourseType selectCourseType = SelectCourseType.NONE;

    /**
     * RECOMMEND locks courses already flagged recommend and caps new picks at mMax. SORT locks
     * courses already in mGroupId and allows any number of picks.
     */
    public enum SelectCourseType {
        RECOMMEND(0), SORT(1), NONE(-1);

        public int value;

        SelectCourseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Builds a launch intent with no course type (read as -1) and no selection mode (read as
     * RECOMMEND).
     */
    public static Intent createIntent(Context context, String title, int max) {
        Intent i = new Intent(context, SelectCourseActivity.class);
        i.putExtra(INTENT_IN_STR_TITLE, title);
        i.putExtra(INTENT_IN_INT_MAX, max);
        return i;
    }

    public static Intent createIntent(Context context, String title, int max, int type) {
        Intent i = new Intent(context, SelectCourseActivity.class);
        i.putExtra(INTENT_IN_STR_TITLE, title);
        i.putExtra(INTENT_IN_INT_MAX, max);
        i.putExtra(INTENT_IN_INT_COURSE_TYPE, type);
        return i;
    }

    /**
     * Full form: also passes the group id used to lock rows in SORT mode, and the selection mode
     * itself.
     */
    public static Intent createIntent(Context context, String title, long groupId,
                                      int max, int type, SelectCourseType courseType) {
        Intent i = new Intent(context, SelectCourseActivity.class);
        i.putExtra(INTENT_IN_STR_TITLE, title);
        i.putExtra(INTENT_IN_INT_MAX, max);
        i.putExtra(INTENT_IN_LONG_GROUP_ID, groupId);
        i.putExtra(INTENT_IN_INT_COURSE_TYPE, type);
        i.putExtra(INTENT_IN_INTE_SELECT_COURSE_TYPE_VALUE, courseType);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_course;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        title = getIntent().getStringExtra(INTENT_IN_STR_TITLE);
        // -1 means no maximum was given, and the counter text is then hidden.
        mMax = getIntent().getIntExtra(INTENT_IN_INT_MAX, -1);
        mGroupId = getIntent().getLongExtra(INTENT_IN_LONG_GROUP_ID, 0);
        mCourseType = getIntent().getIntExtra(INTENT_IN_INT_COURSE_TYPE, -1);
        if (getIntent().hasExtra(INTENT_IN_INTE_SELECT_COURSE_TYPE_VALUE)) {
            selectCourseType = (SelectCourseType) getIntent().getSerializableExtra(INTENT_IN_INTE_SELECT_COURSE_TYPE_VALUE);
        } else {
            selectCourseType = SelectCourseType.RECOMMEND;
        }

        setTitle(title);
        setRight(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnData();
            }
        });

        mTvMax = (TextView) findViewById(R.id.select_course_tv_max);
        // The counter is formatted with the full maximum here; RECOMMEND clicks later reformat it
        // with the remaining count.
        if (mMax == -1) {
            mTvMax.setVisibility(View.GONE);
        } else {
            mTvMax.setText(String.format(getString(R.string.select_course_max), mMax));
        }

        mRecyclerListView = (AbsListView) findViewById(R.id.select_course_list);
        mRecyclerListView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerListView.setRefreshListener(this);
        mAdapter = new MyAdapter(this);
        mRecyclerListView.setAdapter(mAdapter);
        mRecyclerListView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                // Once the last page has arrived, only end the load-more state instead of
                // requesting past the end.
                if (!mHasMore) {
                    mRecyclerListView.loadMoreFinished();
                    return;
                }
                Log.v(TAG, "load for page:" + mPage);
                loadCourseListFormNet(false);
            }
        });

        // The cache key is per user and per course type, so different course types never share a
        // cached first page.
        mCourseCacheKey = App.getInstance().getUserKey() + String.valueOf(mCourseType) + "org_course_list";
        OrgCourseListModel model = null;
        String cache = DiskCache.getString(mCourseCacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                // A cached first page that fails to parse is deleted, so the next start goes to
                // the network.
                model = JsonUtils.parseString(cache, OrgCourseListModel.class);
            } catch (Exception e) {
                Log.e(TAG, "parse org course list error, e:" + e.getLocalizedMessage());
                DiskCache.delete(mCourseCacheKey);
            }
        }
        // With a usable cache the list shows at once and the reload runs without the loading
        // dialog; only a start without cache blocks behind the dialog. Both paths reset paging
        // first, so the request asks for page 1.
        if (model != null) {
            initFirstPage();
            initCourseListView(model);
            loadCourseListFormNet(false);
        } else {
            initFirstPage();
            loadCourseListFormNet(true);
        }
    }


    private void returnData() {
        // Returns 0 (RESULT_CANCELED) with no data when nothing is picked, so callers only get
        // RESULT_OK together with a non-empty list.
        ArrayList<OrgCourseListModel.Data> data = mAdapter.getSelectedData();
        if (data == null || data.size() == 0) {
            setResult(0);
            finish();
        } else {
            Intent result = new Intent();
            result.putExtra(INTENT_OUT_SERIAL_ARRAY_COURSE, data);
            setResult(RESULT_OK, result);
            finish();
        }
    }


    /**
     * Event-bus callback: a DelRecommendCourseEvent reloads the list from page 1 through
     * onRefresh.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DelRecommendCourseEvent event) {
        onRefresh();
    }

    /**
     * Resets paging, so the next request asks for page 1 and load-more is allowed again.
     */
    private void initFirstPage() {
        mPage = 1;
        mHasMore = true;
    }

    /**
     * Pull-to-refresh reloads page 1 in the background, drops the current picks and resets the
     * counter to the full maximum. The old rows stay until page 1 returns and clearData replaces
     * them.
     */
    @Override
    public void onRefresh() {
        initFirstPage();
        loadCourseListFormNet(false);
        selectedData.clear();
        mTvMax.setText(String.format(getString(R.string.select_course_max), mMax));
    }

    /**
     * Requests page mPage for the current course type, and the reply decides whether to replace or
     * append. showDialog is only true on a start without cache.
     */
    private void loadCourseListFormNet(boolean showDialog) {
        if (showDialog) {
            mDialog.show(getSupportFragmentManager(), TAG);
        }

        IHttpResponse<OrgCourseListModel> apiListener = new AsyncHttpInterface<OrgCourseListModel>() {
            @Override
            public void onSuccess(OrgCourseListModel model, Object p) {
                if (model.data.list.length == 0) {
                    mTvMax.setVisibility(View.GONE);
                    ToastUtils.showMessage(SelectCourseActivity.this, "暂无推荐课程");
                }
                mDialog.dismiss();
                // The callback's extra argument is cast to the page number this reply belongs to.
                int pageNum = (int) p;
                Log.v(TAG, "return result for page:" + mPage);
                // A reply for a page other than the current one was sent before a refresh.
                if (pageNum != mPage) {
                    return;
                }
                // Page 1 replaces the list and becomes the new cache; clearData also empties
                // selectedData.
                if (pageNum == 1) {
                    DiskCache.put(mCourseCacheKey, JsonUtils.toString(model));
                    mAdapter.clearData();
                }
                mAdapter.addAll(model.data.list);
                // Paging advances only on has_more == 1. For example, page 1 with has_more 1 sets
                // mPage to 2, so the next load-more asks for page 2; any other value stops further
                // requests.
                if (model.data.has_more != 1) {
                    mHasMore = false;
                } else {
                    mHasMore = true;
                    mPage++;
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object p) {
                // On failure the dialog closes, the list is told there is no new data and the
                // counter is hidden before the error message shows.
                mDialog.dismiss();
                mAdapter.noDataChanged();
                mTvMax.setVisibility(View.GONE);
                ApiErrorUtils.showSimpleApiErrorMsg(SelectCourseActivity.this, error);
            }
        };

        // Group id sent to the server: -1 for SORT, and 0 for RECOMMEND and NONE.
        int groupId = 0;
        if (selectCourseType == SelectCourseType.SORT) {
            groupId = -1;
        } else if (selectCourseType == SelectCourseType.RECOMMEND) {
            groupId = 0;
        }

        // The other filter arguments are fixed; only the group id, the page and the course type
        // vary between calls.
        MainConfigApi.getAllCourseList(this,
                App.getInstance().getUserToken(), groupId, 0L, -1L, -1L, -1, -1, "", mPage, mCourseType,
                apiListener);
    }

    /**
     * Shows a cached model as the first page; clear() also empties selectedData.
     */
    private void initCourseListView(OrgCourseListModel model) {
        mAdapter.clear();
        mAdapter.addAll(model.data.list);
    }

    @Override
    protected void onDestroy() {
        EventUtils.unRegisterEvent(this);
        super.onDestroy();
    }

    /**
     * List adapter whose row clicks edit the enclosing activity's selectedData directly;
     * getSelectedData returns that same list object.
     */
    public class MyAdapter extends AbsListDataAdapter {

        public MyAdapter(Context c) {
            super(c);
        }

        public ArrayList<OrgCourseListModel.Data> getSelectedData() {
            return selectedData;
        }

        @Override
        public void clear() {
            super.clear();
            selectedData.clear();
        }

        @Override
        public void clearData() {
            super.clearData();
            selectedData.clear();
        }

        /**
         * Binds one course row. Rows are recycled, so each locked branch sets the listener to null
         * and each clickable branch sets the checkbox from the model; otherwise a reused view
         * would keep another course's state.
         */
        @Override
        protected void setData(ViewHolder holder, int position, Object data) {
            final OrgCourseListModel.Data d = (OrgCourseListModel.Data) data;
            Log.d("TAG", String.valueOf(d.isChecked));

            final CourseViewHolder vh = (CourseViewHolder) holder;
            ImageLoader.displayImage(d.photo, vh.ivCourse,
                    ImageOptionsFactory.getBigImageOptions());
            vh.tvCourseName.setText(d.name);
            vh.tvTeacherName.setText(d.teacherName);
            vh.tvCourseTime.setText(d.beginTime);
            vh.tvCourseAllNum.setText(String.valueOf(d.maxStudent));
            vh.tvCourseSignNum.setText(String.valueOf(d.purchaseStudent));
            vh.tvCoursePrice.setText(String.valueOf(d.price));

            vh.tvCourseOldPrice.setText(String.valueOf(d.originalPrice));
            vh.vgOldPrice.setVisibility(View.GONE);
            vh.tvLessionWay.setVisibility(View.GONE);
            vh.tvLessionWay.setText(Constants.CourseLessonWay.getName(d.lessonWay));

            vh.cbIsSelected.setTag(d);

            // Course types 3 and 13 keep the time row's space (INVISIBLE); all other types
            // collapse it (GONE).
            if (mCourseType == 3 || mCourseType == 13) {
                vh.vTimeLayout.setVisibility(View.INVISIBLE);
            } else {
                vh.vTimeLayout.setVisibility(View.GONE);
            }

            if (selectCourseType == SelectCourseType.SORT) {

                // In SORT mode, courses already in mGroupId show as checked and cannot be toggled.
                if (d.groupId == mGroupId) {
                    vh.cbIsSelected.setChecked(true);
                    vh.itemView.setOnClickListener(null);
                } else {
                    vh.cbIsSelected.setChecked(d.isSelectChecked);
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggles isSelectChecked and mirrors it into selectedData; SORT mode
                            // has no maximum and does not update the counter.
                            if (d.isSelectChecked) {
                                d.isSelectChecked = false;
                                vh.cbIsSelected.setChecked(false);
                                selectedData.remove(d);
                            } else if (!d.isSelectChecked) {
                                d.isSelectChecked = true;
                                vh.cbIsSelected.setChecked(true);
                                selectedData.add(d);
                            }
                        }
                    });
                }

            } else if (selectCourseType == SelectCourseType.RECOMMEND) {

                // In RECOMMEND mode, courses already flagged recommend show as checked and locked;
                // the others use isChecked with the mMax cap.
                if (!d.recommend) {
                    if (d.isChecked) {
                        vh.cbIsSelected.setChecked(true);
                    } else {
                        vh.cbIsSelected.setChecked(false);
                    }
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vh.cbIsSelected.setChecked(!d.isChecked);
                            if (!d.isChecked) { //点击前未被选中
                                // The cap is checked before adding. With mMax 3 and 3 already
                                // picked, the click is undone and a toast shows; with 2 picked,
                                // the course is added and the counter shows 0 remaining.
                                if (selectedData.size() >= mMax) {
                                    d.isChecked = false;
                                    vh.cbIsSelected.setChecked(false);
                                    ToastUtils.showMessage(mContext, mContext.getString(R.string.select_course_too_many));
                                    mTvMax.setText(String.format(getString(R.string.select_course_max), mMax - selectedData.size()));
                                } else {
                                    d.isChecked = true;
                                    vh.cbIsSelected.setChecked(true);
                                    selectedData.add(d);
                                    mTvMax.setText(String.format(getString(R.string.select_course_max), (mMax - selectedData.size())));

                                }
                            } else { // 被选中的 则要做的事情是 取消点击
                                // Deselecting frees a slot, so the remaining count in the counter
                                // rises by one.
                                if (d.isChecked) {
                                    d.isChecked = false;
                                    selectedData.remove(d);
                                    mTvMax.setText(String.format(getString(R.string.select_course_max), (mMax - selectedData.size())));

                                }
                            }
                        }
                    });
                } else if (d.recommend) {
                    vh.cbIsSelected.setChecked(true);
                    vh.itemView.setTag(vh.cbIsSelected);
                    vh.itemView.setOnClickListener(null);
                }
            }
        }

        /**
         * Each row is inflated from item_select_course and wrapped in a CourseViewHolder.
         */
        @Override
        protected ViewHolder getItemViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(mContext).
                    inflate(R.layout.item_select_course, parent, false);
            return new CourseViewHolder(v);
        }
    }

    /**
     * Looks up the row's child views once per inflation, so setData does not search for them on
     * each bind.
     */
    public class CourseViewHolder extends AbsListDataAdapter.ViewHolder {
        public View vTimeLayout;
        public CommonImageView ivCourse;
        public CommonImageView ivRecommendTag;
        public TextView tvCourseName;
        public TextView tvTeacherName;
        public TextView tvCourseTime;
        public TextView tvCourseSignNum;
        public TextView tvCourseAllNum;
        public TextView tvCoursePrice;
        public TextView tvCourseOldPrice;
        public CheckBox cbIsSelected;
        public TextView tvLessionWay;
        public ViewGroup vgOldPrice;

        public CourseViewHolder(View itemView) {
            super(itemView);
            vTimeLayout = itemView.findViewById(R.id.item_main_config_course_list_tv_time_layout);
            ivCourse = (CommonImageView) itemView.findViewById(R.id.item_main_config_course_list_iv);
            ivRecommendTag = (CommonImageView) itemView.findViewById(R.id.item_main_config_course_list_iv_recommend);
            tvCourseName = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_name);
            tvTeacherName = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_teacher_name);
            tvCourseTime = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_time);
            tvCourseSignNum = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_sign_num);
            tvCourseAllNum = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_all_num);
            tvCoursePrice = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_price);
            tvCourseOldPrice = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_old_price);
            cbIsSelected = (CheckBox) itemView.findViewById(R.id.item_select_course_cb);
            tvLessionWay = (TextView) itemView.findViewById(R.id.item_main_config_course_list_tv_course_way);
            vgOldPrice = (ViewGroup) itemView.findViewById(R.id.item_main_config_course_list_rl_old_price);
        }
    }

}
