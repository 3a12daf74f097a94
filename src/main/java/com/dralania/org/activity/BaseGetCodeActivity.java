/*
 * Sends a verification-code request and runs a one-minute countdown on the pressed TextView.
 * getCode asks the server for a code through BalanceApi, using the user token and the subclass's
 * getCategory. The view's tag carries the request type from one call to the next: no tag means
 * type 1, and when the countdown ends the tag becomes 10, so the next press first shows a
 * confirmation dialog. Success shows one of two toasts depending on whether the request type is 1.
 * Failure logs the error, re-enables the view and shows the server's reason.
 */
package com.dralania.org.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.BalanceApi;
import com.dralania.org.api.model.IdentifyCodeModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.utils.ToastUtils;

public abstract class BaseGetCodeActivity extends BaseActivity {
    private static final String TAG = BaseGetCodeActivity.class.getSimpleName();

    /**
     * 60 000 ms in total, ticking every 1000 ms (TIME_INTERVAL).
     */
    private static final int COUNT_DOWN_MAX = 1 * 60 * 1000;
    private static final int TIME_INTERVAL = 1 * 1000;

    /**
     * Replaced on every getCode call, so only the newest timer is referenced.
     */
    private TimerCount timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 从server端获取验证码
     */
    private void getCodeFromServer(final TextView tv, int type) {
        // requestType in the callbacks picks the toast: 1 gives the SMS message, and any other
        // value gives the voice message.
        BalanceApi.getCode(this, App.getInstance().getUserToken(), type, getCategory(),
                new AbsHttpResponse<IdentifyCodeModel>() {
                    @Override
                    public void onSuccess(@NonNull IdentifyCodeModel model, Object requestType) {
                        if ((int) requestType == 1) {
                            ToastUtils.showMessage(BaseGetCodeActivity.this, getString(R.string.get_code_sms_code_sent));
                        } else {
                            ToastUtils.showMessage(BaseGetCodeActivity.this, getString(R.string.get_code_voice_code_sent));
                        }
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object requestType) {
                        Log.w(TAG, "Can not receive the code from server. error code:" + error.getCode() + ", error msg:" + error.getReason());
                        // Lets the user press again after a failed request; the running countdown
                        // is not cancelled here.
                        tv.setEnabled(true);
                        ToastUtils.showMessage(BaseGetCodeActivity.this, error.getReason());
                    }
                });
    }

    /**
     * 获取验证码
     */
    public void getCode(final TextView tv) {
        // A new timer is built even on the dialog path, but there it is started only after a
        // confirm click.
        timer = new TimerCount(COUNT_DOWN_MAX, TIME_INTERVAL, tv);
        final int type;

        // 如果是第一次获取验证码或者60S过后请求
        if (tv.getTag() == null) {
            type = 1;
        } else {
            type = (int) tv.getTag();
        }

        // Type 10 is set only by onFinish, so the dialog appears on presses after a full
        // countdown. Confirm (button 0) sends the request and starts the timer. Cancel (button 1)
        // restores the blue style, the original text and tag 1, so the next press goes straight to
        // type 1 with no dialog.
        if (type == 10) {
            new CommonDialog.Builder(this)
                    .setMessage(R.string.get_code_hint)
                    .setButtons(new String[]{getString(R.string.get_code_confirm), getString(R.string.get_code_cancel)})
                    .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                            if (buttonIndex == 0) {
                                getCodeFromServer(tv, type);
                                timer.start();
                            } else if (buttonIndex == 1) {
                                tv.setBackgroundResource(R.drawable.selector_small_blue_btn_bg);
                                tv.setText(R.string.draw_cash_get_code);
                                tv.setTag(1);
                            }
                            return false;
                        }
                    }).build().show(getSupportFragmentManager(), TAG);
        } else {
            getCodeFromServer(tv, type);
            timer.start();
        }
    }

    /**
     * Category chosen by the subclass and sent with each code request.
     */
    protected abstract int getCategory();

    private class TimerCount extends CountDownTimer {
        private final TextView tv;

        public TimerCount(long millisInFuture, long countDownInterval, TextView tv) {
            super(millisInFuture, countDownInterval);
            this.tv = tv;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv.setEnabled(false);
            // Shows whole seconds left, e.g. 59 500 ms left shows as 59; the view is disabled
            // again on each tick.
            tv.setText(String.format(getString(R.string.unbind_bank_get_code2), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Switches to the green style and the voice-code text, and tags the view 10 so the
            // next getCode shows the confirmation dialog.
            tv.setBackgroundResource(R.drawable.selector_small_green_btn_bg);
            tv.setText(R.string.draw_cash_get_sound_code);
            tv.setTag(10);
            tv.setEnabled(true);
        }
    }
}
