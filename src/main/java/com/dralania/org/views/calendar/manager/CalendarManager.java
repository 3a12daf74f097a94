/*
 * Keeps one selected date in step across a month unit and a week unit, moving both when the user
 * pages by month or week, and tells listeners about selections, month changes and marked dates.
 * Paging selects today when the new page holds today; otherwise it selects the page's from date.
 * It then records the active month. A week page that crosses into another month also pages the
 * month unit and calls the month-changed listener. setActiveMonth raises a flag that getMonthMark
 * checks, so the mark request is sent only after the active month changed.
 */
package com.dralania.org.views.calendar.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.api.LessonApi;
import com.dralania.org.api.model.MonthMarkModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class CalendarManager {
    public static final String TAG = CalendarManager.class.getSimpleName();

    @NonNull
    private final LocalDate mToday;
    @NonNull
    private Month mMonthUnit;
    @NonNull
    private Week mWeekUnit;
    @NonNull
    private LocalDate mSelected;
    private LocalDate mActiveMonth;
    private LocalDate mActiveWeek;
    @Nullable
    private LocalDate mMinDate;
    @Nullable
    private LocalDate mMaxDate;
    /**
     * Dates from each successful mark response are added here and removed only by the private
     * init, so listeners get marks from every month fetched since then.
     */
    private Set<String> mMarkedMonth = new HashSet<>();//被标记了的月份
    private List<IDateSelected> mDataSelectedListeners = new ArrayList<>();//日期选中了
    private List<IMonthMarked> mMarkedMonthListeners = new ArrayList<>();
    /**
     * A single listener: setMonthChangedListener replaces any earlier one.
     */
    public IMonthChanged mMonthChangedListener;
    /**
     * Cleared only in the success callback of getMonthMark, so after a failed request the next
     * call sends it again.
     */
    private boolean mMonthChanged = false;//月份是否改变了,改变后需要调接口取课程通知;

    public CalendarManager(@NonNull LocalDate selectedDate, @Nullable LocalDate min, @Nullable LocalDate max) {
        // Captured once; the paging methods compare against this date even after the day has
        // changed.
        mToday = LocalDate.now();
        init(selectedDate, min, max);
    }

    /**
     * 选中dateInMonth天;
     */
    public boolean selectDay(@NonNull LocalDate dateInMonth) {
        // Both units are told about the old date before mSelected is overwritten, because the old
        // value is lost after the assignment.
        mMonthUnit.deselect(mSelected);
        mWeekUnit.deselect(mSelected);
        mSelected = dateInMonth;
        mMonthUnit.select(mSelected);
        mWeekUnit.select(mSelected);
        // When the week unit does not show the new date, a new Week is built at the index from
        // getWeekOfMonth, counted from the month unit's from date.
        if (!mWeekUnit.isInView(dateInMonth)) {
            toggleToWeek(getWeekOfMonth());
        }
        // Returns true on every path.
        return true;
    }

    /**
     * 通知已选择的天
     */
    public void getDateAfterSelectDay() {
        // selectDay does not notify anyone, so callers invoke this after selecting to publish
        // mSelected.
        for (IDateSelected dateSelectedListener : mDataSelectedListeners) {
            dateSelectedListener.selected(mSelected);
        }
    }

    /**
     * 添加日期选中监听器;
     */
    public void addDateSelectedListener(IDateSelected dateSelectedListener) {
        // Uses contains, so a listener equal to one already registered is not added twice.
        if (!mDataSelectedListeners.contains(dateSelectedListener)) {
            mDataSelectedListeners.add(dateSelectedListener);
        }
    }

    /**
     * 添加月被标记监听器;
     */
    public void addMarkedMonthListener(IMonthMarked monthMarkedListener) {
        if (!mMarkedMonthListeners.contains(monthMarkedListener)) {
            mMarkedMonthListeners.add(monthMarkedListener);
        }
    }

    /**
     * 设置月变化监听器;
     */
    public void setMonthChangedListener(IMonthChanged monthChangedListener) {
        mMonthChangedListener = monthChangedListener;
    }

    @NonNull
    public LocalDate getSelectedDay() {
        return mSelected;
    }

    /**
     * 切换月;
     */
    public boolean nextMonth() {
        boolean ret = mMonthUnit.next();
        // When the new month's year and month-of-year equal today's, today is selected; otherwise the
        // month's from date.
        if (mMonthUnit.getFrom().getMonthOfYear() != mToday.getMonthOfYear()
                || mMonthUnit.getFrom().getYear() != mToday.getYear()) {
            selectDay(mMonthUnit.getFrom());
        } else {
            selectDay(mToday);
        }
        // Only records the month and raises the fetch flag; unlike nextWeek, the month-changed
        // listener is not called here.
        setActiveMonth(mMonthUnit.getFrom());
        // The result of the unit's next() is returned, but the selection and active month are
        // updated whatever it is.
        return ret;
    }

    /**
     * Mirror of nextMonth, paging the month unit backwards.
     */
    public boolean prevMonth() {
        boolean ret = mMonthUnit.prev();
        if (mMonthUnit.getFrom().getMonthOfYear() != mToday.getMonthOfYear()
                || mMonthUnit.getFrom().getYear() != mToday.getYear()) {
            selectDay(mMonthUnit.getFrom());
        } else {
            selectDay(mToday);
        }
        setActiveMonth(mMonthUnit.getFrom());
        return ret;
    }

    /**
     * 切换周
     */
    public boolean nextWeek() {
        boolean ret = mWeekUnit.next();
        // Same rule per week: the matching weekyear and week-of-weekyear select today, any other selects the
        // week's from date.
        if (mWeekUnit.getFrom().getWeekOfWeekyear() != mToday.getWeekOfWeekyear()
                || mWeekUnit.getFrom().getWeekyear() != mToday.getWeekyear()) {
            selectDay(mWeekUnit.getFrom());
            //周历翻到下一周,若进入下一个月--需要更新月历
            if (mWeekUnit.getFrom().getMonthOfYear() != mActiveMonth.getMonthOfYear()){
                mMonthUnit.next();
                setActiveMonth(mMonthUnit.getFrom());
                afterMonthChange();
            }
        } else {
            selectDay(mToday);
        }
        // selectDay ran before the month unit may have been paged, so the selection is applied
        // again to the current month unit.
        mMonthUnit.select(getSelectedDay());
        setActiveWeek(mWeekUnit.getFrom());
        return ret;
    }

    public boolean prevWeek() {
        boolean ret = mWeekUnit.prev();
        if (mWeekUnit.getFrom().getWeekOfWeekyear() != mToday.getWeekOfWeekyear()
                || mWeekUnit.getFrom().getWeekyear() != mToday.getWeekyear()) {
            selectDay(mWeekUnit.getFrom());
            //周历翻到上一周,若进入上一个月--需要更新月历
            if (mWeekUnit.getTo().getMonthOfYear() != mActiveMonth.getMonthOfYear()) {
                mMonthUnit.prev();
                setActiveMonth(mMonthUnit.getTo()); //注意是取最后一天;
                afterMonthChange();
            }
        } else {
            selectDay(mToday);
        }
        mMonthUnit.select(getSelectedDay());
        setActiveWeek(mWeekUnit.getFrom());
        return ret;
    }

    public Month getMonthUnit() {
        return mMonthUnit;
    }

    public Week getWeekUnit() {
        return mWeekUnit;
    }

    public LocalDate getActiveMonth() {
        return mActiveMonth;
    }

    public void setActiveWeek(LocalDate active) {
        if (active != null) {
            // On the first call, when either field is still null, both are seeded from the given
            // date, with the month reduced to its first day.
            if (mActiveMonth != null && mActiveWeek != null) {
                // A new date is ignored when it shares year and month with mActiveWeek, or has the
                // same week-of-weekyear number. So with mActiveWeek on 4 March, 11 March leaves it
                // unchanged.
                if (active.getYear() == mActiveWeek.getYear() && active.getMonthOfYear() == mActiveWeek.getMonthOfYear()) {
                    return;
                } else if (active.getWeekOfWeekyear() == mActiveWeek.getWeekOfWeekyear()) {
                    return;
                } else {
                    mActiveWeek = active;
                }
            } else {
                mActiveMonth = active.withDayOfMonth(1);
                mActiveWeek = active;
            }
        } else {
            return;
        }
    }

    public LocalDate getActiveWeek() {
        return mActiveWeek;
    }

    /**
     * 设置激活的月;
     */
    public void setActiveMonth(LocalDate active) {
        if (active != null) {
            // Only year and month are compared, so another day of the same month leaves the flag
            // as it is.
            if (mActiveMonth == null || active.getYear() != mActiveMonth.getYear() || active.getMonthOfYear() != mActiveMonth.getMonthOfYear()) {
                mActiveMonth = active.withDayOfMonth(1);//注意月只取首天;
                mMonthChanged = true; //月初始化或产生变化;
            }
        } else {
            return;
        }
    }

    /**
     * 通知月变化监听器;
     */
    public void afterMonthChange(){
        // Passes the first day of the active month, since setActiveMonth stores only that day.
        if (mMonthChangedListener != null){
            mMonthChangedListener.changed(mActiveMonth);
        }
    }

    /**
     * 跳到当月第week周
     */
    private void toggleToWeek(int week) {
        // Example: week 2 gives the month unit's from date plus 14 days.
        LocalDate d = mMonthUnit.getFrom().plusDays(week * 7);
        toggleFromMonth(d);
    }

    /**
     * 设置周unit
     */
    private void toggleFromMonth(LocalDate dateInWeek) {
        // The week unit is replaced outright, and the current selection is applied to the new
        // unit.
        this.setWeekUnit(new Week(dateInWeek, mToday, mMinDate, mMaxDate));
        mWeekUnit.select(mSelected);
    }

    private void init() {
        // Both units are built from mSelected and the stored bounds, so those must be set first,
        // as the public init does.
        this.setMonthUnit(new Month(mSelected, mToday, mMinDate, mMaxDate));
        this.setWeekUnit(new Week(mSelected, mToday, mMinDate, mMaxDate));
        mMonthUnit.select(mSelected);
        mWeekUnit.select(mSelected);
        // Marks gathered for earlier months are dropped when the calendar is rebuilt.
        mMarkedMonth.clear();
    }

    /**
     * 设置月unit
     */
    public void setMonthUnit(@NonNull Month monthUnit) {
        this.mMonthUnit = monthUnit;
    }

    private void setWeekUnit(@NonNull Week weekUnit) {
        this.mWeekUnit = weekUnit;
    }

    public int getWeekNum() {
        return mMonthUnit.getWeeks().size();
    }

    public int getWeekOfMonth() {
        if (mMonthUnit.isInView(mSelected)) {
            // If the selected date is shown but lies outside the month, the week of the month's
            // from date is used when it falls before that date; otherwise the week of its to date
            // is used.
            return mMonthUnit.isIn(mSelected) ? mMonthUnit.getWeekInMonth(mSelected) :
                    mMonthUnit.getFrom().isAfter(mSelected) ? mMonthUnit.getWeekInMonth(mMonthUnit.getFrom()) :
                            mMonthUnit.getWeekInMonth(mMonthUnit.getTo());
        }
        // Reached when the month unit does not show the selected date; the week is taken from the
        // first date of the active month.
        return mMonthUnit.getFirstWeek(mMonthUnit.getFirstDateOfCurrentMonth(mActiveMonth));
    }

    public void init(@NonNull LocalDate selectedDate, @Nullable LocalDate min, @Nullable LocalDate max) {
        this.mSelected = selectedDate;
        this.setActiveMonth(selectedDate);
        this.mMinDate = min;
        this.mMaxDate = max;
        this.init();
    }

    @Nullable
    public LocalDate getMinDate() {
        return this.mMinDate;
    }

    /**
     * Only the field changes; existing units keep the bounds they were built with until a new Week
     * is made or init runs.
     */
    public void setMinDate(@Nullable LocalDate minDate) {
        this.mMinDate = minDate;
    }

    @Nullable
    public LocalDate getMaxDate() {
        return this.mMaxDate;
    }

    public void setMaxDate(@Nullable LocalDate maxDate) {
        this.mMaxDate = maxDate;
    }

    /**
     * 获取当月被标记的日期;
     */
    public void getMonthMark(final Context context) {
        // Year and month are sent as plain decimal strings, for example month "3" with no leading
        // zero.
        if (mActiveMonth != null && mMonthChanged){
            String year = String.valueOf(mActiveMonth.getYear());
            String month = String.valueOf(mActiveMonth.getMonthOfYear());
            LessonApi.getMonthMark(context, App.getInstance().getUserToken(), year, month, new AbsHttpResponse<MonthMarkModel>() {
                @Override
                public void onSuccess(@NonNull MonthMarkModel response, Object param) {
                    for (MonthMarkModel.Data data : response.data.list) {
                        mMarkedMonth.add(data.date);
                    }
                    // Each listener receives the same accumulated set object, not only this
                    // month's dates.
                    for (IMonthMarked listener : mMarkedMonthListeners) {
                        listener.marked(mMarkedMonth);
                    }
                    mMonthChanged = false;
                }

                @Override
                public void onFailed(@NonNull HttpResponseError error, Object param) {
                    // The flag stays set, so a later call requests the same month again.
                    ApiErrorUtils.showSimpleApiErrorMsg(context, error);
                }
            });
        }
    }

    public interface IDateSelected {
        void selected(LocalDate selectedDate);
    }

    /**
     * Receives the date strings exactly as the month-mark response returned them.
     */
    public interface IMonthMarked{
        void marked(Set<String> markedMonth);
    }

    public interface IMonthChanged{
        void changed(LocalDate month);
    }
}
