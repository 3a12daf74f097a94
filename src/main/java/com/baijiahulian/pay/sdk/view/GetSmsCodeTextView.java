/*
 * A text view that acts as a button: a click starts a 60-second resend countdown, and when it ends
 * the user can request an SMS code again. One static Handler drives every instance. Each countdown
 * message carries its view and the seconds left, and schedules the next one a second later until
 * zero. The tag holds a Boolean that is true while counting, and setEnabled checks it so the view
 * stays disabled mid-countdown. Reset and detaching from the window post a break message that
 * drops that view's pending ticks.
 */
package com.baijiahulian.pay.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.R;

public class GetSmsCodeTextView extends TextView implements View.OnClickListener {

    private static final int MAX_WAIT_SEC = 60;

    private static final int CODE_BREAK = 0;
    private static final int CODE_COUNT_DOWN = 1;

    private OnClickListener mOuterListener;
    private OnCheckListener mCheckListener;
    /**
     * The handler is shared by all instances, so each message carries its target view in obj, and
     * removal is filtered by that view.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TextView tv = (TextView) msg.obj;
            if (msg.what == CODE_BREAK) {
                // Only this view's countdown stops; other views keep counting.
                removeMessages(CODE_COUNT_DOWN, tv);
                tv.setTag(false);
                tv.setText(tv.getContext().getString(R.string.pay_sdk_get_sms_code));
            } else {
                int left = msg.arg1;
                // Trace: a click posts 60, which shows 60 and queues 59 a second later, and so on.
                // The message holding 0 clears the tag, shows the re-request text and enables the
                // view, about 60 seconds after the click.
                if (left == 0) {
                    tv.setTag(false);
                    tv.setEnabled(true);
                    tv.setText(tv.getContext().getString(R.string.pay_sdk_re_get_sms_code));
                } else {
                    tv.setTag(true);
                    tv.setText(String.format(tv.getContext().getString(R.string.pay_sdk_resend_sms_code), left));
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(CODE_COUNT_DOWN, left - 1, 0, tv), 1000);
                }
            }
        }
    };

    public GetSmsCodeTextView(Context context) {
        super(context);
        init();
    }

    public GetSmsCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GetSmsCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTag(false);
        setText(getContext().getString(R.string.pay_sdk_get_sms_code));
        setTextColor(getResources().getColorStateList(R.color.selector_pay_sdk_text_send_sms));
        setOnClickListener(this);
    }

    public void registerOnClickListener(OnClickListener listener) {
        mOuterListener = listener;
    }

    public void registerCheckListener(OnCheckListener listener) {
        mCheckListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // 如果不是倒数, 才能设置enabled为true
        if (!(Boolean) getTag() || !enabled) {
            super.setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        // A registered check listener can veto the countdown, and in that case the outer listener
        // is not notified either.
        if (isEnabled() && (mCheckListener == null || mCheckListener.shouldCountDown())) {
            setEnabled(false);

            mHandler.sendMessage(mHandler.obtainMessage(CODE_COUNT_DOWN, MAX_WAIT_SEC, 0, this));

            if (mOuterListener != null) {
                mOuterListener.onClick();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.sendMessage(mHandler.obtainMessage(CODE_BREAK, this));
        super.onDetachedFromWindow();
    }

    public void reset() {
        // The break message runs later, so the tag is cleared here for setEnabled(true) to take
        // effect while a countdown is running.
        mHandler.sendMessage(mHandler.obtainMessage(CODE_BREAK, this));
        setTag(false);
        setEnabled(true);
    }


    public interface OnClickListener {
        void onClick();
    }

    public interface OnCheckListener {
        boolean shouldCountDown();
    }

}
