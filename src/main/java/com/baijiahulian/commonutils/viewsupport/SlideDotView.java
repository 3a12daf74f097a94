/*
 * Draws a row of page-indicator dots, one ImageView per point, and marks one of them with the
 * selected drawable. setPointCount rebuilds the row, capped by maxTotalPoint, and marks the first
 * dot. setSelected moves the mark. setMaxTotalPoint rebuilds the row under the new cap and
 * re-applies the stored selection.
 */
package com.baijiahulian.commonutils.viewsupport;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baijiahulian.commonutils.R;

public class SlideDotView extends LinearLayout {
    private Activity activity = null;
    private int dotSize = 0;
    private int maxTotalPoint = Integer.MAX_VALUE;
    private int visiblePoints = 0;
    private int selectedIndex = 0;
    private int selectedResId = R.drawable.dot_select;
    private int unselectedResId = R.drawable.dot_unselect;

    /**
     * Outside the layout editor the context must be an Activity. In edit mode, activity stays null
     * and dotSize stays 0.
     */
    public SlideDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            activity = (Activity) context;
            dotSize = activity.getResources().getDimensionPixelSize(R.dimen.dotsize);
        }
    }

    /**
     * Negative counts are ignored. Each dot is created with the Activity held from the constructor
     * and padded horizontally by dotSize.
     */
    public final void setPointCount(int numOfPoint) {
        if (numOfPoint >= 0) {
            numOfPoint = Math.min(numOfPoint, maxTotalPoint);
            visiblePoints = numOfPoint;
            removeAllViews();
            for (int i = 0; i < numOfPoint; i++) {
                ImageView iv = new ImageView(activity);
                iv.setImageResource(unselectedResId);
                iv.setPadding(dotSize, 0, dotSize, 0);
                LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                addView(iv, lp);
            }
            if (numOfPoint > 0) {
                ((ImageView) getChildAt(0)).setImageResource(selectedResId);
            }
        }
    }

    /**
     * This only affects dots drawn afterwards, by the next setPointCount or setSelected call.
     */
    public void setDrawables(int selectedResId, int unselectedResId) {
        this.selectedResId = selectedResId;
        this.unselectedResId = unselectedResId;
    }

    public void setMaxTotalPoint(int maxTotalPoint) {
        if (this.maxTotalPoint != maxTotalPoint) {
            this.maxTotalPoint = maxTotalPoint;
            // Example: with 5 dots, index 4 selected and a new cap of 3, the row becomes 3 dots.
            // setSelected(4) is then out of range and ignored, so dot 0 stays marked while
            // selectedIndex keeps 4.
            setPointCount(Math.min(visiblePoints, maxTotalPoint));
            setSelected(selectedIndex);
        }
    }

    public final void setSelected(int index) {
        // An index outside 0 to childCount-1 leaves both the current mark and selectedIndex
        // unchanged.
        if (index < getChildCount() && index >= 0) {
            if (maxTotalPoint != Integer.MAX_VALUE)
                index = index % maxTotalPoint;
            selectedIndex = index;
            for (int i = 0; i < getChildCount(); i++) {
                ((ImageView) getChildAt(i)).setImageResource(unselectedResId);
            }
            ((ImageView) getChildAt(index)).setImageResource(selectedResId);
        }
    }
}
