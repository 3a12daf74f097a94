/*
 * Auto-advances a ViewPager: mScrollTask moves to the next page and reposts itself every mInterval
 * milliseconds, wrapping to page 0 after the last. A touch cancels the pending step on press and
 * restarts a full interval on release or cancel. Detaching from the window cancels it.
 */
package com.dralania.org.views.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A banner pager that turns to the next page every interval and from the last page back to the
 * first; a touch pauses the turning until it ends.
 */
public class LoopViewPager extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = 3000;
    private boolean mBorderAnimation = true;
    private boolean mAutoScroll;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    /**
     * Whether the jump from the last page to the first is animated.
     */
    public void setBorderAnimation(boolean borderAnimation) {
        mBorderAnimation = borderAnimation;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first keeps repeated starts from stacking several chains, which would turn
        // pages more than once per interval.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, mInterval);
    }

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Returning without reposting ends the chain; with no adapter or a single page there
            // is nothing to turn to.
            if (!mAutoScroll || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            int next = getCurrentItem() + 1;
            // E.g. with 5 pages on page 4, next is 5, so the pager goes back to 0, animated only
            // if mBorderAnimation is set.
            if (next >= adapter.getCount()) {
                setCurrentItem(0, mBorderAnimation);
            } else {
                setCurrentItem(next, true);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAutoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mScrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mScrollTask);
                // The next turn comes a full interval after the finger lifts, not on the old
                // schedule.
                mHandler.postDelayed(mScrollTask, mInterval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
