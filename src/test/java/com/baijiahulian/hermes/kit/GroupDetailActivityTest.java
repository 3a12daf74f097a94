/*
 * Runs the IM kit's group screens under Robolectric against one StandInServer per class, whose URL
 * is passed through the "standin.url" system property. Each test answers endpoint paths with
 * canned JSON through server.put and checks what the screens sent through server.lastRequest. A
 * test logs in through IMTestLink, opens each next screen from the intent the previous one
 * started, and polls with IMTestLink.waitFor because replies arrive asynchronously. Logout runs in
 * finally so a failing test does not leave its session to the next one. find lays the window out
 * at 720x1280 first, so list rows exist and isShown reflects a real layout.
 */
package com.baijiahulian.hermes.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.activity.AddGroupAnnouncementActivity;
import com.baijiahulian.hermes.kit.activity.GroupAnnouncementListActivity;
import com.baijiahulian.hermes.kit.activity.GroupDetailActivity;
import com.baijiahulian.hermes.kit.activity.GroupFileBrowserActivity;
import com.baijiahulian.hermes.kit.activity.GroupFilesListActivity;
import com.baijiahulian.hermes.kit.activity.GroupMemberActivity;
import com.baijiahulian.hermes.kit.activity.GroupNameActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;

import standin.StandInServer;

