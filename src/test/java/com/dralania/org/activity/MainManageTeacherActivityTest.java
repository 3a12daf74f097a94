/*
 * Drives the teacher-management screen under Robolectric from a bare host activity. The test
 * selects the pager's second page and waits for the recommended list, then opens the teacher
 * picker from the add button. It picks a teacher, survives a failed refresh and returns the
 * picker's result to the screen. Finally it deletes a recommended teacher. Two helpers search the
 * inflated views: row finds a list child by its name text, and goldList finds the pager page whose
 * add button is visible. The assertions check the teacher ids sent to the recommend add and delete
 * endpoints.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.org.App;
import com.dralania.org.OrgTestBase;
import com.dralania.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Teacher management: a teacher picked from the institution's teachers is recommended, and a recommended one removed. */
@RunWith(RobolectricTestRunner.class)
public class MainManageTeacherActivityTest extends OrgTestBase {

    /** The row of the list showing the name. */
    private static View row(View list, int nameId, String name) {
        // Only children currently attached to the RecyclerView are searched, so a row not yet laid
        // out gives null and callers poll with waitFor until it appears.
        RecyclerView rv = ((AbsListView) list).getRecyclerView();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = (TextView) rv.getChildAt(i).findViewById(nameId);
            // A child without a view of that id is skipped instead of failing the cast or the text
            // read.
            if (t != null && name.equals(t.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        // Null means no attached row shows the name, which is also what the absence check in the
        // test relies on.
        return null;
    }

    @Test
    public void recommendedTeacherIsAddedAndRemoved() throws Exception {
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        // The launch only asks hub to start the screen; openNext then builds the screen that hub
        // was asked to start.
        MainManageTeacherActivity.launch(hub, true, "http://m.example/addTeacher");
        final MainManageTeacherActivity manage = openNext(hub, MainManageTeacherActivity.class);
        // The pager is polled for because it may not exist right after the screen is built; only
        // then can its second page be selected.
        waitFor(() -> manage.findViewById(R.id.fragment_abs_view_pager_vp) != null);
        ((ViewPager) manage.findViewById(R.id.fragment_abs_view_pager_vp)).setCurrentItem(1);
        request("/app/teacher/recommend/list.do");
        // A one-element array lets the lambda below store the list it finds, since a captured
        // local must be effectively final and cannot be assigned inside the lambda.
        final View[] gold = new View[1];
        // The wait ends only when the tab's list exists and the named row is drawn, so the later
        // delete click has a row to press.
        waitFor(() -> (gold[0] = goldList(manage)) != null && row(gold[0], R.id.item_teacher_name_tx, "王老师") != null);

        // Climbs two levels from the list to the view holding the add button, relying on the list
        // sitting two levels below it in the page layout.
        View goldPage = (View) gold[0].getParent().getParent();
        goldPage.findViewById(R.id.teacher_add_tv2).performClick();
        // The click only records an intent; the picker is built from it separately so its result
        // can be handed back to the screen with receiveResult.
        Intent pick = shadowOf(manage).getNextStartedActivity();
        // no teachers kept by another screen: the list shows once the server has answered
        DiskCache.delete(App.getInstance().getUserKey() + "teacher_list");
        final SelectTeacherActivity select = open(SelectTeacherActivity.class, pick);
        final View teachers = select.findViewById(R.id.select_teacher_list);
        waitFor(() -> row(teachers, R.id.item_select_teacher_tv_name, "张老师") != null);
        // A teacher already in the recommended list is expected to be left out of the picker.
        assertEquals(null, row(teachers, R.id.item_select_teacher_tv_name, "王老师"));
        row(teachers, R.id.item_select_teacher_tv_name, "张老师").performClick();
        // a refresh that fails drops the choice, and the row shows it dropped
        server.put("/service/getTeacherList.do", "{\"code\":1,\"msg\":\"网络不给力\",\"data\":{}}");
        try {
            select.onRefresh();
            // The toast shown is the msg field of the failed response.
            waitFor(() -> "网络不给力".equals(toast()));
            waitFor(() -> !((CheckBox) row(teachers, R.id.item_select_teacher_tv_name, "张老师").findViewById(R.id.item_select_teacher_cb)).isChecked());
        } finally {
            server.remove("/service/getTeacherList.do");
        }
        // The failed refresh cleared the check, so the row is clicked again to select it before
        // confirming.
        row(teachers, R.id.item_select_teacher_tv_name, "张老师").performClick();
        clickRight(select);
        // Feeding the picker's result code and intent to the screen is what makes it send the add
        // request, whose teacherIds holds only the picked teacher.
        shadowOf(manage).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("12", request("/app/teacher/recommend/add.do").params.get("teacherIds"));

        // The delete control inside the row sends that row's teacher id to the delete endpoint.
        row(gold[0], R.id.item_teacher_name_tx, "王老师").findViewById(R.id.item_teacher_del_ll).performClick();
        assertEquals("501", request("/app/teacher/recommend/del.do").params.get("teacherIds"));
    }

    /** The list of the recommended teachers' tab, once it has rows. */
    private static View goldList(MainManageTeacherActivity manage) {
        ViewPager pager = (ViewPager) manage.findViewById(R.id.fragment_abs_view_pager_vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View add2 = pager.getChildAt(i).findViewById(R.id.teacher_add_tv2);
            if (add2 != null && add2.getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i).findViewById(R.id.abs_list_lv);
            }
        }
        return null;
    }
}
