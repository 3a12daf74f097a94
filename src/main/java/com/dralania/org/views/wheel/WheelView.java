/*
 * Shows five rows from an AbstractWheelTextAdapter around mCurrentItem and changes that index on a
 * tap or a vertical drag. setCurrentItem clamps the index, notifies the listeners and calls
 * invalidateWheel, which removes every child and inflates fresh rows around the new index. The
 * adapter's data-changed observer also calls invalidateWheel, so a changed list rebuilds the rows
 * and pulls the index back into range. Touch handling lets taps through to the rows but claims a
 * drag once it passes ten pixels.
 */
package com.dralania.org.views.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dralania.org.views.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits in the middle with its neighbours above and below;
 * dragging by one item's height moves to the next or previous item, a tap on a neighbour
 * selects it.
 */
public class WheelView extends LinearLayout {

    /**
     * Odd, so one row sits in the middle with 5 / 2 = 2 rows on each side.
     */
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter mAdapter;
    /**
     * -1 until an adapter with items is set; after that setCurrentItem and invalidateWheel keep it
     * within 0..count-1.
     */
    private int mCurrentItem = -1;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    /**
     * Y of the last touch event; reset on each ACTION_DOWN together with mDragDistance.
     */
    private float mLastY;
    /**
     * Drag not yet turned into whole item steps; its sign gives the direction.
     */
    private float mDragDistance;
    /**
     * Height of one row, read again on every move from the first child, and at least 1.
     */
    private int mItemHeight;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        if (adapter != null) {
            // Replaces any observer the adapter had, so only the wheel it was last given to is
            // refreshed.
            adapter.setDataChangedObserver(new Runnable() {
                @Override
                public void run() {
                    invalidateWheel(true);
                }
            });
        }
        // A first adapter with items starts at item 0; an index already set is kept and clamped by
        // invalidateWheel.
        if (mCurrentItem < 0 && adapter != null && adapter.getItemsCount() > 0) {
            mCurrentItem = 0;
        }
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Listeners run in the order added; one added twice is called twice.
        mChangingListeners.add(listener);
    }

    /**
     * The index of the item in the middle, or -1 when the wheel is empty.
     */
    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        // Ignored with no adapter or no items, so the index keeps its old value.
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        // With 10 items, 12 becomes 9 and -3 becomes 0. The same index again calls no listener and
        // does not rebuild.
        index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            // mCurrentItem is already set, so getCurrentItem inside onChanged returns the new
            // index.
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidateWheel(false);
        }
    }

    /**
     * Rebuilds the shown items from the adapter.
     */
    public void invalidateWheel(boolean clearCaches) {
        // Every row is removed and inflated again from the adapter, so each call costs up to five
        // inflations.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemsCount();
        if (count == 0) {
            mCurrentItem = -1;
            return;
        }
        // Brings an index left over from a longer list back into range without calling listeners:
        // with 3 items, 7 becomes 2.
        if (mCurrentItem < 0 || mCurrentItem >= count) {
            mCurrentItem = Math.max(0, Math.min(mCurrentItem, count - 1));
        }
        int half = VISIBLE_ITEMS / 2;
        // Walks from current-2 to current+2; with current 0 the first two slots fall before the
        // list.
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            View item;
            if (i >= 0 && i < count) {
                item = mAdapter.getItem(i, this);
                // The middle row is fully opaque and its neighbours are dimmed to 40%.
                item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
                final int index = i;
                // A tap makes that row current. A tap on the middle row changes nothing, because
                // setCurrentItem ignores the same index.
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentItem(index, true);
                    }
                });
            } else {
                // Slots outside the list hold an invisible copy of item 0, so they still take a
                // row's height and keep the current item in the middle. count is positive here, so
                // item 0 exists.
                item = mAdapter.getItem(0, this);
                item.setVisibility(INVISIBLE);
            }
            addView(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the down point; returning false lets the rows receive the gesture, so their
        // clicks still work.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
            mDragDistance = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mLastY) > 10) {
            // The wheel takes the gesture once the finger moves more than 10 pixels. mLastY still
            // holds the down point, so the first move reaching onTouchEvent counts the whole
            // distance.
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Reached when the down lands where no row takes it; returning true keeps the later
            // moves coming here.
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragDistance = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragDistance += event.getY() - mLastY;
                mLastY = event.getY();
                // Read before stepping, because setCurrentItem rebuilds the children; a minimum of
                // 1 keeps the loop below finite when rows are not laid out yet.
                mItemHeight = getChildCount() > 0 ? Math.max(1, getChildAt(0).getHeight()) : 1;
                // Turns whole row heights into steps. With 40-pixel rows, a 90-pixel drag
                // downwards moves two items back and leaves 10. At either end setCurrentItem
                // clamps, so the remaining distance is used up without a change.
                while (Math.abs(mDragDistance) >= mItemHeight) {
                    int step = mDragDistance > 0 ? -1 : 1;
                    mDragDistance += step * mItemHeight;
                    setCurrentItem(mCurrentItem + step, false);
                }
                return true;
            default:
                return true;
        }
    }
}
