/*
 * Runs the pay-password setup as a three-step wizard: confirm the phone number, enter a new
 * password, then enter it again. One container shows one fragment at a time, and the `step` field
 * indexes two parallel arrays holding each step's fragment and its back-button handler. Fragments
 * report through `onStepFinished` and `onStepCancel`. Values gathered in earlier steps are kept in
 * fields and passed as arguments to later fragments. The activity finishes with a cancel, OK or
 * error result code for its caller.
 */
package com.baijiahulian.pay.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.AuthApi;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.model.LoginModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.fragment.ConfirmPhoneNumberFragment;
import com.baijiahulian.pay.sdk.fragment.InputPasswordAgainFragment;
import com.baijiahulian.pay.sdk.fragment.InputPasswordFragment;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.listener.ITitleBarClickListener;

public class SetPayPasswordActivity extends BaseActivity implements IStepListener {

    private static final String TAG = SetPayPasswordActivity.class.getSimpleName();

    /**
     * Step numbers double as indexes into `mFragments` and `mBackPressedListeners`, which
     * `STEP_COUNT` sizes to 3.
     */
    private static final int STEP_CHECK_PHONE_NUMBER = 0;
    private static final int STEP_SET_PASSWORD = 1;
    private static final int STEP_CHECK_PASSWORD = 2;
    private static final int STEP_COUNT = 3;
    private static final int STEP_FIRST = 0;

    private Fragment[] mFragments;
    /**
     * Only steps 1 and 2 ever get a handler here, so slot 0 stays null.
     */
    private ITitleBarClickListener[] mBackPressedListeners;

    private String mPhoneNumber;
    /**
     * The SMS code from step 0 and the first password from step 1, both handed to the step 2
     * fragment.
     */
    private String mVerifySms;
    private String mPasswordFirst;

    /**
     * Current wizard position; `onStepFinished` moves it forward, and `onStepCancel` moves it
     * back.
     */
    private int step = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, SetPayPasswordActivity.class);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pay_sdk_set_pay_password;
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

        mPhoneNumber = Constants.PAY_MOBILE;
        // With no cached mobile, a masked placeholder is shown until the login request answers.
        if (TextUtils.isEmpty(mPhoneNumber)) {
            mPhoneNumber = "*****";
            AuthApi.login(this, -1, new AbsHttpResponse<LoginModel>() {
                @Override
                public void onSuccess(@NonNull LoginModel loginModel, int param) {
                    // Swaps the real number into the step 0 fragment only when that slot holds a
                    // `ConfirmPhoneNumberFragment`; a later step is left alone and picks up
                    // `mPhoneNumber` when step 0 is rebuilt.
                    mPhoneNumber = loginModel.data.mobile;
                    if (mFragments[0] != null && mFragments[0] instanceof ConfirmPhoneNumberFragment) {
                        ((ConfirmPhoneNumberFragment) mFragments[0]).refreshPhone(mPhoneNumber);
                    }
                }

                // On failure nothing changes, so the masked placeholder stays on screen.
                @Override
                public void onFailed(@NonNull HttpResponseError error, int param) {

                }
            });
        }
        mFragments = new Fragment[STEP_COUNT];
        mBackPressedListeners = new ITitleBarClickListener[STEP_COUNT];
        // Starts at step 0 while the `step` field is already 0, keeping the field and the shown
        // fragment in sync.
        gotoStep(STEP_FIRST);
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    private void onBackClick() {
        // The current step's handler gets the first chance, and a true return consumes the press.
        // Step 0 has no handler, so back there always cancels the whole flow.
        if (mBackPressedListeners[step] == null || !mBackPressedListeners[step].onBackButtonClick()) {
            Log.v(TAG, "back pressed, current step:" + step);
            if (step == STEP_FIRST) {
                setResult(BJPay.PayResultCode.CODE_PAY_RESULT_CANCEL);
                finish();
            }
            else {
                // On a later step, back returns to the previous step instead of closing; e.g. at
                // step 2 it rebuilds the step 1 fragment.
                onStepCancel();
            }
        }
    }

    /**
     * The parameter shadows the field; callers set the field first. Each visit builds a new
     * fragment, so going back to a step starts it empty.
     */
    private void gotoStep(int step) {
        switch (step) {
            case STEP_CHECK_PHONE_NUMBER:
                setTitle(getString(R.string.pay_sdk_set_password_title));
                Fragment confirmPhoneNumberFragment = new ConfirmPhoneNumberFragment();
                Bundle args1 = new Bundle();
                args1.putString("phone_number", mPhoneNumber);
                confirmPhoneNumberFragment.setArguments(args1);
                mFragments[step] = confirmPhoneNumberFragment;
                switchFragment(mFragments[step]);
                break;
            case STEP_SET_PASSWORD:
                setTitle(getString(R.string.pay_sdk_set_password_title));
                Fragment inputPasswordFragment = new InputPasswordFragment();
                mFragments[step] = inputPasswordFragment;
                // The cast requires the password fragments to implement `ITitleBarClickListener`;
                // otherwise it throws `ClassCastException`.
                mBackPressedListeners[step] = (ITitleBarClickListener) inputPasswordFragment;
                switchFragment(mFragments[step]);
                break;
            case STEP_CHECK_PASSWORD:
                setTitle(getString(R.string.pay_sdk_set_password_title2));
                Fragment inputPasswordAgainFragment = new InputPasswordAgainFragment();
                Bundle args3 = new Bundle();
                // The confirm step needs both earlier values, so it can only be reached after
                // steps 0 and 1 have stored them.
                args3.putString("sms", mVerifySms);
                args3.putString("first_password", mPasswordFirst);
                inputPasswordAgainFragment.setArguments(args3);
                mFragments[step] = inputPasswordAgainFragment;
                mBackPressedListeners[step] = (ITitleBarClickListener) inputPasswordAgainFragment;
                switchFragment(mFragments[step]);
                break;
        }
    }

    private void switchFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // `commitAllowingStateLoss` lets the swap happen even after the activity state was
            // saved, e.g. when a network callback arrives in the background.
            ft.replace(R.id.pay_sdk_set_pay_password_fragment, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Reads `params[0]` according to the current step: a String SMS code at step 0, a String
     * password at step 1, and a boolean success flag at step 2, which sets OK or ERROR and
     * finishes.
     */
    @Override
    public void onStepFinished(Object... params) {
        switch (step) {
            case STEP_CHECK_PHONE_NUMBER:
                mVerifySms = (String) params[0];
                step = STEP_SET_PASSWORD;
                gotoStep(step);
                break;
            case STEP_SET_PASSWORD:
                mPasswordFirst = (String) params[0];
                step = STEP_CHECK_PASSWORD;
                gotoStep(step);
                break;
            case STEP_CHECK_PASSWORD:
                boolean result = (boolean) params[0];
                if (result) {
                    setResult(BJPay.PayResultCode.CODE_PAY_RESULT_OK);
                }
                else {
                    setResult(BJPay.PayResultCode.CODE_PAY_RESULT_ERROR);
                }
                finish();
                break;
        }
    }

    /**
     * The guard keeps `gotoStep` from running when a cancel at step 0 would make the step
     * negative.
     */
    @Override
    public void onStepCancel() {
        step--;
        if (step >= 0) {
            gotoStep(step);
        }
    }

}
