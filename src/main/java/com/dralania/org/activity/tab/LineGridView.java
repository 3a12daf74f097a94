/*
 * Draws divider lines over a GridView's cells once the children are drawn, so the lines sit on top
 * of them.
 */
package com.dralania.org.activity.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * The discover tab's grid: draws a thin line below and right of each cell.
 */
public class LineGridView extends GridView {

    private final Paint mPaint = new Paint();

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFE5E5E5);
        mPaint.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only attached children are walked, so the lines follow scrolling. No line is drawn along
        // the first column's left edge or the top row's top edge.
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mPaint);
            canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mPaint);
        }
    }
}
