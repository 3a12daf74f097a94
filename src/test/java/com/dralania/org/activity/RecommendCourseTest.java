/*
 * Checks that recommending and un-recommending a course keep two screens in step: the class-course
 * list opened from the course menu and the recommended-course list. Both activities are kept alive
 * side by side. The test adds a course through the picker and removes one through the course
 * list's popup menu, each time replacing the server's list responses first, so the reloads the
 * screens make return the new state. CourseScreens supplies navigation, row lookup and the
 * conditions waitFor polls.
 */
package com.dralania.org.activity;

import static com.dralania.org.activity.CourseScreens.clickRight;
import static com.dralania.org.activity.CourseScreens.count;
import static com.dralania.org.activity.CourseScreens.finishing;
import static com.dralania.org.activity.CourseScreens.next;
import static com.dralania.org.activity.CourseScreens.nextFor;
import static com.dralania.org.activity.CourseScreens.returnResult;
import static com.dralania.org.activity.CourseScreens.row;
import static com.dralania.org.activity.CourseScreens.rowCount;
import static com.dralania.org.activity.CourseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Job 40: a recommended course is added and removed; the recommended list and the course list both follow. */
@RunWith(RobolectricTestRunner.class)
public class RecommendCourseTest extends StandInTestBase {

    /**
     * Course 301 has recommendId 902 and course 302 has 901, so removing 302 must send 901. %s
     * takes the recommend flag, which is true in every use here.
     */
    private static final String COURSE_301 = "{\"id\":301,\"name\":\"少儿美术周末班\",\"courseType\":2,\"price\":1200,"
            + "\"purchaseStudent\":8,\"maxStudent\":20,\"recommend\":%s,\"recommendId\":902}";
    private static final String COURSE_302 = "{\"id\":302,\"name\":\"初三数学冲刺班\",\"courseType\":2,\"price\":2400,"
            + "\"purchaseStudent\":15,\"maxStudent\":30,\"recommend\":%s,\"recommendId\":901,\"groupId\":11}";

    @BeforeClass
    public static void startStandIn() throws Exception {
        // One server serves the whole class, and stopStandIn below shuts it down.
        CourseScreens.start();
    }

    @AfterClass
    public static void stopStandIn() {
        CourseScreens.stop();
    }

    /**
     * Wraps the given course objects in a list response with code 0 and has_more 0, so a screen
     * takes it as the complete list; two courses give list:[a,b].
     */
    private static String list(String... courses) {
        StringBuilder sb = new StringBuilder("{\"code\":0,\"msg\":\"\",\"data\":{\"has_more\":0,\"list\":[");
        for (int i = 0; i < courses.length; i++) {
            // The comma goes before every item but the first, so no trailing comma is written.
            sb.append(i > 0 ? "," : "").append(courses[i]);
        }
        return sb.append("]}}").toString();
    }

    @Test
    public void aRecommendationIsAddedAndRemovedAndBothListsFollow() throws Exception {
        CourseScreens.login();
        CourseListSelectActivity.launch(CourseScreens.caller(), true, "", "");
        CourseListSelectActivity menu = next(CourseListSelectActivity.class);
        menu.findViewById(R.id.course_list_select_rl_one2n_course).performClick();
        // The course list's view is held for the rest of the test, so its reloads can be checked
        // while the recommended screen is in front.
        final AbsListView courseList = (AbsListView) next(One2NCourseActivity.class).findViewById(R.id.min_course_list_abs_listview);
        menu.findViewById(R.id.course_list_select_rl_recommend).performClick();
        RecommendCourseListActivity recommended = next(RecommendCourseListActivity.class);
        final AbsListView recList = (AbsListView) recommended.findViewById(R.id.main_config_course_recommend_list);
        // rowCount gives a condition for waitFor; at first the server reports one recommended
        // course and two class courses.
        waitFor("the recommended course", rowCount(recList, 1));
        waitFor("the class courses", rowCount(courseList, 2));
        assertEquals("初三数学冲刺班", text(row(recList, 0), R.id.item_main_config_course_list_tv_name));

        // add 301 from the recommended list through the course picker
        recommended.findViewById(R.id.main_config_course_recommend_tv_add2).performClick();
        // The add button and then the lesson row lead to the picker, which is started for a
        // result.
        recommended.findViewById(R.id.main_config_class_lesson_rl).performClick();
        SelectCourseActivity select = nextFor(recommended, SelectCourseActivity.class);
        AbsListView choices = (AbsListView) select.findViewById(R.id.select_course_list);
        waitFor("the courses to choose from", rowCount(choices, 2));
        // The picker's remaining count and its pre-checked second row reflect the one course
        // already recommended.
        assertEquals("还可以选择9门课程", ((TextView) select.findViewById(R.id.select_course_tv_max)).getText().toString());
        assertTrue(((CheckBox) row(choices, 1).findViewById(R.id.item_select_course_cb)).isChecked());
        row(choices, 0).performClick();
        // Responses are replaced before confirming, so the reloads that follow the add return both
        // courses as recommended.
        server.put("/app/course/recommend/list.do", list(String.format(COURSE_302, true), String.format(COURSE_301, true)));
        server.put("/app/course/list.do", list(String.format(COURSE_301, true), String.format(COURSE_302, true)));
        // The listing count is taken before confirming, so the later wait can tell a new reload
        // from the first load.
        final int listings = count(server, "/course/list.do");
        clickRight(select);
        waitFor("the choice returned", finishing(select));
        // The picker's result is passed back by hand, because Robolectric does not deliver it to
        // the waiting activity.
        returnResult(recommended, select);
        waitFor("two recommended courses", rowCount(recList, 2));
        // courseIds holds only the newly picked 301, not the already-recommended 302.
        assertEquals("301", server.lastRequest("/course/recommend/add.do").params.get("courseIds"));
        assertEquals("2", server.lastRequest("/course/recommend/add.do").params.get("courseType"));
        waitFor("the course list reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both a fresh listing and the mark on the first row, now 301, are required, so a
                // mark left over from an earlier state cannot end the wait.
                return count(server, "/course/list.do") > listings
                        && row(courseList, 0).findViewById(R.id.item_main_config_course_list_iv_recommend).getVisibility() == View.VISIBLE;
            }
        });

        // remove 302 from the course list's actions; the recommended list follows
        server.put("/app/course/recommend/list.do", list(String.format(COURSE_301, true)));
        // The recommended response is cut to 301 alone before removal, so the reload drops 302,
        // which is row 1 of the course list.
        row(courseList, 1).findViewById(R.id.item_course_list_recruit_student_ll_more).performClick();
        // The actions menu is a popup window, reached through the application's shadow rather than
        // through the activity.
        TextView recommend = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_course_list_fragment_popwindow_btn_recommend);
        assertEquals("取消推荐", recommend.getText().toString());
        recommend.performClick();
        waitFor("one recommended course", rowCount(recList, 1));
        // Removal sends the recommendation's id, 901, not the course id 302.
        assertEquals("901", server.lastRequest("/course/recommend/del.do").params.get("recommendIds"));
        assertEquals("少儿美术周末班", text(row(recList, 0), R.id.item_main_config_course_list_tv_name));
        // The removed course's recommend mark is hidden in the course list as well.
        assertEquals(View.GONE, row(courseList, 1).findViewById(R.id.item_main_config_course_list_iv_recommend).getVisibility());
    }
}
