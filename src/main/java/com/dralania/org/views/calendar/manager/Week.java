/*
 * Builds seven Day objects from the Monday of the given date's week and keeps a selected date that
 * is reapplied on every rebuild, so paging with next and prev carries the selection along. When
 * built for a Month, days outside that month are marked not current.
 */
package com.dralania.org.views.calendar.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * Seven days from Monday to Sunday (ISO weeks, as getWeekOfWeekyear counts them). The min date is
 * where a calendar opened, not a limit: its pagers page back freely; the max date ends paging
 * forward.
 */
public class Week {

    private static final int DAYS_IN_WEEK = 7;

    @Nullable
    private final LocalDate mMaxDate;
    @NonNull
    private LocalDate mFrom;
    @NonNull
    private LocalDate mTo;
    @Nullable
    private LocalDate mSelected;
    /**
     * The month whose days count as current; null means every day of the week does.
     */
    @Nullable
    private final LocalDate mMonth;
    private final List<Day> mDays = new ArrayList<>();

    public Week(@NonNull LocalDate dateInWeek, @NonNull LocalDate today, @Nullable LocalDate min, @Nullable LocalDate max) {
        this(dateInWeek, today, min, max, null);
    }

    /**
     * Package-private form through which Month passes its own first day as the month.
     */
    Week(@NonNull LocalDate dateInWeek, @NonNull LocalDate today, @Nullable LocalDate min, @Nullable LocalDate max,
         @Nullable LocalDate month) {
        mMaxDate = max;
        mMonth = month;
        // withDayOfWeek stays within the ISO week, so a Sunday moves back six days to its Monday
        // and a Monday stays put.
        mFrom = dateInWeek.withDayOfWeek(DateTimeConstants.MONDAY);
        build();
    }

    private void build() {
        mTo = mFrom.plusDays(DAYS_IN_WEEK - 1);
        mDays.clear();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            LocalDate date = mFrom.plusDays(i);
            // Year and month are both compared, so the same month number in another year is not
            // current.
            boolean current = mMonth == null || (date.getYear() == mMonth.getYear()
                    && date.getMonthOfYear() == mMonth.getMonthOfYear());
            Day day = new Day(date, current);
            // Reapplying the stored selection keeps it after next or prev rebuild the days; with
            // no selection every day comes out unselected.
            day.setSelected(date.equals(mSelected));
            mDays.add(day);
        }
    }

    @NonNull
    public List<Day> getDays() {
        return mDays;
    }

    @NonNull
    public LocalDate getFrom() {
        return mFrom;
    }

    @NonNull
    public LocalDate getTo() {
        return mTo;
    }

    public boolean isIn(@NonNull LocalDate date) {
        return !date.isBefore(mFrom) && !date.isAfter(mTo);
    }

    public boolean isInView(@NonNull LocalDate date) {
        return isIn(date);
    }

    public void select(@NonNull LocalDate date) {
        mSelected = date;
        for (Day day : mDays) {
            // Every other day is cleared, so only one day is selected. A date outside this week
            // clears them all but is still stored for later weeks.
            day.setSelected(day.getDate().equals(date));
        }
    }

    public void deselect(@NonNull LocalDate date) {
        if (date.equals(mSelected)) {
            mSelected = null;
        }
        for (Day day : mDays) {
            if (day.getDate().equals(date)) {
                day.setSelected(false);
            }
        }
    }

    /**
     * 下一周; stays put and returns false when the next week starts after the max date.
     */
    public boolean next() {
        LocalDate from = mFrom.plusWeeks(1);
        // The check is on the next Monday, so a week is still reached when max falls on any of its
        // days.
        if (mMaxDate != null && from.isAfter(mMaxDate)) {
            return false;
        }
        mFrom = from;
        build();
        return true;
    }

    /**
     * 上一周
     */
    public boolean prev() {
        mFrom = mFrom.minusWeeks(1);
        build();
        return true;
    }
}
