/*
 * Lists course categories with their course counts, and switches to a help layout with an add
 * button when there are none. Data comes from a per-user DiskCache entry read in onActivityCreated
 * and from MainConfigApi; each successful reply is written back to the cache and rendered through
 * refreshCourseCategoryListView, which chooses between the help layout and the list. The list
 * reloads when a launched activity returns RESULT_OK and when a CourseCategoryChangedEvent arrives
 * through the registration held from onCreate to onDestroy. Tapping a row opens that category's
 * course list and passes on the authorisation flag read from the fragment arguments.
 */
package com.dralania.org.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.CategoryCourseListActivity;
import com.dralania.org.activity.EditCourseCategoryActivity;
import com.dralania.org.activity.UpsertCourseCategoryActivity;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.model.OrgCategoryCourseNumListModel;
import com.dralania.org.event.CourseCategoryChangedEvent;

public class CourseCategoryListFragment extends BaseListDataFragment implements View.OnClickListener {

    /**
     * Request codes for the three activities this fragment starts; onActivityResult reloads on
     * RESULT_OK without checking which of them returned.
     */
    private static final int CODE_BUILD_NEW_CATEGORY = 2000;
    private static final int CODE_EDIT_CATEGORY = 2100;
    private static final int CODE_EDIT_CATEGORY_COURSE = 2200;

    /**
     * Argument key for the boolean handed on to the category course list; a bundle without this
     * key reads as false.
     */
    public static final String INTENT_IN_BOOLEAN_AUTH = "has_auth";

    private static final String TAG = CourseCategoryListFragment.class.getSimpleName();

    /**
     * Typed reference stored by getAdapter so refreshCourseCategoryListView can call this adapter
     * directly.
     */
    private MyAdapter myAdapter;
    private AbsListView absListView;
    /**
     * Cached JSON read once in onActivityCreated and used by loadFirstPage; later replies update
     * the disk entry but not this field.
     */
    private String cache;
    private boolean mHasAuth;

    private LinearLayout editCategoryBtn;
    private LinearLayout newCategoryBtn;
    private LinearLayout mCategoryHelpLayout;
    private LinearLayout mListButtonAddLayout;
    private LinearLayout mListButtonsLayout;