/**
 * Group management against the IM stand-in: the detail screen shows the group, its name is
 * changed on the name screen, and a notice is published and removed on the notice screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {
    /**
     * The group id appears in the canned answers and is compared against request params as its
     * decimal string.
     */
    private static final int GROUP = 3001;
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // A fresh temporary folder backs each run.
        server = StandInServer.start(Files.createTempDirectory("standin-group").toFile());
        // Set before any screen opens and cleared in stopStandIn.
        System.setProperty("standin.url", server.url());
        // The profile carries membercount 2 and a single member row. The name check and the "2人"
        // count check both read from this answer.
        server.put("/hermes/getGroupProfile2", "{\"code\":0,\"msg\":\"\",\"data\":{\"group_id\":" + GROUP
                + ",\"group_name\":\"初二数学班\",\"user_number\":" + IMTestLink.OWNER + ",\"user_role\":6,\"membercount\":2,"
                + "\"member_list\":[{\"user_number\":2001,\"user_role\":2,\"user_name\":\"小明\"}],\"msg_status\":0}}");
        // One notice with id 7 and is_admin "1"; the delete step expects notice_id "7" to be sent
        // back.
        server.put("/hermes/getGroupNotice", "{\"code\":0,\"msg\":\"\",\"data\":{\"has_more\":0,\"is_admin\":\"1\","
                + "\"notice_list\":[{\"id\":7,\"content\":\"周六停课\",\"creator\":\"机构\",\"create_date\":\"2026-12-01\"}]}}");
    }

    @Test
    public void membersAndFilesOpenFromTheDetail() throws Exception {
        // The members answer is put in each test that needs it, because the failure test replaces
        // it with an error and then removes it.
        server.put("/hermes/getGroupMembers", "{\"code\":0,\"msg\":\"\",\"data\":{\"has_more\":0,\"is_major\":1,"
                + "\"list\":[{\"user_number\":2001,\"user_role\":2,\"user_name\":\"小明\",\"name_header\":\"X\"}]}}");
        server.put("/group/listFile", "{\"code\":0,\"msg\":\"\",\"data\":{\"total\":1,\"list\":[{\"id\":9,\"filename\":\"课件.txt\","
                + "\"file_type\":\"txt\",\"file_url\":\"" + server.url() + "/files/kj.txt\",\"info\":\"机构\",\"support_preview\":false}]}}");
        server.put("/files/kj.txt", "第一课");
        // A plain activity whose started intents are read to get the detail screen's launch
        // intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IMTestLink.login(server);
        try {
            GroupDetailActivity.launch(caller, GROUP);
            final GroupDetailActivity detail = IMTestLink.open(GroupDetailActivity.class,
                    shadowOf(caller).getNextStartedActivity());
            // The name appears only after the profile reply arrives, so the test waits on it
            // rather than asserting at once.
            IMTestLink.waitFor(() -> "初二数学班".equals(text(detail, R.id.activity_group_detail_name_tv)));

            detail.findViewById(R.id.activity_group_detail_member_rv).performClick();
            final Activity members = IMTestLink.open(GroupMemberActivity.class,
                    shadowOf(detail).getNextStartedActivity());
            IMTestLink.waitFor(() -> find(members.getWindow().getDecorView(), "小明") != null);
            // The group id is forwarded to the members request as a string param.
            assertEquals(String.valueOf(GROUP), server.lastRequest("/hermes/getGroupMembers").params.get("group_id"));

            detail.findViewById(R.id.activity_group_detail_file_ll).performClick();
            final Activity files = IMTestLink.open(GroupFilesListActivity.class,
                    shadowOf(detail).getNextStartedActivity());
            IMTestLink.waitFor(() -> find(files.getWindow().getDecorView(), "下载") != null);
            // The download step runs with external storage reported as mounted.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            find(files.getWindow().getDecorView(), "下载").performClick();
            // The view action is reached only once the download has finished.
            IMTestLink.waitFor(() -> find(files.getWindow().getDecorView(), "查看") != null);
            find(files.getWindow().getDecorView(), "查看").performClick();
            Intent browse = shadowOf(files).getNextStartedActivity();
            assertEquals(GroupFileBrowserActivity.class.getName(), browse.getComponent().getClassName());
            Activity browser = IMTestLink.open(GroupFileBrowserActivity.class, browse);
            // With support_preview false, the browser shows its cannot-open panel and this view is
            // visible.
            assertEquals(View.VISIBLE, browser.findViewById(R.id.activity_group_file_browser_cannot_open_ll).getVisibility());
        } finally {
            IMTestLink.logout();
        }
    }

    @Test
    public void aFailedMembersPageReachesItsListener() throws Exception {
        // A non-zero code with an empty data object.
        server.put("/hermes/getGroupMembers", "{\"code\":1,\"msg\":\"群不存在\",\"data\":{}}");
        IMTestLink.login(server);
        try {
            final java.util.List<Object> answers = new java.util.ArrayList<>();
            // Called directly on BJIMManager for page 1 with 20 entries, with no screen involved.
            com.baijiahulian.hermes.BJIMManager.getInstance().getGroupMembers(GROUP, 1, 20,
                    new com.baijiahulian.hermes.BJIMManager.GetGroupMembersListener() {
                        @Override
                        public void onGetGroupMembersListener(com.baijiahulian.hermes.engine.models.GroupMembersModel model) {
                            // String.valueOf turns a null model into "null", so the list can
                            // record the call either way.
                            answers.add(String.valueOf(model));
                        }
                    });
            IMTestLink.waitFor(() -> answers.size() == 1);
            // The error reaches the listener as a null model, rather than leaving the listener
            // uncalled.
            assertEquals("null", answers.get(0));
        } finally {
            // Removing the error answer keeps it from reaching later tests.
            server.remove("/hermes/getGroupMembers");
            IMTestLink.logout();
        }
    }

    @AfterClass
    public static void stopStandIn() {
        // The property is cleared before the server stops.
        System.clearProperty("standin.url");
        server.stop();
    }

    @Test
    public void nameAndNoticesChangeThroughTheStandIn() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IMTestLink.login(server);
        try {
            GroupDetailActivity.launch(caller, GROUP);
            final GroupDetailActivity detail = IMTestLink.open(GroupDetailActivity.class,
                    shadowOf(caller).getNextStartedActivity());
            IMTestLink.waitFor(() -> "初二数学班".equals(text(detail, R.id.activity_group_detail_name_tv)));
            // The count text comes from membercount 2 in the profile answer.
            assertEquals("2人", text(detail, R.id.activity_group_detail_member_count_tv));

            detail.findViewById(R.id.activity_group_detail_name_ll).performClick();
            GroupNameActivity name = IMTestLink.open(GroupNameActivity.class,
                    shadowOf(detail).getNextStartedActivity());
            // The name screen opens already filled with the current group name.
            assertEquals("初二数学班", text(name, R.id.activity_group_name_name_et));
            ((EditText) name.findViewById(R.id.activity_group_name_name_et)).setText("初二数学提高班");
            // The title bar's right button submits the edited name.
            name.findViewById(R.id.hermes_base_right_btn).performClick();
            // The screen finishes once the rename request has been answered, so the request can be
            // read after the wait.
            IMTestLink.waitFor(name::isFinishing);
            StandInServer.Request rename = server.lastRequest("/group/setNameAvatar");
            assertEquals("初二数学提高班", rename.params.get("group_name"));
            assertEquals(String.valueOf(GROUP), rename.params.get("group_id"));
            // RESULT_OK is what the name screen hands back to the detail screen.
            assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());

            detail.findViewById(R.id.activity_group_detail_announcement_ll).performClick();
            final GroupAnnouncementListActivity notices = IMTestLink.open(GroupAnnouncementListActivity.class,
                    shadowOf(detail).getNextStartedActivity());
            IMTestLink.waitFor(() -> find(notices.getWindow().getDecorView(), "周六停课") != null);

            // On the notice list, the title bar's right button opens the add-notice screen.
            notices.findViewById(R.id.hermes_base_right_btn).performClick();
            AddGroupAnnouncementActivity add = IMTestLink.open(AddGroupAnnouncementActivity.class,
                    shadowOf(notices).getNextStartedActivity());
            ((EditText) add.findViewById(R.id.activity_add_group_content_et)).setText("周日补课");
            add.findViewById(R.id.hermes_base_right_btn).performClick();
            // The add screen finishes after the create request has been answered.
            IMTestLink.waitFor(add::isFinishing);
            StandInServer.Request created = server.lastRequest("/hermes/createGroupNotice");
            assertEquals("周日补课", created.params.get("content"));
            assertEquals(String.valueOf(GROUP), created.params.get("group_id"));

            // The delete control sits in the same row as the text. Going two parents up from the
            // text reaches the row, which depends on how the item layout nests.
            View row = (View) find(notices.getWindow().getDecorView(), "周六停课").getParent().getParent();
            row.findViewById(R.id.item_group_announcement_delete_tv).performClick();
            // The row disappears only after the remove request has been answered.
            IMTestLink.waitFor(() -> find(notices.getWindow().getDecorView(), "周六停课") == null);
            assertEquals("7", server.lastRequest("/hermes/removeGroupNotice").params.get("notice_id"));
        } finally {
            IMTestLink.logout();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown text view with this text, after laying the window out. */
    static TextView find(View root, String text) {
        // Exact specs force a full layout on every call, so rows added since the last search are
        // measured and placed before searching.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return findIn(root, text);
    }

    private static TextView findIn(View view, String text) {
        // isShown requires the view and all its ancestors to be visible, so hidden copies of the
        // same text are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
