/*
 * Holds one calendar day's date, fixed at construction, with a fixed flag for whether it belongs
 * to the shown period and a selection flag that Week changes.
 */
package com.dralania.org.views.calendar.manager;

import android.support.annotation.NonNull;

import org.joda.time.LocalDate;

/**
 * One day cell of a Week or Month: its date, whether it belongs to the shown period and whether it
 * is the selected day.
 */
public class Day {

    @NonNull
    private final LocalDate mDate;
    private final boolean mCurrent;
    /**
     * The only mutable field; Week's build and select set it from date equality, so at most one
     * Day in a week is selected.
     */
    private boolean mSelected;

    public Day(@NonNull LocalDate date, boolean current) {
        mDate = date;
        mCurrent = current;
    }

    @NonNull
    public LocalDate getDate() {
        return mDate;
    }

    /**
     * 日期数字, e.g. "7"
     */
    public String getText() {
        return String.valueOf(mDate.getDayOfMonth());
    }

    /**
     * True when the day lies in the period the unit shows (a month's own days; all days of a week).
     */
    public boolean isCurrent() {
        return mCurrent;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
