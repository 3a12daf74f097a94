/*
 * Exercises the quick-reply screen against a local server registered once for the class, with a
 * one-item list, an add answer and a delete answer. The test adds a reply through the input
 * dialog, edits it through the long-press menu, then deletes the original through the menu and a
 * confirmation. After each change it polls until the list shows the new text and checks the
 * request parameters. Dialogs are reached by their fragment tags ("input", "menu", "deleteTip").
 * The main looper is idled after every click so that fragment transactions and posted callbacks
 * run before the next lookup.
 */
package com.dralania.org.activity.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralania.org.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Quick replies are listed, added, edited and removed through the IM host of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuickReplySettingActivityTest {
    /**
     * Shared by all tests in the class; it is started before and stopped after them.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(Files.createTempDirectory("standin-reply").toFile());
        System.setProperty("standin.url", server.url());
        server.put("/hermes/getQuickResponseList", "{\"code\":0,\"msg\":\"\",\"data\":{\"list\":[{\"id\":1,\"content\":\"您好，请问有什么可以帮您？\"}]}}");
        // The add answer returns id 2, which is the id the later edit must send back.
        server.put("/hermes/addQuickResponse", "{\"code\":0,\"msg\":\"\",\"data\":{\"id\":2}}");
        server.put("/hermes/deleteQuickResponse", "{\"code\":0,\"msg\":\"\",\"data\":{\"id\":1}}");
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Test
    public void replyIsAddedEditedAndRemoved() throws Exception {
        final QuickReplySettingActivity activity = Robolectric.buildActivity(QuickReplySettingActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_quick_reply_setting_list);
        // The list fills only after the initial request is answered, so the test polls instead of
        // asserting at once.
        waitFor(() -> row(list, "您好，请问有什么可以帮您？") != null);

        // The add entry is found by its text within the list.
        click(find(list, "添加"));
        input(activity, "周末正常上课");
        waitFor(() -> row(list, "周末正常上课") != null);
        assertEquals("周末正常上课", server.lastRequest("/hermes/addQuickResponse").params.get("content"));

        // A long press on the row opens the dialog tagged "menu", which the next step looks up.
        row(list, "周末正常上课").performLongClick();
        click(find(dialogView(activity, "menu"), "编辑"));
        input(activity, "周末停课");
        waitFor(() -> row(list, "周末停课") != null);
        // "2" is the id the add answer assigned, so the edit targets the reply created above and
        // not the original.
        assertEquals("2", server.lastRequest("/hermes/updateQuickResponse").params.get("id"));
        assertEquals("周末停课", server.lastRequest("/hermes/updateQuickResponse").params.get("content"));

        row(list, "您好，请问有什么可以帮您？").performLongClick();
        click(find(dialogView(activity, "menu"), "删除"));
        // Deletion takes a second dialog, "deleteTip", whose confirm button sends the request.
        click(find(dialogView(activity, "deleteTip"), "确定"));
        waitFor(() -> row(list, "您好，请问有什么可以帮您？") == null);
        assertEquals("1", server.lastRequest("/hermes/deleteQuickResponse").params.get("id"));
        // Only the chosen reply goes; the edited one must still be listed.
        assertNotNull(row(list, "周末停课"));
    }

    /** Types the text into the open input dialog and confirms it. */
    private static void input(FragmentActivity activity, String text) throws Exception {
        View dialog = dialogView(activity, "input");
        ((EditText) dialog.findViewById(R.id.layout_input_text_content)).setText(text);
        dialog.findViewById(R.id.layout_input_text_btn_confirm).performClick();
        // Idling lets the dialog's confirm handler and the dismissal run before the caller polls
        // the list.
        ShadowLooper.idleMainLooper();
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // Idling first runs any pending commit, so a dialog fragment that was just shown can be
        // found by its tag. If no dialog with that tag is showing, the cast or getDialog chain
        // fails with an exception.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The list row showing this text, or null. */
    private static View row(ListView list, String text) {
        TextView view = find(list, text);
        // Null when the text is absent; otherwise the text view's parent stands for the whole row.
        return view == null ? null : (View) view.getParent();
    }

    private static TextView find(View root, String text) {
        // Same forced measure and layout as elsewhere, so the ListView has created its rows before
        // the search; the 720 by 1280 bounds decide how many rows exist.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        return findIn(root, text);
    }

    private static TextView findIn(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The test fails with an AssertionError if the condition is still false after 10 seconds.
        // The condition is checked before the deadline, so one that already holds returns without
        // idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not in time");
            }
            // Idling runs callbacks that network answers posted to the main thread, and the short
            // sleep gives worker threads time between polls.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
