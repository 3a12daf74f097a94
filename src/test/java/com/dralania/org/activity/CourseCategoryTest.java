/*
 * Walks the course category screens against the test server. Categories are listed with their
 * course counts, and a category opens its courses. A new category is added after a blank name is
 * refused, and on the edit screen one is renamed, one moved up and one deleted before the order is
 * saved. The server class is started once for the whole class, each step waits on asynchronous
 * loads, and results from child screens are handed back by hand so the parent lists reload.
 */
package com.dralania.org.activity;

import static com.dralania.org.activity.CourseScreens.clickRight;
import static com.dralania.org.activity.CourseScreens.finishing;
import static com.dralania.org.activity.CourseScreens.next;
import static com.dralania.org.activity.CourseScreens.nextFor;
import static com.dralania.org.activity.CourseScreens.returnResult;
import static com.dralania.org.activity.CourseScreens.row;
import static com.dralania.org.activity.CourseScreens.rowCount;
import static com.dralania.org.activity.CourseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 39: course categories are added, renamed, sorted and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CourseCategoryTest extends StandInTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The server and the fixed clock are shared by every test in the class, so they are set up
        // once here.
        CourseScreens.start();
    }

    @AfterClass
    public static void stopStandIn() {
        CourseScreens.stop();
    }

    @Test
    public void categoriesAreAddedRenamedSortedAndDeleted() throws Exception {
        // Posting the login event gives the screens a session before any screen is opened.
        CourseScreens.login();
        CourseListSelectActivity.launch(CourseScreens.caller(), true, "", "");
        next(CourseListSelectActivity.class).findViewById(R.id.course_list_select_rl_category).performClick();
        CourseCategoryListActivity categories = next(CourseCategoryListActivity.class);
        final AbsListView list = (AbsListView) categories.findViewById(R.id.course_category_list_lv);
        // The list fills asynchronously; the two rows come from the server's data files.
        waitFor("the categories", rowCount(list, 2));
        assertEquals("数学", text(row(list, 0), R.id.main_config_category_tv_name));
        assertEquals("1门课程", text(row(list, 0), R.id.main_config_category_tv_count));

        // a category lists its own courses
        row(list, 0).performClick();
        // The category list starts this screen for a result, so it is taken from that list's own
        // record of started activities.
        CategoryCourseListActivity inCategory = nextFor(categories, CategoryCourseListActivity.class);
        waitFor("the category's courses",
                rowCount((AbsListView) inCategory.findViewById(R.id.min_course_list_abs_listview), 2));
        // 11 is the groupId of the 数学 row tapped above.
        assertEquals("11", server.lastRequest("/course/list.do").params.get("groupId"));
        assertEquals("0", server.lastRequest("/course/list.do").params.get("courseStatus"));

        // a new category: a blank name is refused, a name is sent
        categories.findViewById(R.id.course_category_list_ll_new).performClick();
        final UpsertCourseCategoryActivity add = nextFor(categories, UpsertCourseCategoryActivity.class);
        EditText name = (EditText) add.findViewById(R.id.build_new_sort_et_name);
        // A whitespace-only name counts as blank: a toast is shown, no add request is sent and the
        // screen stays open.
        name.setText("  ");
        clickRight(add);
        assertEquals("分类名称不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/course/group/add.do"));
        assertFalse(add.isFinishing());
        name.setText("物理");
        // The listing answer is swapped before saving, so the reload after the result comes back
        // shows the new category with id 14 as a third row.
        server.put("/app/course/group/courses.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"list\":["
                + "{\"groupId\":11,\"groupName\":\"数学\",\"courseNum\":1},{\"groupId\":12,\"groupName\":\"美术\",\"courseNum\":0},"
                + "{\"groupId\":14,\"groupName\":\"物理\",\"courseNum\":0}]}}");
        clickRight(add);
        waitFor("the category saved", finishing(add));
        assertEquals("物理", server.lastRequest("/course/group/add.do").params.get("name"));
        // Without delivering the result by hand, the category list would not reload and would stay
        // at two rows.
        returnResult(categories, add);
        waitFor("the new category listed", rowCount(list, 3));
        assertEquals("物理", text(row(list, 2), R.id.main_config_category_tv_name));

        // the edit screen: rename 美术, move 英语 up, delete 数学, then save the order
        categories.findViewById(R.id.course_category_list_ll_edit).performClick();
        final EditCourseCategoryActivity edit = nextFor(categories, EditCourseCategoryActivity.class);
        final AbsListView editList = (AbsListView) edit.findViewById(R.id.abs_list_lv);
        waitFor("the categories to edit", rowCount(editList, 3));
        // Row 1's edit icon opens the same upsert screen, this time prefilled with the current
        // name.
        row(editList, 1).findViewById(R.id.main_config_edit_category_iv_edit).performClick();
        final UpsertCourseCategoryActivity rename = nextFor(edit, UpsertCourseCategoryActivity.class);
        EditText newName = (EditText) rename.findViewById(R.id.build_new_sort_et_name);
        assertEquals("美术", newName.getText().toString());
        newName.setText("绘画");
        clickRight(rename);
        waitFor("the new name saved", finishing(rename));
        assertEquals("12", server.lastRequest("/course/group/edit.do").params.get("groupId"));
        assertEquals("绘画", server.lastRequest("/course/group/edit.do").params.get("name"));
        // The edit list updates the renamed row from the returned result without a reload.
        returnResult(edit, rename);
        assertEquals("绘画", text(row(editList, 1), R.id.main_config_edit_category_tv_category_name));

        // The top row cannot move up.
        assertFalse(row(editList, 0).findViewById(R.id.main_config_edit_category_iv_up).isEnabled());
        // The order goes from 数学, 绘画, 英语 to 数学, 英语, 绘画.
        row(editList, 2).findViewById(R.id.main_config_edit_category_iv_up).performClick();
        assertEquals("英语", text(row(editList, 1), R.id.main_config_edit_category_tv_category_name));

        row(editList, 0).findViewById(R.id.main_config_edit_category_iv_delete).performClick();
        // Settling lets the confirmation dialog fragment attach before it is looked up.
        settle();
        // The dialog is registered under the edit activity's own tag.
        DialogFragment dialog = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(edit.getTAG());
        ((ViewGroup) dialog.getView().findViewById(R.id.dialog_common_buttons)).getChildAt(1).performClick();
        // Child 1 of the dialog's button bar is the button that sends the delete; the list then
        // drops to two rows.
        waitFor("数学 deleted", rowCount(editList, 2));
        assertEquals("11", server.lastRequest("/course/group/del.do").params.get("groupId"));

        clickRight(edit);
        waitFor("the order saved", finishing(edit));
        // After 数学 (11) is deleted, the order left is 英语 (13) then 绘画 (12), hence 13,12.
        assertEquals("13,12", server.lastRequest("/course/group/order.do").params.get("groupIds"));
    }
}
