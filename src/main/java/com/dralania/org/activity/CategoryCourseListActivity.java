/*
 * Hosts one course-list fragment in one of two modes picked by the launch intent's type: a titled
 * list for a category group with an add-course button, or a title-less search screen with a text
 * box and a search/cancel button. onCreate reads the intent, shows either the title bar or the
 * search bar, builds the fragment's argument bundle and adds the fragment to the shared container.
 * In list mode, clicks on the add-course button and the lesson-type chooser open
 * SelectCourseActivity for a result, and onActivityResult restores the add button and passes the
 * result to the list fragment. A bus event reloads the list, and leaving list mode by back posts
 * an event so the previous page refreshes too.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.org.R;
import com.dralania.org.event.CourseCategoryChangedEvent;
import com.dralania.org.event.RefreshCategoryCourseListEvent;
import com.dralania.org.fragment.MinCourseListFragment;
import com.dralania.org.listener.IProcessBackBtn;

/**
 * 这个Activity有两种, 一种有title, 一种是搜索的时候没有title的
 */
public class CategoryCourseListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CategoryCourseListActivity.class.getSimpleName();

    /** 教务列表 */
    public static final int TYPE_COURSE_LIST = 1;

    /** 搜索课程 */
    public static final int TYPE_SEARCH_COURSE = 2;

    /** 加号显示的时候,小课选择的page的RequestCode */
    public static final int INTENT_REQUEST_CODE_SMALL_LESSON = 1;

    /** 加号显示的时候,班课选择的page的RequestCode */
    public static final int INTENT_REQUEST_CODE_CLASS_LESSON = 2;

    /* intent field */
    private static final String INTENT_IN_INT_TYPE = "type";
    private static final String INTENT_IN_LONG_GROUP_ID = "groupId";
    private static final String INTENT_IN_STRING_GROUP_NAME = "groupName";
    private static final String INTENT_IN_BOOLEAN_AUTH ="has_auth";
    /**
     * These two keys are read in both modes of onCreate, each falling back to -1 when absent.
     */
    private static final String INTENT_IN_INT_COURSE_TYPE = "course_type";
    private static final String INTENT_IN_INT_COURSE_STATUS = "course_status";

    /**
     * Read only from createIntent's extra (false otherwise); onClick uses it to choose between
     * opening the lesson-type chooser and going straight to class-lesson selection.
     */
    private boolean mHasAuth;

    /** 统一 fragment  */
    private MinCourseListFragment mFragment;
    /** 搜索fragment */
    private MinCourseListFragment mSearchFragment;
    /**
     * Whichever of the two fragments onCreate added; onBackPressed asks it whether it consumes the
     * back press.
     */
    private Fragment mCurrentFragment;

    /**
     * Set only in list mode (0 when the extra is missing) and passed as the group to every
     * SelectCourseActivity intent.
     */
    private long mGroupId;

    /**
     * 根据type决定是进入普通列表还是搜索态
     * */
    public static void launch(Context context, int type) {
        // Carries no group id or name, so a list-mode launch from here reaches onCreate with group
        // 0 and a null title.
        Intent i = new Intent(context, CategoryCourseListActivity.class);
        i.putExtra(INTENT_IN_INT_TYPE, type);
        context.startActivity(i);
    }

    /**
     * 根据type决定是进入普通列表还是搜索态
     * @param courseStatus  只有在课节的时候起作用
     * */
    public static void launch(Context context, int type, int courseType, int courseStatus) {
        Intent i = new Intent(context, CategoryCourseListActivity.class);
        i.putExtra(INTENT_IN_INT_TYPE, type);
        i.putExtra(INTENT_IN_INT_COURSE_TYPE, courseType);
        // Status is stored only for course type 4; for any other type the search branch of
        // onCreate reads the -1 default.
        if (courseType == 4) {
            i.putExtra(INTENT_IN_INT_COURSE_STATUS, courseStatus);
        }
        context.startActivity(i);
    }

    /**
     * 进入分类课程列表
     * @param type 根据type决定是进入普通列表还是搜索态
     * */
    public static Intent createIntent(Context context, int type, long groupId, String groupName, boolean hasAuth) {
        Intent i = new Intent(context, CategoryCourseListActivity.class);
        i.putExtra(INTENT_IN_INT_TYPE, type);
        i.putExtra(INTENT_IN_LONG_GROUP_ID, groupId);
        i.putExtra(INTENT_IN_STRING_GROUP_NAME, groupName);
        i.putExtra(INTENT_IN_BOOLEAN_AUTH, hasAuth);
        return i;
    }

    /**
     * Either TYPE_COURSE_LIST or TYPE_SEARCH_COURSE in practice; onCreate defaults a missing extra
     * to the list mode, and onBackPressed reads it again.
     */
    int type;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_category_course_list;
    }

    /**
     * Exactly one of these two bars is visible, set by the mode branch in onCreate.
     */
    private View searchView;
    private View titleView;

    /**
     * The add button and the chooser overlay (tiny-lesson row, class-lesson row, cancel) take
     * turns on screen through showOrHideAddCourseLayout.
     */
    private LinearLayout mAddCourseLayout;
    private LinearLayout mSelectAddCourseTypeLayout;
    private LinearLayout mSelectAddCourseTypeAllLayout;
    private RelativeLayout mTinyLessonLayout;
    private RelativeLayout mClassCourseLayout;
    private TextView mCancelTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchView = findViewById(R.id.main_config_category_course_search);
        titleView = findViewById(R.id.main_config_category_course_title);

        mAddCourseLayout = (LinearLayout) findViewById(R.id.main_config_category_course_ll_add_course);
        mSelectAddCourseTypeAllLayout = (LinearLayout) findViewById(R.id.main_config_select_add_course_type_all_ll);
        mSelectAddCourseTypeLayout = (LinearLayout) findViewById(R.id.main_config_select_add_course_ll);
        mTinyLessonLayout = (RelativeLayout) findViewById(R.id.main_config_tiny_lesson_rl);
        mClassCourseLayout = (RelativeLayout) findViewById(R.id.main_config_class_lesson_rl);
        mCancelTextView = (TextView) findViewById(R.id.main_config_cancel_tx);

        mAddCourseLayout.setOnClickListener(this);
        mTinyLessonLayout.setOnClickListener(this);
        mClassCourseLayout.setOnClickListener(this);
        mCancelTextView.setOnClickListener(this);

        Intent intent = getIntent();
        mHasAuth = intent.getBooleanExtra(INTENT_IN_BOOLEAN_AUTH, false);

        type = intent.getIntExtra(INTENT_IN_INT_TYPE, TYPE_COURSE_LIST);

        if (type == TYPE_COURSE_LIST) {
            // The group id feeds both the fragment arguments and the later SelectCourseActivity
            // intents, so it is kept as a field rather than a local.
            mGroupId = intent.getLongExtra(INTENT_IN_LONG_GROUP_ID, 0);

            String mGroupName = intent.getStringExtra(INTENT_IN_STRING_GROUP_NAME);
            int courseType = getIntent().getIntExtra(INTENT_IN_INT_COURSE_TYPE, -1);

            searchView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);

            // List mode starts with the plus button showing and the chooser closed.
            showOrHideAddCourseLayout(true);

            setBack();
            setTitle(mGroupName);

            // Filter arguments for the list fragment: group from the intent, -1 for the unused
            // filters, an empty search key and status 0.
            Bundle args = new Bundle();
            args.putLong("group_id", mGroupId);
            args.putLong("course_status", 0);
            args.putLong("subject_id", -1);
            args.putInt("lesson_way", -1);
            args.putInt("order", -1);
            args.putInt("order_by", -1);
            args.putString("key", "");
            args.putInt("course_type", courseType);

            args.putString("empty_text", getString(R.string.main_config_category_course_empty_text));

            mFragment = new MinCourseListFragment();
            mFragment.setArguments(args);

            mCurrentFragment = mFragment;

            // The fragment is added on every onCreate with no check of savedInstanceState, and the
            // commit tolerates a state already saved.
            getSupportFragmentManager().beginTransaction().add(R.id.main_config_category_fl, mFragment).commitAllowingStateLoss();
        } else {
            titleView.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            showOrHideAddCourseLayout(false);

            /* #init view# */
            mIvNameNo = (ImageView) findViewById(R.id.lesson_search_iv_del);
            // Clearing the text runs NameWatcher, which hides this icon again and switches the
            // button label back to cancel.
            mIvNameNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEtName.setText("");
                }
            });
            mEtName = (EditText) findViewById(R.id.lesson_search_et);
            mEtName.setHint(R.string.search_lesson_name_only);
            mEtName.addTextChangedListener(new NameWatcher());
            mEtName.requestFocus();
            // The keyboard is forced open so the user can type the search at once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            mTvSearch = (TextView) findViewById(R.id.lesson_search_tv);
            //end init view

            int courseType = getIntent().getIntExtra(INTENT_IN_INT_COURSE_TYPE, -1);
            // Read as an int extra and widened to long, so a missing status gives -1L in the
            // fragment arguments.
            long courseStatus = getIntent().getIntExtra(INTENT_IN_INT_COURSE_STATUS, -1);

            Bundle args = new Bundle();
            args.putLong("group_id", 0);
            args.putLong("course_status", courseStatus);
            args.putLong("subject_id", -1);
            args.putInt("lesson_way", -1);
            args.putInt("order", -1);
            args.putInt("order_by", -1);
            args.putString("key", "");
            args.putInt("course_type", courseType);
            // Marks the fragment as the search variant; group 0 means the search is not limited to
            // a group.
            args.putBoolean("is_search", true);

            mSearchFragment = new MinCourseListFragment();
            mSearchFragment.setArguments(args);
            mCurrentFragment = mSearchFragment;

            getSupportFragmentManager().beginTransaction().add(R.id.main_config_category_fl, mSearchFragment).commitAllowingStateLoss();

            mTvSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's label doubles as state: NameWatcher shows the cancel text while
                    // the box is empty, so a click with an empty box closes the screen instead of
                    // searching.
                    if (mTvSearch.getText().toString().equals(getString(R.string.cancel))) {//输入为空
                        finish();
                    } else {
                        mSearchFragment.refresh(mEtName.getText().toString());
                        // After the query goes to the search fragment, the keyboard is hidden so
                        // the results are visible.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                }
            });

            // These calls come after showOrHideAddCourseLayout(false), which had made the chooser
            // visible, so in search mode none of the add-course views show.
            mAddCourseLayout.setVisibility(View.GONE);
            mSelectAddCourseTypeAllLayout.setVisibility(View.GONE);
            mSelectAddCourseTypeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        /** 发送该消息是为了让前一页面刷新列表 */
        Fragment f = getCurrentFragment();
        // The refresh event goes out only in list mode and before the fragment's back check, so it
        // is posted even when the fragment then consumes the press.
        if(type == TYPE_COURSE_LIST) {
            EventUtils.postEvent(new RefreshCategoryCourseListEvent());
        }
        // The activity closes only if the current fragment does not implement IProcessBackBtn or
        // returns false from its own onBackPressed.
        if (!(f instanceof IProcessBackBtn)
                || !((IProcessBackBtn) f).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 是否显示加号选择层
     */
    private void showOrHideAddCourseLayout(boolean isShow) {
        // The two states are exclusive: true shows the plus button and closes both chooser layers,
        // false hides the button and opens the chooser.
        if(isShow) {
            mAddCourseLayout.setVisibility(View.VISIBLE);
            mSelectAddCourseTypeAllLayout.setVisibility(View.GONE);
            mSelectAddCourseTypeLayout.setVisibility(View.GONE);
        }else {
            mAddCourseLayout.setVisibility(View.GONE);
            mSelectAddCourseTypeAllLayout.setVisibility(View.VISIBLE);
            mSelectAddCourseTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bus callback for a category change; it reloads the list through mFragment, the fragment
     * created in list mode.
     */
    public void onEventMainThread(CourseCategoryChangedEvent event){
        mFragment.onRefresh();
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.main_config_category_course_ll_add_course:
                // With auth the chooser lets the user pick tiny or class lesson; without it the
                // click goes directly to class-lesson selection, the same intent as the
                // class-lesson row.
                if(mHasAuth) {
                    showOrHideAddCourseLayout(false);
                }else {
                    Intent intent = SelectCourseActivity.createIntent(this,
                            getString(R.string.main_config_course_class_lesson), mGroupId, -1, 2, SelectCourseActivity.SelectCourseType.SORT);
                    startActivityForResult(intent, INTENT_REQUEST_CODE_CLASS_LESSON);
                }
                break;
            case R.id.main_config_tiny_lesson_rl:
                // The tiny-lesson path passes 4 as the course argument where both class-lesson
                // paths pass 2, and each uses its own request code so onActivityResult can tell
                // them apart.
                Intent intent = SelectCourseActivity.createIntent(this,
                        getString(R.string.main_config_course_small_lesson), mGroupId, -1, 4, SelectCourseActivity.SelectCourseType.SORT);
                startActivityForResult(intent, INTENT_REQUEST_CODE_SMALL_LESSON);
                break;
            case R.id.main_config_class_lesson_rl:
                Intent intent2 = SelectCourseActivity.createIntent(this,
                        getString(R.string.main_config_course_class_lesson), mGroupId, -1, 2, SelectCourseActivity.SelectCourseType.SORT);
                startActivityForResult(intent2, INTENT_REQUEST_CODE_CLASS_LESSON);
                break;
            case R.id.main_config_cancel_tx:
                 showOrHideAddCourseLayout(true);
                break;
            default:
                break;
        }
    }

    /**
     * Watches the search box: each change updates the clear icon, its companion view and the
     * search/cancel label, and a change in length moves the cursor in afterTextChanged.
     */
    class NameWatcher implements TextWatcher {
        /** 改变前字符长度 */
        int beforeTextLength = 0;
        /** 改变后字符长度 */
        int onTextLength = 0;
        /** 是否改变了 */
        boolean isChanged = false;

        /**
         * Cursor position captured from the box's selection end in afterTextChanged.
         */
        int location = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            mIvNameNo.setVisibility(onTextLength > 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.lesson_search_tv_del).setVisibility(mIvNameNo.getVisibility());
            mTvSearch.setText(onTextLength > 0 ? getString(R.string.search_confirm) : getString(R.string.cancel));
            // No cursor step is needed when the length is unchanged; e.g. typing "a" into an empty
            // box gives 0 then 1, so isChanged becomes true and afterTextChanged runs its cursor
            // step once.
            if (onTextLength == beforeTextLength || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            beforeTextLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                // The selection end is read and set again on the same Editable, and the flag is
                // cleared so only this one change is handled.
                location = mEtName.getSelectionEnd();
                Editable editable = mEtName.getText();
                Selection.setSelection(editable, location);// 设置新的光标所在位置
                isChanged = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both add-course request codes close the chooser and hand the result to the list
        // fragment; every other request code is passed to the search fragment.
        if(requestCode == INTENT_REQUEST_CODE_SMALL_LESSON || requestCode == INTENT_REQUEST_CODE_CLASS_LESSON) {
            showOrHideAddCourseLayout(true);
            mFragment.onActivityResult(requestCode, resultCode, data);
        }else {
            mSearchFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* #view# */
    private ImageView mIvNameNo;
    /**
     * Instance field holding this screen's own search box.
     */
    private EditText mEtName;
    /**
     * Its label switches between the search-confirm and cancel texts in NameWatcher, and the click
     * handler in onCreate branches on that label.
     */
    private TextView mTvSearch;
}
