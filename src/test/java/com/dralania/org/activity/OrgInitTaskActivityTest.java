/*
 * Walks the organisation setup-task screen. It first waits for the server's state to be drawn: one
 * invited teacher marked active and the logo task marked done. It then exercises the save action's
 * local checks on the summary and the tags, and a save request goes out only once both pass,
 * carrying the logo id from the server and the tags as typed. Last it opens the invite dialog and
 * expects the phone number in the invite request and a confirmation toast.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The setup tasks: what the server says is done, the summary and tags checked and saved, a teacher invited. */
@RunWith(RobolectricTestRunner.class)
public class OrgInitTaskActivityTest extends OrgTestBase {

    @Test
    public void tasksAreCheckedSavedAndATeacherInvited() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        OrgInitTaskActivity.launch(caller, true, "http://m.example/addTeacher");
        final OrgInitTaskActivity tasks = openNext(caller, OrgInitTaskActivity.class);
        final LinearLayout invited = (LinearLayout) tasks.findViewById(R.id.org_init_task_be_invited_teacher_ll);
        // The invited-teacher rows are added after the task data loads, so the test waits for
        // exactly one of them.
        waitFor(() -> invited.getChildCount() == 1);
        assertEquals("已生效", ((TextView) invited.getChildAt(0).findViewById(R.id.org_init_task_be_invited_teacher_status)).getText().toString());
        assertEquals("已完成", ((TextView) tasks.findViewById(R.id.org_init_task_logo_ll).findViewById(R.id.org_init_task_tab_sign_tv)).getText().toString());

        ((EditText) tasks.findViewById(R.id.org_init_task_desc_et)).setText("太短");
        // The summary is checked first and must be 10 to 50 characters; two characters fail.
        clickRight(tasks);
        assertEquals("机构简介需为10-50个字", toast());
        ((EditText) tasks.findViewById(R.id.org_init_task_desc_et)).setText("专注少儿编程十年，小班教学");
        ((EditText) tasks.findViewById(R.id.org_init_task_tag_et)).setText("编程 机器人 少儿竞赛辅导班");
        // With a valid summary the tags are checked next; the third tag has seven characters, over
        // the five allowed, so save is refused.
        clickRight(tasks);
        assertEquals("最多5个标签，每个标签不超过5个字", toast());
        // Neither refused attempt may have reached the server.
        assertNull(last("/app/index/initTask/save.do"));
        ((EditText) tasks.findViewById(R.id.org_init_task_tag_et)).setText("编程 机器人");
        clickRight(tasks);
        // The logo's storage id comes from the loaded task data, since nothing in this test sets
        // it.
        assertEquals("77", request("/app/index/initTask/save.do").params.get("logoStorageId"));
        assertEquals("编程 机器人", last("/app/index/initTask/save.do").params.get("biaoQian"));

        tasks.findViewById(R.id.org_init_task_invite_teacher).performClick();
        // The dialog is shown through a posted step, so the looper is drained before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.org_init_task_invite_teacher_name_et)).setText("张老师");
        ((EditText) dialog.findViewById(R.id.org_init_task_invite_teacher_telephone_et)).setText("13900001111");
        dialog.findViewById(R.id.org_init_task_invite_teacher_confirm_invite_tv).performClick();
        assertEquals("13900001111", request("/app/index/teacher/invite.do").params.get("mobile"));
        // The confirmation toast follows the response, so it is polled rather than asserted at
        // once.
        waitFor(() -> "邀请已发送".equals(toast()));
    }
}
