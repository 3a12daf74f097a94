/*
 * Stand-in for MPAndroidChart's PieChart (not served by Maven Central): draws its data plainly as
 * a pie, one slice per entry in the data set's colours, starting at the top and going clockwise;
 * the values (when enabled, through the formatter; as percentages of the total in percent mode),
 * the description, and a legend row of colour and label per named slice below the pie. animateY
 * grows the slices in; tapping a slice reports it to the value-selected listener, tapping beside
 * the pie reports nothing selected.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A plain View in this stub, while the library's charts extend ViewGroup.
 */
public class PieChart extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mPieBounds = new RectF();
    private final Legend mLegend = new Legend();
    private PieData mData;
    private boolean mUsePercentValues;
    private String mDescription = "";
    /**
     * Stored only: this stub draws no centre hole or transparent circle, while MPAndroidChart's
     * PieChart draws a hole by default.
     */
    private float mTransparentCircleRadius;
    /**
     * Stored only: dragging never turns the pie here, while the library lets the user rotate it by
     * touch by default.
     */
    private boolean mRotationEnabled = true;
    private boolean mScrollDisabled;
    private OnChartValueSelectedListener mListener;
    /**
     * Set by a tap and by highlightValues but never drawn here, while the library moves a
     * highlighted slice outward by the data set's selection shift.
     */
    private Highlight[] mHighlights;
    private float mPhase = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public void setUsePercentValues(boolean usePercent) {
        mUsePercentValues = usePercent;
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** Keeps an enclosing scroll view from taking the touches that start on the chart. */
    public void disableScroll() {
        mScrollDisabled = true;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setData(PieData data) {
        mData = data;
        mHighlights = null;
        invalidate();
    }

    public void highlightValues(Highlight[] highlights) {
        mHighlights = highlights;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing.getInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float total() {
        float total = 0;
        for (Entry e : mData.getDataSet().getEntries()) {
            total += Math.abs(e.getVal());
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = total();
        float legendHeight = mLegend.getTextSize() > 0 ? dp(mLegend.getTextSize()) * 2 : 0;
        float size = Math.min(getWidth(), getHeight() - legendHeight) - dp(8);
        if (size <= 0 || total <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - legendHeight - size) / 2f;
        mPieBounds.set(left, top, left + size, top + size);

        float angle = -90f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f * mPhase;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mPieBounds, angle + set.getSliceSpace() / 2f,
                    Math.max(0, sweep - set.getSliceSpace()), true, mPaint);
            if (mData.isDrawValuesEnabled() && mData.getValueTextSize() > 0) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float r = size * 0.35f;
                float value = mUsePercentValues ? entries.get(i).getVal() / total * 100f : entries.get(i).getVal();
                mPaint.setColor(mData.getValueTextColor());
                mPaint.setTextSize(dp(mData.getValueTextSize()));
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mData.getValueFormatter().getFormattedValue(value),
                        mPieBounds.centerX() + (float) Math.cos(mid) * r,
                        mPieBounds.centerY() + (float) Math.sin(mid) * r, mPaint);
            }
            angle += sweep;
        }

        if (legendHeight > 0) {
            float x = 0;
            float y = getHeight() - legendHeight / 2f;
            float form = dp(mLegend.getFormSize());
            mPaint.setTextSize(dp(mLegend.getTextSize()));
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < entries.size() && i < mData.getXVals().size(); i++) {
                String label = mData.getXVals().get(i);
                if (label == null || label.isEmpty()) {
                    continue;
                }
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(x, y - form / 2f, x + form, y + form / 2f, mPaint);
                x += form + dp(4);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(label, x, y + mPaint.getTextSize() / 3f, mPaint);
                x += mPaint.measureText(label) + dp(8);
            }
        }

        if (!mDescription.isEmpty()) {
            mPaint.setColor(0xff000000);
            mPaint.setTextSize(dp(9));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - dp(4), getHeight() - dp(4), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mScrollDisabled && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null && mData != null) {
            int slice = sliceAt(event.getX(), event.getY());
            if (slice < 0) {
                mHighlights = null;
                mListener.onNothingSelected();
            } else {
                // Tapping the slice that is already selected selects it again here, while the
                // library clears the selection and calls onNothingSelected.
                Highlight h = new Highlight(mData.getDataSet().getEntries().get(slice).getXIndex(), 0);
                mHighlights = new Highlight[]{h};
                mListener.onValueSelected(mData.getDataSet().getEntries().get(slice), 0, h);
            }
            invalidate();
        }
        return true;
    }

    /** The index of the slice under the point, or -1 outside the pie. */
    private int sliceAt(float x, float y) {
        float dx = x - mPieBounds.centerX();
        float dy = y - mPieBounds.centerY();
        float total = total();
        if (total <= 0 || Math.hypot(dx, dy) > mPieBounds.width() / 2f) {
            return -1;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        List<Entry> entries = mData.getDataSet().getEntries();
        float start = 0;
        for (int i = 0; i < entries.size(); i++) {
            start += Math.abs(entries.get(i).getVal()) / total * 360f;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }
}
