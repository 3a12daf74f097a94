/*
 * Runs a two-step password retrieval flow, showing one fragment per step and moving forward or
 * back as the fragments report through IStepListener. mStep tracks the visible step. Finishing
 * past the last step closes the screen and opens login, while cancelling before the first step
 * just closes it. Both the title back button and the system Back key go to onStepCancel, so Back
 * on step two returns to step one. The selected country code is held here for the step fragments
 * to read and update.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.fragment.RetrievePasswordStepFirstFragment;
import com.dralania.org.fragment.RetrievePasswordStepSecondFragment;
import com.dralania.org.listener.IStepListener;

public class RetrievePasswordActivity extends BaseActivity implements IStepListener {

    private static final int STEP_FIRST = 0;
    private static final int STEP_SECOND = 1;

    private static final int STEP_COUNT = 2;

    /**
     * Current step index; only STEP_FIRST and STEP_SECOND show a fragment, and any value outside
     * that range makes the step callbacks finish the activity.
     */
    private int mStep = 0;
    private String mCountryCode = "+86";

    private Fragment[] mFragments = new Fragment[STEP_COUNT];

    public static void launch(Context context) {
        Intent i = new Intent(context, RetrievePasswordActivity.class);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        initTitle();

        switchTOStep(STEP_FIRST);
    }

    /**
     * 初始化title
     */
    private void initTitle() {
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStepCancel();
            }
        });

        setTitle(getString(R.string.retrieve_password));
    }

    @Override
    public void onBackPressed() {
        onStepCancel();
    }

    @Override
    public void onStepFinished(Object... params) {
        // Trace: from step 0 mStep becomes 1 and step two is shown; from step 1 it becomes 2,
        // equal to STEP_COUNT, so the flow ends and login is launched.
        mStep++;

        if (mStep >= STEP_FIRST && mStep < STEP_COUNT) {
            switchTOStep(mStep);
        } else {
            finish();
            LoginActivity.launch(RetrievePasswordActivity.this);
        }
    }

    @Override
    public void onStepCancel() {
        // Trace: from step 1 mStep becomes 0 and step one is shown again; from step 0 it becomes
        // -1, below STEP_FIRST, so the activity finishes.
        mStep--;

        if (mStep >= STEP_FIRST && mStep < STEP_COUNT) {
            switchTOStep(mStep);
        } else {
            finish();
        }
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * 切换步骤
     *
     * @param step 步骤
     */
    private void switchTOStep(int step) {
        // A new fragment is built on every switch, so returning to step one shows a fresh
        // fragment; a step outside the cases leaves this null and nothing is replaced.
        Fragment switchFragment = null;

        switch (step) {
            case STEP_FIRST: {
                switchFragment = new RetrievePasswordStepFirstFragment();

            }
            break;
            case STEP_SECOND: {
                switchFragment = new RetrievePasswordStepSecondFragment();
            }
            break;
        }

        if (switchFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, switchFragment)
                    .commit();
        }
    }
}
