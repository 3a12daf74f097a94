/*
 * Checks the auto-reply screen against a local server that is started once for the class and whose
 * URL is published as a system property. The reply list route first answers with auto reply
 * disabled, so the second reply must be hidden and the off tip shown. The test then re-registers
 * the route with enable true and taps the switch, expecting an enable request, the on tip and the
 * full list. Tapping the second row must then send its id. The IM login and logout bracket the
 * test body.
 */
package com.dralania.org.activity.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.IMTestLink;
import com.dralania.org.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import standin.StandInServer;

/** The auto reply is switched on and another reply chosen through the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AutoReplySettingActivityTest {
    /**
     * Shared tail of both list answers; only the setting prefix changes between them, so the
     * replies always keep ids 1 and 2.
     */
    private static final String LIST = "\"list\":[{\"id\":1,\"content\":\"稍后回复您\",\"selected\":true},"
            + "{\"id\":2,\"content\":\"老师在上课\",\"selected\":false}]}}";
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Each class gets a fresh temporary directory. The URL must be set as a property before
        // any screen starts, because the client reads it from there.
        server = StandInServer.start(Files.createTempDirectory("standin-auto").toFile());
        System.setProperty("standin.url", server.url());
        // Registered before login so the first load sees enable false.
        server.put("/hermes/getAutoResponseList", "{\"code\":0,\"msg\":\"\",\"data\":{\"setting\":{\"content_id\":1,\"enable\":false}," + LIST);
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Test
    public void autoReplyIsSwitchedOnAndAnotherReplyChosen() throws Exception {
        // the app is in the foreground, as when the user opens the screen
        Robolectric.buildActivity(Activity.class).setup();
        IMTestLink.login(server);
        try {
            final Activity activity = Robolectric.buildActivity(AutoReplySettingActivity.class).setup().get();
            final ListView list = (ListView) activity.findViewById(R.id.activity_auto_reply_setting_list);
            IMTestLink.waitFor(() -> server.lastRequest("/hermes/getAutoResponseList") != null);
            // A wait for the request alone is not enough: the answer must also be applied to the
            // list, or the absence check below would pass before anything loaded.
            IMTestLink.idle(200);
            assertNull(find(list, "老师在上课"));
            TextView tip = (TextView) activity.findViewById(R.id.layout_auto_reply_header_auto_reply_tip);
            assertEquals(activity.getString(R.string.message_setting_auto_reply_off_tip), tip.getText().toString());

            // Re-put before the tap so that the reload following the switch reads enable true.
            server.put("/hermes/getAutoResponseList", "{\"code\":0,\"msg\":\"\",\"data\":{\"setting\":{\"content_id\":1,\"enable\":true}," + LIST);
            activity.findViewById(R.id.layout_auto_reply_header_auto_reply_switch).performClick();
            IMTestLink.waitFor(() -> find(list, "老师在上课") != null);
            // The switch sends enable as "1", not "true".
            assertEquals("1", server.lastRequest("/hermes/setAutoResponse").params.get("enable"));
            assertEquals(activity.getString(R.string.message_setting_auto_reply_on_tip), tip.getText().toString());

            // The switch already made one setAutoResponse call, so the count taken here lets the
            // wait detect a new call from the row tap.
            int before = IMTestLink.count(server, "/hermes/setAutoResponse");
            ((View) find(list, "老师在上课").getParent()).performClick();
            IMTestLink.waitFor(() -> IMTestLink.count(server, "/hermes/setAutoResponse") > before);
            assertEquals("2", server.lastRequest("/hermes/setAutoResponse").params.get("content_id"));
        } finally {
            // Logging out in finally keeps a failed assertion from leaving the IM session open for
            // later tests.
            IMTestLink.logout();
        }
    }

    private static TextView find(View root, String text) {
        // A ListView creates no child rows until it is measured and laid out: here 720 pixels wide
        // exactly and at most 1280 tall. Without this step the search would always return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        return findIn(root, text);
    }

    private static TextView findIn(View view, String text) {
        // Exact, whole-text match; the first hit in depth-first order is returned.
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
}
