/*
 * Creates a new course category or renames an existing one on a single screen, chosen by the type
 * extra. Create mode sends only the trimmed name. Edit mode pre-fills the current name and sends
 * it with the group id. A success posts a CourseCategoryChangedEvent, returns RESULT_OK with the
 * name and either the new id or the echoed list position, and finishes. A failure shows the error
 * and leaves the screen open for another try. A text watcher shows or hides a clear button and
 * warns about long names.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.model.OrgCourseCategoryModel;
import com.dralania.org.event.CourseCategoryChangedEvent;
import com.dralania.org.utils.ToastUtils;

public class UpsertCourseCategoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the value 1 selects create mode; any other value, including a missing extra read as 0,
     * runs the edit branch.
     */
    public final static String INTENT_IN_INT_TYPE = "type";
    public final static int TYPE_CREATE = 1;
    public final static int TYPE_EDIT = 2;

    public final static String INTENT_IN_STR_CATEGORY_NAME = "categoryName";
    public final static String INTENT_IN_LONG_GROUP_ID = "groupId";
    public final static String INTENT_IN_INT_POSITION = "position";
    public final static String INTENT_OUT_STR_CATEGORY_NAME = "categoryName";

    /**
     * Despite the INT in its name, this key carries a long group id, so it has to be read as a
     * long.
     */
    public final static String INTENT_OUT_INT_CATEGORY_ID = "categoryId";
    public final static String INTENT_OUT_INT_REPOSITION = "return_position";

    private final static String TAG = UpsertCourseCategoryActivity.class.getSimpleName();

    private EditText mSortName;
    private ImageView mCancelBtn;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_config_category;
    }

    /**
     * For create mode, where no group id, position or name is needed.
     */
    public static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, UpsertCourseCategoryActivity.class);
        intent.putExtra(INTENT_IN_INT_TYPE, type);
        return intent;
    }

    /**
     * For edit mode; the position is not used here except to be returned on success.
     */
    public static Intent createIntent(Context context, int type, long groupId, int position, String groupName) {
        Intent intent = new Intent(context, UpsertCourseCategoryActivity.class);
        intent.putExtra(INTENT_IN_INT_TYPE, type);
        intent.putExtra(INTENT_IN_LONG_GROUP_ID, groupId);
        intent.putExtra(INTENT_IN_INT_POSITION, position);
        intent.putExtra(INTENT_IN_STR_CATEGORY_NAME, groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSortName = (EditText) findViewById(R.id.build_new_sort_et_name);
        mCancelBtn = (ImageView) findViewById(R.id.build_newa_sort_ib_cancle_btn);

        Intent intent = getIntent();
        int type = intent.getIntExtra(INTENT_IN_INT_TYPE, 0);
        if (type == TYPE_CREATE) {
            setTitle(R.string.build_new_sort_title);
            setRight(getString(R.string.build_new_sort_save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is trimmed first, so input made only of spaces is rejected with a
                    // toast and no request is sent.
                    if (TextUtils.isEmpty(mSortName.getText().toString().trim())) {
                        ToastUtils.showMessage(UpsertCourseCategoryActivity.this,
                                R.string.main_config_category_name_not_null);
                    } else {
                        IHttpResponse<OrgCourseCategoryModel> listener = new AsyncHttpInterface<OrgCourseCategoryModel>() {

                            @Override
                            public void onFailed(HttpResponseError error, Object param) {
                                // The screen stays open, so the user can edit the name and save
                                // again.
                                ApiErrorUtils.showSimpleApiErrorMsg(UpsertCourseCategoryActivity.this, error);
                            }

                            @Override
                            public void onSuccess(final OrgCourseCategoryModel model, Object param) {
                                // The event is posted before the result is set, so listeners and
                                // the caller both learn of the change.
                                EventUtils.postEvent(new CourseCategoryChangedEvent());
                                Intent intent = new Intent();
                                // The new category's id comes from the response's data part.
                                long groupId = model.data.groupId;
                                // The field is read again when the reply arrives, not reused from
                                // the value that was sent.
                                intent.putExtra(INTENT_OUT_STR_CATEGORY_NAME, mSortName.getText().toString().trim());
                                intent.putExtra(INTENT_OUT_INT_CATEGORY_ID, groupId);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        };
                        MainConfigApi.addCourseCategory(UpsertCourseCategoryActivity.this, App.getInstance()
                                .getUserToken(), mSortName.getText().toString().trim(), listener);

                    }
                }
            });
        } else {
            setTitle(R.string.main_config_eidt_category_edit_name);
            // A missing group id or position is read as 0.
            final long groupId = intent.getLongExtra(INTENT_IN_LONG_GROUP_ID, 0);
            final int position = intent.getIntExtra(INTENT_IN_INT_POSITION, 0);
            String groupName = intent.getStringExtra(INTENT_IN_STR_CATEGORY_NAME);

            // A null or empty name leaves the field blank.
            if (!TextUtils.isEmpty(groupName)) {
                mSortName.setText(groupName);
            }
            setRight(getString(R.string.build_new_sort_save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(mSortName.getText().toString().trim())) {
                        ToastUtils.showMessage(UpsertCourseCategoryActivity.this,
                                R.string.main_config_category_name_not_null);
                    } else {
                        IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
                            @Override
                            public void onSuccess(BooleanResultModel orgCourseListModel, Object param) {
                                EventUtils.postEvent(new CourseCategoryChangedEvent());
                                Intent intent = new Intent();
                                intent.putExtra(INTENT_OUT_STR_CATEGORY_NAME, mSortName.getText().toString().trim());
                                // Returns the position from the launch intent unchanged.
                                intent.putExtra(INTENT_OUT_INT_REPOSITION, position);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onFailed(HttpResponseError error, Object param) {
                                ApiErrorUtils.showSimpleApiErrorMsg(UpsertCourseCategoryActivity.this, error);
                            }
                        };
                        MainConfigApi.updateCourseCategory(UpsertCourseCategoryActivity.this, App.getInstance()
                                .getUserToken(), groupId, mSortName.getText().toString().trim(), listener);
                    }

                }
            });
        }

        setBack();
        mCancelBtn.setOnClickListener(this);
        mSortName.requestFocus();
        // Together with requestFocus above, this opens the keyboard as soon as the window gains
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mSortName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field text is not trimmed here, so even a single space shows the clear
                // button.
                if (!TextUtils.isEmpty(s.toString())) {
                    mCancelBtn.setVisibility(View.VISIBLE);
                    // This is only a warning; the text is not cut. The toast repeats on each
                    // change while the length is 20 or more, for example on both the 20th and the
                    // 21st character, and stops once the text drops to 19.
                    if (mSortName.getText().toString().length() >= 20) {
                        ToastUtils.showMessage(UpsertCourseCategoryActivity.this,
                                getString(R.string.main_config_upsert_category_too_long));
                    }
                } else {
                    mCancelBtn.setVisibility(View.GONE);
                }
                // The cancel label follows the clear button's visibility, so the two always appear
                // and disappear together.
                findViewById(R.id.build_newa_sort_tv_cancle).setVisibility(mCancelBtn.getVisibility());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.build_newa_sort_ib_cancle_btn: {
            // Clearing the text runs the watcher, which then hides both the clear button and its
            // label.
            mSortName.setText("");
            break;
        }
        }
    }
}