    private String mCourseCategoryCacheKey;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegisterEvent in onDestroy, so category-change events reach
        // onEventMainThread between the two.
        EventUtils.registerEvent(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key and the cached string set here are what loadFirstPage and the network callbacks
        // read; including the user key keeps each user's category list separate.
        mCourseCategoryCacheKey = App.getInstance().getUserKey() + "org_category_course_num_list";
        cache = DiskCache.getString(mCourseCategoryCacheKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView=inflater.inflate(R.layout.fragment_main_config_course_category,container,false);
        mCategoryHelpLayout = (LinearLayout) mView.findViewById(R.id.main_config_teacher_rl_add_help);
        mListButtonAddLayout = (LinearLayout) mView.findViewById(R.id.course_category_list_button_add);
        mListButtonsLayout = (LinearLayout) mView.findViewById(R.id.course_category_list_buttons);
        absListView = (AbsListView) mView.findViewById(R.id.course_category_list_lv);
        newCategoryBtn = (LinearLayout) mView.findViewById(R.id.course_category_list_ll_new);
        editCategoryBtn = (LinearLayout) mView.findViewById(R.id.course_category_list_ll_edit);
        mListButtonAddLayout.setOnClickListener(this);
        newCategoryBtn.setOnClickListener(this);
        editCategoryBtn.setOnClickListener(this);
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        mHasAuth=getArguments().getBoolean(INTENT_IN_BOOLEAN_AUTH);
        return mView;
    }

    @Override
    public void onDestroy() {
        EventUtils.unRegisterEvent(this);
        super.onDestroy();
    }

    @Override
    protected int getListViewId() {
        return R.id.course_category_list_lv;
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        myAdapter=new MyAdapter(getActivity());
        return myAdapter;
    }

    @Override
    protected void loadFirstPage() {
        // 先做缓存
        if (!TextUtils.isEmpty(cache)) {
            // A cache that parses is shown at once and a refresh follows without the reloading
            // indicator; a cache that fails to parse is deleted and reloaded with the indicator.
            try {
                OrgCategoryCourseNumListModel model = JsonUtils.parseString(cache,
                        OrgCategoryCourseNumListModel.class);
                refreshCourseCategoryListView(model);
            } catch (Exception e) {
                Log.e(TAG, "parse recommend teacher error, e:" + e.getLocalizedMessage());
                DiskCache.delete(mCourseCategoryCacheKey);
                loadCourseCategoryList(true);
            }
            loadCourseCategoryList(false);
        } else {
            // With no cache nothing is on screen yet, so the first request shows the reloading
            // state.
            loadCourseCategoryList(true);
        }
    }

    /**
     * The help layout and the list are mutually exclusive: true shows the help text and add button
     * and hides the list and its new/edit buttons; false does the opposite.
     */
    private void showHelpView(boolean isShowHelp) {
        //模版说明 有+号
        if (isShowHelp) {
            mCategoryHelpLayout.setVisibility(View.VISIBLE);
            mListButtonAddLayout.setVisibility(View.VISIBLE);
            mListButtonsLayout.setVisibility(View.GONE);
            absListView.setVisibility(View.GONE);
        } else {//模版使用说明隐藏  有listview展示
            mCategoryHelpLayout.setVisibility(View.GONE);
            mListButtonAddLayout.setVisibility(View.GONE);
            mListButtonsLayout.setVisibility(View.VISIBLE);
            absListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListRefresh() {
        // A refresh keeps the current rows and skips the reloading indicator.
        loadCourseCategoryList(false);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_category_list_button_add://添加分组说明
            case R.id.course_category_list_ll_new://新建分组
                // The help layout's add button and the new-category button share this branch, so
                // both open the same create screen.
                Intent newCategory = UpsertCourseCategoryActivity.createIntent(getActivity(), 1);
                startActivityForResult(newCategory, CODE_BUILD_NEW_CATEGORY);
                break;
            case R.id.course_category_list_ll_edit://编辑分组
                Intent editCategory = EditCourseCategoryActivity.createIntent(getActivity());
                startActivityForResult(editCategory, CODE_EDIT_CATEGORY);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code coming back with RESULT_OK triggers a reload; a cancelled activity
        // leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
                onListRefresh();
        }
    }


    /**
     * Invoked through the registration made in onCreate when a CourseCategoryChangedEvent is
     * delivered; it reloads without the reloading indicator.
     */
    public void onEventMainThread( CourseCategoryChangedEvent event ){
        loadCourseCategoryList(false);
    }

    public class OrderViewHolder extends AbsListDataAdapter.ViewHolder {

        public TextView mCategoryName;
        public TextView mCourseCount;

        public OrderViewHolder(View itemView) {
            super(itemView);
            mCategoryName = (TextView) itemView.findViewById(R.id.main_config_category_tv_name);
            mCourseCount = (TextView) itemView.findViewById(R.id.main_config_category_tv_count);
        }
    }

    /**
     * 查看分组中的课程总数,获取分组列表
     *
     * @param showDialog
     */
    private void loadCourseCategoryList(boolean showDialog) {
        // reloading() runs only for loads where nothing useful is on screen yet.
        if (showDialog) {
            mAdapter.reloading();
        }
        IHttpResponse<OrgCategoryCourseNumListModel> loadListener
                = new AsyncHttpInterface<OrgCategoryCourseNumListModel>() {
            @Override
            public void onSuccess(OrgCategoryCourseNumListModel model, Object param) {
                // The cache is written before rendering, so a later start shows this reply first.
                DiskCache.put(mCourseCategoryCacheKey, JsonUtils.toString(model));
                refreshCourseCategoryListView(model);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                // On failure the cache is left as it was, and both the list's error view and a
                // message built from the error are shown.
                mRecyclerListView.showErrorView();
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };
        MainConfigApi.getAllCategoryCourse(getActivity(), App.getInstance().getUserToken(), loadListener);
    }

    /**
     * A null data object and a null or empty list are treated alike; e.g. a reply whose list has
     * length 0 shows the help layout, while one with 3 entries shows 3 rows.
     */
    private void refreshCourseCategoryListView(OrgCategoryCourseNumListModel model) {
        // 没有分组数据时，将分组列表置空，显示模版说明
        if (model.data == null) {
            showHelpView(true);
            myAdapter.noDataChanged();
        } else if (model.data.list == null || model.data.list.length == 0) {
            showHelpView(true);
            myAdapter.noDataChanged();
        } else {
            showHelpView(false);
            // clearData before addAll replaces the rows shown from the cache instead of appending
            // to them.
            myAdapter.clearData();
            myAdapter.addAll(model.data.list);
        }
    }

    public class MyAdapter extends AbsListDataAdapter {


        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setData(AbsListDataAdapter.ViewHolder viewHolder, int position, Object item) {
            // Both casts assume each item comes from an OrgCategoryCourseNumListModel list and
            // each holder from getItemViewHolder below.
            OrderViewHolder vh = (OrderViewHolder) viewHolder;
            OrgCategoryCourseNumListModel.Data data = (OrgCategoryCourseNumListModel.Data) item;

            // The position is stored as a tag keyed by the name view's id. The click handler below
            // reads it back to find the clicked row.
            vh.mCategoryName.setTag(R.id.main_config_category_tv_name, position);
            vh.mCategoryName.setText(String.valueOf(data.groupName));
            // courseNum fills the placeholder in the course-count string resource.
            vh.mCourseCount.setText(String.format(getString(R.string.main_config_course_select_course_category_course), data.courseNum));
        }

        @Override
        protected AbsListDataAdapter.ViewHolder getItemViewHolder(final ViewGroup viewGroup, int type) {

            // The listener is attached once per inflated row and captures that row view, which is
            // why it reads the position from a tag rather than from the holder.
            final View view=LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_fragment_main_config_category, viewGroup, false);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set in setData, so it stays correct
                    // when the list is scrolled.
                    int position = (Integer) view.findViewById(R.id.main_config_category_tv_name)
                            .getTag(R.id.main_config_category_tv_name);
                    // The group id and name passed to the course list come from the adapter's item
                    // at the tagged position.
                    OrgCategoryCourseNumListModel.Data d= (OrgCategoryCourseNumListModel.Data) mAdapter.getData(position);
                    Intent intent = CategoryCourseListActivity.createIntent(
                            getActivity(),
                            1,
                            d.groupId,
                            d.groupName,
                            mHasAuth);
                    // When the course list returns RESULT_OK, onActivityResult reloads the
                    // categories so their counts are current.
                    startActivityForResult(intent, CODE_EDIT_CATEGORY_COURSE);
                }
            });

            return new OrderViewHolder(view);
        }


    }
}
