/*
 * A header view for the SMS list that inflates its own layout and shows the remaining count, an
 * optional hint, an on/off switch and a pay button. The owning activity pushes server values in
 * through the setters. Changing the switch calls the server, and turning it off asks for
 * confirmation first. The pay button opens SmsPayActivity with the stored price and base count.
 * The view must be created with a FragmentActivity context, because the confirmation dialog casts
 * its context to one.
 */
package com.dralania.org.activity.sms;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.SmsApi;
import com.dralania.org.api.model.SmsSwitchStatusModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.views.FakeSwitchButton;

public class SmsHeaderLayout extends FrameLayout implements View.OnClickListener {

    private Context context;
    private Button payBtn;
    private TextView countView;
    private TextView hintView;
    private FakeSwitchButton smsCheck;
    /**
     * Price sent to the pay screen; it stays 0.1 until setSmsValue stores a nonzero value.
     */
    private float smsValue = 0.1f;
    /**
     * Count sent to the pay screen; it stays 200 until setSmsCount replaces it, and 0 means no
     * count extra is sent.
     */
    private int baseSmsCount = 200;

    /**
     * Keys of the extras put on the pay intent.
     */
    public static final String SMS_VALUE = "sms_value";
    public static final String SMS_COUNT = "sms_count";

    public SmsHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public SmsHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmsHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SmsHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so the layout is inflated into this frame and the listeners are
     * attached however the view is created.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_sms_center_header, this);
        countView = (TextView) findViewById(R.id.layout_sms_center_header_count);
        hintView = (TextView) findViewById(R.id.layout_sms_center_header_hint);
        payBtn = (Button) findViewById(R.id.layout_sms_center_header_pay);
        smsCheck = (FakeSwitchButton) findViewById(R.id.layout_sms_center_header_checkbox);
        payBtn.setOnClickListener(this);
        smsCheck.setOnChangeListener(new FakeSwitchButton.OnChangeListener() {
            @Override
            public void onChange(FakeSwitchButton sb, boolean state) {
                // Turning the switch on sends status 1 to the server right away, while turning it
                // off first shows a confirmation dialog.
                if (state) {
                    getSmsSwitchStatus(1);
                } else {
                    showFeeDialog("温馨提示", "关闭此功能您的学生将无法收到短信提醒");
                }
            }
        });
    }


    /**
     * status 1 means on and 0 means off. On success the switch is set to the requested state. On
     * failure only a toast with the reason is shown, and the switch is left as it is.
     */
    private void getSmsSwitchStatus(final int status) {
        SmsApi.getSmsSwitchStatus(context, App.getInstance().getUserToken(), status, new AbsHttpResponse<SmsSwitchStatusModel>() {
            @Override
            public void onSuccess(@NonNull SmsSwitchStatusModel o, Object param) {
                if (status == 0) {
                    smsCheck.setOpen(false);
                } else if (status == 1) {
                    smsCheck.setOpen(true);
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                BJToast.makeToastAndShow(context, error.getReason());
            }
        });
    }

    public void setSmsRest(String smsRest) {
        // A null or empty count is shown as "0".
        if (smsRest != null && !smsRest.equals("")) {
            countView.setText(smsRest);
        } else {
            countView.setText("0");
        }
    }

    public void setHintView(String smsHint) {
        if (smsHint != null && !smsHint.equals("")) {
            hintView.setVisibility(VISIBLE);
            hintView.setText(smsHint);
        } else {
            hintView.setVisibility(GONE);
        }
    }

    public void setSmsCount(int smsCount) {
        baseSmsCount = smsCount;
    }

    public void setSmsStatus(int status) {
        // Status values other than 1 and 0 leave the switch as it is.
        if (status == 1) {
            smsCheck.setOpen(true);
        } else if (status == 0) {
            smsCheck.setOpen(false);
        }

    }

    public void setSmsValue(float smsValue) {
        // A price of zero is replaced by 0.1, so the pay screen never receives 0.
        if (smsValue == 0f) {
            this.smsValue = 0.1f;
        } else {
            this.smsValue = smsValue;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.equals(payBtn)) {
            Intent intent = new Intent(getContext(), SmsPayActivity.class);
            intent.putExtra(SMS_VALUE, smsValue);
            // A base count of 0 is left off the intent, so the pay screen gets no count extra.
            if (baseSmsCount != 0) {
                intent.putExtra(SMS_COUNT, baseSmsCount);
            }
            getContext().startActivity(intent);
        }
    }

    private void showFeeDialog(String title, String content) {
        // The dialog cannot be cancelled, so the user must pick a button. Button 0 turns the
        // switch back on, and button 1 sends the off request to the server.
        new CommonDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                .setMessage(content)
                .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        if (buttonIndex == 0) {
                            smsCheck.setOpen(true);
                        } else if (buttonIndex == 1) {
                            getSmsSwitchStatus(0);
                        }
                        return false;
                    }
                }).build().show(((FragmentActivity) getContext()).getSupportFragmentManager(), "");

    }
}
