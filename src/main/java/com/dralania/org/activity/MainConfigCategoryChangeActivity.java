/*
 * Lets the user move one course into a different course group. The course arrives as a serialized
 * intent extra. onCreate fetches all groups and builds one radio button per group, then pre-checks
 * the course's current group. GroupRbCheckedChangListener keeps at most one button checked. The OK
 * button sends the checked group to the server, posts CourseCategoryChangedEvent and closes. "Add
 * group" opens UpsertCourseCategoryActivity, and when it returns the list is fetched again.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.model.OrgCourseCategoryListModel;
import com.dralania.org.api.model.OrgCourseListModel;
import com.dralania.org.event.CourseCategoryChangedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改课程分组
 */
public class MainConfigCategoryChangeActivity extends BaseOutUpToBottomActivity implements View.OnClickListener {

    public static final String TAG = MainConfigCategoryChangeActivity.class.getSimpleName();

    /**
     * The extra must hold an OrgCourseListModel.Data; onCreate casts it and reads its fields
     * without a null check.
     */
    public static final String INTENT_IN_LONG_COURSE = "course_data";
    public static final int REQUEST_CODE_NEW_CATEGORY = 1;

    private RadioGroup mRgCategories;

    private String mCourseCategoryCacheKey;

    private long groupId;

    GroupRbCheckedChangListener groupRbCheckedChangeListener = new GroupRbCheckedChangListener();

    private List<RadioButton> mCategoryRadioBtns;

    private OrgCourseListModel.Data mUpdateData;

    private int courseType;

    public static void launch(Context context, OrgCourseListModel.Data data) {

        Intent intent = new Intent(context, MainConfigCategoryChangeActivity.class);

        intent.putExtra(INTENT_IN_LONG_COURSE, data);

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_config_category_change;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mUpdateData supplies the course id and current groupId, and courseType is passed
        // unchanged to addCourseToCategory.
        mUpdateData = (OrgCourseListModel.Data) getIntent().getSerializableExtra(INTENT_IN_LONG_COURSE);
        courseType = mUpdateData.courseType;

        mRgCategories = (RadioGroup) findViewById(R.id.course_list_all_rg);
        // Prefixing the user key keeps each signed-in user's cached group list under a separate
        // disk-cache entry.
        mCourseCategoryCacheKey = App.getInstance().getUserKey() + "org_course_category_list";

        //设置监听事件
        findViewById(R.id.course_list_all_tv_add_group).setOnClickListener(this);
        findViewById(R.id.course_list_all_tv_group_ok).setOnClickListener(this);
        findViewById(R.id.course_list_all_tv_group_cancel).setOnClickListener(this);

        loadCategoryList();
    }


