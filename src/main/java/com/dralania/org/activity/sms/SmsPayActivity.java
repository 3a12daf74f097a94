/*
 * Lets the user choose how many SMS messages to buy, shows the price, and pays for them. The unit
 * price and starting count come from the launching intent. The count lives in the EditText and is
 * mirrored into smsCount by the text watcher, which also recomputes the total on the pay button.
 * The minus and plus buttons step the count by hundreds. The pay button creates a charge order
 * through SmsApi and hands its purchase id to BJPay, and the payment result comes back through
 * onActivityResult under CODE_PAY.
 */
package com.dralania.org.activity.sms;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.utils.BJToast;
import com.baijiahulian.pay.sdk.BJPay;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.SmsApi;
import com.dralania.org.api.model.SmsChargeModel;
import com.dralania.org.dialog.LoadingDialog;

import java.text.DecimalFormat;

public class SmsPayActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SmsPayActivity.class.getSimpleName();
    private LoadingDialog mLoadingDialog = LoadingDialog.getInstance();

    private ImageView minusView;
    private ImageView plusView;
    private EditText numTextView;
    private TextView infoView;
    private Button payBtn;
    /**
     * Number of messages to buy. afterTextChanged and the plus and minus handlers keep it in step
     * with the EditText, and it is sent as the order count on pay.
     */
    private int smsCount;
    private float smsValue;

    /**
     * Order id from the last successful charge response. It keeps its previous value (0 at first)
     * when a response carries no id.
     */
    private long purchaseId;
    /**
     * Request code that links the BJPay screen started in getChargeSms to its result in
     * onActivityResult.
     */
    public static final int CODE_PAY = 1000;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sms_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("短信充值");
        setRight(R.drawable.ic_helpwhite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewWithJockeyActivity.launch(SmsPayActivity.this, Constants.GET_SMS_HELP, "", "");
            }
        });

        this.minusView = (ImageView) this.findViewById(R.id.layout_sms_center_minus);
        this.plusView = (ImageView) this.findViewById(R.id.layout_sms_center_plus);
        this.numTextView = (EditText) this.findViewById(R.id.layout_sms_center_text);
        this.infoView = (TextView) this.findViewById(R.id.layout_sms_center_info);
        this.payBtn = (Button) this.findViewById(R.id.layout_sms_center_pay);
        this.payBtn.setOnClickListener(this);
        this.minusView.setOnClickListener(this);
        this.plusView.setOnClickListener(this);

        // Defaults apply when the intent lacks the extras: 0.1 per message and 200 messages.
        smsValue = getIntent().getFloatExtra("sms_value", 0.1f);
        smsCount = getIntent().getIntExtra("sms_count", 200);

        this.infoView.setText(smsValue + "元/条");
        // The raw float product is concatenated here, while afterTextChanged later rounds it to
        // one decimal.
        this.payBtn.setText("立即支付" + smsCount * smsValue + "元");
        this.numTextView.setText(String.valueOf(smsCount));

        numTextView.setCursorVisible(false);
        // The watcher is attached after the initial setText, so setting the starting count does
        // not fire it.
        numTextView.addTextChangedListener(textWatcher);
        numTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (showCursor == false) {
                    showCursor = true;
                    numTextView.setCursorVisible(true);
                    numTextView.setSelection(numTextView.getText().length());
                }
                // Returning false lets the EditText still handle the touch itself, so focus and
                // the keyboard work as usual.
                return false;
            }
        });
    }

    /**
     * True once a touch has shown the cursor. Each text change resets it, so the next touch shows
     * the cursor again and moves it to the end.
     */
    private boolean showCursor = false;
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            showCursor = false;
            numTextView.setCursorVisible(false);
            // Every edit lands here, whether typed or set by the plus and minus buttons, so
            // smsCount and the shown total always follow the field.
            smsCount = getEditTextValue();
            infoView.setText(smsValue + "元/条");
            float value = smsCount * smsValue;
            // Rounds the total to one decimal, half-even by default. For example, 200 × 0.1 gives
            // "20.0" and 15 × 0.1 gives "1.5".
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String dd = fnum.format(value);
            payBtn.setText("立即支付" + dd + "元");

        }
    };


    /**
     * Reads the field as an int. If it is empty, not numeric or beyond int range, the field is
     * reset to "1" and 1 is returned. That setText re-enters afterTextChanged, which then parses
     * "1" and stops.
     */
    public int getEditTextValue() {
        int value = 1;
        String num = this.numTextView.getText().toString().trim();
        try {
            value = Integer.parseInt(num);
        }catch (Exception e){
            e.printStackTrace();
            this.numTextView.setText(String.valueOf(value));
        }
        return value;
    }


    private void getChargeSms(int sms_count) {
        showLoadingDialog();
        // The count goes to SmsApi with a fixed type argument of 2. The loading dialog is closed
        // in both callbacks.
        SmsApi.getChargeSms(this, App.getInstance().getUserToken(), sms_count, 2, new AbsHttpResponse<SmsChargeModel>() {
            @Override
            public void onSuccess(@NonNull SmsChargeModel model, Object param) {
                if (model.getData().getpurchaseId() != null) {
                    purchaseId = Long.parseLong(model.getData().getpurchaseId());
                }
                // Registers the org user with BJPay before each payment, then opens the pay screen
                // for purchaseId with request code CODE_PAY.
                BJPay.registerUserId(App.getInstance().getUserOrgId()
                        , 6
                        , App.getInstance().getUserToken());
                BJPay.gotoPay(SmsPayActivity.this, purchaseId, CODE_PAY, false);
                dismissLoadingDialog();
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dismissLoadingDialog();
                BJToast.makeToastAndShow(SmsPayActivity.this, error.getReason());
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.equals(payBtn)) {
            getChargeSms(smsCount);
        } else if (v.equals(minusView)) {
            // Steps down to the previous multiple of 100, never below 1. For example, 250 gives
            // 200, 300 gives 200, and 50 gives 0, which is raised to 1.
            smsCount = getEditTextValue();
            int minCount = 1;
            int value;
            if (smsCount % 100 > 0) {
                value = (smsCount / 100) * 100;
            } else {
                value = smsCount - 100;
            }
            if (value < minCount) {
                value = minCount;
            }
            smsCount = value;
            // Setting the text also runs the watcher, which updates the price on the pay button.
            this.numTextView.setText(String.valueOf(smsCount));

        } else if (v.equals(plusView)) {
            // Steps up to the next multiple of 100, capped at 999999. For example, 250 gives 300,
            // 300 gives 400, and 999950 gives 1000000, which is capped.
            smsCount = getEditTextValue();
            int maxCount = 999999;
            int value;
            if (smsCount % 100 > 0) {
                value = (smsCount / 100 + 1) * 100;
            } else {
                value = smsCount + 100;
            }
            if (value > maxCount) {
                value = maxCount;
            }
            smsCount = value;
            this.numTextView.setText(String.valueOf(smsCount));
        }
    }

    public void showLoadingDialog() {
        mLoadingDialog.show(SmsPayActivity.this.getSupportFragmentManager(), TAG);

    }

    public void dismissLoadingDialog() {
        // Only dismisses a dialog that is showing, so a call when none is visible does nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_PAY:
                // Only a successful payment moves on to the SMS center screen. Cancel and error
                // just show a toast, and any other result code is ignored.
                if (resultCode == BJPay.PayResultCode.CODE_PAY_RESULT_OK) {
                    BJToast.makeToastAndShow(this, "支付成功");
                    Intent i = SmsCenterActivity.createIntent(this);
                    startActivity(i);
                }
                else if (resultCode == BJPay.PayResultCode.CODE_PAY_RESULT_CANCEL) {
                    BJToast.makeToastAndShow(this, "支付取消");
                } else if (resultCode == BJPay.PayResultCode.CODE_PAY_RESULT_ERROR) {
                    BJToast.makeToastAndShow(this, "支付失败");
                }
                break;
            default:
                break;
        }
    }
}
