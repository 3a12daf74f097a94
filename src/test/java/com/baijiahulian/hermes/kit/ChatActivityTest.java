/*
 * Runs ChatActivity against a StandInServer set up for the class with one student contact. The
 * test logs in through IMTestLink before the screen opens and always logs out in finally. It walks
 * the send path: a typed text is sent and its row drops its sending and status marks, and a second
 * click with the now empty input sends nothing. An emoji cell from the keyboard then sends a
 * message of another type, and a message sent as the student must appear as a row. rowWithText
 * finds rows by laying the list out tall enough to hold them.
 */
package com.baijiahulian.hermes.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.kit.activity.ChatActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import standin.StandInServer;

/**
 * The chat with a student: a typed text is sent to the stand-in and shows as sent, an empty one
 * is not sent, an emoji from the keyboard is sent, and a text the stand-in holds for the
 * institution shows up.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private static final long STUDENT = 2001;
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(Files.createTempDirectory("standin-chat").toFile());
        System.setProperty("standin.url", server.url());
        server.put("/hermes/getMyContacts", "{\"code\":0,\"msg\":\"\",\"data\":{\"student_list\":[{\"user_number\":" + STUDENT
                + ",\"user_role\":2,\"user_name\":\"小明\",\"name_header\":\"X\"}]}}");
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Test
    public void typedTextIsSentEmptyIsNotAndHeldTextShowsUp() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Login comes before launch; the finally block logs out even when an assertion fails.
        IMTestLink.login(server);
        try {
            ChatActivity.launch(caller, STUDENT, IMConstants.IMMessageUserRole.STUDENT);
            Intent intent = shadowOf(caller).getNextStartedActivity();
            final ChatActivity chat = IMTestLink.open(ChatActivity.class, intent);
            final ListView list = (ListView) chat.findViewById(R.id.listView);
            EditText input = (EditText) chat.findViewById(R.id.hermes_kb_input_et);

            input.setText("你好");
            chat.findViewById(R.id.hermes_kb_send_btn).performClick();
            // The wait covers three conditions at once: the request reached the server, the row
            // exists, and its pb_sending view is gone.
            IMTestLink.waitFor(() -> server.lastRequest("message_send_req") != null && rowWithText(list, "你好") != null
                    && rowWithText(list, "你好").findViewById(R.id.pb_sending).getVisibility() == View.GONE);
            assertTrue(server.lastRequest("message_send_req").params.get("body").contains("你好"));
            assertEquals(String.valueOf(STUDENT), server.lastRequest("message_send_req").params.get("receiver"));
            assertEquals(View.GONE, rowWithText(list, "你好").findViewById(R.id.iv_status).getVisibility());
            // The input is cleared after a send, which is what makes the next click an empty send.
            assertEquals("", input.getText().toString());

            // Counts are taken before the empty click, so any extra request or row shows up as a
            // difference.
            int sent = IMTestLink.count(server, "message_send_req");
            int rows = list.getAdapter().getCount();
            chat.findViewById(R.id.hermes_kb_send_btn).performClick();
            // There is no event to wait for, so the test idles 300 ms and then checks that nothing
            // changed.
            IMTestLink.idle(300);
            assertEquals(sent, IMTestLink.count(server, "message_send_req"));
            assertEquals(rows, list.getAdapter().getCount());

            chat.findViewById(R.id.hermes_kb_face_btn).performClick();
            View emojiPage = chat.findViewById(R.id.hermes_kb_emoji_pv);
            // The emoji page and its grid are laid out by hand, since an AdapterView creates its
            // child cells only during layout.
            layout(emojiPage);
            IMTestLink.idle(200);
            GridView grid = (GridView) emojiPage.findViewById(R.id.gridview);
            layout(grid);
            grid.getChildAt(0).performClick();
            IMTestLink.waitFor(() -> IMTestLink.count(server, "message_send_req") > sent);
            // The emoji send carries msg_t 6 instead of the text type, and its body names the
            // emoji resource hermes_wz_01.
            assertEquals("6", server.lastRequest("message_send_req").params.get("msg_t"));
            assertTrue(server.lastRequest("message_send_req").params.get("body").contains("hermes_wz_01"));

            IMTestLink.sendToOwner(server, STUDENT, 2, "放学见");
            // The student's message is expected to appear as a row in the open chat without any
            // user action.
            IMTestLink.waitFor(() -> rowWithText(list, "放学见") != null);
        } finally {
            IMTestLink.logout();
        }
    }

    /**
     * Measures and lays out at exactly 720 by 400, so children get real sizes without a window.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 400);
    }

    /** The shown row whose content text is the given text, laying out the list first. */
    static View rowWithText(ListView list, String text) {
        // A height of 5000 lets the list build a row for every message so far, since ListView
        // creates children only for rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View content = row.findViewById(R.id.tv_content);
            // Rows without a tv_content TextView are skipped, and the first matching row is
            // returned.
            if (content instanceof TextView && text.equals(((TextView) content).getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
