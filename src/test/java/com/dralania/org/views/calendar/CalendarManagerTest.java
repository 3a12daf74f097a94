/*
 * Checks CalendarManager's paging under a Joda clock fixed on 15 May 2024. It covers a week step
 * across a month end, choosing a day in another row, and paging a year ahead by month and by week.
 */
package com.dralania.org.views.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralania.org.views.calendar.manager.CalendarManager;
import com.dralania.org.views.calendar.manager.Day;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The timetable calendar's paging rules: weeks run Monday to Sunday and carry the month along. */
public class CalendarManagerTest {

    @Before
    public void fixToday() {
        // Wednesday 15 May 2024
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(2024, 5, 15).toDateTimeAtStartOfDay().getMillis());
    }

    @After
    public void freeToday() {
        // Restores the system clock, or later tests in the same JVM would still see the fixed day.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Null means the list holds no selected day, which one test asserts for a whole row.
     */
    private static Day selectedDay(List<Day> days) {
        for (Day d : days) {
            if (d.isSelected()) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void nextWeekIntoTheNextMonthMovesTheMonthAndTellsIt() {
        CalendarManager manager = new CalendarManager(new LocalDate(2024, 5, 27), LocalDate.now(), LocalDate.now().plusYears(5));
        final List<LocalDate> changed = new ArrayList<>();
        manager.setMonthChangedListener(new CalendarManager.IMonthChanged() {
            @Override
            public void changed(LocalDate month) {
                changed.add(month);
            }
        });
        // May 2024 opens on a Wednesday, so its Monday-first rows start 29 Apr, 6, 13, 20 and 27
        // May: five rows.
        assertEquals(5, manager.getMonthUnit().getWeeks().size());

        // The next week starts 3 June, past May, so the month unit moves and the listener fires
        // once with 1 June.
        assertTrue(manager.nextWeek());

        assertEquals(new LocalDate(2024, 6, 3), manager.getSelectedDay());
        assertEquals(new LocalDate(2024, 6, 3), manager.getWeekUnit().getFrom());
        assertEquals(new LocalDate(2024, 6, 1), manager.getMonthUnit().getFrom());
        assertEquals(1, changed.size());
        assertEquals(new LocalDate(2024, 6, 1), changed.get(0));
        // 1 June 2024 is a Saturday: the first row is 27 May to 2 June, the 3rd opens the second
        assertEquals(1, manager.getWeekOfMonth());
        Day day = selectedDay(manager.getMonthUnit().getWeeks().get(1).getDays());
        assertEquals(new LocalDate(2024, 6, 3), day.getDate());
        // That cell is 27 May, shown in June's first row.
        assertFalse(manager.getMonthUnit().getWeeks().get(0).getDays().get(0).isCurrent());
    }

    @Test
    public void choosingADayOfAnotherRowMovesTheWeekAndTheSelection() {
        CalendarManager manager = new CalendarManager(LocalDate.now(), LocalDate.now(), LocalDate.now().plusYears(5));

        // 29 May sits in row 4 (27 May to 2 Jun) and today in row 2 (13 to 19 May), so the week
        // moves and row 2 loses the selection.
        manager.selectDay(new LocalDate(2024, 5, 29));

        assertEquals(new LocalDate(2024, 5, 27), manager.getWeekUnit().getFrom());
        assertEquals("29", selectedDay(manager.getWeekUnit().getDays()).getText());
        assertEquals(4, manager.getWeekOfMonth());
        assertEquals(null, selectedDay(manager.getMonthUnit().getWeeks().get(2).getDays()));
        assertEquals(new LocalDate(2024, 5, 29), selectedDay(manager.getMonthUnit().getWeeks().get(4).getDays()).getDate());

        // The selection goes to 1 April, not 29 April; 1 April 2024 is a Monday, so the week
        // starts there too.
        manager.prevMonth();
        assertEquals(new LocalDate(2024, 4, 1), manager.getSelectedDay());
        assertEquals(new LocalDate(2024, 4, 1), manager.getWeekUnit().getFrom());
    }

    @Test
    public void pagingAYearAheadSelectsTheFirstDayNotToday() {
        CalendarManager manager = new CalendarManager(LocalDate.now(), LocalDate.now(), LocalDate.now().plusYears(5));
        for (int i = 0; i < 12; i++) {
            manager.nextMonth();
        }
        // 12 months on is May 2025, where today (15 May 2024) is not shown
        assertEquals(new LocalDate(2025, 5, 1), manager.getSelectedDay());

        manager = new CalendarManager(LocalDate.now(), LocalDate.now(), LocalDate.now().plusYears(5));
        for (int i = 0; i < 52; i++) {
            manager.nextWeek();
        }
        // The week of 13 May 2024 plus 52 weeks (364 days) starts Monday 12 May 2025, and that
        // first day is selected rather than Wednesday 14 May.
        assertEquals(new LocalDate(2025, 5, 12), manager.getSelectedDay());
    }
}
