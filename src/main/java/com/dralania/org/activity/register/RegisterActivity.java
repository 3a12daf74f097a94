/*
 * Runs the phone-number registration screen. The user enters a mobile number and calling code,
 * asks for a verification code by SMS or by voice, types the code, accepts the terms and goes on
 * to password setup. Asking for a code takes two steps. First the presenter downloads a captcha
 * image to a local file and a captcha dialog shows it. Only when the user confirms that dialog is
 * the code requested with the captcha, and captchaType remembers which channel was chosen. Text
 * watchers and the checkbox re-run the same validators without toasts to recolour buttons, while
 * clicks run them with toasts.
 */
package com.dralania.org.activity.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.activity.invitationcard.ShareInvitationCardContract;
import com.dralania.org.activity.invitationcard.ShareInvitationCardPresenter;
import com.dralania.org.api.Constants;
import com.dralania.org.api.RegisterApi;
import com.dralania.org.api.model.RegistSmsGetModel;
import com.dralania.org.dialog.GraphCodeDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.TimeDownButton;

import java.io.File;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, ShareInvitationCardContract
        .ShareInvitationCardView, GraphCodeDialog.onGraphListener {

    /**
     * Matches the country picker's result in onActivityResult.
     */
    private static final int REQUEST_COUNTRY_CODE = 1002;

    private static final int TIME_LEVEL = 60;

    private TextView mCountryPhoneFlagTV;
    private EditText mInputPhoneNumEditText;

    private EditText mInputSmsCodeEditText;
    private TextView mNotReceiveSmsCodeTV;

    private View     mAgreeClauseLayout;
    private CheckBox mAgreeClauseCheckBox;
    private TextView mClauseTV;
    private TextView mClausTv2;

    private Button mNextStepBtn;
    private TimeDownButton mTimeDownBtn;

    /**
     * Shown before each captcha fetch, then dismissed in showErrorMessage or
     * onGetInvitationCardSuccess.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created on the first captcha download and reused for every later one.
     */
    private GraphCodeDialog graphDiaog;

    private VoiceVerifyHelper mVoiceVerifyHelper;

    /**
     * Passed as the type argument of the captcha-backed code request.
     */
    private static final int TYPE_SMS_CODE = 1;
    private static final int TYPE_VOICE_CODE = 10;

    /**
     * Set just before a captcha fetch so confimDialog knows which channel to request. Its initial
     * value 0 matches neither constant, so confimDialog would take the voice branch.
     */
    private int     captchaType = 0;
    /**
     * Country symbol from the picker, kept apart from the visible calling code in
     * mCountryPhoneFlagTV and forwarded as the "symbol" extra.
     */
    private String countryCode = "CN";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Binds views and wires all listeners. The captcha URL, loading dialog and presenter are
     * assigned at the end, so they are ready before any click handler can use them.
     */
    public void initView() {
        mCountryPhoneFlagTV = (TextView) findViewById(R.id.country_mobile_flag_tv);
        mInputPhoneNumEditText = (EditText) findViewById(R.id.input_phone_num_editText);
        mNextStepBtn = (Button) findViewById(R.id.next_step_btn);
        mAgreeClauseLayout = findViewById(R.id.agree_clause_layout);
        mAgreeClauseCheckBox = (CheckBox) findViewById(R.id.agree_clause_checkBox);
        mClauseTV = (TextView) findViewById(R.id.clause_tv);
        mClausTv2 = (TextView) findViewById(R.id.clause_tv_2);

        mTimeDownBtn = (TimeDownButton) findViewById(R.id.get_sms_code_btn);
        mInputSmsCodeEditText = (EditText) findViewById(R.id.input_sms_code_editText);
        mNotReceiveSmsCodeTV = (TextView) findViewById(R.id.not_receive_sms_code_tv);

        mTimeDownBtn.setTimingText("重新发送(%ds)");

        mTimeDownBtn.setTimingFinishedText("重新发送");

        setBack();
        setTitle("注册");

        mCountryPhoneFlagTV.setOnClickListener(this);
        mNextStepBtn.setOnClickListener(this);
        mClauseTV.setOnClickListener(this);
        mClausTv2.setOnClickListener(this);
        mNotReceiveSmsCodeTV.setOnClickListener(this);
        mAgreeClauseLayout.setOnClickListener(this);

        // The phone field is capped at 20 characters, the same upper bound checkPhoneNum accepts.
        // The code field gets Integer.MAX_VALUE, so it is never trimmed and only refreshes the
        // next button.
        mInputPhoneNumEditText.addTextChangedListener(new
                EditChangedListener(mInputPhoneNumEditText, 20));
        mInputSmsCodeEditText.addTextChangedListener(new EditChangedListener(mInputSmsCodeEditText, Integer.MAX_VALUE));
        // Toggling agreement re-validates silently to recolour the next button.
        mAgreeClauseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNextBtnState();
            }
        });

        mTimeDownBtn.setTimeDownListener(new TimeDownButton.TimeDownButtonListener() {
            @Override
            public void onClick(View v) {
                // Validates the phone with toasts. If it passes, it records SMS as the channel and
                // starts the captcha download, with the loading dialog covering the wait.
                if (checkPhoneNum(true)) {
                    captchaType = TYPE_SMS_CODE;
                    mPresenter.getInvitationCard(RegisterActivity.this, imgUrl);
                    loadingDialog.show(getSupportFragmentManager(), "loading", "请稍后...");
                }
            }

            @Override
            public void onShouldTimedown(View v) {
                // While counting down the button is disabled and greyed.
                mTimeDownBtn.setClickable(false);
                mTimeDownBtn.setTextColor(getResources().getColor(R.color.ns_grey_400));
            }

            @Override
            public void onFinisedTimedown(View v) {
                mTimeDownBtn.setClickable(true);

                // After the countdown the button is clickable again, but it turns orange only if
                // the current number still passes. Otherwise it stays grey.
                if (checkPhoneNum(false)) {
                    mTimeDownBtn.setTextColor(getResources().getColor(R.color.selector_text_orange));
                }
            }
        });

        // The field is focused first because the delayed showSoftInput call targets this view.
        mInputPhoneNumEditText.requestFocus();
        mInputPhoneNumEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                showInputMethod(RegisterActivity.this, mInputPhoneNumEditText);
            }

        }, 350);
        // The same URL serves the first captcha and every refresh through getNextCaptcha.
        imgUrl = Constants.GET_GRAPH_CODE + "?uuid=" + App.getInstance().getUUID();
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.setCancelable(true);
        mPresenter = new ShareInvitationCardPresenter(this);
    }

    /**
     * Does nothing if the context, the view or the input method service is null. SHOW_IMPLICIT
     * asks for the keyboard without forcing it.
     */
    public static void showInputMethod(Context context, View view) {
        if (null != context && null != view) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm && null != view) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onClick(View v) {
       // Finds the clicked view by comparing it with each wired view, so only one branch runs per
       // click.
       if(mCountryPhoneFlagTV.equals(v)){
            Intent intent = new Intent(this, CountryListActivity.class);
            // The chosen country comes back through onActivityResult under REQUEST_COUNTRY_CODE.
            startActivityForResult(intent, REQUEST_COUNTRY_CODE);
        } else if (mNextStepBtn.equals(v)) {
            onNextClicked();
        } else if(mClauseTV.equals(v)){
            WebViewWithJockeyActivity.launch(this, "http://m.mobile-portal.example/static/clause", "","");

        } else if(mClausTv2.equals(v)){
            WebViewWithJockeyActivity.launch(this, "http://m.mobile-portal.example/org/orgEnterAgreement", "","");
        } else if(mAgreeClauseLayout.equals(v)){
            // Tapping the clause row flips the checkbox, and its change listener then refreshes
            // the next button.
            mAgreeClauseCheckBox.setChecked(!mAgreeClauseCheckBox.isChecked());
        } else if(mNotReceiveSmsCodeTV.equals(v)){ //点击触发语音获取验证码
             getVoiceVerify();
        }
    }

    /**
     * Validates phone, code and clause with toasts, then sends the code for confirmation.
     */
    private void onNextClicked() {
        if (check(true)) {
            confirmSmsCode();
        }
    }

    /**
     * Only changes the text colour. The button stays clickable, and onNextClicked validates again
     * with toasts.
     */
    private void setNextBtnState() {
        if (check(false)) {
            mNextStepBtn.setTextColor(getResources().getColor(R.color.white));
        } else {
            mNextStepBtn.setTextColor(getResources().getColor(R.color.transment_white_40));
        }
    }

    /**
     * Left empty because the presenter is built in initView and kept in mPresenter.
     */
    @Override
    public void setPresenter(ShareInvitationCardContract.ShareInvitationCardPresenter presenter) {

    }

    /**
     * Reached when the captcha download fails. It closes the loading dialog before showing the
     * message.
     */
    @Override
    public void showErrorMessage(String message) {
        if (loadingDialog.isShowing() == true) {
            loadingDialog.dismiss();
        }
        ToastUtils.showMessage(this, message);
    }

    /**
     * Handles three cases. On the first captcha it builds the dialog with this activity as
     * listener. A hidden dialog gets the new image and is shown again. A visible dialog, as after
     * a refresh, only has its image swapped.
     */
    @Override
    public void onGetInvitationCardSuccess(File result) {
        if (loadingDialog.isShowing() == true) {
            loadingDialog.dismiss();
        }
       if (graphDiaog == null) {
            graphDiaog = new GraphCodeDialog(this, R.style.MyTheme_Dialog, result.getPath(), this);
            graphDiaog.show();
       } else if (graphDiaog.isShowing() == false) {
            graphDiaog.setDialogImg(result.getPath());
            graphDiaog.show();
       } else {
            graphDiaog.setDialogImg(result.getPath());
       }
    }

    private String imgUrl;
    private ShareInvitationCardPresenter mPresenter;
    private String CAPTCHA_NAME = "captcha.png";

    /**
     * Returns the same fixed path in the app-specific external files directory on every call, so
     * each captcha download targets one file.
     */
    @Override
    public File cacheDir() {
        String path = getExternalFilesDir(null)  + "/" + CAPTCHA_NAME;
        File cacheDir = new File(path);
        return cacheDir;
    }

    /**
     * Refresh requested from the captcha dialog. Unlike the first fetch, no loading dialog is
     * shown.
     */
    @Override
    public void getNextCaptcha() {
        mPresenter.getInvitationCard(this, imgUrl);
    }

    @Override
    public void cancelDialog() {
        graphDiaog.dismiss();
    }

    /**
     * Receives the captcha the user typed. Any captchaType other than TYPE_SMS_CODE, including the
     * initial 0, requests a voice code.
     */
    @Override
    public void confimDialog(String captcha) {
        if (captchaType == TYPE_SMS_CODE) {
            getValidationCode(TYPE_SMS_CODE, captcha);
        }
        else {
            getValidationCode(TYPE_VOICE_CODE, captcha);
        }
    }

    /**
     * Checks phone, then code, then clause, and stops at the first failure. With showToast on, at
     * most one toast appears.
     */
    private boolean check(boolean showToast) {
        return checkPhoneNum(showToast) && checkVerifyCode(showToast) && checkClause(showToast);
    }

    /**
     * The trimmed number must be 7 to 20 characters long, inclusive. For example, "12345" (length
     * 5) fails with the format toast and "13800000000" (length 11) passes. Empty input gets its
     * own toast.
     */
    private boolean checkPhoneNum(boolean showToast) {
        boolean isTrue = false;
        String mobile = mInputPhoneNumEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            if (showToast) {
                BJToast.makeToastAndShow(this, "请输入你的手机号");
            }
        } else {
            int len = mobile.length();
            if (len < 7 || len > 20) {
                // Runs even when showToast is false, so silent checks from the watcher also move
                // focus back to the phone field.
                mInputPhoneNumEditText.requestFocus();
                if (showToast) {
                    BJToast.makeToastAndShow(this, "手机号不符合规范");
                }
            } else {
                isTrue = true;
            }
        }
        return isTrue;
    }

    //获取验证码之前，弹出图形认证码
    private void getVoiceVerify() {
        // Set before the fetch so the later confirm sends a voice request.
        captchaType = TYPE_VOICE_CODE;
        //弹出图形认证框
        mPresenter.getInvitationCard(this, imgUrl);
        loadingDialog.show(getSupportFragmentManager(), "loading", "请稍后...");
    }

    // 通过图形认证码获取验证码（语音或短信）
    private void getValidationCode(final int type, String captcha) {
        RegisterApi.getVerificationCodeByCaptcha(this, App.getInstance().getUserToken(), mInputPhoneNumEditText.getText().toString(), mCountryPhoneFlagTV.getText().toString(), type, captcha, new IHttpResponse<RegistSmsGetModel>() {
            @Override
            public void onSuccess(@android.support.annotation.NonNull RegistSmsGetModel registSmsGetModel, Object object) {
                // On success the captcha dialog closes. SMS starts a 60-second countdown, while
                // voice only shows a hint and starts no countdown.
                graphDiaog.dismiss();
                if (type == TYPE_SMS_CODE) {
                    mTimeDownBtn.startUp(60);
                    BJToast.makeToastAndShow(RegisterActivity.this, "请留意短信");
                } else {
                    ToastUtils.showMessage(RegisterActivity.this, getString(R.string.retrieve_password_get_validation_voice_code_success_hint));
                }
            }

            // 错误码 100003 时保留图形验证码对话框
            @Override
            public void onFailed(@android.support.annotation.NonNull HttpResponseError httpResponseError, Object object) {
                if (httpResponseError.getCode() != 100003)
                    graphDiaog.dismiss();
                // The error text is shown whether or not the dialog stays open.
                ApiErrorUtils.showSimpleApiErrorMsg(RegisterActivity.this, httpResponseError);
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        });
    }


    /**
     * Only requires non-empty text, with no trim or length rule, so a lone space passes.
     */
    private boolean checkVerifyCode(boolean showToast) {
        String mobile = mInputSmsCodeEditText.getText().toString();
        boolean isTrue = false;
        if (TextUtils.isEmpty(mobile)) {
            if (showToast) {
                BJToast.makeToastAndShow(this, "请输入短信验证码");
            }
        } else {
            isTrue = true;
        }
        return isTrue;
    }

    private boolean checkClause(boolean showToast) {
        boolean isTrue;
        if (mAgreeClauseCheckBox.isChecked()) {
            isTrue = true;
        } else {
            if (showToast) {
                BJToast.makeToastAndShow(this, "请确保您已同意“跟谁学服务协议”");
            }
            isTrue = false;
        }
        return isTrue;
    }

    /**
     * One watcher class serves both inputs, and it picks its branch by comparing mEditext with the
     * activity's fields. Length capping happens only in the phone branch.
     */
    class EditChangedListener implements TextWatcher {
        public static final String TAG = "INPUT_PHONE_FOR_REGISTER";
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private EditText mEditext;
        private int mMaxLenth = Integer.MAX_VALUE;

        public EditChangedListener(EditText editext, int maxlenth) {
            mEditext = editext;
            mMaxLenth = maxlenth;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEditext.getSelectionStart();
            editEnd = mEditext.getSelectionEnd();
            // A valid number makes the get-code button orange only when no countdown is running,
            // so a running countdown keeps its grey. An invalid number greys both the button and
            // the voice link.
            if (mInputPhoneNumEditText.equals(mEditext)) {
                if (checkPhoneNum(false)) {
                    if (!mTimeDownBtn.isTiming()) {
                        mTimeDownBtn.setTextColor(getResources().getColor(R.color.selector_text_orange));
                    }
                } else {
                    mTimeDownBtn.setTextColor(getResources().getColor(R.color.ns_grey_400));
                    mNotReceiveSmsCodeTV.setTextColor(getResources().getColor(R.color.ns_grey_400));
                }
                Editable editable = mEditext.getText();
                int len = editable.length();
                // Pasting 25 characters with a cap of 20 keeps the first 20. setText fires this
                // watcher again at length 20, which then skips this block, and the old cursor
                // position is clamped to the new end.
                if (len > mMaxLenth) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, mMaxLenth);
                    mEditext.setText(newStr);
                    editable = mEditext.getText();
                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }
                // Any phone edit re-evaluates the next button, since validity may have changed.
                setNextBtnState();
            } else if (mInputSmsCodeEditText.equals(mEditext)) {
                setNextBtnState();
            }
        }
    }

    /**
     * Requests an SMS without a captcha. The countdown starts before the request, so it runs even
     * if the request fails.
     */
    public void getSmsCode() {
        mTimeDownBtn.startUp(60);
        RegisterApi.getSmsCode(this, App.getInstance().getUserToken(), mInputPhoneNumEditText.getText().toString(), mCountryPhoneFlagTV.getText().toString(),
                new AbsHttpResponse<RegistSmsGetModel>() {

                    @Override
                    public void onSuccess(@NonNull RegistSmsGetModel embed, Object extra) {
                        BJToast.makeToastAndShow(RegisterActivity.this, "请留意短信");
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object extra) {
                        BJToast.makeToastAndShow(RegisterActivity.this, error.getReason());
                    }
                });
    }

    /**
     * Sends phone, code and displayed calling code to the server for verification.
     */
    public void confirmSmsCode() {
        RegisterApi.confirmSmsCode(this, App.getInstance().getUserToken(), mInputPhoneNumEditText.getText().toString(),
                mInputSmsCodeEditText.getText().toString(), mCountryPhoneFlagTV.getText().toString(),
                new AbsHttpResponse<RegistSmsGetModel>() {
                    @Override
                    public void onSuccess(@NonNull RegistSmsGetModel embed, Object extra) {
                        BJToast.makeToastAndShow(RegisterActivity.this, "验证短信成功");

                        // Forwards the verified values to password setup and finishes, so pressing
                        // back does not return to this screen.
                        Intent i = new Intent(RegisterActivity.this, GetPasswordActivity.class);
                        i.putExtra("mobile", mInputPhoneNumEditText.getText().toString());
                        i.putExtra("code", mInputSmsCodeEditText.getText().toString());
                        i.putExtra("countryCode", mCountryPhoneFlagTV.getText().toString());
                        i.putExtra("symbol", countryCode);
                        RegisterActivity.this.startActivity(i);
                        RegisterActivity.this.finish();
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object extra) {
                        BJToast.makeToastAndShow(RegisterActivity.this, error.getReason());
                    }
                });
    }

    /**
     * Handles only RESULT_OK from the country picker. It shows the returned callCode, stores
     * countryCode, and shows the voice-code link only for "+86".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
           if (requestCode == REQUEST_COUNTRY_CODE) {
               mCountryPhoneFlagTV.setText(data.getExtras().getString("callCode"));
               countryCode = data.getExtras().getString("countryCode");
               if("+86".equals(data.getExtras().getString("callCode"))){
                   mNotReceiveSmsCodeTV.setVisibility(View.VISIBLE);
               }else{
                   mNotReceiveSmsCodeTV.setVisibility(View.GONE);
               }
            }
        }
    }
}
