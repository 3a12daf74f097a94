/*
 * Image view used as an on/off switch. Each click flips mIsOpen, swaps between the open and closed
 * drawables through setOpen, and then passes the new state to the registered OnChangeListener. It
 * starts closed.
 */
package com.dralania.org.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dralania.org.R;

public class FakeSwitchButton extends ImageView {

    private boolean mIsOpen;

    public FakeSwitchButton(Context context) {
        super(context);
        init();
    }

    public FakeSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FakeSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private OnChangeListener mListener;

    private void init() {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsOpen = !mIsOpen;
                setOpen(mIsOpen);

                if (null != mListener) {
                    mListener.onChange(FakeSwitchButton.this, mIsOpen);
                }
            }
        });

        setOpen(false);
    }


    /**
     * Changes state and image without calling the listener, so only clicks notify it and setting
     * the state from code stays silent.
     */
    public void setOpen(boolean open) {
        mIsOpen = open;
        if (open) {
            setImageResource(R.drawable.ic_switch_open2);
        } else {
            setImageResource(R.drawable.ic_switch_close2);
        }
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    public interface OnChangeListener {
        public void onChange(FakeSwitchButton fakeSwitchButton, boolean isOpen);
    }
}
