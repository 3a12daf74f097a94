/*
 * Takes an account and a password, rejects either if blank, and sends one of four login requests
 * picked by two switches. The tab (mIsSub) picks the main or sub-account endpoint and model, and
 * the country code text picks the mainland or other-region variant. Both callbacks close the
 * shared loading dialog first and then lead into onLoginSuccess, which checks the token, posts the
 * event, starts push and picks the next screen. The country code comes back from
 * CountryListActivity through onActivityResult.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.register.CountryListActivity;
import com.dralania.org.activity.register.RegisterActivity;
import com.dralania.org.activity.register.RegisterSuccessActivity;
import com.dralania.org.api.UserInfoApi;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.UserLoginEvent;
import com.dralania.org.event.UserSubLoginEvent;
import com.dralania.org.utils.ToastUtils;

/**
 * Logs in the institution's main account (phone and password) or one of its sub-accounts (name and
 * password). Mainland accounts (+86) log in through the app/auth endpoints, accounts of other
 * regions through the orgInfo endpoints, which take the country code. After a login the session
 * goes to App through the login event, the IM engine logs in, and the main screen opens with the
 * intent this screen was started with (its "data" extra included).
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Compared with the exact text of the country-code view, so the callCode returned by the
     * country list must use this same form, plus sign included, for the mainland endpoints to be
     * chosen.
     */
    private static final String MAINLAND_CODE = "+86";
    private static final int REQUEST_COUNTRY_CODE = 1;

    private TextView mTabMain;
    private TextView mTabSub;
    private TextView mCountryCode;
    private EditText mAccount;
    private EditText mPassword;
    private Button mLoginBtn;

    /**
     * True while the sub-account tab is selected; it decides both the message shown for an empty
     * account and which login request is sent.
     */
    private boolean mIsSub;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
     * context such as the application; started from an Activity, the login screen stays in the
     * caller's task.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.login_title);

        mTabMain = (TextView) findViewById(R.id.activity_login_tab_main);
        mTabSub = (TextView) findViewById(R.id.activity_login_tab_sub);
        mCountryCode = (TextView) findViewById(R.id.activity_login_country_code);
        mAccount = (EditText) findViewById(R.id.activity_login_account);
        mPassword = (EditText) findViewById(R.id.activity_login_password);
        mLoginBtn = (Button) findViewById(R.id.activity_login_btn);

        mTabMain.setOnClickListener(this);
        mTabSub.setOnClickListener(this);
        mCountryCode.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        findViewById(R.id.activity_login_register).setOnClickListener(this);
        findViewById(R.id.activity_login_forget_password).setOnClickListener(this);

        // Starts on the main-account tab, which also sets the phone hint and the phone keypad.
        switchTab(false);
    }

    /**
     * Switching tabs clears both fields, so text typed under one tab is never sent as the other
     * kind of account. The input type changes along with the hint, so the main tab offers a phone
     * keypad.
     */
    private void switchTab(boolean isSub) {
        mIsSub = isSub;
        mTabMain.setSelected(!isSub);
        mTabSub.setSelected(isSub);
        mAccount.setText("");
        mPassword.setText("");
        if (isSub) {
            mAccount.setHint(R.string.login_hint_sub_account);
            mAccount.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            mAccount.setHint(R.string.login_hint_phone);
            mAccount.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_tab_main:
                switchTab(false);
                break;
            case R.id.activity_login_tab_sub:
                switchTab(true);
                break;
            case R.id.activity_login_country_code:
                startActivityForResult(new Intent(this, CountryListActivity.class), REQUEST_COUNTRY_CODE);
                break;
            case R.id.activity_login_btn:
                login();
                break;
            case R.id.activity_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.activity_login_forget_password:
                RetrievePasswordActivity.launch(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result leaves the previous code in place.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == Activity.RESULT_OK && data != null) {
            mCountryCode.setText(data.getStringExtra("callCode"));
        }
    }

    private void login() {
        // Only the account is trimmed; the password is sent as typed, so leading or trailing
        // spaces count as part of it.
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            // The empty-account message reuses the hint of the current tab.
            ToastUtils.showMessage(this, getString(mIsSub ? R.string.login_hint_sub_account : R.string.login_hint_phone));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showMessage(this, getString(R.string.login_hint_password));
            return;
        }
        hideInputMethod(this);
        // The one dialog instance is captured by whichever callback runs, and both the success and
        // the failure path dismiss it before doing anything else.
        final LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.show(getSupportFragmentManager(), TAG, getString(R.string.login_logging_in));

        String countryCode = mCountryCode.getText().toString();
        // Any code other than exactly +86, an empty one included, takes the other-region
        // endpoints.
        boolean mainland = MAINLAND_CODE.equals(countryCode);
        if (mIsSub) {
            AbsHttpResponse<SubLoginModel> callback = new AbsHttpResponse<SubLoginModel>() {
                @Override
                public void onSuccess(@NonNull SubLoginModel model, Object param) {
                    dialog.dismiss();
                    UserSubLoginEvent event = new UserSubLoginEvent();
                    event.activity = LoginActivity.this;
                    event.model = model;
                    // model.data is handed over as a LoginModel.Result, so both login models share
                    // that result type.
                    onLoginSuccess(model.data, event);
                }

                @Override
                public void onFailed(@NonNull HttpResponseError error, Object param) {
                    dialog.dismiss();
                    ToastUtils.showMessage(LoginActivity.this, error.getReason());
                }
            };
            if (mainland) {
                // Neither sub-account request takes the country code, unlike newLogin below.
                UserInfoApi.subLogin(this, account, password, callback);
            } else {
                UserInfoApi.newSubLogin(this, account, password, callback);
            }
        } else {
            AbsHttpResponse<LoginModel> callback = new AbsHttpResponse<LoginModel>() {
                @Override
                public void onSuccess(@NonNull LoginModel model, Object param) {
                    dialog.dismiss();
                    UserLoginEvent event = new UserLoginEvent();
                    event.activity = LoginActivity.this;
                    event.model = model;
                    onLoginSuccess(model.data, event);
                }

                @Override
                public void onFailed(@NonNull HttpResponseError error, Object param) {
                    dialog.dismiss();
                    ToastUtils.showMessage(LoginActivity.this, error.getReason());
                }
            };
            if (mainland) {
                UserInfoApi.login(this, account, password, callback);
            } else {
                // Only the main-account other-region login sends the selected country code.
                UserInfoApi.newLogin(this, account, password, countryCode, callback);
            }
        }
    }

    /**
     * App keeps the session when it receives the event; the IM engine logs in with the account's
     * IM token.
     */
    private void onLoginSuccess(LoginModel.Result data, Object event) {
        // A success response without data or without an auth token counts as a failed login. The
        // dialog is already gone, a toast shows, and the screen stays open.
        if (data == null || TextUtils.isEmpty(data.auth_token)) {
            ToastUtils.showMessage(this, getString(R.string.login_failed));
            return;
        }
        // With no IM token the IM login is skipped, but the rest of the login still goes ahead.
        if (!TextUtils.isEmpty(data.im_token)) {
            BJIMManager.getInstance().loginWithUser(data.im_token, data.user_number, data.name,
                    data.avatar, IMConstants.IMMessageUserRole.INSTITUTION);
        }
        // Posted before the user-name check below, which reads App's user name.
        EventUtils.postEvent(event);
        App.getInstance().startPushService(this);

        // An account whose institution has no name yet finishes creating it first.
        Intent intent = getIntent();
        // On the creation path a fresh intent is built, so the incoming data extra is dropped;
        // only the main-screen path keeps it.
        if (TextUtils.isEmpty(App.getInstance().getUserName())) {
            intent = new Intent(this, RegisterSuccessActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        // finish takes the login screen off the back stack.
        finish();
    }
}
