/*
 * Shows one month as a stack of week rows, each followed by a divider, driven by a CalendarManager
 * that supplies the weeks, the selected day and the marked dates. init must run first: it stores
 * the manager and registers this view for date-selected and month-marked callbacks, each of which
 * only requests a layout. onLayout rebinds every row from the manager before the children are
 * placed. It grows or trims the week and divider pairs to the month's week count, and onMeasure
 * sizes the view from that count. Tapping a day selects it in the manager, then calls the
 * IResetWeekData listener.
 */
package com.dralania.org.views.calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dralania.org.R;
import com.dralania.org.views.calendar.manager.CalendarManager;
import com.dralania.org.views.calendar.manager.Day;
import com.dralania.org.views.calendar.manager.Month;
import com.dralania.org.views.calendar.manager.Week;
import com.dralania.org.views.calendar.widget.DayView;
import com.dralania.org.views.calendar.widget.WeekView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class MonthCalendarView extends LinearLayout
        implements CalendarManager.IDateSelected, CalendarManager.IMonthMarked {

    private static final String TAG = MonthCalendarView.class.getSimpleName();

    @NonNull
    private final LayoutInflater mInflater;
    @NonNull
    private LinearLayout mWeeksView;
    @NonNull
    private CalendarManager mManager;
    /**
     * This is called on every day tap, so setListener must run before the user can tap.
     */
    private IResetWeekData mReset;

    /**
     * Holds LocalDate.toString dates (yyyy-MM-dd) that show a flag; marked replaces the whole set.
     */
    private Set<String> mMarkedMonth;

    /**
     * The active month's week count, updated only in populateMonthLayout.
     */
    private int mWeekNum;

    public MonthCalendarView(Context context) {
        this(context, null);
    }

    public MonthCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.layout_calendar_month, this, true);
        mWeeksView = (LinearLayout) findViewById(R.id.layout_calendar_weeks);
    }

    public void init(@NonNull CalendarManager manager) {
        mManager = manager;
        mManager.addDateSelectedListener(this);
        mManager.addMarkedMonthListener(this);
        mManager.getMonthMark(getContext());
        mMarkedMonth = new HashSet<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWeekView(0) inflates the first week and divider pair if it is absent, so child 1
        // below exists.
        WeekView week = getWeekView(0);
        int height = week.getMeasuredHeight();
        // getHeight is the divider's laid-out height, and mWeekNum is set during layout, so both
        // come from the previous pass; before the first layout the exact height is 0. Example: 5
        // weeks of 48px rows and 1px dividers give 5*48+5*1=245px.
        int lineHeight = mWeeksView.getChildAt(1).getHeight();
        int hMeasureSpec = MeasureSpec
                .makeMeasureSpec(height * mWeekNum + lineHeight * mWeekNum, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, hMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are bound before super positions them, so a requestLayout from selected or marked
        // is enough to redraw the month.
        populateMonthLayout();
        super.onLayout(changed, l, t, r, b);
    }

    @Nullable
    public CalendarManager getManager() {
        return mManager;
    }

    public void getNext(boolean getdate) {
        mManager.nextMonth();
        if (getdate) {
            getDate();
        }
    }

    public void getPre(boolean getdate) {
        mManager.prevMonth();
        if (getdate) {
            getDate();
        }
    }

    public void getMonthMark() {
        mManager.getMonthMark(getContext());
    }

    public void getDate() {
        mManager.getDateAfterSelectDay();
    }

    public LinearLayout getWeek() {
        return mWeeksView;
    }

    public int getWeekNum() {
        return mWeekNum;
    }

    public int getWeekOfMonth() {
        return mManager.getWeekOfMonth();
    }

    public LocalDate getActivateMonth() {
        return mManager.getActiveMonth();
    }

    private void populateMonthLayout() {

        Log.d(TAG, "populateMonthLayout");
        if (mManager == null) {
            Log.v(TAG, "mManager is null");
            return;
        }

        Month month = mManager.getMonthUnit();

        List<Week> weeks = month.getWeeks();
        mWeekNum = weeks.size();

        for (int i = 0; i < mWeekNum; i++) {
            WeekView weekView = getWeekView(i);
            populateWeekLayout(weeks.get(i), weekView);
        }

        // each week occupies two children: the week row and its divider
        int childCnt = mWeeksView.getChildCount();
        // Example: going from a 6-week month (12 children) to 5 weeks removes index 11 and then
        // 10. Removing from the end keeps the lower indices valid.
        if (mWeekNum * 2 < childCnt) {
            for (int i = childCnt - 1; i >= mWeekNum * 2; --i) {
                removeView(i);
            }
        }
    }

    public void populateWeekLayout(@NonNull Week week, @NonNull WeekView weekView) {
        List<Day> days = week.getDays();

        // Each week is assumed to have exactly seven days and seven DayView children.
        final int days_in_week = 7;
        for (int i = 0; i < days_in_week; ++i) {
            final Day day = days.get(i);
            final LocalDate dateInWeek = day.getDate();

            DayView dayView = (DayView) weekView.getChildAt(i);
            dayView.setText(day.getText());
            dayView.setCurrent(day.isCurrent());

            if (mMarkedMonth != null && mMarkedMonth.contains(dateInWeek.toString())) {
                dayView.showFlag(true);
            } else {
                dayView.showFlag(false);
            }

            if (day.isSelected()) {
                dayView.setSelected(true);
            } else {
                dayView.setSelected(false);
            }

            // Today is found by comparing ISO date strings.
            if (dateInWeek.toString().equals(LocalDate.now().toString())) {
                dayView.setColor(true);
            } else {
                dayView.setColor(false);

            }

            // Days outside the active month are INVISIBLE rather than GONE, so they keep their
            // cell and the grid stays aligned.
            if (dateInWeek.getMonthOfYear() != mManager.getActiveMonth().getMonthOfYear()) {
                dayView.setVisibility(View.INVISIBLE);
            } else {
                dayView.setVisibility(View.VISIBLE);
            }

            // Each bind replaces the listener with one that captures this pass's Day.
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //选择日期
                    LocalDate date = day.getDate();
                    mManager.selectDay(date);
                    mManager.getDateAfterSelectDay();
                    mReset.reset();
                }
            });
        }
    }

    @NonNull
    public WeekView getWeekView(int index) {
        int i = index * 2;
        int cnt = mWeeksView.getChildCount();
        // Children come in pairs, with each week at an even index and its divider after it; pairs
        // are appended until the requested week exists. Example: with no children and index 2, i
        // is 4, so three pairs are added and the week is child 4.
        if (cnt < i + 1) {
            for (int j = cnt; j < i + 1; j += 2) {
                // This view is passed only for layout params; the row is not attached here but
                // added to mWeeksView below.
                View view = mInflater.inflate(R.layout.layout_calendar_week, this, false);
                mWeeksView.addView(view);
                View viewDivider = mInflater
                        .inflate(R.layout.layout_calendar_divider, this, false);
                mWeeksView.addView(viewDivider);
            }
        }
        return (WeekView) mWeeksView.getChildAt(i);
    }

    private void removeView(int index) {
        View view = mWeeksView.getChildAt(index);
        // An index with no child is ignored.
        if (view != null) {
            mWeeksView.removeViewAt(index);
        }
    }

    public LocalDate getSelectedDate() {
        return mManager.getSelectedDay();
    }

    @Override
    public void selected(LocalDate date) {
        requestLayout();
    }

    @Override
    public void marked(Set<String> markedMonth) {
        mMarkedMonth = markedMonth;
        requestLayout();
    }

    public void setListener(IResetWeekData listener) {
        mReset = listener;
    }

    public interface IResetWeekData {
        void reset();
    }
}
