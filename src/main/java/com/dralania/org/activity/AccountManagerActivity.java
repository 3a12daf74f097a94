/*
 * Shows the user's account manager. On create it fetches the manager's profile through
 * AccountManagerApi, fills in the avatar, name and introduction, and keeps the manager's mobile
 * number for the call button. Buttons open evaluation, recommendation and membership pages in
 * WebViewWithJockeyActivity, or place a phone call after checking the CALL_PHONE permission. One
 * prompt layout serves two states: after a failed fetch it shows a tappable retry text, and after
 * a successful fetch it shows a non-member notice when the cached vip_level is 1 or less. A
 * loading dialog covers each fetch and is dismissed in both outcomes.
 */
package com.dralania.org.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.common.image.CircleImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.permission.AppPermissions;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.AccountManagerApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.AccountManagerModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.ToastUtils;

import rx.functions.Action1;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_account_manager;
    }

    /**
     * Filled only by a successful fetch. Until then it is null, and dialTelephone ignores the call
     * button because the number is empty.
     */
    private String mMobileNumber;

    private CircleImageView mPortrait;
    private TextView mName;
    private TextView mIntroduction;

    /**
     * Shared by the retry state and the non-member state; getData's callbacks set its background
     * and decide which child is visible.
     */
    private View mPromptLayout;
    private View mNoMemberLayout;
    private LoadingDialog mLoadingDialog;
    private TextView mPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("我的客户经理");

        // initView must run first: getData shows mLoadingDialog, and its callbacks write into the
        // views that initView looks up.
        initView();
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_account_manager_call:
                dialTelephone(mMobileNumber);
                break;
            case R.id.activity_account_manager_evaluate:
                WebViewWithJockeyActivity.launch(AccountManagerActivity.this, Constants.BASE_I_URL + "mobileapp/main.html#/evaluate", null, null);
                break;
            case R.id.activity_account_manager_recommend:
                WebViewWithJockeyActivity.launch(AccountManagerActivity.this, Constants.BASE_I_URL + "mobileapp/main.html#/recommend", null, null);
                break;
            // The prompt text is visible only after a failed fetch, so tapping it retries the
            // whole fetch.
            case R.id.activity_account_manager_prompt:
                getData();
                break;
            case R.id.activity_account_manager_prompt_call:
                // Dials a fixed number, not the fetched manager's number.
                dialTelephone("4000000000");
                break;
            case R.id.activity_account_manager_prompt_check_auth:
                String url = Constants.BASE_I_URL + "mobilevip/main.html";
                WebViewWithJockeyActivity.launch(this, url, "", "");
                break;
        }
    }

    private void initView() {
        findViewById(R.id.activity_account_manager_call).setOnClickListener(this);
        findViewById(R.id.activity_account_manager_evaluate).setOnClickListener(this);
        findViewById(R.id.activity_account_manager_recommend).setOnClickListener(this);

        findViewById(R.id.activity_account_manager_prompt_call).setOnClickListener(this);
        findViewById(R.id.activity_account_manager_prompt_check_auth).setOnClickListener(this);

        mPromptLayout = findViewById(R.id.activity_account_manager_prompt_layout);
        mNoMemberLayout = findViewById(R.id.activity_account_manager_prompt_no_member_layout);

        mPortrait = (CircleImageView) findViewById(R.id.activity_account_manager_portrait);
        mName = (TextView) findViewById(R.id.activity_account_manager_name);
        mIntroduction = (TextView) findViewById(R.id.activity_account_manager_introduction);
        mPrompt = (TextView) findViewById(R.id.activity_account_manager_prompt);
        mPromptLayout.setOnClickListener(this);
        mPrompt.setOnClickListener(this);

        mLoadingDialog = LoadingDialog.getInstance();
    }

    private void getData() {
        // Both callbacks below dismiss this dialog, so it never stays up after a response.
        mLoadingDialog.show(getSupportFragmentManager(), "AccountManagerActivity");
        AccountManagerApi.fetchAccountManagerInfo(this, new IHttpResponse<AccountManagerModel>() {
            @Override
            public void onSuccess(@NonNull AccountManagerModel accountManagerModel, Object param) {
                mMobileNumber = accountManagerModel.data.adviserMobile;
                mName.setText(accountManagerModel.data.adviser);
                mIntroduction.setText(accountManagerModel.data.introduction);
                ImageLoader.displayImage(accountManagerModel.data.adviserAvatar, mPortrait, ImageOptionsFactory.getUserHeadOptions());
                mPrompt.setVisibility(View.GONE);
                mLoadingDialog.dismiss();
                // The level comes from the app cache as a string, and null or empty counts as 1.
                // For example, a missing level shows the non-member notice, while "3" hides the
                // prompt. The cached value must parse as an int.
                String level = App.getInstance().getCache("vip_level");
                int levelInt;
                if (TextUtils.isEmpty(level)) {
                    levelInt = 1;
                } else {
                    levelInt = Integer.parseInt(level);
                }
                if (levelInt > 1) {
                    mPromptLayout.setVisibility(View.GONE);
                } else {
                    mPromptLayout.setBackgroundResource(R.color.account_manager_no_vip_layout_bg);
                    mPromptLayout.setVisibility(View.VISIBLE);
                    mNoMemberLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                // Shows the server's reason when there is one, otherwise a generic failure
                // message.
                if (error != null && !TextUtils.isEmpty(error.getReason())) {
                    ToastUtils.showMessage(AccountManagerActivity.this, error.getReason());
                } else {
                    ToastUtils.showMessage(AccountManagerActivity.this, "信息获取失败");
                }
                // Switches the shared layout to the retry state: white background, retry text
                // shown, non-member notice hidden.
                mPromptLayout.setBackgroundResource(R.color.white);
                mPromptLayout.setVisibility(View.VISIBLE);
                mPrompt.setVisibility(View.VISIBLE);
                mNoMemberLayout.setVisibility(View.GONE);
                mLoadingDialog.dismiss();
            }

            // Progress is not used by this screen.
            @Override
            public void onProgress(int progress, int total) {

            }
        });
    }

    /**
     * Does nothing for a null or empty number. With CALL_PHONE already granted it dials at once;
     * otherwise it asks at runtime and dials only if the user grants it.
     */
    private void dialTelephone(final String number) {
        if (!TextUtils.isEmpty(number)) {
            if (AppPermissions.newPermissions(this).isGranted(Manifest.permission.CALL_PHONE)) {
                doDialTelephone(number);
            } else {
                AppPermissions.newPermissions(this).request(Manifest.permission.CALL_PHONE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    doDialTelephone(number);
                                } else {
                                    ToastUtils.showMessage(AccountManagerActivity.this, "没有拨打电话权限");
                                }
                            }
                        });
            }
        }
    }

    private void doDialTelephone(String number) {
        Intent intent = new Intent();
        // ACTION_CALL starts the call without the dialer's confirmation, which is why the
        // permission check in dialTelephone comes first.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }
}
