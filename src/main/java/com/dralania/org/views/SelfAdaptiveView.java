/*
 * Lays tag views out left to right in rows, starting a new row when the next tag would pass the
 * view's width, and tracks which tags are checked. setTagItems inflates one tag layout per TagItem
 * and wires its text view to onClick, which toggles the item's checked flag and the view's
 * selected state. In single-select mode onClick first clears the previously clicked item.
 * onMeasure and onLayout walk the children with the same wrap rule, so the measured height matches
 * where the children are placed.
 */
package com.dralania.org.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baijiahulian.common.utils.DisplayUtils;
import com.dralania.org.App;
import com.dralania.org.R;

import java.util.List;

public class SelfAdaptiveView extends FrameLayout implements View.OnClickListener {

    public static final int MODE_SINGLE_SELECT = 1;
    public static final int MODE_MULTI_SELECT = 2;

    private static final String TAG = SelfAdaptiveView.class.getSimpleName();

    /**
     * Static, so all instances share these; every constructor recomputes them as 8dp in pixels for
     * its own context.
     */
    private static int mMarginHorizontal, mMarginVertical;

    private OnTagItemClickListener mListener;
    private TagItem mLastTagItem;
    private View mLastView;
    /**
     * Any value other than MODE_SINGLE_SELECT, such as MODE_MULTI_SELECT, lets several tags stay
     * checked at once.
     */
    private int mMode = MODE_SINGLE_SELECT;

    public SelfAdaptiveView(Context context) {
        this(context, null);
    }

    public SelfAdaptiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfAdaptiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mListener = null;
        init(context);
    }

    private void init(Context context) {
        mMarginHorizontal = DisplayUtils.dip2px(context, 8);
        mMarginVertical = DisplayUtils.dip2px(context, 8);
    }

    public void setSelectMode(int mode) {
        this.mMode = mode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout's onMeasure measures the children, so their sizes are ready for the row walk
        // below; only the height it picked is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        final int measuredWidth = getMeasuredWidth();

        int tempHeight = getPaddingTop() + getPaddingBottom();
        int tempWidth = getPaddingLeft() + getPaddingRight();
        // The first row gets one margin plus the first child's height; each later row adds one
        // margin plus the height of the child that opened it.
        if (count > 0) {
            tempHeight += mMarginVertical + getChildAt(0).getMeasuredHeight();
        }

        for (int i = 0; i < count; ++i) {
            final View childView = getChildAt(i);
            // Width used so far starts at left plus right padding, which makes this the same test
            // as in onLayout. Example with no padding, width 300, margin 8 and tags 100 wide: 108,
            // then 216, then 216+8+100=324 > 300, so the third tag opens a second row.
            if (tempWidth + mMarginHorizontal + childView.getMeasuredWidth() > measuredWidth) {
                tempWidth = getPaddingLeft() + getPaddingRight();
                tempHeight += mMarginVertical + childView.getMeasuredHeight();
            }
            tempWidth += mMarginHorizontal + childView.getMeasuredWidth();
        }

        // One trailing margin goes below the last row.
        tempHeight += mMarginVertical;
        setMeasuredDimension(measuredWidth, tempHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int _width = 0, _height = 0;

        // _width and _height are the current row's right edge and top offset, measured from the
        // padded origin.
        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            int tempWidth, tempHeight;

            // Padding is taken into account as in onMeasure, so both passes wrap at the same
            // children.
            if (_width + mMarginHorizontal + childView.getMeasuredWidth()
                    > getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) {
                // A wrapped child starts its row at x = margin. The offset grows by this child's
                // own height, the same amount onMeasure adds. Continuing the example with tags 40
                // high: _height becomes 0+8+40=48, so the second row's top is 56, while the first
                // row sits at 8.
                _width = mMarginHorizontal + childView.getMeasuredWidth();
                _height += mMarginVertical + childView.getMeasuredHeight();
                tempWidth = mMarginHorizontal;
                tempHeight = _height + mMarginVertical;

            } else {
                tempWidth = _width + mMarginHorizontal;
                tempHeight = _height + mMarginVertical;
                _width += mMarginHorizontal + childView.getMeasuredWidth();
            }

            childView.layout(getPaddingLeft() + tempWidth, getPaddingTop() + tempHeight,
                    getPaddingLeft() + tempWidth + childView.getMeasuredWidth(),
                    getPaddingTop() + tempHeight + childView.getMeasuredHeight());
        }
    }

    /**
     * initialize tags
     */
    public void setTagItems(List<TagItem> tags) {
        if (tags == null) {
            throw new NullPointerException("tags can not be null");
        }

        // Old tag views are dropped, so each call replaces the whole set.
        removeAllViews();

        for (int i = 0; i < tags.size(); ++i) {
            Log.v(TAG, "create for:" + i);
            TagItem tagItem = tags.get(i);
            // Every item starts unchecked, whatever it held before.
            tagItem.checked = false;
            View v = LayoutInflater.from(App.getInstance()).inflate(R.layout.layout_tag_textview, this, false);
            TextView tv = (TextView) v.findViewById(R.id.layout_tag_textview_tv);
            tv.setText(tagItem.title);
            // The listener and the TagItem are set on the inner TextView, not the inflated root,
            // so onClick receives that TextView and the selection is drawn on it.
            tv.setOnClickListener(this);
            tv.setTag(tagItem);
            addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        Object o = v.getTag();
        if (o != null && o instanceof TagItem) {

            TagItem tagItem = (TagItem) o;
            // Only another item is unchecked here. Clicking the same item again just toggles it,
            // so single-select mode can end with nothing selected.
            if (mMode == MODE_SINGLE_SELECT && mLastTagItem != null && mLastTagItem != tagItem) {
                mLastTagItem.checked = false;
                mLastView.setSelected(false);
            }

            if (tagItem.checked) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }
            tagItem.checked = !tagItem.checked;

            if (mListener != null) {
                mListener.onItemClick(v, tagItem);
            }

            // Recorded whether this click checked or unchecked the item.
            mLastTagItem = tagItem;
            mLastView = v;
        }
    }

    public void setOnTagItemClickListener(OnTagItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnTagItemClickListener {
        void onItemClick(View view, TagItem tagItem);
    }

    public static class TagItem {
        public String title;
        public boolean checked;
        public Object param;
    }

}
