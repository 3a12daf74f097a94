/*
 * Drawn in one pass of onDraw. The plot rectangle is worked out from padding, label width and
 * label room, then come the grid lines, value labels and frame, the filled area and line, and last
 * each point's dot and texts. Point spacing comes from pointSpace, which the touch handler also
 * reaches through maxScroll, so drawing and dragging agree on how far the chart can move. Setters
 * only store values; startChart resets the scroll and asks for a redraw.
 */
package com.dralania.org.activity.datacenter.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of the data centre. Each point is a fraction of the value axis (0 at the bottom, 1 at
 * the top of the 0..100 range); the area under the line is filled with the shape colour, the
 * left labels run from the bottom grid line up, and each point can carry a label under the chart.
 * When the points do not fit the width the chart scrolls sideways.
 */
public class ChartView extends View {
    /** smallest distance between two points before the chart scrolls, in dp */
    private static final int MIN_POINT_SPACE = 24;

    /**
     * Held by reference; setData does not copy the list.
     */
    private List<ChartData> mData = new ArrayList<>();
    /**
     * Filled by setXLabels; index 0 is drawn on the bottom grid line.
     */
    private String[] mYLabels;

    /**
     * mYMaxValue and mYMinValue bound the value axis in the scaled units onDraw uses, where a
     * point's value is multiplied by 100.
     */
    private int mYMaxValue = 100;
    private int mYMinValue = 0;
    private int mFrameLineSize;
    /**
     * Width kept left of the plot for the value labels, which are right-aligned just inside it.
     */
    private int mYTextWidth;
    private int mChartLineSize = 2;
    private int mPointSize;
    private boolean mEnableScroll;
    private int mChartLineColor = Color.BLUE;
    private int mLeftTextSize = 24;
    private int mBottomTextSize = 20;
    private int mShapeColor = Color.BLUE;
    /**
     * Alpha from 0 to 255 for the filled area only; the line is always drawn at full alpha.
     */
    private int mShapeAlpha = 50;
    private int mGridLineSize = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels the points are shifted left, kept between 0 and maxScroll by the touch handler.
     */
    private float mScrollX;
    private float mLastTouchX;

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One point: its height as a fraction of the value axis, the text drawn at the point and the
     * label drawn under it.
     */
    public static class ChartData {
        public float value;
        public String valueText;
        public String label;

        public ChartData(float value, String valueText, String label) {
            this.value = value;
            this.valueText = valueText;
            this.label = label;
        }
    }

    public void setYMaxValue(int yMaxValue) {
        mYMaxValue = yMaxValue;
    }

    public void setYMinValue(int yMinValue) {
        mYMinValue = yMinValue;
    }

    public void setChartFrameLineSize(int size) {
        mFrameLineSize = size;
    }

    public void setyTextWidth(int width) {
        mYTextWidth = width;
    }

    public void setChartLineSize(int size) {
        mChartLineSize = size;
    }

    public void setPointSize(int size) {
        mPointSize = size;
    }

    public void setEnableScroll(boolean enable) {
        mEnableScroll = enable;
    }

    public void setChartLineColor(int color) {
        mChartLineColor = color;
    }

    public void setLeftTextSize(int size) {
        mLeftTextSize = size;
    }

    public void setBottomTextSize(int size) {
        mBottomTextSize = size;
    }

    public void setShapeColor(int color) {
        mShapeColor = color;
    }

    public void setShapeAlpha(int alpha) {
        mShapeAlpha = alpha;
    }

    /**
     * Labels of the value axis, bottom first; none clears them.
     */
    public void setXLabels(String... labels) {
        // An empty array counts as none, and onDraw then falls back to five grid steps.
        mYLabels = labels == null || labels.length == 0 ? null : labels;
    }

    public void setGridLineSize(int size) {
        mGridLineSize = size;
    }

    public void setData(List<ChartData> data) {
        // null becomes an empty list, which leaves only the grid and frame to draw.
        mData = data == null ? new ArrayList<ChartData>() : data;
    }

    /**
     * Draws the chart again from its first point.
     */
    public void startChart() {
        mScrollX = 0;
        invalidate();
    }

