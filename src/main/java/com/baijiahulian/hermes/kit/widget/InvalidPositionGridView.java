/*
 * A GridView that measures to the full height of its content and reports touches that land outside
 * any item to an optional listener. With no listener set, touches are handled exactly as in a
 * plain GridView.
 */
package com.baijiahulian.hermes.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class InvalidPositionGridView extends GridView {

    private OnTouchInvalidPositionListener mTouchInvalidPosListener = null;

    public InvalidPositionGridView(Context context) {
        super(context);
    }

    public InvalidPositionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvalidPositionGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchInvalidPositionListener(
            OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * 参数action可能为MotionEvent.ACTION_DOWN、ACTION_MOVE、ACTION_UP或ACTION_CANCEL中的某一个
         */
        boolean onTouchInvalidPosition(int action);
    }

    // 让GridView按全部内容的高度展开
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so Integer.MAX_VALUE >> 2 is a size
        // that fits in the remaining bits. With AT_MOST the grid lays out all of its rows instead
        // of limiting itself to the height it was offered.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchInvalidPosListener == null) {
            return super.onTouchEvent(event);
        }

        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        // pointToPosition returns INVALID_POSITION when the point is on no item, such as the empty
        // space after the last item.
        final int motionPosition = pointToPosition((int) event.getX(), (int) event.getY());
        if (motionPosition == INVALID_POSITION) {
            // The grid still processes the event, but the listener's result decides whether the
            // event is consumed. Returning false on ACTION_DOWN means the rest of that gesture is
            // not delivered to this view.
            super.onTouchEvent(event);
            return mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
        }

        return super.onTouchEvent(event);
    }

}
