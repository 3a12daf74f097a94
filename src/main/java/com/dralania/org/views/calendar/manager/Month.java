/*
 * Builds a month as a list of Week rows, each told the month so that days outside it are marked
 * not current. It keeps a selected date that is reapplied to the rows whenever next or prev
 * rebuilds them. Row lookups scan the weeks in order, and paging forward stops at the max date.
 */
package com.dralania.org.views.calendar.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * A calendar month as rows of weeks (Monday first); the first row holds the 1st, the last the
 * month's last day, so days of the neighbouring months fill the edges of those rows.
 */
public class Month {

    @NonNull
    private final LocalDate mToday;
    @Nullable
    private final LocalDate mMinDate;
    @Nullable
    private final LocalDate mMaxDate;
    @NonNull
    private LocalDate mFrom;
    @NonNull
    private LocalDate mTo;
    /**
     * Kept apart from the rows so that a selection made in another month is restored when paging
     * brings its row back into view.
     */
    @Nullable
    private LocalDate mSelected;
    private final List<Week> mWeeks = new ArrayList<>();

    public Month(@NonNull LocalDate dateInMonth, @NonNull LocalDate today, @Nullable LocalDate min, @Nullable LocalDate max) {
        mToday = today;
        mMinDate = min;
        mMaxDate = max;
        mFrom = dateInMonth.withDayOfMonth(1);
        build();
    }

    private void build() {
        // withMaximumValue gives the month's last day, 28 to 31 as the month needs.
        mTo = mFrom.dayOfMonth().withMaximumValue();
        mWeeks.clear();
        LocalDate dateInWeek = mFrom;
        // A do-while, so at least one row is built. Each row starts on the Monday after the
        // previous row, and rows are added until a Monday passes the last day. E.g. a 31-day month
        // whose 1st is a Sunday gives rows starting on the 1st's Monday and on the 2nd, 9th, 16th,
        // 23rd and 30th, which makes six rows.
        do {
            Week week = new Week(dateInWeek, mToday, mMinDate, mMaxDate, mFrom);
            if (mSelected != null) {
                week.select(mSelected);
            }
            mWeeks.add(week);
            dateInWeek = week.getTo().plusDays(1);
        } while (!dateInWeek.isAfter(mTo));
    }

    @NonNull
    public List<Week> getWeeks() {
        return mWeeks;
    }

    /**
     * 当月第一天
     */
    @NonNull
    public LocalDate getFrom() {
        return mFrom;
    }

    /**
     * 当月最后一天
     */
    @NonNull
    public LocalDate getTo() {
        return mTo;
    }

    /**
     * Whether the date is one of the month's own days.
     */
    public boolean isIn(@NonNull LocalDate date) {
        return !date.isBefore(mFrom) && !date.isAfter(mTo);
    }

    /**
     * Whether the date is shown in one of the month's rows, neighbouring months' days included.
     */
    public boolean isInView(@NonNull LocalDate date) {
        return getWeekInMonth(date) >= 0;
    }

    /**
     * Row index of the date, or -1 when no row shows it.
     */
    public int getWeekInMonth(@NonNull LocalDate date) {
        for (int i = 0; i < mWeeks.size(); i++) {
            if (mWeeks.get(i).isIn(date)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Row of the given first day of a month; the first row when this month does not show it.
     */
    public int getFirstWeek(@NonNull LocalDate firstDateOfMonth) {
        return Math.max(0, getWeekInMonth(firstDateOfMonth));
    }

    @NonNull
    public LocalDate getFirstDateOfCurrentMonth(@NonNull LocalDate dateInMonth) {
        return dateInMonth.withDayOfMonth(1);
    }

    public void select(@NonNull LocalDate date) {
        mSelected = date;
        for (Week week : mWeeks) {
            week.select(date);
        }
    }

    public void deselect(@NonNull LocalDate date) {
        // Only a matching stored date is cleared, while every row still clears that day, so
        // deselecting some other date leaves the stored selection alone.
        if (date.equals(mSelected)) {
            mSelected = null;
        }
        for (Week week : mWeeks) {
            week.deselect(date);
        }
    }

    /**
     * 下一个月; stays put and returns false when it would start after the max date.
     */
    public boolean next() {
        LocalDate from = mFrom.plusMonths(1);
        // Compares the new first day with max, so a month is still reached when max falls inside
        // it, e.g. a max on the 10th still allows the month that starts on the 1st.
        if (mMaxDate != null && from.isAfter(mMaxDate)) {
            return false;
        }
        mFrom = from;
        build();
        return true;
    }

    /**
     * 上一个月
     */
    public boolean prev() {
        mFrom = mFrom.minusMonths(1);
        build();
        return true;
    }
}
