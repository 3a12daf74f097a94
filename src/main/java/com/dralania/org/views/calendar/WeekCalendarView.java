/*
 * Shows a single week driven by a CalendarManager and rebinds its day cells from the manager's
 * current week on each layout. init stores the manager, registers for selection and mark
 * callbacks, and binds the week immediately; the callbacks themselves only request a layout.
 * preWeek and nextWeek move the manager, then fetch the date data, rebind and request new marks.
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
import com.dralania.org.views.calendar.manager.Week;
import com.dralania.org.views.calendar.widget.DayView;
import com.dralania.org.views.calendar.widget.WeekView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class WeekCalendarView extends LinearLayout implements CalendarManager.IDateSelected,
        CalendarManager.IMonthMarked {

    private static final String TAG = WeekCalendarView.class.getSimpleName();

    private WeekView mWeekView;

    private Set<String> mMarkedMonth;

    @NonNull
    private CalendarManager mManager;

    public WeekCalendarView(Context context) {
        this(context, null);
    }

    public WeekCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_calendar_week, this, true);
        mWeekView = (WeekView) findViewById(R.id.layout_calendar_week_view);
    }

    public void init(@NonNull CalendarManager manager) {
        mManager = manager;
        mManager.addDateSelectedListener(this);
        mManager.addMarkedMonthListener(this);
        mMarkedMonth = new HashSet<>();
        populateLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is the week row's measured height from the previous pass, read before super
        // measures again and then forced as an exact height.
        int height = mWeekView.getMeasuredHeight();
        int hMeasureSpec = MeasureSpec
                .makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, hMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Binding before super places the children means a requestLayout alone refreshes the
        // cells.
        populateLayout();
        super.onLayout(changed, l, t, r, b);
    }

    @Nullable
    public CalendarManager getManager() {
        return mManager;
    }

    public void preWeek() {
        // When the manager reports it could not move, nothing happens.
        if (mManager.prevWeek()) {
            mManager.getDateAfterSelectDay();
            populateLayout();
            // Marks are requested after the rebind; when they arrive through marked, another
            // layout applies them.
            mManager.getMonthMark(getContext());
        }
    }

    public void nextWeek() {
        if (mManager.nextWeek()) {
            mManager.getDateAfterSelectDay();
            populateLayout();
            mManager.getMonthMark(getContext());
        }
    }

    public void populateLayout() {
        // Does nothing before init.
        if (mManager != null) {
            populateWeekLayout(mManager.getWeekUnit(), mWeekView);
        }
    }

    private void populateWeekLayout(@NonNull Week week, @NonNull WeekView weekView) {

        Log.v(TAG, "populateWeekLayout");
        List<Day> days = week.getDays();

        // The loop follows the WeekView's child count, so the week must supply at least that many
        // days.
        final int dayCount = weekView.getChildCount();
        for (int i = 0; i < dayCount; ++i) {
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

            // Unlike in the month view, days are never hidden here.
            if (dateInWeek.toString().equals(LocalDate.now().toString())) {
                dayView.setColor(true);
            } else {
                dayView.setColor(false);
            }

            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //选择日期
                    LocalDate date = day.getDate();
                    // Only the manager is told about the tap; this view refreshes when it receives
                    // selected, and no reset listener exists here.
                    mManager.selectDay(date);
                    mManager.getDateAfterSelectDay();
                }
            });
        }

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

}
