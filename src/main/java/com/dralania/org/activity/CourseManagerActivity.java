/*
 * Shows an organisation's courses in a paged list and runs per-course actions from a popup menu.
 * The list is filtered by a status tab, a category and a keyword. search() builds each list
 * request from mTabIndex, mPageNumber and the search bar; the refresh, load-more, tab and search
 * listeners each set mPageNumber before calling it. List requests and the pause, resume, delete
 * and edit-count actions each set mAction and report to the one listener mIHttpListener. That
 * listener reads mAction to decide whether to fill the list or patch the row held by the adapter's
 * curMoreView. A loading dialog that swallows the back key covers each request until its response
 * handler dismisses it.
 */
package com.dralania.org.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.R;
import com.dralania.org.api.CourseApi;
import com.dralania.org.api.model.CourseListResult;
import com.dralania.org.api.model.CourseModel;
import com.dralania.org.api.model.ShareContentModel;
import com.dralania.org.api.model.TabModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.CourseUtil;
import com.dralania.org.utils.ImageUtils;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.EditCountDialog;
import com.dralania.org.views.MenuPopupWindow;
import com.dralania.org.views.MenuPopupWindow.MenuItem;
import com.dralania.org.views.SearchHistoryLayout;
import com.dralania.org.views.SearchLayout;
import com.dralania.org.views.SearchLayout.Category;
import com.dralania.org.views.SearchLayout.OnSearchListener;
import com.dralania.org.views.recommend.DipPixUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseManagerActivity extends BaseActivity {

    /**
     * Which request is in flight. mAction holds one of these so the shared response listener knows
     * how to apply the reply it receives.
     */
    private final static int ACTION_SEARCH = 0;
    private final static int ACTION_PAUSE_ENROLL = 1;
    private final static int ACTION_RESUME_ENROLL = 2;
    private final static int ACTION_DELETE_CLASS = 3;
    private final static int ACTION_EDIT_COUNT = 4;

    /**
     * These bounds cap the edit-count dialog: a course with lessonWay 2 gets COURSE_ONLINE_MAX,
     * and any other lessonWay gets COURSE_OFFLINE_MAX.
     */
    private static final int COURSE_ONLINE_MAX = 3000;//线上课型最大名额
    private static final int COURSE_OFFLINE_MAX = 9999;//线下课型最大名额

    /**
     * Menu ids are stored as string keys in MenuItem and parsed back with Integer.parseInt in
     * onSelected, so each must stay a distinct integer.
     */
    private static final int MORE_MENU_ID_EDIT_COUNT = 1;
    private static final int MORE_MENU_ID_CHECK_ENROLL = 2;
    private static final int MORE_MENU_ID_DELETE = 3;
    private static final int MORE_MENU_ID_RECOMMEND = 4;
    private static final int MORE_MENU_ID_QR_CODE = 5;
    private static final int MORE_MENU_ID_PAUSE_ENROLL = 6;
    private static final int MORE_MENU_ID_RESUME_ENROLL = 7;

    /**
     * One-based page of the list request. It is reset to 1 for a fresh query, incremented by
     * load-more, and decremented again by onFailed if that later page fails.
     */
    private int mPageNumber = 1;
    /**
     * Must be set just before each request that reports to mIHttpListener, because only the value
     * current when the reply arrives is read.
     */
    private int mAction;

    /**
     * Index into mTabList; the TabModel id at this index is the first filter argument search()
     * sends.
     */
    private int mTabIndex = 0;

    /**
     * Count sent by the last edit-count request. It is kept here because the success callback
     * receives a CourseListResult, not the count.
     */
    private int mMaxCount;

    private AbsListView mListView;
    private CourseAdapter mAdapter;

    private CommonTabLayout mTabLayout;
    private ArrayList<CustomTabEntity> mTabList;

    private SearchLayout mSearchLayout;
    private SearchHistoryLayout mSearchHistoryLayout;

    private LoadingDialog mLoadingDialog;
    private CourseUtil mCourseUtil;

    /**
     * Both tip dialogs are built lazily on first use and then reused for every later course.
     */
    private CommonDialog mPauseEnrollTipDialog;
    private CommonDialog mDeleteTipDialog;
    private EditCountDialog mEditCountDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_course_manager;
    }

    /**
     * initView must run before init, because init configures the views initView looks up and then
     * issues the first search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
    }

    /**
     * Back first closes the search-history overlay if it is showing, so leaving the activity takes
     * a second press.
     */
    @Override
    public void onBackPressed() {
        if (mSearchHistoryLayout.getVisibility() == View.VISIBLE) {
            mSearchHistoryLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        mLoadingDialog = LoadingDialog.getNewIntance();
        mEditCountDialog = new EditCountDialog(this, getSupportFragmentManager());

        mListView = (AbsListView) findViewById(R.id.activity_course_manager_list);
        mTabLayout = (CommonTabLayout) findViewById(R.id.activity_course_manager_tab);
        mSearchLayout = (SearchLayout) findViewById(R.id.activity_course_manager_search);
        mSearchHistoryLayout = (SearchHistoryLayout) findViewById(R.id.activity_course_manager_search_history);

        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setRefreshListener(mOnRefreshListener);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        // Load-more starts disabled and is only enabled once a page reply reports more data.
        mListView.setHasMore(false);
        mListView.setEmptyText("没有可以显示的课型");

        mAdapter = new CourseAdapter(this);
        mListView.setAdapter(mAdapter);

        mEditCountDialog.setOnEditCountDialogListener(mOnEditCountDialogListener);
        mEditCountDialog.setTitle("编辑名额");
        mEditCountDialog.setUnit("人");
    }

    private void init() {
        mCourseUtil = new CourseUtil(this);

        // Tab ids are sent unchanged by search(), and the order here fixes index to id: for
        // example, selecting index 1 sends 4.
        mTabList = new ArrayList<>();
        mTabList.add(new TabModel("招生中", 2));
        mTabList.add(new TabModel("已招满", 4));
        mTabList.add(new TabModel("课型夹", 100));
        mTabLayout.setTabData(mTabList);
        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);

        // The category keys "0", "11" and "12" become the category argument of the list request.
        // The search bar and the history overlay share this same list so their positions line up,
        // which onEditClick and getCategoryIndex rely on.
        List<Category> categoryList = new ArrayList<>();
        categoryList.add(new Category("0", "所有课型", "所有"));
        categoryList.add(new Category("11", "1对1课型", "1对1"));
        categoryList.add(new Category("12", "班课课型", "班课"));
        mSearchLayout.setCategoryList(categoryList);
        mSearchLayout.setCategorySelection(0);
        mSearchLayout.setOnSearchListener(mOnSearchListener);
        mSearchLayout.showBtn(false);
        mSearchLayout.setHint(getString(R.string.course_manager_search_hint));

        mSearchHistoryLayout.setCategoryList(categoryList);
        mSearchHistoryLayout.setCategorySelection(0);
        mSearchHistoryLayout.setOnSearchHistoryListener(mOnSearchHistoryListener);
        mSearchHistoryLayout.setHint(getString(R.string.course_manager_search_hint));
        mSearchHistoryLayout.setSearchHistoryType(0);

        // Loads page 1 of the first tab with category key "0" and whatever keyword the bar
        // currently holds.
        search();
    }

    /**
     * Binds CourseModel rows and owns one shared popup menu. curMoreView remembers the more button
     * last tapped, and every "current course" method below reads the holder from its tag, so they
     * only work after a more click has set it.
     */
    class CourseAdapter extends AbsListDataAdapter {

        View curMoreView;

        /**
         * Cover images are requested at 100x67 dp converted to px through
         * ImageUtils.handleImageUrl. offsetX shifts the popup 90 dp to the left of the tapped
         * button.
         */
        int width;
        int height;
        int offsetX;

        List<MenuItem> moreList;
        MenuPopupWindow moreWindow;

        public CourseAdapter(Context context) {
            super(context);
            width = DipPixUtil.dip2px(context, 100.0F);
            height = DipPixUtil.dip2px(context, 67.0F);
            offsetX = DipPixUtil.dip2px(context, 90.0F) * -1;

            moreList = new ArrayList<>();
            moreWindow = new MenuPopupWindow(CourseManagerActivity.this);
            moreWindow.showArrow(false);
            moreWindow.setOnMenuWindowListener(menuWindowListener);
        }

        @Override
        protected void setData(AbsListDataAdapter.ViewHolder viewHolder, int position, Object data) {
            CourseHolder holder = (CourseHolder) viewHolder;
            CourseModel model = (CourseModel) data;

            // Rows without a photo URL show the loading drawable instead of requesting an image.
            if (TextUtils.isEmpty(model.pothoUrl)) {
                holder.cover.setImageResource(R.drawable.ic_img_loading);
            } else {
                holder.cover.setImageURI(Uri.parse(ImageUtils.handleImageUrl(model.pothoUrl, width, height)));
            }

            // The holder is stored as a tag on both the row and the more button, so the shared
            // listeners can recover the row's model from whichever view was clicked.
            holder.layout.setOnClickListener(itemClickListener);
            holder.layout.setTag(holder);

            holder.name.setText(model.className);
            holder.typeName.setText(model.courseName);
            holder.category.setText(mCourseUtil.getCategory(model.classType));
            holder.way.setText(mCourseUtil.getWay(model.lessonWay));
            holder.studentCount.setText(getString(R.string.course_manager_student_count, model.studentCount, model.planStudent));
            holder.price.setText(getString(R.string.course_manager_price, model.price));
            holder.more.setOnClickListener(itemMoreClickListener);
            holder.more.setTag(holder);

            holder.status.setText(mCourseUtil.getStatus(model.status, model.auditStatus));
            holder.status.setTextColor(mCourseUtil.getStatusColor(model.status, model.auditStatus));

            // The model is assigned on every bind, so a recycled holder points at the course it
            // now shows when the listeners and current-course methods read it.
            holder.model = model;
        }

        @Override
        protected AbsListDataAdapter.ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            // Inflated with a null parent, so the LayoutInflater does not apply the XML root's
            // layout_ attributes against the list.
            View view = LayoutInflater.from(CourseManagerActivity.this).inflate(R.layout.item_course, null);
            return new CourseHolder(view);
        }

        /**
         * Sets the model's status and redraws only the status text. The text color chosen in
         * setData is not recomputed here.
         */
        void refreshCurrentCourseStatus(int status) {
            CourseHolder holder = (CourseHolder) curMoreView.getTag();
            holder.model.status = status;
            holder.status.setText(mCourseUtil.getStatus(holder.model.status, holder.model.auditStatus));
        }

        /**
         * Removes the first entry whose courseNumber matches the current course, matching on the
         * model rather than the row position. An empty list or no match leaves the adapter as it
         * was.
         */
        void deleteCurrentCourseClass() {
            List<Object> allData = getAllData();
            if (null != allData && allData.size() > 0) {
                CourseHolder holder = (CourseHolder) curMoreView.getTag();
                CourseModel model = holder.model;
                for (int i = 0; i < allData.size(); i++) {
                    if (model.courseNumber == ((CourseModel) allData.get(i)).courseNumber) {
                        mAdapter.remove(allData.get(i));
                        break;
                    }
                }
            }
        }

        /**
         * Writes the confirmed count into planStudent and redraws the count text from studentCount
         * and the new plan, without rebinding the row.
         */
        void editCurrentCourseMaxCount(int count) {
            CourseHolder holder = (CourseHolder) curMoreView.getTag();
            holder.model.planStudent = count;
            holder.studentCount.setText(getString(R.string.course_manager_student_count, holder.model.studentCount, holder.model.planStudent));
        }

        /**
         * Used by the dialog callbacks, which fire after the menu has closed, to fetch the course
         * selected at the moment of confirmation.
         */
        CourseModel getCurrentOperationCourseModel() {
            CourseHolder holder = (CourseHolder) curMoreView.getTag();
            return holder.model;
        }

        /**
         * Rebuilds the shared menu for one course from its status and auditStatus. Statuses 2 and
         * 3 get the full set plus pause (status 2) or resume (status 3). Status 4 gets the full
         * set with neither. Status 8 gets edit, enroll list and delete only when auditStatus is 2,
         * otherwise just the enroll list. Status 14 gets edit and the enroll list, and any other
         * status only the enroll list.
         */
        void settingMoreItem(int status, int auditStatus) {
            // Cleared first because one list and one popup are shared by every row.
            moreList.clear();
            switch (status) {
                case 2: {
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_EDIT_COUNT), "编辑名额"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_CHECK_ENROLL), "查看报名"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_DELETE), "删除课程"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_RECOMMEND), "推广课程"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_QR_CODE), "二维码"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_PAUSE_ENROLL), "暂停招生"));
                    break;
                }
                case 3: {
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_EDIT_COUNT), "编辑名额"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_CHECK_ENROLL), "查看报名"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_DELETE), "删除课程"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_RECOMMEND), "推广课程"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_QR_CODE), "二维码"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_RESUME_ENROLL), "恢复招生"));
                    break;
                }
                case 4: {
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_EDIT_COUNT), "编辑名额"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_CHECK_ENROLL), "查看报名"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_DELETE), "删除课程"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_RECOMMEND), "推广课程"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_QR_CODE), "二维码"));
                    break;
                }
                case 8: {
                    if (auditStatus == 0) {
                        moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_CHECK_ENROLL), "查看报名"));
                    } else if (auditStatus == 2) {
                        moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_EDIT_COUNT), "编辑名额"));
                        moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_CHECK_ENROLL), "查看报名"));
                        moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_DELETE), "删除课程"));
                    } else {
                        moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_CHECK_ENROLL), "查看报名"));
                    }
                    break;
                }
                case 14: {
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_EDIT_COUNT), "编辑名额"));
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_CHECK_ENROLL), "查看报名"));
                    break;
                }
                default: {
                    moreList.add(new MenuItem(String.valueOf(MORE_MENU_ID_CHECK_ENROLL), "查看报名"));
                    break;
                }
            }
            moreWindow.setMenuList(moreList);
        }

        View.OnClickListener itemMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button is recorded before the menu is built, so onSelected and the
                // later dialog callbacks can find which course is meant.
                curMoreView = v;
                CourseHolder holder = (CourseHolder) v.getTag();
                settingMoreItem(holder.model.status, holder.model.auditStatus);
                moreWindow.showAsAutoLocation(v, offsetX, 0);
            }
        };

        /**
         * Opens the course detail page unless the status is 14, or the status is 8 with
         * auditStatus 0; in those two cases only a toast explains why details are blocked.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseHolder holder = (CourseHolder) v.getTag();
                CourseModel model = holder.model;
                if (model.status == 14) {
                    ToastUtils.showMessage(CourseManagerActivity.this, "该课型已下架，不能查看详情");
                } else if (model.status == 8 && model.auditStatus == 0) {
                    ToastUtils.showMessage(CourseManagerActivity.this, "该课型正在审核中，暂时不能查看详情");
                } else {
                    WebViewWithJockeyActivity.launch(CourseManagerActivity.this, model.courseDetailUrl, null, null);
                }
            }
        };

        MenuPopupWindow.OnMenuWindowListener menuWindowListener = new MenuPopupWindow.OnMenuWindowListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onSelected(MenuItem item, int position) {
                // Reads the course from curMoreView, which itemMoreClickListener set just before
                // showing this menu.
                CourseHolder holder = (CourseHolder) curMoreView.getTag();
                final CourseModel model = holder.model;
                // Keys were built from the MORE_MENU_ID constants with String.valueOf, so parsing
                // recovers the same id.
                int key = Integer.parseInt(item.key);
                switch (key) {
                    case MORE_MENU_ID_EDIT_COUNT: {
                        // For example, lessonWay 2 with 0 enrolled gives a range of 1 to 3000,
                        // while any other lessonWay with 5 enrolled gives 5 to 9999. The lower
                        // bound keeps the plan from going below the students already enrolled, and
                        // never below 1.
                        boolean isOnline = model.lessonWay == 2;
                        int max = isOnline ? COURSE_ONLINE_MAX : COURSE_OFFLINE_MAX;
                        int min = model.studentCount == 0 ? 1 : model.studentCount;

                        // Count, bounds and tips are set again on every open because one dialog
                        // instance serves all courses.
                        mEditCountDialog.setCount(model.planStudent);
                        mEditCountDialog.setUpper(max);
                        mEditCountDialog.setUpperTip(getString(isOnline ? R.string.course_manager_online_max_count : R.string.course_manager_offline_max_count, max));
                        mEditCountDialog.setLower(min);
                        mEditCountDialog.setLowerTip(getString(R.string.course_manager_enroll_lower_tip, min));
                        mEditCountDialog.show();
                        break;
                    }
                    case MORE_MENU_ID_CHECK_ENROLL: {
                        ActivityJumper.intoCourseStudent(CourseManagerActivity.this, model);
                        break;
                    }
                    case MORE_MENU_ID_DELETE: {
                        if (null == mDeleteTipDialog) {
                            mDeleteTipDialog = new CommonDialog.Builder(CourseManagerActivity.this)
                                    .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.setting_student_consult_hint))
                                    .setMessage("删除后将无法恢复，确认删除此课程吗？")
                                    .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                                    .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                        @Override
                                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                                            // Index 1 is the confirm button of the
                                            // cancel_or_confirm pair; any other index sends no
                                            // request.
                                            if (1 == buttonIndex) {
                                                mAction = ACTION_DELETE_CLASS;
                                                showLoadingDialog();
                                                // the dialog is reused, so take the course selected now
                                                CourseApi.deleteClass(CourseManagerActivity.this, getCurrentOperationCourseModel().courseNumber, mIHttpListener);
                                            }
                                            return false;
                                        }
                                    }).build();
                        }
                        mDeleteTipDialog.show(getSupportFragmentManager(), "deleteTip");
                        break;
                    }
                    case MORE_MENU_ID_RECOMMEND: {
                        // Uses its own listener and leaves mAction alone, so the reply goes
                        // straight to the share screen instead of through mIHttpListener.
                        fetchShareContent(model.courseNumber);
                        break;
                    }
                    case MORE_MENU_ID_QR_CODE: {
                        CourseQrCodeActivity.launch(CourseManagerActivity.this, model.courseQrCode, model.className, model.pothoUrl);
                        break;
                    }
                    case MORE_MENU_ID_PAUSE_ENROLL: {
                        if (null == mPauseEnrollTipDialog) {
                            mPauseEnrollTipDialog = new CommonDialog.Builder(CourseManagerActivity.this)
                                    .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.setting_student_consult_hint))
                                    .setMessage("暂停后课程仍然对外展示，但是不可招生。")
                                    .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                                    .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                        @Override
                                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                                            if (1 == buttonIndex) {
                                                mAction = ACTION_PAUSE_ENROLL;
                                                showLoadingDialog();
                                                // the dialog is reused, so take the course selected now
                                                CourseApi.pauseEnroll(CourseManagerActivity.this, getCurrentOperationCourseModel().courseNumber, mIHttpListener);
                                            }
                                            return false;
                                        }
                                    }).build();
                        }
                        mPauseEnrollTipDialog.show(getSupportFragmentManager(), "pauseEnrollTip");
                        break;
                    }
                    case MORE_MENU_ID_RESUME_ENROLL: {
                        // Resume is sent at once with no confirmation, unlike pause and delete.
                        mAction = ACTION_RESUME_ENROLL;
                        showLoadingDialog();
                        CourseApi.resumeEnroll(CourseManagerActivity.this, model.courseNumber, mIHttpListener);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    class CourseHolder extends AbsListDataAdapter.ViewHolder {

        View layout;
        CommonImageView cover;
        TextView name;
        TextView typeName;
        TextView category;
        TextView way;
        TextView studentCount;
        TextView status;
        TextView price;
        ImageView more;

        CourseModel model;

        {
            // The instance initializer runs after super(itemView) returns, so itemView is already
            // set when these views are looked up.
            layout = itemView.findViewById(R.id.item_course_layout);
            name = (TextView) itemView.findViewById(R.id.item_course_name);
            typeName = (TextView) itemView.findViewById(R.id.item_course_type_name);
            category = (TextView) itemView.findViewById(R.id.item_course_category);
            way = (TextView) itemView.findViewById(R.id.item_course_way);
            studentCount = (TextView) itemView.findViewById(R.id.item_course_count);
            status = (TextView) itemView.findViewById(R.id.item_course_status);
            price = (TextView) itemView.findViewById(R.id.item_course_price);
            more = (ImageView) itemView.findViewById(R.id.item_course_more);
            cover = (CommonImageView) itemView.findViewById(R.id.item_course_cover);

            // Tagging the item view as well lets code that only has the row view reach its holder.
            itemView.setTag(this);
        }

        public CourseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Requests 10 courses for the current page, using the selected tab's id and the search bar's
     * category key and keyword. Callers set or advance mPageNumber first, because search() never
     * changes it.
     */
    private void search() {
        mAction = ACTION_SEARCH;
        showLoadingDialog();

        String category = mSearchLayout.getSelectedCategory().key;
        String keyword = mSearchLayout.getKeyword();
        CourseApi.fetchCourseList(this, ((TabModel) mTabList.get(mTabIndex)).getId(), mPageNumber, 10, category, keyword, mIHttpListener);
    }

    /**
     * Used by every request. The listener blocks the back key, so the dialog stays up until a
     * response handler dismisses it.
     */
    private void showLoadingDialog() {
        mLoadingDialog.show(getSupportFragmentManager(), "loading", "请稍后...", mLoadingDialogListener);
    }

    private LoadingDialog.LoadingDialogListener mLoadingDialogListener = new LoadingDialog.LoadingDialogListener() {
        @Override
        public void onCreateDialog(Dialog dialog) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming back keeps the spinner from being cancelled while a request is
                    // pending; other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onCancel() {
        }
    };

    EditCountDialog.OnEditCountDialogListener mOnEditCountDialogListener = new EditCountDialog.OnEditCountDialogListener() {
        @Override
        public void onDismiss() {

        }

        @Override
        public void onConfirm(int count) {
            CourseModel model = mAdapter.getCurrentOperationCourseModel();
            // An unchanged count sends no request and shows no loader.
            if (model.planStudent == count) {
                return;
            }
            showLoadingDialog();
            mAction = ACTION_EDIT_COUNT;
            mMaxCount = count;
            CourseApi.editMaxCount(CourseManagerActivity.this, model.courseNumber, count, mIHttpListener);
        }
    };

    private IHttpResponse<CourseListResult> mIHttpListener = new IHttpResponse<CourseListResult>() {
        @Override
        public void onSuccess(@NonNull CourseListResult courseListResult, Object param) {
            // The loader is dismissed first for every action, then mAction picks how the reply is
            // applied.
            mLoadingDialog.dismiss();
            switch (mAction) {
                case ACTION_SEARCH: {
                    // Page 1 replaces the list and later pages append to it: for example, after
                    // two load-mores the adapter holds pages 1 to 3.
                    if (mPageNumber == 1) {
                        mAdapter.clear();
                    }
                    mAdapter.addAll(courseListResult.data.data);
                    // Closes the history overlay in case this search was started from it.
                    mSearchHistoryLayout.setVisibility(View.GONE);
                    // Load-more stays enabled only while the server's pager reports a hasMore
                    // other than 0.
                    mListView.setHasMore(courseListResult.data.pager.hasMore != 0);
                    break;
                }
                case ACTION_PAUSE_ENROLL: {
                    // The reply body is not read here; the row just switches locally between
                    // statuses 3 and 2, which settingMoreItem maps to the resume and pause menus.
                    mAdapter.refreshCurrentCourseStatus(3);
                    break;
                }
                case ACTION_RESUME_ENROLL: {
                    mAdapter.refreshCurrentCourseStatus(2);
                    break;
                }
                case ACTION_DELETE_CLASS: {
                    // Deletion removes the row locally rather than reloading the page.
                    mAdapter.deleteCurrentCourseClass();
                    break;
                }
                case ACTION_EDIT_COUNT: {
                    mAdapter.editCurrentCourseMaxCount(mMaxCount);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param) {
            // Any failure hides the loader and shows the reason. The list and models stay
            // unchanged; a failed later page is rolled back, so the next load-more asks for it
            // again.
            mLoadingDialog.dismiss();
            if (mAction == ACTION_SEARCH && mPageNumber > 1) {
                mPageNumber--;
            }
            ToastUtils.showMessage(CourseManagerActivity.this, error.getReason());
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {

        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads from page 1 with the current tab, category and keyword.
            mPageNumber = 1;
            search();
        }
    };

    private AbsListView.IOnLoadMore mOnLoadMoreListener = new AbsListView.IOnLoadMore() {
        @Override
        public void onLoadMore() {
            // The page is advanced before searching, and onFailed steps it back if this page
            // fails.
            mPageNumber++;
            search();
        }
    };

    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // mTabIndex is set before search() because search() reads it. Switching tab starts
            // from page 1 and keeps the current category and keyword.
            mPageNumber = 1;
            mTabIndex = position;
            search();
        }

        @Override
        public void onTabReselect(int position) {

        }
    };

    private OnSearchListener mOnSearchListener = new OnSearchListener() {
        @Override
        public void onClear() {
            // Clearing empties the keyword and reloads from page 1 with the same tab and category.
            mSearchLayout.setKeyword("");
            mPageNumber = 1;
            search();
        }

        @Override
        public void onBack() {
            // The search bar's back control closes the whole activity.
            finish();
        }

        // Searches submitted from the bar itself run nothing here, because keyword searches arrive
        // through the history overlay instead.
        @Override
        public void onSearch(String keyword, Category category) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onSelectedCategory(Category category) {
            // A new category only resets the page, since search() reads the selected category
            // straight from the bar.
            mPageNumber = 1;
            search();
        }

        @Override
        public void onEditClick(String keyword) {
            // Tapping the bar's text opens the overlay primed with the current keyword and the
            // same category position, since both views were given the same category list.
            mSearchHistoryLayout.setKeyword(keyword);
            mSearchHistoryLayout.setCategorySelection(mSearchLayout.getSelectedPosition());
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
        }
    };

    private SearchHistoryLayout.OnSearchHistoryListener mOnSearchHistoryListener = new SearchHistoryLayout.OnSearchHistoryListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onSearch(String keyword, Category category) {
            // The chosen keyword and category are copied back into the bar before searching,
            // because search() reads them from the bar, not from the overlay.
            mSearchLayout.setCategorySelection(mSearchHistoryLayout.getCategoryIndex(category));
            mSearchLayout.setKeyword(keyword);
            mPageNumber = 1;
            search();
        }
    };

    /**
     * A separate listener for share content that does not depend on mAction or on the course rows.
     */
    private IHttpResponse<ShareContentModel> mFetchShareContentHttpListener = new IHttpResponse<ShareContentModel>() {
        @Override
        public void onSuccess(@NonNull ShareContentModel shareContentModel, Object param) {
            mLoadingDialog.dismiss();
            ShareActivity.launch(CourseManagerActivity.this, shareContentModel);
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param) {
            mLoadingDialog.dismiss();
            ToastUtils.showMessage(CourseManagerActivity.this, error.getReason());
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {

        }
    };

    /**
     * Shows the loader and asks for one course's share content. Success opens the share screen,
     * and failure shows the reason as a toast.
     */
    private void fetchShareContent(long courseNumber) {
        showLoadingDialog();
        CourseApi.fetchShareContent(this, courseNumber, mFetchShareContentHttpListener);
    }
}
