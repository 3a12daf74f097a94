/*
 * Shows the outcome of a payment and reports the user's next step back to the caller as an integer
 * action code. A caller builds the launch intent with one of the two createIntent overloads: one
 * for success, with one-off and password flags, and one for failure, with a message. onCreate
 * reads those extras to switch between the success and failure layouts, and fills in the order
 * details when an order info object was passed. The back arrow, system back and the four action
 * buttons each set RESULT_OK with INTENT_OUT_INT_CODE and finish, while the help icon opens a web
 * page without finishing.
 */
package com.baijiahulian.pay.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.model.OrderInfoModel;

import java.text.DecimalFormat;

/**
 * 该界面是支付结果页的界面
 */

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the int extra in the result intent; its value is one of the ACTION_CODE_* constants
     * below.
     */
    public static final String INTENT_OUT_INT_CODE = "out_code";
    /**
     * Returned when the user leaves through the back arrow or system back rather than through one
     * of the buttons.
     */
    public static final int ACTION_CODE_EXIST = 5;
    public static final int ACTION_CODE_SET_PWD = 1;
    public static final int ACTION_CODE_VIEW_ORDER = 2;
    public static final int ACTION_CODE_CANCEL_PAY = 3;
    public static final int ACTION_CODE_REDO_PAY = 4;

    private static final String TAG = PayResultActivity.class.getSimpleName();
    /**
     * Read with default true in onCreate, so an intent lacking this extra shows the success
     * layout.
     */
    private static final String INTENT_IN_BOOL_IS_SUCCESS = "is_success";
    private static final String INTENT_IN_BOOL_IS_ONE_OFF = "is_one_off";
    private static final String INTENT_IN_BOOL_HAS_PWD = "has_pwd";
    private static final String INTENT_IN_STR_MSG = "msg";
    private static final String INTENT_IN_SERIAL_ORDER_INFO = "order_info";

    /**
     * Builds a success intent; the order info travels as a Serializable extra and may be null, in
     * which case the order fields are left as the layout defines them.
     */
    public static Intent createIntent(Context context, boolean isOneOff, boolean hasPwd, OrderInfoModel.OrderInfo info) {
        Intent i = new Intent(context, PayResultActivity.class);
        i.putExtra(INTENT_IN_BOOL_IS_SUCCESS, true);
        i.putExtra(INTENT_IN_BOOL_IS_ONE_OFF, isOneOff);
        i.putExtra(INTENT_IN_BOOL_HAS_PWD, hasPwd);
        i.putExtra(INTENT_IN_SERIAL_ORDER_INFO, info);
        return i;
    }

    /**
     * Builds a failure intent; the password and one-off flags are not set, so onCreate falls back
     * to their defaults, which the failure branch does not read.
     */
    public static Intent createIntent(Context context, String msg, OrderInfoModel.OrderInfo info) {
        Intent i = new Intent(context, PayResultActivity.class);
        i.putExtra(INTENT_IN_BOOL_IS_SUCCESS, false);
        i.putExtra(INTENT_IN_STR_MSG, msg);
        i.putExtra(INTENT_IN_SERIAL_ORDER_INFO, info);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pay_sdk_pay_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routes the toolbar back action through onBackClick so it returns ACTION_CODE_EXIST just
        // like the system back key.
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        setTitle(getString(R.string.pay_sdk_pay_result_title));

        View viewErr = findViewById(R.id.pay_sdk_pay_result_ll_error_msg);
        View viewOrderInfo = findViewById(R.id.pay_sdk_pay_result_rl_order_info);
        View viewPrice = findViewById(R.id.pay_sdk_pay_result_rl_price);
        View viewSuccessBts = findViewById(R.id.pay_sdk_pay_result_ll_btns_success);
        View viewFailBts = findViewById(R.id.pay_sdk_pay_result_ll_btns_failed);

        ImageView ivResult = (ImageView) findViewById(R.id.pay_sdk_pay_result_iv_result);
        TextView tvResult = (TextView) findViewById(R.id.pay_sdk_pay_result_tv_result);
        TextView tvOrderId = (TextView) findViewById(R.id.pay_sdk_pay_result_tv_order_id);
        TextView tvOrderIdErr = (TextView) findViewById(R.id.pay_sdk_pay_result_tv_order_id2);
        TextView tvCourse = (TextView) findViewById(R.id.pay_sdk_pay_result_tv_course);
        TextView tvTeacher = (TextView) findViewById(R.id.pay_sdk_pay_result_tv_teacher);
        TextView tvPrice = (TextView) findViewById(R.id.pay_sdk_pay_result_tv_price);

        // All five clickable views share onClick, which tells them apart by view id.
        findViewById(R.id.pay_sdk_pay_result_iv_help).setOnClickListener(this);
        findViewById(R.id.pay_sdk_pay_result_btn_set_pwd).setOnClickListener(this);
        findViewById(R.id.pay_sdk_pay_result_btn_see_order_detail).setOnClickListener(this);
        findViewById(R.id.pay_sdk_pay_result_btn_cancel).setOnClickListener(this);
        findViewById(R.id.pay_sdk_pay_result_btn_re_pay).setOnClickListener(this);

        // A missing success flag means success, a missing password flag means a password exists,
        // and a missing one-off flag means not one-off; together these defaults keep the
        // set-password prompt hidden unless the caller asked for it.
        boolean isSuccess = getIntent().getBooleanExtra(INTENT_IN_BOOL_IS_SUCCESS, true);
        boolean hasPwd = getIntent().getBooleanExtra(INTENT_IN_BOOL_HAS_PWD, true);
        boolean isOneOff = getIntent().getBooleanExtra(INTENT_IN_BOOL_IS_ONE_OFF, false);
        OrderInfoModel.OrderInfo orderInfo = (OrderInfoModel.OrderInfo) getIntent().getSerializableExtra(INTENT_IN_SERIAL_ORDER_INFO);
        if (isSuccess) {
            viewErr.setVisibility(View.GONE);
            viewPrice.setVisibility(View.VISIBLE);
            viewOrderInfo.setVisibility(View.VISIBLE);
            viewSuccessBts.setVisibility(View.VISIBLE);
            viewFailBts.setVisibility(View.GONE);

            ivResult.setImageResource(R.drawable.ic_pay_checkmark_green);
            tvResult.setText(R.string.pay_sdk_pay_result_success);

            // The password hint, help icon and set-password button appear only for a one-off
            // payment by a user without a password: isOneOff=true with hasPwd=false shows all
            // three, and every other combination hides them.
            if (isOneOff && !hasPwd) {
                findViewById(R.id.pay_sdk_pay_result_tv_pwd_help).setVisibility(View.VISIBLE);
                findViewById(R.id.pay_sdk_pay_result_iv_help).setVisibility(View.VISIBLE);
                findViewById(R.id.pay_sdk_pay_result_btn_set_pwd).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pay_sdk_pay_result_tv_pwd_help).setVisibility(View.GONE);
                findViewById(R.id.pay_sdk_pay_result_iv_help).setVisibility(View.GONE);
                findViewById(R.id.pay_sdk_pay_result_btn_set_pwd).setVisibility(View.GONE);
            }
        } else {
            // On failure the password prompt views are always hidden, and the order and price
            // blocks give way to the error block and the failure buttons.
            findViewById(R.id.pay_sdk_pay_result_tv_pwd_help).setVisibility(View.GONE);
            findViewById(R.id.pay_sdk_pay_result_iv_help).setVisibility(View.GONE);
            findViewById(R.id.pay_sdk_pay_result_btn_set_pwd).setVisibility(View.GONE);

            viewErr.setVisibility(View.VISIBLE);
            viewPrice.setVisibility(View.GONE);
            viewOrderInfo.setVisibility(View.GONE);
            viewSuccessBts.setVisibility(View.GONE);
            viewFailBts.setVisibility(View.VISIBLE);

            ivResult.setImageResource(R.drawable.ic_pay_failure_red);
            tvResult.setText(R.string.pay_sdk_pay_result_fail);
            findViewById(R.id.pay_sdk_pay_result_rl_price).setVisibility(View.GONE);

            TextView tvErrorMsg = (TextView) findViewById(R.id.pay_sdk_pay_result_tv_error_msg);
            // If no message was passed this is null and the error text shows nothing.
            String msg = getIntent().getStringExtra(INTENT_IN_STR_MSG);
            tvErrorMsg.setText(msg);
        }

        // Both order id views are filled whatever the outcome; the visibility chosen above decides
        // which blocks are on screen.
        if (orderInfo != null) {
            tvOrderId.setText(String.valueOf(orderInfo.purchase_id));
            tvOrderIdErr.setText(String.valueOf(orderInfo.purchase_id));
            tvCourse.setText(orderInfo.course_name);
            tvTeacher.setText(orderInfo.teacher_name);
            // Formats with exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00";
            // DecimalFormat rounds half-even by default.
            tvPrice.setText(new DecimalFormat("0.00").format(orderInfo.need_pay_money));
        }
    }

    /**
     * Even leaving the screen yields RESULT_OK, so the caller must inspect the code rather than
     * the result status to tell an exit from an action.
     */
    private void onBackClick() {
        Intent result = new Intent();
        result.putExtra(INTENT_OUT_INT_CODE, ACTION_CODE_EXIST);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Overridden so system back returns ACTION_CODE_EXIST instead of the default finish with
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        onBackClick();
    }

    @Override
    public void onClick(View v) {
        // The help icon opens a web page on top and keeps this screen open; every other branch
        // sets its action code and finishes.
        if (v.getId() == R.id.pay_sdk_pay_result_iv_help) {
            PayWebViewActivity.launch(this, Constants.API_H5_ONE_KEY);
        } else if (v.getId() == R.id.pay_sdk_pay_result_btn_set_pwd) {
            Intent result = new Intent();
            result.putExtra(INTENT_OUT_INT_CODE, ACTION_CODE_SET_PWD);
            setResult(RESULT_OK, result);
            finish();
        } else if (v.getId() == R.id.pay_sdk_pay_result_btn_see_order_detail) {
            Intent result = new Intent();
            result.putExtra(INTENT_OUT_INT_CODE, ACTION_CODE_VIEW_ORDER);
            setResult(RESULT_OK, result);
            finish();
        } else if (v.getId() == R.id.pay_sdk_pay_result_btn_cancel) {
            Intent result = new Intent();
            result.putExtra(INTENT_OUT_INT_CODE, ACTION_CODE_CANCEL_PAY);
            setResult(RESULT_OK, result);
            finish();
        } else if (v.getId() == R.id.pay_sdk_pay_result_btn_re_pay) {
            Intent result = new Intent();
            result.putExtra(INTENT_OUT_INT_CODE, ACTION_CODE_REDO_PAY);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
