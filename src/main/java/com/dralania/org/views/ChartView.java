/*
 * Builds a custom view over the given data. On each draw it maps every point into the padded area,
 * marks it with a dot and joins it to the previous point of the same series.
 */
package com.dralania.org.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Makes line charts: each series of x and y values is drawn as a line with its points, x from 1
 * to length across the width and y from 0 to max up the height.
 */
public class ChartView {

    private Context mContext;

    public ChartView(Context context) {
        mContext = context;
    }

    /**
     * @param colorId colour resource of the lines
     */
    public View getChartView(List<double[]> xList, List<double[]> valuesList, int colorId, double max, int length) {
        // The colour is looked up here, so the view stores a colour value and not a resource id.
        return new LineView(mContext, xList, valuesList, mContext.getResources().getColor(colorId), max, length);
    }

    private static class LineView extends View {
        private final List<double[]> mXList;
        private final List<double[]> mValuesList;
        private final double mMax;
        private final int mLength;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LineView(Context context, List<double[]> xList, List<double[]> valuesList, int color, double max, int length) {
            super(context);
            mXList = xList;
            mValuesList = valuesList;
            mMax = max;
            mLength = length;
            mPaint.setColor(color);
            // Sizes are dp multiplied by the screen density, so lines are 2 dp wide on any screen.
            mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            // The view asks for at least 120 dp of height so the chart is not collapsed to
            // nothing.
            setMinimumHeight((int) (120 * context.getResources().getDisplayMetrics().density));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // An 8 dp padding on every side keeps the dots, whose radius is 1.5 times the stroke,
            // inside the view.
            float pad = 8 * getResources().getDisplayMetrics().density;
            float w = getWidth() - 2 * pad;
            float h = getHeight() - 2 * pad;
            // Series are paired by index, and extra entries in the longer list are ignored.
            for (int s = 0; s < mXList.size() && s < mValuesList.size(); s++) {
                double[] x = mXList.get(s);
                double[] y = mValuesList.get(s);
                float lastX = 0;
                float lastY = 0;
                for (int i = 0; i < x.length && i < y.length; i++) {
                    // x=1 lands on the left edge and x=length on the right; for example, length 5
                    // and x=3 gives pad+w/2. With length 1 or less, every point is centred.
                    float px = pad + (mLength > 1 ? (float) ((x[i] - 1) / (mLength - 1)) * w : w / 2);
                    // Canvas y grows downward, so the value is subtracted from the bottom. y=max
                    // reaches the top padding, and a max of 0 or less puts every point on the
                    // bottom line.
                    float py = pad + h - (mMax > 0 ? (float) (y[i] / mMax) * h : 0);
                    canvas.drawCircle(px, py, mPaint.getStrokeWidth() * 1.5f, mPaint);
                    // Lines start at the second point, and lastX and lastY reset for each series,
                    // so separate series are never joined.
                    if (i > 0) {
                        canvas.drawLine(lastX, lastY, px, py, mPaint);
                    }
                    lastX = px;
                    lastY = py;
                }
            }
        }
    }
}
