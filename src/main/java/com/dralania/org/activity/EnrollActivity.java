/*
 * Entry screen for enrolment payment. On creation it sets up the title bar, wires the one-to-one
 * enrolment row and reads an auth flag from the intent. It then requests the H5 charge URL. On
 * success the URL is stored in the static Constants.EnrollKEY.CHARGE_BY_FAST_PAY_URL, and the auth
 * flag decides whether the explanation text shows. The flag is kept across recreation in saved
 * state, under the same key as the intent extra.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.EnrollApi;
import com.dralania.org.api.model.OrgEnrollChargeModel;
import com.umeng.analytics.MobclickAgent;

public class EnrollActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Decides whether the explanation text is shown once the charge URL arrives; false unless the
     * intent or saved state says otherwise.
     */
    private boolean mHasAuth = false;

    public static void launch(Context context) {
        Intent i = new Intent(context, EnrollActivity.class);
        context.startActivity(i);
    }

    public static void launch(Context context, boolean isAuth) {
        Intent i = new Intent(context, EnrollActivity.class);
        // The same key is used for saved instance state, so the intent value and the restored
        // value share one name.
        i.putExtra("INTENT_IN_BOOL_IS_3810_AUTH", isAuth);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_enroll;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("INTENT_IN_BOOL_IS_3810_AUTH", mHasAuth);
    }

    /**
     * This runs after onCreate, so a restored value replaces the one init read from the intent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mHasAuth = savedInstanceState.getBoolean("INTENT_IN_BOOL_IS_3810_AUTH", false);
    }

    private void initTitleBar() {
        setBack();
        setTitle(getString(R.string.main_payfor));
    }

    private void init() {
        initTitleBar();
        findViewById(R.id.enroll_one_to_one_enroll_rl).setOnClickListener(this);

        // Extras are null when the screen is started through the one-argument launch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHasAuth = bundle.getBoolean("INTENT_IN_BOOL_IS_3810_AUTH", false);
        }

        getEnrollChargeUrl();
    }

    private void getEnrollChargeUrl() {
        IHttpResponse<OrgEnrollChargeModel> listener = new AsyncHttpInterface<OrgEnrollChargeModel>() {
            @Override
            public void onSuccess(OrgEnrollChargeModel orgEnrollChargeModel, Object param) {
                refreshModel(orgEnrollChargeModel);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(EnrollActivity.this, error);
            }
        };
        EnrollApi.getEnrollChargeH5Url(this, App.getInstance().getUserToken(), listener);
    }

    /**
     * A null model or null data is ignored, which leaves the static URL and the explanation
     * visibility as they were.
     */
    private void refreshModel(OrgEnrollChargeModel model) {
        if (model == null || model.data == null) {
            return;
        }
        Constants.EnrollKEY.CHARGE_BY_FAST_PAY_URL = model.data.url;
        // Sets an empty right title item with no click listener.
        setRight("", null);
        if (!mHasAuth) {
            findViewById(R.id.tv_no_entrance_explain).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_no_entrance_explain).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enroll_one_to_one_enroll_rl:
                // Records an analytics click event with a label before opening
                // ConfirmClassMoneyActivity.
                MobclickAgent.onEvent(this, "sy_baomingshoukuan_click", "一对一课程报名");
                /*
                 *   一对一报名
                */
                ConfirmClassMoneyActivity.launch(this);
                break;
            default:
                break;
        }
    }
}
