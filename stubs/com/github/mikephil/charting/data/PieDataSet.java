/*
 * Stand-in for MPAndroidChart's PieDataSet (not served by Maven Central): the slices' values and
 * colours, and how the slices are laid out.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    public enum ValuePosition {
        INSIDE_SLICE, OUTSIDE_SLICE
    }

    private final List<Entry> mEntries;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();
    private float mSliceSpace;
    /**
     * Stored only, like the value-line lengths and value position below: this PieChart never
     * shifts selected slices, draws value lines or places values outside the slices, all of which
     * the library does.
     */
    private float mSelectionShift;
    private float mValueLinePart1OffsetPercentage;
    private float mValueLinePart1Length;
    private float mValueLinePart2Length;
    private boolean mDrawValues = true;
    private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<Entry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    /** The colour of slice i; the colours repeat when there are more slices than colours. */
    public int getColor(int i) {
        return mColors.isEmpty() ? 0xff888888 : mColors.get(i % mColors.size());
    }

    public void setSliceSpace(float degrees) {
        mSliceSpace = degrees;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public void setValueLinePart1OffsetPercentage(float percentage) {
        mValueLinePart1OffsetPercentage = percentage;
    }

    public void setValueLinePart1Length(float length) {
        mValueLinePart1Length = length;
    }

    public void setValueLinePart2Length(float length) {
        mValueLinePart2Length = length;
    }

    public void setDrawValues(boolean draw) {
        mDrawValues = draw;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setYValuePosition(ValuePosition position) {
        mYValuePosition = position;
    }
}