    /**
     * 初始化分类菜单数据和事件。
     */
    private void initCategoryRadioGroup(OrgCourseCategoryListModel model) {

        // A null at any level leaves the existing buttons and mCategoryRadioBtns untouched.
        if (model == null || model.data == null || model.data.list == null) {
            Log.e(TAG, "category list is null");
            return;
        }

        // Removing the old rows first means that reloading after adding a group rebuilds the list
        // instead of appending duplicates.
        mRgCategories.removeAllViews();
        //保存下来 分类菜单的按钮。
        mCategoryRadioBtns = new ArrayList<>();
        for (int i = 0; i < model.data.list.length; i++) {
            //分类实体类。
            OrgCourseCategoryListModel.Data d = model.data.list[i];
            //取到分类 ui 容器  
            View view = LayoutInflater.from(this).inflate(R.layout.item_main_config_course_all_group_filter, mRgCategories, false);
            // Each button sits inside an inflated row rather than directly in the RadioGroup, so
            // the group cannot enforce single selection itself; GroupRbCheckedChangListener does
            // that.
            RadioButton rb = (RadioButton) view.findViewById(R.id.item_main_config_all_group_filter_rb);
            TextView tv = (TextView) view.findViewById(R.id.item_main_config_all_group_filter_tv);

            //每个按钮使用不同的id
            rb.setId(R.id.rb_id + i);
            // The plain tag holds the group name and the keyed tag holds the group id; both are
            // read back later to identify the checked group.
            rb.setTag(d.name);
            rb.setTag(R.id.course_list_all_group_list, d.id);

            rb.setOnCheckedChangeListener(groupRbCheckedChangeListener);

            tv.setText(d.name);
            // The row keeps a reference to its button, so groupRbClickListener can forward a tap
            // anywhere on the row.
            view.setTag(R.id.course_list_all_rg, rb);
            view.setOnClickListener(groupRbClickListener);
            mCategoryRadioBtns.add(rb);
            mRgCategories.addView(view, i);
        }
        //初始化groupid,选中已有的分类
        initGroupSelected();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_list_all_tv_add_group:
                Intent intent = UpsertCourseCategoryActivity.createIntent(this, 1);
                startActivityForResult(intent, REQUEST_CODE_NEW_CATEGORY);
                break;
            case R.id.course_list_all_tv_group_ok:

                //确定当前selectId
                if (mCategoryRadioBtns == null) {
                    // The list has not loaded yet, so the tap does nothing.
                    break;
                }
                // Only the first checked button is used, and the request carries a one-element
                // array holding this course's id. If no button is checked, nothing is sent.
                for (RadioButton rb : mCategoryRadioBtns) {
                    if (rb.isChecked()) {
                        //当前课程分组及groupId
                        groupId = (long) rb.getTag(R.id.course_list_all_group_list);

                        long[] courseIds = new long[1];
                        courseIds[0] = mUpdateData.id;

                        MainConfigApi.addCourseToCategory(this, App.getInstance().getUserToken(), courseIds, groupId, courseType, new AsyncHttpInterface<BooleanResultModel>() {
                            @Override
                            public void onSuccess(BooleanResultModel result, Object carry) {
                                //更新课程列表
                                EventUtils.postEvent(new CourseCategoryChangedEvent());

                                // Closing happens only on success; on failure the error is shown
                                // and the screen stays open so the user can retry.
                                finish();
                            }

                            @Override
                            public void onFailed(HttpResponseError error, Object carry) {
                                ApiErrorUtils.showSimpleApiErrorMsg(MainConfigCategoryChangeActivity.this, error);
                            }
                        });
                        break;
                    }
                }
                break;
            case R.id.course_list_all_tv_group_cancel:
                finish();
                break;
        }
    }

    /**
     * 分类菜单radio group OnClick 事件。
     */
    View.OnClickListener groupRbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the row acts like tapping its radio button, which then fires the
            // checked-change listener.
            RadioButton rb = (RadioButton) v.getTag(R.id.course_list_all_rg);
            rb.performClick();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Defaults to 0 when the new-group screen returns no id.
            long categoryId = data.getLongExtra("categoryId", 0);

            // The request is asynchronous. The loop below works on the buttons currently shown,
            // and when the response arrives initCategoryRadioGroup rebuilds the rows and checks
            // mUpdateData.groupId again.
            loadCategoryList();
            if (mCategoryRadioBtns == null) {
                return;
            }

            for (RadioButton rb : mCategoryRadioBtns) {
                if (rb.isChecked()) {
                    rb.setChecked(false);
                }

                // The button whose id equals categoryId ends checked and all others unchecked. For
                // example, returned id 42 checks only the row tagged 42.
                long id = (long) rb.getTag(R.id.course_list_all_group_list);
                if (categoryId == id) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
            }
        }
    }

    /**
     * Must run after mCategoryRadioBtns is filled. It checks the button whose id equals the
     * course's current groupId; if none matches, every button is left unchecked.
     */
    private void initGroupSelected() {

        for (RadioButton rb : mCategoryRadioBtns) {
            long id = (long) rb.getTag(R.id.course_list_all_group_list);
            if (mUpdateData.groupId == id) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
        }
    }

    private void loadCategoryList() {
        MainConfigApi.getAllCategory(this, App.getInstance().getUserToken(), new AbsHttpResponse<OrgCourseCategoryListModel>() {
            @Override
            public void onSuccess(@NonNull OrgCourseCategoryListModel model, Object carry) {
                // The fresh list is written to disk under the per-user key before the rows are
                // built; a failed request is ignored and leaves the current rows as they are.
                DiskCache.put(mCourseCategoryCacheKey, JsonUtils.toString(model));
                initCategoryRadioGroup(model);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object carry) {
            }
        });
    }





    /**
     * 分类菜单 radio group OnCheckedChange 事件。
     */
    public class GroupRbCheckedChangListener implements CompoundButton.OnCheckedChangeListener {

        private String mGroupName;

        private long mGroupId;

        public long getSelectedId() {
            return mGroupId;
        }


        public String getSelectedName() {
            return mGroupName;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking the other buttons calls this listener again with isChecked false, which
            // returns at once, so there is no recursion.
            if (isChecked) {
                int id = buttonView.getId();

                for (RadioButton rb : mCategoryRadioBtns) {
                    if (rb.getId() == id) {
                        mGroupName = (String) rb.getTag();
                        mGroupId = (long) rb.getTag(R.id.course_list_all_group_list);
                    } else {
                        rb.setChecked(false);
                    }
                }
            }
        }
    }
}