    private boolean hasLabels() {
        for (ChartData d : mData) {
            if (d.label != null && d.label.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * With point labels, two bottom text sizes are kept below the plot (40 px at the default 20).
     * Otherwise half a left label is kept (12 px at 24), so the lowest value label is not cut off.
     */
    private float bottomSpace() {
        return hasLabels() ? mBottomTextSize * 2 : mLeftTextSize / 2f;
    }

    /** room right of the last point: half a label under it, or half a left label */
    private float rightSpace() {
        // For example, 30 px with labels at size 20, or 12 px without them at size 24.
        return hasLabels() ? mBottomTextSize * 1.5f : mLeftTextSize / 2f;
    }

    private float pointSpace(float plotWidth) {
        int n = mData.size();
        // Fewer than two points have no gap; the full width is returned, and onDraw centres a
        // single point.
        if (n < 2) {
            return plotWidth;
        }
        // For example, 300 px and 11 points give 30 px; with scrolling on and a density of 2 the
        // minimum is 48 px, so 48 is used and the points run past the visible width.
        float space = plotWidth / (n - 1);
        float min = MIN_POINT_SPACE * getResources().getDisplayMetrics().density;
        return mEnableScroll && space < min ? min : space;
    }

    private float maxScroll() {
        float plotWidth = getWidth() - getPaddingRight() - getPaddingLeft() - mYTextWidth - rightSpace();
        // The points' total span minus the visible width, floored at 0: 11 points 48 px apart span
        // 480 px, so 180 px can be scrolled in a 300 px plot.
        return Math.max(0, pointSpace(plotWidth) * (mData.size() - 1) - plotWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches fall through to the normal handling when scrolling is off or all points already
        // fit.
        if (!mEnableScroll || maxScroll() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                // Keeps the parent from taking over the drag while the finger is on the chart.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left (x decreasing) raises mScrollX, and the result is clamped to
                // 0..maxScroll.
                mScrollX = Math.max(0, Math.min(maxScroll(), mScrollX + mLastTouchX - event.getX()));
                mLastTouchX = event.getX();
                invalidate();
                return true;
            default:
                // Up, cancel and any other action hand the touch stream back to the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + mYTextWidth;
        float right = getWidth() - getPaddingRight() - rightSpace();
        float top = getPaddingTop() + mLeftTextSize / 2f;
        float bottom = getHeight() - getPaddingBottom() - bottomSpace();
        // A view too small for the reserved margins draws nothing.
        if (right <= left || bottom <= top) {
            return;
        }
        float height = bottom - top;

        // grid lines and the value labels: one line per label, or five steps without labels
        int steps = mYLabels != null && mYLabels.length > 1 ? mYLabels.length - 1 : 5;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(230, 230, 230));
        mPaint.setStrokeWidth(mGridLineSize);
        for (int i = 0; i <= steps && mGridLineSize > 0; i++) {
            // With four labels steps is 3, so the lines fall at bottom, one third and two thirds
            // of the height up, and top.
            float y = bottom - height * i / steps;
            canvas.drawLine(left, y, right, y, mPaint);
        }
        if (mYLabels != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(mLeftTextSize);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            // With a single label, steps stays 5 and only that label is drawn, on the bottom line.
            for (int i = 0; i < mYLabels.length; i++) {
                float y = bottom - height * i / steps;
                // The baseline moves down a third of the text size, so the text sits about centred
                // on its grid line.
                canvas.drawText(mYLabels[i], left - 6, y + mLeftTextSize / 3f, mPaint);
            }
        }
        if (mFrameLineSize > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.LTGRAY);
            mPaint.setStrokeWidth(mFrameLineSize);
            canvas.drawLine(left, top, left, bottom, mPaint);
            canvas.drawLine(left, bottom, right, bottom, mPaint);
        }
        if (mData.isEmpty()) {
            return;
        }

        float space = pointSpace(right - left);
        float range = mYMaxValue - mYMinValue;
        float[] xs = new float[mData.size()];
        float[] ys = new float[mData.size()];
        for (int i = 0; i < mData.size(); i++) {
            // The value is scaled by 100 before it is mapped onto the axis. On the default 0..100
            // axis a value of 0.42 gives 0.42, and on a 0..50 axis it gives 0.84. An empty range
            // puts every point on the bottom line, and the clamp keeps points inside the plot.
            float fraction = range == 0 ? 0 : (mData.get(i).value * 100 - mYMinValue) / range;
            // A lone point is centred; otherwise points sit space apart from left and move with
            // mScrollX.
            xs[i] = left + (mData.size() < 2 ? (right - left) / 2 : space * i) - mScrollX;
            ys[i] = bottom - height * Math.max(0, Math.min(1, fraction));
        }

        canvas.save();
        // points scroll under the left labels' edge; the labels under the points may reach past it
        canvas.clipRect(left - rightSpace(), 0, getWidth(), getHeight());
        Path line = new Path();
        Path shape = new Path();
        // The fill starts and ends on the bottom line under the first and last points, so closing
        // the path encloses the area under the line.
        shape.moveTo(xs[0], bottom);
        for (int i = 0; i < xs.length; i++) {
            if (i == 0) {
                line.moveTo(xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
            shape.lineTo(xs[i], ys[i]);
        }
        shape.lineTo(xs[xs.length - 1], bottom);
        shape.close();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mShapeColor);
        // setAlpha must come after setColor, because setColor also sets alpha from the colour;
        // alpha goes back to 255 before the line is drawn.
        mPaint.setAlpha(mShapeAlpha);
        canvas.drawPath(shape, mPaint);

        mPaint.setAlpha(255);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mChartLineColor);
        mPaint.setStrokeWidth(mChartLineSize);
        canvas.drawPath(line, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xs.length; i++) {
            ChartData d = mData.get(i);
            // Dots and value texts use the line colour left in the paint. Each label switches to
            // gray and back, so the next dot keeps the line colour.
            if (mPointSize > 0) {
                canvas.drawCircle(xs[i], ys[i], mPointSize, mPaint);
            }
            if (d.valueText != null && d.valueText.length() > 0) {
                mPaint.setTextSize(mBottomTextSize);
                // The value text sits 4 px above the top edge of the dot.
                canvas.drawText(d.valueText, xs[i], ys[i] - mPointSize - 4, mPaint);
            }
            if (d.label != null && d.label.length() > 0) {
                mPaint.setColor(Color.GRAY);
                mPaint.setTextSize(mBottomTextSize);
                canvas.drawText(d.label, xs[i], bottom + mBottomTextSize * 1.5f, mPaint);
                mPaint.setColor(mChartLineColor);
            }
        }
        // Undoes the clip saved before the paths were drawn.
        canvas.restore();
    }
}
