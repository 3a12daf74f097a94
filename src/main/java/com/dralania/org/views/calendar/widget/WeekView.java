/*
 * A horizontal LinearLayout for one calendar row whose height is forced to the row height resource
 * on every measure.
 */
package com.dralania.org.views.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dralania.org.R;

/**
 * A row of seven DayViews. Its height is the calendar's row height whatever its parent offers:
 * the calendar views size themselves from this row's measured height.
 */
public class WeekView extends LinearLayout {

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getResources().getDimensionPixelSize(R.dimen.calendar_row_height);
        // The width spec passes through unchanged; only the height becomes EXACTLY that dimension,
        // so the children are laid out in a fixed-height row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
