/*
 * Switches between plain grid behaviour and a drag mode in which the grid itself takes every touch
 * and turns finger movement over items into a chain of one-step moves reported to a listener.
 * mDragPosition holds the item under the finger since the last reported move and is reset by
 * setMode and at the end of each gesture.
 */
package com.dralania.common.app.views.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView whose items can be dragged to a new place in DRAG_MODE: while the finger moves over
 * another item, the listener is told onChange(from, to) and the dragged item is then at "to".
 * In NON_DRAG_MODE it is a plain GridView.
 */
public class DragGridView extends GridView {

    public static final int NON_DRAG_MODE = 0;
    public static final int DRAG_MODE = 1;

    private int mMode = NON_DRAG_MODE;
    /**
     * INVALID_POSITION while no drag is in progress or when the finger went down between items.
     */
    private int mDragPosition = AdapterView.INVALID_POSITION;
    private OnChanageListener mOnChangeListener;

    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMode(int mode) {
        mMode = mode;
        // Dropping the position means a gesture begun before the switch reports no move.
        mDragPosition = AdapterView.INVALID_POSITION;
    }

    public void setOnChangeListener(OnChanageListener listener) {
        mOnChangeListener = listener;
    }

    /**
     * In DRAG_MODE the grid takes the touches from its items, which may be clickable themselves.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMode == DRAG_MODE || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode != DRAG_MODE) {
            return super.onTouchEvent(ev);
        }
        // The item under the finger; INVALID_POSITION over a gap or outside the items.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragPosition = position;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move is reported from the last reported item, not from where the drag
                // began: dragging from 0 over 1 to 2 gives onChange(0, 1) and then onChange(1, 2).
                // Gaps between items report nothing and keep the last item.
                if (mDragPosition != AdapterView.INVALID_POSITION && position != AdapterView.INVALID_POSITION
                        && position != mDragPosition) {
                    if (mOnChangeListener != null) {
                        mOnChangeListener.onChange(mDragPosition, position);
                    }
                    mDragPosition = position;
                }
                break;
            default:
                // UP, CANCEL and any other action end the drag.
                mDragPosition = AdapterView.INVALID_POSITION;
                break;
        }
        // Consuming every event, DOWN included, keeps the whole gesture coming to this method.
        return true;
    }
}
