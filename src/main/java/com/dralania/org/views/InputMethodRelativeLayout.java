/*
 * Reports the soft keyboard opening or closing to one listener by watching this layout's height
 * change while its width stays the same.
 */
package com.dralania.org.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells when the soft keyboard opens or closes, from the change of its own height.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        /**
         * @param show true when the keyboard has opened
         */
        void onSizeChange(boolean show, int oldh, int h);
    }

    private OnSizeChangedListener mListener;

    public InputMethodRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero old height is the first layout and a width change is a different kind of resize,
        // so neither is reported. A shrink, e.g. from 1800 to 1000 pixels, reports show as true,
        // and growing back reports false.
        if (mListener != null && oldh != 0 && w == oldw && h != oldh) {
            mListener.onSizeChange(h < oldh, oldh, h);
        }
    }
}
