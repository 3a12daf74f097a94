/*
 * Static helpers for the money tests, all driving the UI through Robolectric shadows and then
 * draining the main looper so posted work has run before the caller asserts. login posts the event
 * a successful sign-in produces, next turns the last started intent into a live activity through
 * the shared base class, and click and dialogShows search view trees by visible text rather than
 * by id.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.org.StandInTestBase;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.event.UserLoginEvent;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Steps the money-screen tests share: log in, follow a started screen, find and click by text. */
final class MoneyScreens {

    private MoneyScreens() {
    }

    /** Logs the root account in, as the login screen does. */
    static void login() {
        // Builds the login event with a fixed token and user id 31, so screens behave as for a
        // signed-in account without any login request being made.
        UserLoginEvent event = new UserLoginEvent();
        event.model = new LoginModel();
        event.model.data = new LoginModel.Result();
        event.model.data.auth_token = "org-token";
        event.model.data.user_id = 31;
        event.model.data.short_name = "小树机构";
        EventUtils.postEvent(event);
        // Event delivery may be posted to the main looper; idling runs it before the test opens
        // any screen.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity that from started last. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The message includes the intent actually found, so a wrong or missing start reads
        // clearly; a null intent short-circuits before getComponent is called.
        assertTrue("not started: " + cls.getSimpleName() + ", got " + intent,
                intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return StandInTestBase.open(cls, intent);
    }

    /** Clicks the nearest clickable view holding the text. */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches a TextView whose text contains the given text, ignoring
        // case; the first match in tree order is used.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view with " + text, !found.isEmpty());
        View v = found.get(0);
        // Text usually sits in a plain child of the clickable row, so the walk climbs parents
        // until one has a click listener; if none has, the topmost view reached is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Lets handlers posted by the click run before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    /** Whether a dialog the activity shows holds the text. */
    static boolean dialogShows(FragmentActivity activity, String text) {
        // Only dialogs owned by support DialogFragments are searched; a dialog shown directly by
        // the activity is never found.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A DialogFragment with no dialog yet, or one used without a dialog, is skipped.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                ArrayList<View> found = new ArrayList<>();
                ((DialogFragment) f).getDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(Activity activity, int id) {
        // Throws if the id is absent or not a TextView; the text is returned as a String for
        // equality checks.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
