/*
 * Runs a two-step flow in one activity: a base-information fragment, then a QR code fragment, each
 * placed in the same container. When a step's fragment reports completion through onStepFinished,
 * the activity keeps the returned values, advances step and builds the next fragment with those
 * values as arguments. Finishing the last step closes the activity. Back, the toolbar arrow and
 * onStepCancel move one step back, or close on the first step. Touch events go first to the
 * current step's fragment.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.fragment.CCMBaseInfo;
import com.dralania.org.fragment.CCMQrCode;
import com.dralania.org.listener.IStepListener;
import com.dralania.org.listener.ITitleBarClickListener;
import com.dralania.org.listener.ITouchListener;

public class ConfirmClassMoneyActivity extends BaseActivity implements IStepListener {
    private static final String TAG = ConfirmClassMoneyActivity.class.getSimpleName();

    private static final int STEP_BASE_INFO = 0;
    private static final int STEP_CREATE_QR = 1;

    private static final int STEP_FIRST = STEP_BASE_INFO;
    private static final int STEP_COUNT = 2;

    /**
     * Indexes the per-step arrays. It stays within 0..STEP_COUNT-1 because onStepFinished finishes
     * rather than pass the last step, and going back finishes rather than drop below the first.
     */
    private int step = STEP_FIRST;

    private Fragment[] mFragments;
    /**
     * Indexed by step; a non-null entry returning true claims the back press for that step.
     */
    private ITitleBarClickListener[] mBackPressedListeners;
    private ITouchListener[] mTouchListeners;

    private String mTeacherId;
    private String mTeacherAvatar;
    private String mTeacherName;
    private String mSubjectName;
    private String mLessonWay;
    private float mPrice;
    private float mMaxPrice;

    private String mUrl;


    public static void launch(Context context) {
        Intent i = new Intent(context, ConfirmClassMoneyActivity.class);
        context.startActivity(i);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_confirm_class_money;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routing the toolbar arrow through onBackClick makes it act like the system back key.
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        setTitle(getString(R.string.confirm_class_money_title));
        // The arrays must exist before gotoStep, which fills the entry for the step it builds.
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
        // If no listener consumes the press, the activity moves back one step, or closes on the
        // first step.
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
            case STEP_BASE_INFO:
                // A new, empty fragment is built on every visit, so going back from the QR step
                // shows a fresh first step.
                CCMBaseInfo selectClass = new CCMBaseInfo();
                Bundle arg = new Bundle();
                selectClass.setArguments(arg);
                mFragments[step] = selectClass;
                mTouchListeners[step] = selectClass;
                switchFragment(mFragments[step]);
                break;
            case STEP_CREATE_QR:
                CCMQrCode qr = new CCMQrCode();
                arg = new Bundle();
                // These keys must match the ones the QR fragment reads.
                arg.putString("url", mUrl);
                arg.putString("teacher_avatar", mTeacherAvatar);
                arg.putString("teacher_name", mTeacherName);
                arg.putString("subject_name", mSubjectName);
                arg.putString("lesson_way", mLessonWay);
                arg.putFloat("price", mPrice);
                qr.setArguments(arg);
                mFragments[step] = qr;
                mTouchListeners[step] = qr;
                switchFragment(mFragments[step]);
                break;
            default:
                break;
        }
    }

    /**
     * replace drops the previous step's fragment. commitAllowingStateLoss avoids an exception when
     * the switch comes after state is saved, but the change can then be lost on restore.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.confirm_class_money_fl, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onStepFinished(Object... params) {
        switch (step) {
            case STEP_BASE_INFO:
                // The first step must pass at least seven values in this order. Price must be a
                // Float, since the cast or the unboxing throws on any other type or on null.
                mTeacherId = (String) params[0];
                mTeacherAvatar = (String) params[1];
                mTeacherName = (String) params[2];
                mSubjectName = (String) params[3];
                mLessonWay = (String) params[4];
                mPrice = (Float) params[5];
                mUrl = (String) params[6];
                break;
            case STEP_CREATE_QR:
                break;
            default:
                break;
        }
        // With two steps, finishing step 1 gives 2, which equals STEP_COUNT and closes the
        // activity.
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
            --step;
            gotoStep(step);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The current step's fragment sees the event first; if it returns true, the event is not
        // passed on to the views.
        if (mTouchListeners[step] != null && mTouchListeners[step].dispatchTouchEvent(ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
