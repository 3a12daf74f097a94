/*
 * A TextView showing one calendar day; callers set its fade, its dot and its text colour through
 * three setters, each of which changes only that one aspect.
 */
package com.dralania.org.views.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralania.org.R;

/**
 * One day of the calendar: the day number, a circle when selected, today's number in its own
 * colour, and a dot under the number on days that have lessons.
 */
public class DayView extends TextView {

    public DayView(Context context) {
        this(context, null);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Days outside the shown month are drawn faded.
     */
    public void setCurrent(boolean current) {
        // Alpha applies to the whole view, text and dot alike.
        setAlpha(current ? 1f : 0.4f);
    }

    /**
     * 有课的日期下方显示小圆点
     */
    public void showFlag(boolean show) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                show ? R.drawable.shape_calendar_flag : R.drawable.shape_calendar_flag_none);
    }

    /**
     * 今天的日期用醒目颜色
     */
    public void setColor(boolean today) {
        // A colour state list is used, so in either case the text colour can follow the view's
        // state, such as selection.
        setTextColor(getResources().getColorStateList(today ? R.color.selector_calendar_today_text
                : R.color.selector_calendar_day_text));
    }
}
