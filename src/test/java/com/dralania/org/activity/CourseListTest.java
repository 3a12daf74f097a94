/*
 * Covers the class-course list, its search and the tiny-course list against the shared test
 * server. The first test checks what each row shows and opens a course's QR code. It then moves
 * the course into a category through the row's popup and waits for the list to reload. The other
 * tests check the search parameters and that the tiny-course screen asks for both status tabs.
 */
package com.dralania.org.activity;

import static com.dralania.org.activity.CourseScreens.finishing;
import static com.dralania.org.activity.CourseScreens.next;
import static com.dralania.org.activity.CourseScreens.row;
import static com.dralania.org.activity.CourseScreens.rowCount;
import static com.dralania.org.activity.CourseScreens.text;
import static com.dralania.org.activity.CourseScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.activity.orgmanager.OrgQRCodeTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Job 38: the class courses are listed and a course is moved into a category. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest extends StandInTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Each test class starts and stops the shared server itself, so classes do not leak the
        // fixed clock into one another.
        CourseScreens.start();
    }

    @AfterClass
    public static void stopStandIn() {
        CourseScreens.stop();
    }

    @Test
    public void classCoursesAreListedAndOneIsMovedIntoACategory() throws Exception {
        CourseScreens.login();
        CourseListSelectActivity.launch(CourseScreens.caller(), true, "", "");
        next(CourseListSelectActivity.class).findViewById(R.id.course_list_select_rl_one2n_course).performClick();
        One2NCourseActivity courses = next(One2NCourseActivity.class);
        AbsListView list = (AbsListView) courses.findViewById(R.id.min_course_list_abs_listview);
        waitFor("the class courses", rowCount(list, 2));
        // Class courses are requested with courseType 2, and the move below sends the same value.
        assertEquals("2", server.lastRequest("/course/list.do").params.get("courseType"));
        // no lesson-way filter at first (-1), so the key is left out
        assertNull(server.lastRequest("/course/list.do").params.get("lessonWay"));
        View first = row(list, 0);
        assertEquals("少儿美术周末班", text(first, R.id.item_main_config_course_list_tv_name));
        assertEquals("已报名8人", text(first, R.id.item_course_list_recruit_student_tv_already_count));
        // The recommend mark is hidden on the first course and shown on the second, so both states
        // of the row are checked.
        assertEquals(View.GONE, first.findViewById(R.id.item_main_config_course_list_iv_recommend).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_main_config_course_list_iv_recommend).getVisibility());

        // the course's QR code carries its page
        first.findViewById(R.id.item_course_list_recruit_student_ll_two_dimension_code).performClick();
        CourseQrCodeActivity qr = next(CourseQrCodeActivity.class);
        final ImageView code = (ImageView) qr.findViewById(R.id.course_qr_code_iv_img);
        // The code image is set after the screen opens, so the test waits for a drawable before
        // decoding it.
        waitFor("the QR code", () -> code.getDrawable() != null);
        assertEquals("http://m.example/course/301", OrgQRCodeTest.decode(code));
        assertEquals("少儿美术周末班", ((TextView) qr.findViewById(R.id.course_qr_code_tv_name)).getText().toString());

        first.findViewById(R.id.item_course_list_recruit_student_ll_more).performClick();
        // The more button shows a popup window rather than a screen, so its view is read from the
        // application's latest popup.
        View actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        actions.findViewById(R.id.item_course_list_fragment_popwindow_btn_category).performClick();
        MainConfigCategoryChangeActivity change = next(MainConfigCategoryChangeActivity.class);
        final RadioGroup groups = (RadioGroup) change.findViewById(R.id.course_list_all_rg);
        // The radio group gets its three category buttons only after the categories load.
        waitFor("the categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getChildCount() == 3;
            }
        });
        // The listing count is taken before the move, so a later reload shows up as an increase
        // rather than an exact number.
        final int listings = CourseScreens.count(server, "/course/list.do");
        ((View) withText(groups, "数学").getParent()).performClick();
        change.findViewById(R.id.course_list_all_tv_group_ok).performClick();
        waitFor("the move saved", finishing(change));
        // groupId 11 is 数学, and courseIds 301 is the first course, the one whose popup was opened.
        assertEquals("11", server.lastRequest("/course/group/relate.do").params.get("groupId"));
        assertEquals("301", server.lastRequest("/course/group/relate.do").params.get("courseIds"));
        assertEquals("2", server.lastRequest("/course/group/relate.do").params.get("courseType"));
        // the course list reloads after the change
        waitFor("the list reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CourseScreens.count(server, "/course/list.do") > listings;
            }
        });
    }

    @Test
    public void searchFindsClassCoursesByName() throws Exception {
        CourseScreens.login();
        CourseListSelectActivity.launch(CourseScreens.caller(), true, "", "");
        next(CourseListSelectActivity.class).findViewById(R.id.course_list_select_rl_one2n_course).performClick();
        // On the class-course screen the title bar's right button opens the search screen.
        CourseScreens.clickRight(next(One2NCourseActivity.class));
        CategoryCourseListActivity search = next(CategoryCourseListActivity.class);
        ((EditText) search.findViewById(R.id.lesson_search_et)).setText("美术");
        search.findViewById(R.id.lesson_search_tv).performClick();
        AbsListView list = (AbsListView) search.findViewById(R.id.min_course_list_abs_listview);
        waitFor("the courses found", rowCount(list, 2));
        // The search text is sent as key, alongside the same courseType 2 filter.
        assertEquals("美术", server.lastRequest("/course/list.do").params.get("key"));
        assertEquals("2", server.lastRequest("/course/list.do").params.get("courseType"));
        assertEquals("少儿美术周末班", text(row(list, 0), R.id.item_main_config_course_list_tv_name));
    }

    @Test
    public void tinyCoursesAreListedInTwoTabsByStatus() throws Exception {
        CourseScreens.login();
        // a screen without a caller
        TinyCourseListActivity.launch(CourseScreens.caller(), "http://m.example/course/add", "http://m.example/course/export");
        // The screen is opened straight away with its two page addresses rather than from the
        // course selector.
        TinyCourseListActivity tiny = next(TinyCourseListActivity.class);
        AbsListView list = (AbsListView) tiny.findViewById(R.id.min_course_list_abs_listview);
        waitFor("the running tiny courses", rowCount(list, 2));
        // Both tabs must have requested tiny courses (courseType 4), one with courseStatus 0 and
        // one with 1; the order of the requests does not matter.
        waitFor("both tabs asked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A set is used so repeated requests for the same tab count once.
                java.util.Set<String> statuses = new java.util.HashSet<>();
                for (StandInServer.Request r : server.requests()) {
                    if (r.path.endsWith("/course/list.do") && "4".equals(r.params.get("courseType"))) {
                        statuses.add(r.params.get("courseStatus"));
                    }
                }
                return statuses.contains("0") && statuses.contains("1");
            }
        });
    }
}
