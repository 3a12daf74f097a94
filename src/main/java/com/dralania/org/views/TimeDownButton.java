/*
 * Once startUp is called, this button runs a once-per-second countdown: mTick shows the seconds
 * left, decrements them and reposts itself until they reach zero. It then clears mTiming, shows
 * the finished text and tells the listener. While mTiming is true, clicks are not passed to the
 * listener.
 */
package com.dralania.org.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that counts down after it starts: during the count it shows the timing text with the
 * seconds left, then the finished text.
 */
public class TimeDownButton extends Button {

    public interface TimeDownButtonListener {
        void onClick(View v);

        /**
         * The countdown starts.
         */
        void onShouldTimedown(View v);

        /**
         * The countdown is over.
         */
        void onFinisedTimedown(View v);
    }

    /**
     * Bound to the main looper, so the reposted ticks run on the UI thread; the first tick runs on
     * the thread that calls startUp.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TimeDownButtonListener mListener;
    private String mTimingText = "%ds";
    private String mTimingFinishedText;
    private int mSecondsLeft;
    private boolean mTiming;

    public TimeDownButton(Context context) {
        super(context);
        init();
    }

    public TimeDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTiming && mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    public void setTimeDownListener(TimeDownButtonListener listener) {
        mListener = listener;
    }

    /**
     * A format with one %d for the seconds left.
     */
    public void setTimingText(String text) {
        mTimingText = text;
    }

    public void setTimingFinishedText(String text) {
        mTimingFinishedText = text;
    }

    public boolean isTiming() {
        return mTiming;
    }

    public void startUp(int seconds) {
        // Dropping a pending tick first keeps a restart from running two chains at once, which
        // would count down twice per second.
        mHandler.removeCallbacks(mTick);
        mSecondsLeft = seconds;
        mTiming = true;
        if (mListener != null) {
            mListener.onShouldTimedown(this);
        }
        // The first tick runs at once, so e.g. startUp(3) shows 3s, then 2s and 1s a second apart,
        // and finishes a second after 1s. Zero or a negative count finishes immediately, still
        // after onShouldTimedown has been called.
        mTick.run();
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSecondsLeft > 0) {
                setText(String.format(mTimingText, mSecondsLeft));
                mSecondsLeft--;
                mHandler.postDelayed(this, 1000);
            } else {
                mTiming = false;
                if (mTimingFinishedText != null) {
                    setText(mTimingFinishedText);
                }
                if (mListener != null) {
                    mListener.onFinisedTimedown(TimeDownButton.this);
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending tick stops the chain when the view leaves the window, so no later
        // tick sets text on the detached view.
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
