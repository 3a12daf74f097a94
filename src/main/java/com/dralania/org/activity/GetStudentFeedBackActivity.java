/*
 * Collects one feedback reason for an order and a teacher and submits it to the server. launch
 * packs both ids into the intent, and onCreate reads them back, wires five reason rows and an OK
 * button to a single click handler, and preselects the first row. The handler keeps one row
 * highlighted through the mTvLast/mIvLast pair and records the chosen number in mSelectedReason.
 * Only reason 5 reveals the free-text box. Submitting shows a loading dialog, sends the reason
 * number plus the typed text for reason 5 only, and closes the screen on success.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.GetStudentApi;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.InputMethodRelativeLayout;

public class  GetStudentFeedBackActivity extends BaseActivity implements View.OnClickListener, InputMethodRelativeLayout.OnSizeChangedListener {

    private static final String TAG = GetStudentFeedBackActivity.class.getSimpleName();

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Extra keys for the two ids. onCreate reads them with getLongExtra defaulting to 0, so a
     * launch without them submits ids of 0.
     */
    private static final String INTENT_IN_LONG_ORDER_ID = "order_id";
    private static final String INTENT_IN_LONG_TEACHER_ID = "teacher_id";

    /**
     * Starts this screen with the order and teacher ids stored as long extras under the keys
     * above.
     */
    public static void launch(final Context context, final long orderId, final long teacherId) {
        Intent i = new Intent(context, GetStudentFeedBackActivity.class);
        i.putExtra(INTENT_IN_LONG_ORDER_ID, orderId);
        i.putExtra(INTENT_IN_LONG_TEACHER_ID, teacherId);
        context.startActivity(i);
    }

    private TextView mTvReason1;
    private TextView mTvReason2;
    private TextView mTvReason3;
    private TextView mTvReason4;
    private TextView mTvReason5;
    private ImageView mIvReason1;
    private ImageView mIvReason2;
    private ImageView mIvReason3;
    private ImageView mIvReason4;
    private ImageView mIvReason5;
    private EditText mEtReason;
    /**
     * Text and check-mark views of the currently selected row. onClick clears them before applying
     * a new selection, so they must be non-null before the first click.
     */
    private TextView mTvLast;
    private ImageView mIvLast;
    /**
     * Reason number from 1 to 5 that is sent to the server. Value 5 is the option that requires
     * typed text.
     */
    private int mSelectedReason;
    private long mOrderId;
    private long mTeacherId;
    private View mViewReasons;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_get_student_feedback;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(getString(R.string.get_student_feedback_title));

        mOrderId = getIntent().getLongExtra(INTENT_IN_LONG_ORDER_ID, 0);
        mTeacherId = getIntent().getLongExtra(INTENT_IN_LONG_TEACHER_ID, 0);

        mViewReasons = findViewById(R.id.get_student_feedback_reasons);
        mTvReason1 = (TextView) findViewById(R.id.get_student_feedback_tv_1);
        mTvReason2 = (TextView) findViewById(R.id.get_student_feedback_tv_2);
        mTvReason3 = (TextView) findViewById(R.id.get_student_feedback_tv_3);
        mTvReason4 = (TextView) findViewById(R.id.get_student_feedback_tv_4);
        mTvReason5 = (TextView) findViewById(R.id.get_student_feedback_tv_5);
        mIvReason1 = (ImageView) findViewById(R.id.get_student_feedback_iv_1);
        mIvReason2 = (ImageView) findViewById(R.id.get_student_feedback_iv_2);
        mIvReason3 = (ImageView) findViewById(R.id.get_student_feedback_iv_3);
        mIvReason4 = (ImageView) findViewById(R.id.get_student_feedback_iv_4);
        mIvReason5 = (ImageView) findViewById(R.id.get_student_feedback_iv_5);
        mEtReason = (EditText) findViewById(R.id.get_student_feedback_et);
        findViewById(R.id.get_student_feedback_ll_1).setOnClickListener(this);
        findViewById(R.id.get_student_feedback_ll_2).setOnClickListener(this);
        findViewById(R.id.get_student_feedback_ll_3).setOnClickListener(this);
        findViewById(R.id.get_student_feedback_ll_4).setOnClickListener(this);
        findViewById(R.id.get_student_feedback_ll_5).setOnClickListener(this);
        findViewById(R.id.get_student_feedback_tv_ok).setOnClickListener(this);
        InputMethodRelativeLayout irl = (InputMethodRelativeLayout) findViewById(R.id.get_student_feedback_main);
        irl.setOnSizeChangedListenner(this);

        // Seeds the "last" pair before performClick, because onClick dereferences mTvLast and
        // mIvLast on its first line. Without this the initial click would throw a
        // NullPointerException.
        mTvLast = mTvReason1;
        mIvLast = mIvReason1;

        // The simulated click runs onClick for row 1, so the screen opens with reason 1 selected
        // and the text box hidden.
        findViewById(R.id.get_student_feedback_ll_1).performClick();
    }

    @Override
    public void onClick(final View view) {
        // Clears the previous selection first. Clicking the already-selected row therefore just
        // re-selects it, and no two rows stay highlighted.
        mTvLast.setSelected(false);
        mIvLast.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.get_student_feedback_ll_1:
                mTvReason1.setSelected(true);
                mIvReason1.setVisibility(View.VISIBLE);
                mSelectedReason = 1;
                mTvLast = mTvReason1;
                mIvLast = mIvReason1;
                mEtReason.setVisibility(View.GONE);
                break;
            case R.id.get_student_feedback_ll_2:
                mTvReason2.setSelected(true);
                mIvReason2.setVisibility(View.VISIBLE);
                mSelectedReason = 2;
                mTvLast = mTvReason2;
                mIvLast = mIvReason2;
                mEtReason.setVisibility(View.GONE);
                break;
            case R.id.get_student_feedback_ll_3:
                mTvReason3.setSelected(true);
                mIvReason3.setVisibility(View.VISIBLE);
                mSelectedReason = 3;
                mTvLast = mTvReason3;
                mIvLast = mIvReason3;
                mEtReason.setVisibility(View.GONE);
                break;
            case R.id.get_student_feedback_ll_4:
                mTvReason4.setSelected(true);
                mIvReason4.setVisibility(View.VISIBLE);
                mSelectedReason = 4;
                mTvLast = mTvReason4;
                mIvLast = mIvReason4;
                mEtReason.setVisibility(View.GONE);
                break;
            case R.id.get_student_feedback_ll_5:
                mTvReason5.setSelected(true);
                mIvReason5.setVisibility(View.VISIBLE);
                mSelectedReason = 5;
                mTvLast = mTvReason5;
                mIvLast = mIvReason5;
                // Only reason 5 shows the edit box. Text typed here stays in the EditText after
                // switching to another row, but is dropped at submit time.
                mEtReason.setVisibility(View.VISIBLE);
                break;
            case R.id.get_student_feedback_tv_ok:
                // Restores the highlight cleared at the top of the method, because pressing OK
                // does not change the selection.
                mTvLast.setSelected(true);
                mIvLast.setVisibility(View.VISIBLE);
                String reason = mEtReason.getText().toString();
                // Reason 5 with empty text shows the hint as a toast and returns without sending
                // anything. The selection stays as it was.
                if (mSelectedReason == 5 && TextUtils.isEmpty(reason)) {
                    ToastUtils.showMessage(this, getString(R.string.get_student_feedback_reason_other_hint));
                    return;
                }
                // Example: typing text under reason 5 and then picking reason 2 submits reason 2
                // with a null text.
                if (mSelectedReason != 5) {
                    reason = null;
                }
                final LoadingDialog dialog = LoadingDialog.getInstance();
                dialog.show(getSupportFragmentManager(), TAG);
                // Both callbacks dismiss the dialog. Success toasts and finishes the activity,
                // while failure shows the API error and leaves the screen open so OK can be
                // pressed again.
                GetStudentApi.feedBack(this, App.getInstance().getUserToken(), mOrderId, mTeacherId,
                        mSelectedReason, reason, new AsyncHttpInterface<BooleanResultModel>() {
                            @Override
                            public void onSuccess(BooleanResultModel booleanResultModel, final Object param) {
                                dialog.dismiss();
                                ToastUtils.showMessage(GetStudentFeedBackActivity.this,
                                        getString(R.string.get_student_feedback_submit_success));
                                finish();
                            }

                            @Override
                            public void onFailed(final HttpResponseError error, final Object param) {
                                dialog.dismiss();
                                ApiErrorUtils.showSimpleApiErrorMsg(GetStudentFeedBackActivity.this, error);
                            }
                        });
                break;
        }
    }

    @Override
    public void onSizeChange(final boolean show, final int oldh, final int h) {
        // While the listener reports show as true, the reason rows are hidden. They come back when
        // it reports false.
        if (show) {
            mViewReasons.setVisibility(View.GONE);
        } else {
            mViewReasons.setVisibility(View.VISIBLE);
        }
    }
}
