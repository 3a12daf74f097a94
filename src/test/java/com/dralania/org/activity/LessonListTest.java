package com.dralania.org.activity;

import static com.dralania.org.activity.CourseScreens.clickRight;
import static com.dralania.org.activity.CourseScreens.count;
import static com.dralania.org.activity.CourseScreens.next;
import static com.dralania.org.activity.CourseScreens.row;
import static com.dralania.org.activity.CourseScreens.rows;
import static com.dralania.org.activity.CourseScreens.rowCount;
import static com.dralania.org.activity.CourseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.views.calendar.MonthCalendarView;
import com.dralania.org.views.calendar.widget.DayView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Job 41: the timetable marks the days that have lessons, a day shows its lessons, a class lesson its students. */
@RunWith(RobolectricTestRunner.class)
public class LessonListTest extends StandInTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // CourseScreens starts the server once for the class and stopStandIn stops it after the
        // last test.
        CourseScreens.start();
    }

    @AfterClass
    public static void stopStandIn() {
        CourseScreens.stop();
    }

    /** The day of May 2024 in the month calendar showing May. */
    private static DayView day(ViewPager months, String dayOfMonth) {
        // The ViewPager can hold several month pages, so only the page whose active month is the
        // fifth is searched; null is returned when no such page is attached or the day is not
        // found.
        for (int i = 0; i < months.getChildCount(); i++) {
            MonthCalendarView month = (MonthCalendarView) months.getChildAt(i);
            if (month.getActivateMonth().getMonthOfYear() == 5) {
                ViewGroup weeks = month.getWeek();
                // The even-indexed children of the week container are read as week rows and the
                // odd ones are skipped.
                for (int w = 0; w < weeks.getChildCount(); w += 2) {
                    ViewGroup week = (ViewGroup) weeks.getChildAt(w);
                    for (int d = 0; d < week.getChildCount(); d++) {
                        DayView day = (DayView) week.getChildAt(d);
                        // Only visible cells are matched, so a hidden cell with the same number is
                        // ignored.
                        if (day.getVisibility() == View.VISIBLE && day.getText().toString().equals(dayOfMonth)) {
                            return day;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static boolean marked(DayView day) {
        // A day counts as marked when its bottom compound drawable (index 3) was created from
        // shape_calendar_flag.
        return shadowOf(day.getCompoundDrawables()[3]).getCreatedFromResId() == R.drawable.shape_calendar_flag;
    }

    @Test
    public void markedDaysShowTheirLessonsAndAClassLessonItsStudents() throws Exception {
        CourseScreens.login();
        LessonListActivity.launch(CourseScreens.caller());
        LessonListActivity lessons = next(LessonListActivity.class);
        assertEquals("2024年5月", ((TextView) lessons.findViewById(R.id.layout_title_tv_title)).getText().toString());
        final ViewPager months = (ViewPager) lessons.findViewById(R.id.lesson_list_vp_month);
        // The marks only appear once the mark.do answer is handled, so the poll waits until the
        // 22nd is both found and marked.
        waitFor("the marked days", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DayView day = day(months, "22");
                return day != null && marked(day);
            }
        });
        assertEquals("2024", server.lastRequest("/lesson/mark.do").params.get("year"));
        // On opening, the 15th is marked and selected while the 16th is not marked.
        assertTrue(marked(day(months, "15")));
        assertTrue(!marked(day(months, "16")));
        assertTrue(day(months, "15").isSelected());

        final AbsListView list = (AbsListView) lessons.findViewById(R.id.lesson_list_lv_lesson);
        // The selected day's lessons are loaded on opening, with the selected date sent as the
        // time parameter.
        waitFor("today's lessons", rowCount(list, 2));
        assertEquals("2024-05-15", server.lastRequest("/lesson/list.do").params.get("time"));

        // Replaces the lesson answer with a single class lesson (courseType 2, classCourseNumber
        // 302) before the tap, so the row count dropping from 2 to 1 shows the new answer was
        // handled.
        server.put("/app/lesson/list.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"has_more\":0,\"list\":[{\"tid\":71,"
                + "\"teacher_name\":\"李老师\",\"subject\":\"初三数学冲刺班\",\"classCourseNumber\":302,\"lesson_status\":20,"
                + "\"courseType\":2,\"time\":\"18:00-19:30\"}]}}");
        day(months, "22").performClick();
        waitFor("the 22nd's lesson", rowCount(list, 1));
        assertEquals("2024-05-22", server.lastRequest("/lesson/list.do").params.get("time"));
        View lesson = row(list, 0);
        // The row shows only the start of the time range: "18:00-19:30" reads as 18:00.
        assertEquals("18:00", text(lesson, R.id.item_lesson_start));
        assertEquals("初三数学冲刺班", text(lesson, R.id.item_lesson_course_name));
        assertTrue(day(months, "22").isSelected());

        // Tapping the class lesson sends its classCourseNumber and the chosen day to
        // classDetail.do.
        lesson.performClick();
        ClassDetailsActivity details = next(ClassDetailsActivity.class);
        AbsListView students = (AbsListView) details.findViewById(R.id.class_details_abs_list);
        waitFor("the class's students", rowCount(students, 2));
        assertEquals("302", server.lastRequest("/lesson/classDetail.do").params.get("classCourseNumber"));
        assertEquals("2024-05-22", server.lastRequest("/lesson/classDetail.do").params.get("time"));
        assertEquals("2", ((TextView) details.findViewById(R.id.class_details_student_num)).getText().toString());
        assertEquals("刘小红", text(row(students, 1), R.id.item_class_details_stu_nam));

        // a class without students may answer a null list: shown empty, with no error
        server.put("/app/lesson/classDetail.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"has_more\":0,\"total_number\":0,\"list\":null}}");
        lesson.performClick();
        ClassDetailsActivity empty = next(ClassDetailsActivity.class);
        // The row count alone cannot prove the empty answer was handled, since 0 rows also hold
        // beforehand; waiting for the second classDetail.do request and then settling makes sure
        // the null list was processed before the rows and toast are checked.
        waitFor("the empty class", () -> count(server, "/lesson/classDetail.do") == 2);
        settle();
        assertEquals(0, rows((AbsListView) empty.findViewById(R.id.class_details_abs_list)));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The title's right button opens the lesson search.
        clickRight(lessons);
        SearchLessonActivity search = next(SearchLessonActivity.class);
        ((EditText) search.findViewById(R.id.lesson_search_et)).setText("数学");
        search.findViewById(R.id.lesson_search_tv).performClick();
        AbsListView found = (AbsListView) search.findViewById(R.id.lesson_search_abs_list);
        waitFor("the lessons found", rowCount(found, 1));
        // The typed keyword is sent as the query parameter.
        assertEquals("数学", server.lastRequest("/lesson/search.do").params.get("query"));
        assertEquals("初三数学冲刺班", text(row(found, 0), R.id.item_lesson_course_name));
    }
}
