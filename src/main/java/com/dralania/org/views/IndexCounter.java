/*
 * Counts down on a button, showing the remaining seconds, and calls the listener either when the
 * user taps the button, which cancels the timer, or when time runs out. setIndexCounterListener
 * must be called before the timer starts or the button is tapped, because both paths call the
 * listener without a null check.
 */
package com.dralania.org.views;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

public class IndexCounter extends CountDownTimer {

    public interface IndexCounterListener{
        public void onFinished();
    }

    private IndexCounterListener listener;

    private Button button;

    /**
     * Makes the body of onFinish run at most once.
     */
    private boolean state = false;

    /**
     * Set by a tap so onFinish keeps the button's current text instead of writing the zero label.
     */
    private boolean isClicked = false;

    public IndexCounter(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClicked = true;
                listener.onFinished();
                IndexCounter.this.cancel();
            }
        });
    }

    @Override
    public void onFinish() {
        button.setClickable(false);
        if (!state) {
            state = true;
            if (!isClicked) {
                button.setText("0秒 跳过>>");
            }
            listener.onFinished();
        }
    }

    public void setIndexCounterListener(IndexCounterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2999 ms remaining shows "2秒 跳过>>".
        button.setText(millisUntilFinished / 1000 + "秒 跳过>>");
    }
}
