/*
 * Arranges its children in rows from left to right, starting a new row whenever the next child
 * would overrun the width, with a density-scaled gap around each item. onMeasure and onLayout walk
 * the children with the same wrap rule, so the height reported while measuring matches where the
 * children are placed. Items added through addItem can carry a tag, and onClick hands the clicked
 * view and its tag to the registered listener.
 */
package com.dralania.org.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiahulian.common.utils.DisplayUtils;

public class AutoBreakView extends FrameLayout implements View.OnClickListener {

    /**
     * Gap in pixels between items and rows. It is static, so each constructed view overwrites it
     * for every instance with 4dp at that view's density.
     */
    private static int PADDING_TAG = 6;
    private OnViewItemClickListener mListener = null;

    public AutoBreakView(Context context) {
        super(context);
        init(context);
    }

    public AutoBreakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoBreakView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        PADDING_TAG = (int) (4 * DisplayUtils.getScreenDensity(context));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        int fill_width = getMeasuredWidth();

        // Height starts at one gap plus vertical padding, and the first row adds a gap plus the
        // first child's height. Example: width 300, gap 8, three 100x40 children and no padding.
        // Widths run 116 and 224, then 100+224+8 > 300 wraps, so the height is 8+48+48 = 104.
        int tempHeight = PADDING_TAG + getPaddingTop() + getPaddingBottom();
        int tempWidth = PADDING_TAG;
        if (count > 0) {
            tempHeight += PADDING_TAG + getChildAt(0).getMeasuredHeight();
        }
        for (int i = 0; i < count; i++) {
            // Each new row adds the height of the child that starts it, not the height of the
            // tallest child in that row.
            if (getChildAt(i).getMeasuredWidth() + tempWidth + PADDING_TAG > fill_width) {
                tempWidth = PADDING_TAG;
                tempHeight += PADDING_TAG + getChildAt(i).getMeasuredHeight();
            }
            tempWidth += PADDING_TAG + getChildAt(i).getMeasuredWidth();
        }
        setMeasuredDimension(fill_width, tempHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int _width = PADDING_TAG + getPaddingLeft();
        int _height = PADDING_TAG + getPaddingTop();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (PADDING_TAG + _width + child.getMeasuredWidth() > getMeasuredWidth()) {
                _width = PADDING_TAG + getPaddingLeft();
                _height += PADDING_TAG + child.getMeasuredHeight();
            }
            child.layout(_width, _height, child.getMeasuredWidth() + _width,
                    child.getMeasuredHeight() + _height);
            _width += PADDING_TAG + child.getMeasuredWidth();
        }
    }

    public void addItem(View view, Object tag) {
        if (null != tag) {
            view.setTag(tag);
        }
        addView(view);
    }

    @Override
    public void onClick(View v) {
        if (null != mListener) {
            mListener.onItemClick(v, v.getTag());
        }
    }

    public void setOnTagItemClickListener(OnViewItemClickListener l) {
        this.mListener = l;
    }

    public interface OnViewItemClickListener {
        public void onItemClick(View view, Object tag);
    }
}
