/*
 * Stand-in for MPAndroidChart's Legend (not served by Maven Central): how the chart writes each
 * slice's colour and label; PieChart draws it below the pie.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    /**
     * Position and draw-inside are stored but ignored: PieChart always draws the legend in one row
     * below the pie, while the library follows both.
     */
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private boolean mDrawInside;
    private float mFormSize = 8f;
    private float mTextSize = 10f;
    private int mTextColor = 0xff000000;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setDrawInside(boolean drawInside) {
        mDrawInside = drawInside;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
