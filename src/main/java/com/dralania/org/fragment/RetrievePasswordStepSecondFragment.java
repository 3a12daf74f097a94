/*
 * Runs the second step of password recovery: getting a verification code by SMS or voice, then
 * submitting a new password. Each code request first fetches a graphic captcha through
 * ShareInvitationCardPresenter, which calls back onGetInvitationCardSuccess to show it in
 * GraphCodeDialog. The dialog's confirm then sends the phone number from App, the country code
 * from RetrievePasswordActivity, the code type and the captcha text to UserInfoApi. captchaType
 * carries the chosen type from the button click to that confirm. After an SMS is sent, a
 * Handler-driven runnable counts the SMS button down once a second. onPause stops it, and onResume
 * restarts it based on isRunning.
 */
package com.dralania.org.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.RetrievePasswordActivity;
import com.dralania.org.activity.invitationcard.ShareInvitationCardContract;
import com.dralania.org.activity.invitationcard.ShareInvitationCardPresenter;
import com.dralania.org.api.Constants;
import com.dralania.org.api.UserInfoApi;
import com.dralania.org.dialog.GraphCodeDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.listener.IStepListener;
import com.dralania.org.utils.RejectEmojiWatcher;
import com.dralania.org.utils.ToastUtils;

import java.io.File;

/**
 * 找回密码界面第二步,重设密码
 */
public class RetrievePasswordStepSecondFragment extends BaseFragment implements View.OnClickListener, ShareInvitationCardContract.ShareInvitationCardView,GraphCodeDialog.onGraphListener{

    public static final String TAG = RetrievePasswordStepSecondFragment.class.getSimpleName();
    private EditText mRetrievePasswordSmsCode; // 短信验证码
    private TextView mRetrievePasswordGetCode; // 短信验证码发送
    private EditText mRetrievePasswordNewPassword; // 输入新密码
    private TextView mRetrievePasswordComplete; // 完成重设密码
    private TextView mRetrievePasswordVoiceCode; // 语音短信

    private int mMinDelayNum = 0; // 结束时间
    private int mMaxDelayNum = 60; // 开始时间
    /**
     * Seconds left in the countdown; it is reset to mMaxDelayNum when the count ends, so every new
     * send starts again from 60.
     */
    private int mDelayNum = mMaxDelayNum;
    /**
     * Milliseconds between ticks, and also the wait before the first tick after a send.
     */
    private int mDelayTime = 1000; // 延迟执行时间
    private LoadingDialog loadingDialog; //等待框
    /**
     * Set when the SMS code is sent and by the runnable while ticks remain; onResume uses it to
     * restart a countdown that onPause stopped.
     */
    private boolean isRunning; //是否正在计时

    /**
     * Built once in onActivityCreated with the App UUID as its query parameter, so every captcha
     * fetch here uses the same URL.
     */
    private String imgUrl; //获取图形验证码的url
    private ShareInvitationCardPresenter mPresenter;
    private GraphCodeDialog graphDiaog;

    /**
     * cacheDir returns this fixed name under the app's external files directory, so every captcha
     * fetch is given the same file path.
     */
    private String CAPTCHA_NAME = "captcha.png";    //图形验证码图片的文件名

    private static final int TYPE_SMS_CODE = 1; //请求短信
    private static final int TYPE_VOICE_CODE = 10; //请求语音
    /**
     * Set by the SMS or voice click before the captcha fetch and read by confimDialog.
     * getNextCaptcha leaves it unchanged, so a refreshed captcha still requests the same type.
     */
    private int captchaType = 1; //验证码类型


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retrieve_password_second, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRetrievePasswordSmsCode = (EditText) getView().findViewById(R.id.retrieve_password_sms_code_et);
        mRetrievePasswordGetCode = (TextView) getView().findViewById(R.id.retrieve_password_get_sms_code_tv);
        mRetrievePasswordNewPassword = (EditText) getView().findViewById(R.id.retrieve_password_new_password_et);
        mRetrievePasswordComplete = (TextView) getView().findViewById(R.id.retrieve_password_complete);
        mRetrievePasswordVoiceCode = (TextView) getView().findViewById(R.id.retrieve_password_get_voice_code);

        mRetrievePasswordGetCode.setOnClickListener(this);
        mRetrievePasswordComplete.setOnClickListener(this);
        mRetrievePasswordVoiceCode.setOnClickListener(this);

