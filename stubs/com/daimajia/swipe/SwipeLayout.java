/*
 * Stand-in for daimajia's AndroidSwipeLayout SwipeLayout (not served by Maven Central), with the
 * setRecyclerListener member of the fork the project used. A row whose last child (the surface)
 * slides left to uncover its first child (the bottom view, e.g. a delete button) at the right.
 * Dragging the surface left past half the bottom view's width opens it, anything less closes it;
 * open() and close() do the same from code. Swipe listeners hear each start, move, end and release.
 * A RecyclerOnClickListener hears every press, move and release on the row and then decides on
 * taps itself; without one, a tap on a closed row clicks the row (or the nearest enclosing view
 * with a click listener), and a tap on an open row closes it.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.daimajia.swipe.interfaces.RecyclerOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    private static final int ANIMATION_MS = 200;

    private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
    private final int mTouchSlop;
    private RecyclerOnClickListener mRecyclerListener;
    private boolean mSwipeEnabled = true;
    private boolean mOpen;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private long mDownTime;
    private float mDownOffset;

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        if (!mSwipeListeners.contains(listener)) {
            mSwipeListeners.add(listener);
        }
    }

    public void removeSwipeListener(SwipeListener listener) {
        mSwipeListeners.remove(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void setRecyclerListener(RecyclerOnClickListener listener) {
        mRecyclerListener = listener;
    }

    public void open(boolean smooth) {
        if (getSurfaceView() == null) {
            return;
        }
        for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
            l.onStartOpen(this);
        }
        moveSurfaceTo(-getBottomWidth(), smooth, true);
    }

    public void close(boolean smooth) {
        if (getSurfaceView() == null) {
            return;
        }
        for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
            l.onStartClose(this);
        }
        moveSurfaceTo(0, smooth, false);
    }

    private View getSurfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private int getBottomWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    private void moveSurfaceTo(final float offset, boolean smooth, final boolean open) {
        final View surface = getSurfaceView();
        surface.animate().cancel();
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                mOpen = open;
                for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
                    l.onUpdate(SwipeLayout.this, (int) offset, 0);
                    if (open) {
                        l.onOpen(SwipeLayout.this);
                    } else {
                        l.onClose(SwipeLayout.this);
                    }
                }
            }
        };
        if (smooth) {
            surface.animate().translationX(offset).setDuration(ANIMATION_MS).withEndAction(end);
        } else {
            surface.setTranslationX(offset);
            end.run();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRecyclerListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mRecyclerListener.onPress(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    mRecyclerListener.onMove(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    mRecyclerListener.onRelease(ev.getX(), ev.getY());
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled && mRecyclerListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || checkDragStart(ev)) {
                    drag(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    release(ev);
                } else if (mOpen) {
                    close(true);
                } else if (mRecyclerListener == null) {
                    clickRow();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    release(ev);
                }
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        mDragging = false;
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownTime = ev.getEventTime();
        View surface = getSurfaceView();
        mDownOffset = surface == null ? 0 : surface.getTranslationX();
    }

    /** A mostly sideways move past the touch slop starts a drag, if swiping is on. */
    private boolean checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mDragging || !mSwipeEnabled || getSurfaceView() == null
                || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return mDragging;
        }
        mDragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
            if (dx < 0) {
                l.onStartOpen(this);
            } else {
                l.onStartClose(this);
            }
        }
        return true;
    }

    private void drag(MotionEvent ev) {
        float offset = Math.max(-getBottomWidth(), Math.min(0, mDownOffset + ev.getX() - mDownX));
        getSurfaceView().setTranslationX(offset);
        for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
            l.onUpdate(this, (int) offset, 0);
        }
    }

    private void release(MotionEvent ev) {
        mDragging = false;
        long ms = Math.max(1, ev.getEventTime() - mDownTime);
        float xvel = (ev.getX() - mDownX) * 1000f / ms;
        float yvel = (ev.getY() - mDownY) * 1000f / ms;
        for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
            l.onHandRelease(this, xvel, yvel);
        }
        // This stub decides by position alone and ignores the release speed. The library's
        // SwipeLayout also opens on a fast fling to the left and closes on one to the right,
        // wherever the surface stands.
        if (-getSurfaceView().getTranslationX() > getBottomWidth() / 2f) {
            moveSurfaceTo(-getBottomWidth(), true, true);
        } else {
            moveSurfaceTo(0, true, false);
        }
    }

    private void clickRow() {
        View view = this;
        while (view != null) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
    }
}
