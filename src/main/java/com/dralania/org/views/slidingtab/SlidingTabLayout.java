/*
 * Keeps a strip of tab views in step with a ViewPager. setViewPager installs an internal listener
 * on the pager and builds one tab per adapter page. From then on every page scroll or selection
 * reaches InternalViewPagerListener, which updates the strip and scrolls the row, then forwards
 * the event to the listener given through setOnPageChangeListener. TabStrip draws the underline
 * and dividers from the position and offset last passed to onViewPagerPageChanged.
 * setCustomTabView only affects tabs built after it, so it must come before setViewPager.
 */
package com.dralania.org.views.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page with the page title; the selected tab is marked
 * selected and underlined, a tap selects its page, and the row scrolls to keep it in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Opaque ARGB colour of the underline; no setter changes it.
     */
    private static final int INDICATOR_COLOR = 0xFFFF6C00;

    /**
     * The single child a HorizontalScrollView allows; every tab is its child, so a tab index
     * equals its page index.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * setViewPager replaces the pager's own listener with the internal one, so outside code hears
     * page events through this field, after the strip has updated.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * 0 means no custom layout, and populateTabStrip then builds a plain centred TextView for each
     * tab.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Hides the scroll bar. fillViewport stretches the strip to at least the view's width, so the
     * equally weighted tabs share the whole row when they fit.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutResId and its title set on the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // Read only by populateTabStrip, so tabs already built keep their old views until
        // setViewPager is called again.
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Colours of the lines between tabs; transparent draws none.
     */
    public void setDividerColors(int... colors) {
        // Only the first colour is used, and an empty array turns dividers off. invalidate is
        // needed because the strip reads the colour in its onDraw.
        mTabStrip.mDividerColor = colors.length > 0 ? colors[0] : Color.TRANSPARENT;
        mTabStrip.invalidate();
    }

    /**
     * Width of the underline in pixels; 0 or less underlines the whole tab.
     */
    public void setSelectedIndicatorWidth(int width) {
        // Example: 60 on a 200-pixel tab centres a 60-pixel underline, running from 70 to 130
        // across the tab.
        mTabStrip.mIndicatorWidth = width;
        mTabStrip.invalidate();
    }

    /**
     * Called from InternalViewPagerListener after the strip has updated; null stops forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter; called again it rebuilds them with the current
     * titles.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first, so a null pager or a pager with no adapter leaves an empty
        // strip.
        mTabStrip.removeAllViews();
        // The internal listener is installed only when the pager changes, and it replaces whatever
        // listener the pager had. A second call with the same pager keeps the listener and only
        // rebuilds the tabs.
        if (mViewPager != viewPager && viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
        }
        mViewPager = viewPager;
        if (viewPager != null && viewPager.getAdapter() != null) {
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (mTabViewLayoutId != 0) {
                // Inflated with the strip as parent but not attached; addView then attaches it
                // with lp.
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                // Null when the layout lacks textViewId; the tab is then added without a title.
                titleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // 12 dp in pixels: at density 2 this is 24 px on each side.
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                titleView.setPadding(padding, padding, padding, padding);
                tabView = titleView;
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // Final copy so each click listener keeps its own tab's index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the page makes the pager call the internal listener, which moves
                    // the selection, underline and scroll.
                    mViewPager.setCurrentItem(position);
                }
            });
            // Only the pager's current page starts selected; later changes come from
            // onPageSelected.
            tabView.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tabView, lp);
        }
        // Places the underline under the current tab with no offset.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    /**
     * Scrolls so the tab's left edge plus positionOffset pixels sits at the left of the view. An
     * index outside the strip, as when no tabs are built, does nothing.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        scrollTo(selectedChild.getLeft() + positionOffset, 0);
    }

    /**
     * Installed on the pager by setViewPager; each callback updates the strip first and then
     * forwards to mViewPagerPageChangeListener.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // The scroll follows the swipe in proportion: position 2, offset 0.5 and a 200-pixel
            // tab scroll to tab 2's left edge plus 100. A missing tab adds nothing, and
            // scrollToTab then returns.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Clears selected on every tab but the new one, so one tab at most is selected.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            // Snaps the underline fully onto the selected tab, dropping any offset left from the
            // swipe.
            mTabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * LinearLayout holding the tabs. It paints the underline and dividers over them, using the
     * state from onViewPagerPageChanged and the fields the outer class writes directly.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        /**
         * 2 dp in pixels, fixed at construction; the underline fills the bottom
         * mIndicatorThickness pixels of the strip.
         */
        private final int mIndicatorThickness;
        private int mIndicatorWidth;
        private int mDividerColor = Color.TRANSPARENT;
        /**
         * Page at the pager's left and the fraction of the way to the next page; together they
         * place the underline between two tabs.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw when it has no background; clearing this flag lets the
            // underline and dividers paint.
            setWillNotDraw(false);
            mIndicatorThickness = (int) (2 * context.getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            // Redraws on each scroll step so the underline moves with the swipe.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            // Skips the underline when the position is past the tabs, as when the strip is empty
            // or was rebuilt with fewer tabs.
            if (childCount > 0 && mSelectedPosition < childCount) {
                View selected = getChildAt(mSelectedPosition);
                float left = selected.getLeft();
                float right = selected.getRight();
                // Blends this tab with the next by the offset. Tabs at 0–200 and 200–400 with
                // offset 0.25 give left 50 and right 250. The last tab has no next one, so its own
                // edges are used.
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    View next = getChildAt(mSelectedPosition + 1);
                    left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
                    right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
                }
                // Narrows the underline only when the width is positive and smaller than the
                // blended span, keeping it centred: centre 150 and width 60 give 120 to 180.
                if (mIndicatorWidth > 0 && mIndicatorWidth < right - left) {
                    float center = (left + right) / 2;
                    left = center - mIndicatorWidth / 2f;
                    right = center + mIndicatorWidth / 2f;
                }
                mPaint.setColor(INDICATOR_COLOR);
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mPaint);
            }
            // A fully transparent colour skips the dividers.
            if (Color.alpha(mDividerColor) != 0) {
                mPaint.setColor(mDividerColor);
                int dividerHeight = height / 2;
                // Draws a 1-pixel line at the right edge of every tab but the last. Each line is
                // half the strip's height and centred: at height 48 it runs from 12 to 36.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = getChildAt(i);
                    canvas.drawRect(child.getRight(), (height - dividerHeight) / 2f, child.getRight() + 1,
                            (height + dividerHeight) / 2f, mPaint);
                }
            }
        }
    }
}