        mRetrievePasswordSmsCode.addTextChangedListener(watcher);
        mRetrievePasswordNewPassword.addTextChangedListener(watcher);
        // Each field has two watchers: the shared one that refreshes the complete button and one
        // that rejects emoji input.
        mRetrievePasswordSmsCode.addTextChangedListener(new RejectEmojiWatcher(getActivity(), mRetrievePasswordSmsCode));
        mRetrievePasswordNewPassword.addTextChangedListener(new RejectEmojiWatcher(getActivity(), mRetrievePasswordNewPassword));
        //获取图形验证码的URL
        imgUrl = Constants.GET_GRAPH_CODE + "?uuid=" + App.getInstance().getUUID();
        loadingDialog = LoadingDialog.getInstance();
        // Makes the waiting dialog cancellable, so the user can close it while a captcha is
        // loading.
        loadingDialog.setCancelable(true);
        mPresenter = new ShareInvitationCardPresenter(RetrievePasswordStepSecondFragment.this);
        // Opening this step starts the SMS captcha flow at once, just as a tap on the SMS button
        // would.
        smsBtnClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isRunning){
            // post runs a tick right away, so resuming takes one second off the count at once.
            // A tick that a reply queued while paused is dropped, so only one chain runs.
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing pending ticks freezes the countdown while the fragment is paused. isRunning is
        // left unchanged so onResume can restart it, and time spent paused is not counted.
        handler.removeCallbacks(runnable);
    }

    private void smsBtnClick() {
        // The type is set before the fetch so the later confirm requests an SMS. The loading
        // dialog stays up until onGetInvitationCardSuccess or showErrorMessage dismisses it.
        captchaType = TYPE_SMS_CODE;
        mPresenter.getInvitationCard(getActivity(), imgUrl);
        loadingDialog.show(getActivity().getSupportFragmentManager(), "loading", "请稍后...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.retrieve_password_get_sms_code_tv:
                //获取短信
                smsBtnClick();
                break;
            case R.id.retrieve_password_complete:
                setLoginPassword();
                break;
            case R.id.retrieve_password_get_voice_code:
                //获取语音
                captchaType = TYPE_VOICE_CODE;
                // Same flow as smsBtnClick, but confirm will request a voice code.
                mPresenter.getInvitationCard(getActivity(), imgUrl);
                loadingDialog.show(getActivity().getSupportFragmentManager(), "loading", "请稍后...");
                break;
        }
    }

    private void getValidationCode(final int type, String captcha)
    {
        //避免多次点击获取验证码
        if(type == TYPE_SMS_CODE){
            // The button for the requested type is disabled before the request goes out, so
            // repeated taps cannot send again while a request is in flight.
            mRetrievePasswordGetCode.setEnabled(false);
        }else{
            mRetrievePasswordVoiceCode.setEnabled(false);
        }
        //发送验证码
        String telephone = App.getInstance().getUserPhone();
        IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
            @Override
            public void onSuccess(BooleanResultModel booleanResultModel, Object param) {

                // The captcha dialog exists here, because this request only starts from its
                // confirm callback.
                graphDiaog.dismiss();

                if(type == TYPE_SMS_CODE ){
                    mRetrievePasswordGetCode.setEnabled(false);
                    // The SMS button stays disabled; the countdown turns it back on once it
                    // reaches zero. It counts as running from here, so a pause before the first
                    // tick is resumed too.
                    isRunning = true;
                    handler.postDelayed(runnable, mDelayTime);
                }else{
                    // The voice button comes back on immediately; only SMS has a countdown.
                    mRetrievePasswordVoiceCode.setEnabled(true);
                    ToastUtils.showMessage(getActivity(), getString(R.string.retrieve_password_get_validation_voice_code_success_hint));
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                // For error code 100003 the captcha dialog stays open so the user can try again;
                // every other error closes it. In both cases the button for the type is re-enabled
                // and the error is shown.
                if(error.getCode()!=100003){
                    graphDiaog.dismiss();
                }
                if(type == TYPE_SMS_CODE ){
                    mRetrievePasswordGetCode.setEnabled(true);
                }else{
                    mRetrievePasswordVoiceCode.setEnabled(true);
                }
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };
        // Sends the number that step one saved to App, the user token, the country code held by
        // the host (cast to RetrievePasswordActivity), the type and the typed captcha.
        UserInfoApi.getVerificationCodeByCaptcha(getActivity(), App.getInstance().getUserToken(), telephone, ((RetrievePasswordActivity) getActivity()).getCountryCode(), type, captcha, listener);
    }

    private void setLoginPassword() {
        String telephone = App.getInstance().getUserPhone();
        String code = mRetrievePasswordSmsCode.getText().toString(); // 短信验证码
        String password = mRetrievePasswordNewPassword.getText().toString(); // 新密码
        // Returns without a message when either field is empty. The six-character minimum is
        // enforced only through the button's enabled state, not here.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            return;
        }
        IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
            @Override
            public void onSuccess(BooleanResultModel booleanResultModel, Object param) {
               // The success toast appears only when the host implements IStepListener, right
               // after it is told the step finished.
               if (getActivity() instanceof IStepListener) {
                    ((IStepListener) getActivity()).onStepFinished();
                   ToastUtils.showMessage(getActivity(), getString(R.string.retrieve_password_reset_password_success));
               }
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };
        UserInfoApi.setLoginPassword(getActivity(), App.getInstance().getUserToken(), telephone, password, code, listener);
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshCompleteStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void refreshCompleteStatus() {
        // For example, code "1234" with password "abc12" (5 characters) keeps the button disabled,
        // while "abc123" enables it.
        if(TextUtils.isEmpty(mRetrievePasswordSmsCode.getText()) || TextUtils.isEmpty(mRetrievePasswordNewPassword.getText())){
            mRetrievePasswordComplete.setEnabled(false);
        }else if(mRetrievePasswordNewPassword.getText().toString().length()<6){
            mRetrievePasswordComplete.setEnabled(false);
        }else{
            mRetrievePasswordComplete.setEnabled(true);
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that creates the fragment, so ticks run on
     * that thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace from 60: the first tick shows 59, and ticks two through fifty-nine show 58
            // down to 1. The sixtieth tick reaches 0, resets the count to 60, re-enables the
            // button and restores its normal size and text.
            mDelayNum--;
            if ( mDelayNum <= mMinDelayNum ) {
                isRunning = false;
                mDelayNum = mMaxDelayNum;
                mRetrievePasswordGetCode.setEnabled(true);
                mRetrievePasswordGetCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_normal));
                mRetrievePasswordGetCode.setText(getString(R.string.retrieve_password_get_validation_code));
            } else {
                // Set on every remaining tick, so a pause between ticks is resumed in onResume.
                isRunning = true;
                mRetrievePasswordGetCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
                mRetrievePasswordGetCode.setText(String.valueOf(mDelayNum) + getString(R.string.retrieve_password_second_get_validation_code));
                // Each tick schedules the next one; the chain ends only at zero or when onPause
                // removes it.
                handler.postDelayed(this, mDelayTime);
            }
        }
    };

    /**
     * Left empty; the presenter is created directly in onActivityCreated.
     */
    @Override
    public void setPresenter(ShareInvitationCardContract.ShareInvitationCardPresenter presenter) {

    }

    @Override
    public void showErrorMessage(String msg) {
        // The dialog is dismissed only if it is showing, because getNextCaptcha fetches without
        // showing it.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        ToastUtils.showMessage(getActivity(), msg);
    }

    @Override
    public void onGetInvitationCardSuccess(File result) {
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // The dialog is created once and reused: each later captcha replaces its image, and the
        // dialog is shown again only when it is hidden.
        if(graphDiaog == null){
            graphDiaog = new GraphCodeDialog(getActivity(), R.style.MyTheme_Dialog, result.getPath(), this);
            graphDiaog.show();
        }else{
            if (!graphDiaog.isShowing()){
                graphDiaog.setDialogImg(result.getPath());
                graphDiaog.show();
            }else{
                graphDiaog.setDialogImg(result.getPath());
            }
        }
    }

    @Override
    public File cacheDir() {
        File cacheDir;
        // Builds the app-specific external files path plus the fixed file name, so every call
        // returns the same path.
        String path = getActivity().getExternalFilesDir(null)
                + "/"
                + CAPTCHA_NAME;
        cacheDir = new File(path);
        return cacheDir;
    }

    @Override
    public void getNextCaptcha() {
        // Refreshes the captcha image without changing captchaType or showing the loading dialog.
        mPresenter.getInvitationCard(getActivity(), imgUrl);
    }

    @Override
    public void cancelDialog() {
        //关闭图形验证码对话框
        if(graphDiaog.isShowing()){
            graphDiaog.dismiss();
        }
    }

    @Override
    public void confimDialog(String captcha) {
        // Any type other than SMS is treated as a voice request.
        if(captchaType == TYPE_SMS_CODE){
            getValidationCode(TYPE_SMS_CODE, captcha);
        }else{
            getValidationCode(TYPE_VOICE_CODE, captcha);
        }

    }
}
