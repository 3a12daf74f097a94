/*
 * Runs a five-step flow in one activity: pick a teacher, pick one of that teacher's orders, a step
 * that returns a URL, subject text and time, a QR code screen, and a final screen. Each step's
 * fragment reports through onStepFinished; the activity stores the values, advances step and
 * builds the next fragment with them as arguments, setting the title per step. Back, the toolbar
 * arrow and onStepCancel go back one step, or close on the first. The teacher list is kept once
 * built, and the order list is kept while the teacher is unchanged; later steps are rebuilt on
 * every visit.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.api.model.ConfirmTimeOrderListModel;
import com.dralania.org.fragment.CCTCreateUrl;
import com.dralania.org.fragment.CCTFinish;
import com.dralania.org.fragment.CCTOrderList;
import com.dralania.org.fragment.CCTQrCode;
import com.dralania.org.fragment.CCTTeacherList;
import com.dralania.org.listener.IStepListener;
import com.dralania.org.listener.ITitleBarClickListener;
import com.dralania.org.listener.ITouchListener;

public class ConfirmClassTimeActivity extends BaseActivity implements IStepListener {
    private static final String TAG = ConfirmClassTimeActivity.class.getSimpleName();

    private static final int STEP_SELECT_TEACHER = 0;
    private static final int STEP_SELECT_ORDER = 1;
    private static final int STEP_CREATE_URL = 2;
    private static final int STEP_CREATE_QR = 3;
    private static final int STEP_SELECT_FINISH = 4;

    private static final int STEP_FIRST = STEP_SELECT_TEACHER;
    private static final int STEP_COUNT = 5;

    /**
     * Indexes the per-step arrays and stays within 0..STEP_COUNT-1, because moving past either end
     * closes the activity.
     */
    private int step = STEP_FIRST;

    private Fragment[] mFragments;
    private ITitleBarClickListener[] mBackPressedListeners;
    private ITouchListener[] mTouchListeners;
    private String mTeacherId;
    private String mTeacherName;
    /**
     * The teacher id the cached order list was built for, compared with mTeacherId to decide
     * whether to rebuild it.
     */
    private String mLastTeacherId;
    private String mOrderUrl;
    private String mUrl;
    private String mSubjectInfo;
    private String mTime;
    /**
     * The chosen order, handed to each later step as an argument.
     */
    private ConfirmTimeOrderListModel.Data mOrder;

    public static void launch(Context context) {
        Intent i = new Intent(context, ConfirmClassTimeActivity.class);
        context.startActivity(i);
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an Activity
     * context keeps the current task.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, ConfirmClassTimeActivity.class);
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_confirm_class_time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mFragments = new Fragment[STEP_COUNT];
        mBackPressedListeners = new ITitleBarClickListener[STEP_COUNT];
        mTouchListeners = new ITouchListener[STEP_COUNT];
        gotoStep(step);
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    private void onBackClick() {
        // A step listener returning true consumes the press; otherwise the activity goes back one
        // step, or closes on the first step.
        if (mBackPressedListeners[step] == null || !mBackPressedListeners[step].onBackButtonClick()) {
            Log.v(TAG, "back pressed, current step:" + step);
            if (step == STEP_FIRST) {
                finish();
            } else {
                --step;
                gotoStep(step);
            }
        }
    }

    private void gotoStep(int step) {
        switch (step) {
            case STEP_SELECT_TEACHER:
                setTitle(getString(R.string.confirm_class_time_title_select_teacher));
                // Built once and reused, so returning to this step shows the same fragment
                // instance.
                if (mFragments[step] == null) {
                    CCTTeacherList selectTeacher = new CCTTeacherList();
                    mFragments[step] = selectTeacher;
                    mTouchListeners[step] = selectTeacher;
                }
                switchFragment(mFragments[step]);
                break;
            case STEP_SELECT_ORDER:
                setTitle(getString(R.string.confirm_class_time_title_select_class));
                boolean isUpdate = true;
                // Example: pick teacher 12, go back, and pick 12 again, and the order list is
                // reused; pick 34 and a new one is built. An empty last id or a null current id
                // always rebuilds.
                if (!TextUtils.isEmpty(mLastTeacherId) && mLastTeacherId.equals(mTeacherId)) {
                    isUpdate = false;
                }
                if (isUpdate) {
                    CCTOrderList selectClass = new CCTOrderList();
                    Bundle arg = new Bundle();
                    arg.putString("teacher_id", mTeacherId);
                    arg.putString("teacher_name", mTeacherName);
                    selectClass.setArguments(arg);
                    mLastTeacherId = mTeacherId;
                    mFragments[step] = selectClass;
                    mTouchListeners[step] = selectClass;
                }
                switchFragment(mFragments[step]);
                break;
            case STEP_CREATE_URL:
                setTitle(getString(R.string.confirm_class_time_title_confirm_time));
                // Rebuilt on each visit from the current mOrder. This fragment and the final one
                // never go into mTouchListeners, so their entries stay null and touches go
                // straight to the views.
                CCTCreateUrl selectTime = new CCTCreateUrl();
                // Declared in this case, arg stays in scope for the later cases, which assign it
                // again before use.
                Bundle arg = new Bundle();
                // putSerializable accepts only a Serializable, so ConfirmTimeOrderListModel.Data
                // must be one.
                arg.putSerializable("order", mOrder);
                selectTime.setArguments(arg);
                mFragments[step] = selectTime;
                switchFragment(mFragments[step]);
                break;
            case STEP_CREATE_QR:
                setTitle(getString(R.string.confirm_class_time_title_confirm_time));
                CCTQrCode qr = new CCTQrCode();
                arg = new Bundle();
                arg.putString("url", mUrl);
                arg.putString("subject_info", mSubjectInfo);
                arg.putString("time", mTime);
                arg.putSerializable("order", mOrder);
                qr.setArguments(arg);
                mFragments[step] = qr;
                mTouchListeners[step] = qr;
                switchFragment(mFragments[step]);
                break;
            case STEP_SELECT_FINISH:
                setTitle(getString(R.string.confirm_class_time_title_confirm_time));
                CCTFinish finish = new CCTFinish();
                arg = new Bundle();
                arg.putSerializable("order", mOrder);
                arg.putString("time", mTime);
                arg.putString("order_url", mOrderUrl);
                arg.putString("teacher_id", mTeacherId);
                finish.setArguments(arg);
                mFragments[step] = finish;
                switchFragment(mFragments[step]);
                break;
            default:
                break;
        }
    }

    /**
     * Each switch replaces whatever fragment is in the container. The commit may run after state
     * is saved without throwing, though the change can then be lost on restore.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.confirm_class_time_fl, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onStepFinished(Object... params) {
        switch (step) {
            case STEP_SELECT_TEACHER:
                // Expected params per step: teacher gives [id, name]; order gives [order]; the URL
                // step gives [url, subject info, time]; QR gives [order URL]. A wrong type in any
                // slot throws ClassCastException.
                mTeacherId = (String) params[0];
                mTeacherName = (String) params[1];
                break;
            case STEP_SELECT_ORDER:
                mOrder = (ConfirmTimeOrderListModel.Data) params[0];
                break;
            case STEP_CREATE_URL:
                mUrl = (String) params[0];
                mSubjectInfo = (String) params[1];
                mTime = (String) params[2];
                break;
            case STEP_CREATE_QR:
                mOrderUrl = (String) params[0];
                break;
            case STEP_SELECT_FINISH:
                break;
            default:
                break;
        }
        // Finishing step 4 gives 5, which equals STEP_COUNT and closes the activity.
        ++step;
        if (step >= STEP_COUNT) {
            finish();
        } else {
            gotoStep(step);
        }
    }

    @Override
    public void onStepCancel() {
        // Cancelling on the first step closes the activity, as back does there.
        if (step == STEP_FIRST) {
            finish();
        } else {
            // Returning to an earlier step reuses the cached teacher list or order list; the other
            // steps are rebuilt from the stored values.
            --step;
            gotoStep(step);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The current step's fragment, if it is a touch listener, sees the event first; if it
        // returns true, normal dispatch is skipped.
        if (mTouchListeners[step] != null && mTouchListeners[step].dispatchTouchEvent(ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }


}
