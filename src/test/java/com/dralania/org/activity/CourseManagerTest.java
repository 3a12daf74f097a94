/*
 * Drives the class-course manager and its enrolled-students screen under Robolectric, checking the
 * texts shown and the parameters of the requests that reach `server`. Each test logs in through
 * `CourseScreens` and opens a screen. It waits for rows to appear, then acts through a row's popup
 * menu or a list's load-more hook. `CourseScreens` is started once for the class and stopped after
 * the last test. Tests that replace an endpoint's answer with `server.put` remove it in `finally`,
 * so the replacement cannot leak into later tests.
 */
package com.dralania.org.activity;

import static com.dralania.org.activity.CourseScreens.next;
import static com.dralania.org.activity.CourseScreens.row;
import static com.dralania.org.activity.CourseScreens.rowCount;
import static com.dralania.org.activity.CourseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.api.model.CourseModel;
import com.dralania.org.views.CustomBottomLoadMoreListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The class-course manager (a screen nothing opens yet): its quota editor keeps the count within its bounds, and a course's enrolment is paused behind the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class CourseManagerTest extends StandInTestBase {

    /**
     * Runs once before any test, so every test in the class uses the same started `CourseScreens`.
     * `stopStandIn` undoes this after the last test.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        CourseScreens.start();
    }

    @AfterClass
    public static void stopStandIn() {
        CourseScreens.stop();
    }

    /**
     * Taps a row's more button and then clicks the entry at position `item` in the popup it opens.
     * The tests use 0 for the quota editor, 1 for the enrolled students and 5 for pausing
     * enrolment.
     */
    private static void menu(CourseManagerActivity manager, View row, int item) throws Exception {
        row.findViewById(R.id.item_course_more).performClick();
        // The popup is found as the application's latest popup window, so this relies on the click
        // just above having shown it.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.layout_menu_popup_window_list);
        menu.performItemClick(null, item, 0);
        // Lets the work started by the menu entry run before the caller looks at the screen.
        settle();
    }

    @Test
    public void theQuotaStaysWithinItsBoundsAndTheEnrolledStudentsShow() throws Exception {
        CourseScreens.login();
        CourseManagerActivity manager = open(CourseManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseManagerActivity.class));
        AbsListView list = (AbsListView) manager.findViewById(R.id.activity_course_manager_list);
        waitFor("the class courses", rowCount(list, 1));
        // The first page is asked for with `queryStatus` 2.
        assertEquals("2", server.lastRequest("/appClassCourse/search.do").params.get("queryStatus"));
        final View course = row(list, 0);
        // The row's count text reads 6 enrolled out of a quota of 20. The editor's bounds below
        // are checked against these two numbers.
        assertEquals("已报6/20人", text(course, R.id.item_course_count));

        menu(manager, course, 0);
        DialogFragment dialog = (DialogFragment) manager.getSupportFragmentManager().findFragmentByTag("edit_count");
        EditText count = (EditText) dialog.getView().findViewById(R.id.layout_edit_count_number);
        // The editor opens holding the current quota, 20.
        assertEquals("20", count.getText().toString());
        count.setText("5");
        dialog.getView().findViewById(R.id.layout_edit_count_confirm).performClick();
        // 5 is below the 6 already enrolled, so confirming is refused with a toast.
        assertEquals("名额不能少于已报名的6人", ShadowToast.getTextOfLatestToast());
        count.setText("10000");
        dialog.getView().findViewById(R.id.layout_edit_count_confirm).performClick();
        // 10000 is above the upper limit of 9999 named in the toast, so this is refused too.
        assertEquals("线下课型名额不能超过9999人", ShadowToast.getTextOfLatestToast());
        // Neither refused value produced an edit request.
        assertNull(server.lastRequest("/appClassCourse/editCourseStuNum.do"));
        count.setText("23");
        // The add button raises the typed 23 by one, so the confirm below sends 24 (checked as
        // `editNumber`). The row then reads 6/24.
        dialog.getView().findViewById(R.id.layout_edit_count_add).performClick();
        dialog.getView().findViewById(R.id.layout_edit_count_confirm).performClick();
        // The row text changes only after the edit request is answered, so the test waits rather
        // than asserting at once.
        waitFor("the new quota", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已报6/24人".equals(text(course, R.id.item_course_count));
            }
        });
        assertEquals("24", server.lastRequest("/appClassCourse/editCourseStuNum.do").params.get("editNumber"));

        menu(manager, course, 1);
        // Menu entry 1 starts the enrolled-students screen, which `next` returns.
        CourseStudentActivity students = next(CourseStudentActivity.class);
        ListView enrolled = (ListView) students.findViewById(R.id.activity_course_student_list);
        // The list has a header view, so the wrapped adapter is used to count only the student
        // rows.
        final ListAdapter studentList = ((HeaderViewListAdapter) enrolled.getAdapter()).getWrappedAdapter();
        waitFor("the enrolled students", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return studentList.getCount() == 1;
            }
        });
        // The student list is asked for with the row's course number, 7701.
        assertEquals("7701", server.lastRequest("/appClassCourse/getSignedList.do").params.get("courseNumber"));
        // The students screen's header shows the quota already edited to 24, not the 20 the list
        // first loaded.
        assertEquals("已报6/24人", ((TextView) students.findViewById(R.id.item_course_count)).getText().toString());
        assertEquals("学号：880101", ((TextView) studentList.getView(0, null, enrolled)
                .findViewById(R.id.item_course_member_id)).getText().toString());
    }

    @Test
    public void enrolmentIsPausedBehindTheLoadingDialog() throws Exception {
        CourseScreens.login();
        CourseManagerActivity manager = open(CourseManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseManagerActivity.class));
        AbsListView list = (AbsListView) manager.findViewById(R.id.activity_course_manager_list);
        waitFor("the class courses", rowCount(list, 1));
        final View course = row(list, 0);
        // The status text is recorded before pausing, so the wait below can spot any change
        // without knowing the new text.
        final String enrolling = text(course, R.id.item_course_status);

        menu(manager, course, 5);
        // Menu entry 5 asks for confirmation first; button 1 of that dialog sends the request.
        OrgTestBase.tapDialogButton(1);
        // the list can't be scrolled or refreshed under the course while the request is out
        assertEquals("请稍后...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_loading_message)).getText().toString());
        waitFor("the paused course", () -> !enrolling.equals(text(course, R.id.item_course_status)));
        assertEquals("7701", server.lastRequest("/appClassCourse/suspendEnrolled.do").params.get("courseNumber"));
    }

    @Test
    public void aFailedPageOfCoursesIsAskedForAgain() throws Exception {
        CourseScreens.login();
        // `has_more` is 1, so after this one-row first page the list still offers to load more.
        server.put("/appClassCourse/search.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"pager\":{\"has_more\":1},\"data\":["
                + "{\"courseNumber\":7701,\"className\":\"暑期编程营\",\"courseName\":\"少儿编程\",\"planStudent\":20,\"status\":2,\"auditStatus\":1}]}}");
        try {
            CourseManagerActivity manager = open(CourseManagerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CourseManagerActivity.class));
            AbsListView list = (AbsListView) manager.findViewById(R.id.activity_course_manager_list);
            waitFor("the first page", rowCount(list, 1));
            // The list's load-more listener is read by reflection and called directly instead of
            // scrolling.
            AbsListView.IOnLoadMore more = ReflectionHelpers.getField(list, "mOnLoadMore");
            // The second page's answer is swapped for a failure with code 1. Its `msg` is what the
            // toast below waits for.
            server.put("/appClassCourse/search.do", "{\"code\":1,\"msg\":\"网络繁忙\",\"data\":{}}");
            more.onLoadMore();
            waitFor("the failure", () -> "网络繁忙".equals(ShadowToast.getTextOfLatestToast()));
            // With the override removed, the next load gets the default answer, which adds a
            // second row.
            server.remove("/appClassCourse/search.do");
            more.onLoadMore();
            waitFor("the second page", rowCount(list, 2));
            // The retry still asks for `pageNum` 2, so the failed attempt did not advance the page
            // count.
            assertEquals("2", server.lastRequest("/appClassCourse/search.do").params.get("pageNum"));
        } finally {
            server.remove("/appClassCourse/search.do");
        }
    }

    @Test
    public void theEnrolledStudentsPageOn() throws Exception {
        CourseScreens.login();
        // `has_more` 1 on the first page of one student keeps loading on.
        server.put("/appClassCourse/getSignedList.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"pager\":{\"has_more\":1},"
                + "\"OrgClassCourseInfo\":{\"courseNumber\":7701,\"className\":\"暑期编程营\"},"
                + "\"studentList\":[{\"studentNumber\":880101,\"studentName\":\"陈小宇\"}]}}");
        try {
            CourseModel course = new CourseModel();
            course.courseNumber = 7701;
            CourseStudentActivity students = open(CourseStudentActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CourseStudentActivity.class).putExtra("course_model", course));
            CustomBottomLoadMoreListView enrolled = (CustomBottomLoadMoreListView) students.findViewById(R.id.activity_course_student_list);
            final ListAdapter studentList = ((HeaderViewListAdapter) enrolled.getAdapter()).getWrappedAdapter();
            waitFor("the first page", () -> studentList.getCount() == 1);
            // Removed before scrolling, so the second page gets the default answer.
            server.remove("/appClassCourse/getSignedList.do");
            // the list is flung to its end
            enrolled.setSelection(enrolled.getCount() - 1);
            settle();
            enrolled.onScrollStateChanged(enrolled, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor("the second page", () -> studentList.getCount() == 2);
            // The second page is asked for with `pageNum` 2.
            assertEquals("2", server.lastRequest("/appClassCourse/getSignedList.do").params.get("pageNum"));
        } finally {
            server.remove("/appClassCourse/getSignedList.do");
        }
    }
}
