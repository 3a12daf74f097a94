/*
 * Splits each vertical drag between the layout's own scroll offset and its child list:
 * dispatchTouchEvent records where a gesture began and reports its end, onInterceptTouchEvent
 * decides when the layout takes the gesture from its children, and onTouchEvent then moves the
 * offset, which scrollTo keeps within 0..mMaxScrollY. layoutTakes is the one rule both touch
 * methods apply.
 */
package com.dralania.common.app.views.scrollablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout whose content scrolls up by at most maxScrollY (a header collapses) before the list in
 * it scrolls: a drag up scrolls the layout while the delegate allows it (canScrollVertically(1, y)),
 * a drag down scrolls the list while it can (canScrollVertically(-1, y)) and then the layout. Its
 * children are measured maxScrollY taller, so the list still fills it when the header is gone.
 * Each finished gesture is reported as onScrollFinished(direction, |dx|, |dy|), direction being
 * negative for a drag up.
 */
public class ScrollableLayout extends FrameLayout {

    /**
     * Zero until set; layoutTakes then always refuses and the layout never moves.
     */
    private int mMaxScrollY;
    private CanScrollVerticallyDelegate mCanScrollVerticallyDelegate;
    private OnScrollChangedListener mOnScrollChangedListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Y of the last event the layout used; drag deltas are taken from it.
     */
    private float mLastY;
    /**
     * Set once the layout has taken the current gesture; onInterceptTouchEvent then keeps
     * returning true.
     */
    private boolean mDragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        mCanScrollVerticallyDelegate = delegate;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    public void setMaxScrollY(int maxScrollY) {
        if (mMaxScrollY != maxScrollY) {
            mMaxScrollY = maxScrollY;
            // Children are measured with this value added, so they must be measured again.
            requestLayout();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example a layout 800 pixels tall with mMaxScrollY 200 gives every visible child
        // exactly 1000 pixels and the layout's full width, whatever its own layout params ask.
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight() + mMaxScrollY, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), childHeight);
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy goes through here, so a drag is clamped too: at 150 of 200, a drag up of 80
        // asks for 230 and stops at 200.
        super.scrollTo(0, Math.max(0, Math.min(mMaxScrollY, y)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            // Passes the new offset, the range and the change, which is positive when the content
            // moved up.
            mOnScrollChangedListener.onScrollChanged(t, mMaxScrollY, t - oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Recorded before any child sees the event, so the start is known even for gestures a
            // child handles.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mOnScrollChangedListener != null) {
                    float dy = ev.getY() - mDownY;
                    // Reported for every gesture that ends in UP, whoever handled it; a cancelled
                    // gesture is not reported.
                    mOnScrollChangedListener.onScrollFinished((int) Math.signum(dy),
                            (int) Math.abs(ev.getX() - mDownX), (int) Math.abs(dy));
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                // dy is counted from the DOWN, because mLastY does not move until the layout takes
                // over. With a slop of 24, a finger 30 up and 10 sideways at offset 0 of 200 lets
                // the layout take the gesture, and the child gets a cancel.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX) && layoutTakes(dy)) {
                    mDragging = true;
                    mLastY = ev.getY();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                // Returning true keeps the rest of the gesture here when no child took the DOWN.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                if (layoutTakes(dy)) {
                    // The content follows the finger: a move up of 12 gives scrollBy(0, 12). Once
                    // layoutTakes refuses, for example when fully collapsed, moves are consumed
                    // without scrolling, and the list does not get the rest of this gesture.
                    scrollBy(0, (int) -dy);
                }
                return true;
            default:
                mDragging = false;
                return true;
        }
    }

    /**
     * Whether a drag by dy (negative: finger up) moves this layout rather than its list.
     */
    private boolean layoutTakes(float dy) {
        int y = getScrollY();
        if (dy < 0) {
            return y < mMaxScrollY && (mCanScrollVerticallyDelegate == null || mCanScrollVerticallyDelegate.canScrollVertically(1, y));
        } else if (dy > 0) {
            return y > 0 && (mCanScrollVerticallyDelegate == null || !mCanScrollVerticallyDelegate.canScrollVertically(-1, y));
        }
        // A move with no vertical change never belongs to the layout.
        return false;
    }
}
