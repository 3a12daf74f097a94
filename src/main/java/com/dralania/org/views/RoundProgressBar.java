/*
 * Draws a fixed-colour ring with an arc over it whose sweep is the progress share of the maximum,
 * starting at the start angle. Each setter stores its value and asks for a redraw through
 * postInvalidate, which can be called off the UI thread.
 */
package com.dralania.org.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the start angle as the progress nears the maximum.
 */
public class RoundProgressBar extends View {

    private static final int RING_COLOR = 0xFFE0E0E0;
    private static final int PROGRESS_COLOR = 0xFFFF6C00;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;
    private int mStartPosition;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        // Non-positive values are ignored, so mMax stays positive and the sweep division in onDraw
        // never has a zero divisor.
        if (max > 0) {
            mMax = max;
        }
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // The clamp uses the maximum set at this moment; e.g. with max 100, setProgress(150)
        // stores 100 and setProgress(-5) stores 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    /**
     * Angle where the filling starts, in degrees; -90 is the top.
     */
    public void setStartPosition(int startPosition) {
        mStartPosition = startPosition;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        // Half the stroke is taken off the radius because a stroke is centred on its path. E.g. a
        // 100 by 80 view at density 2 has an 8 pixel stroke and a radius of 40 minus 4, which is
        // 36, so the ring just touches the shorter side.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(RING_COLOR);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The sweep is 360 times the share done, e.g. 25 of 100 gives 90 degrees, drawn from
        // mStartPosition as an open arc, not a wedge.
        canvas.drawArc(mOval, mStartPosition, 360f * mProgress / mMax, false, mPaint);
    }
}
