/*
 * Shared base for the sales tests, built on StandInTestBase. Each test class gets one server
 * answering from standin/sales, each test starts with a fresh login of institution 8801, and
 * request lookups see only the current test's requests. Screens are driven by their visible text:
 * find collects the shown views holding a text, click climbs to a clickable ancestor, and every
 * action runs the main looper so its effects land before the next check. openNext opens the intent
 * a screen started as the next activity under test.
 */
package com.dralania.org.sales;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralania.org.StandInTestBase;
import com.dralania.org.api.model.LoginModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The sales screens' tests: the stand-in server answering from standin/sales and the root account
 * of an institution logged in.
 */
public abstract class SalesTestBase extends StandInTestBase {

    /** Requests before this index were made by earlier tests. */
    private static int sMark;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The directory is resolved as a class-path resource, so it must be among the test
        // resources.
        startStandIn(new File(SalesTestBase.class.getResource("/standin/sales").toURI()));
    }

    @Before
    public void logIn() {
        // The mark is set before login, so the login's own requests count as this test's.
        sMark = server.requests().size();
        LoginModel.Result account = account(8801, "小树机构");
        account.user_id = 31;
        login(account);
        // The looper runs so anything the login posted is done before the test begins.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for this test's last request to the path. */
    static StandInServer.Request request(final String path) throws Exception {
        // The second last call returns the request the wait saw, unless a newer one to the same
        // path arrived in between.
        waitFor(() -> last(path) != null);
        return last(path);
    }

    /** This test's last request to the path, or null. */
    static StandInServer.Request last(String path) {
        List<StandInServer.Request> all = server.requests();
        // Walks back from the newest request and stops at sMark; paths are matched by suffix, so
        // any host or prefix in front is ignored.
        for (int i = all.size() - 1; i >= sMark; i--) {
            if (all.get(i).path.endsWith(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** This test's requests to the path. */
    static int count(String path) {
        int n = 0;
        List<StandInServer.Request> all = server.requests();
        for (int i = sMark; i < all.size(); i++) {
            if (all.get(i).path.endsWith(path)) {
                n++;
            }
        }
        return n;
    }

    /** The shown views holding the text. */
    static List<View> find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        // isShown then keeps only views that are visible up their whole parent chain.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ArrayList<View> shown = new ArrayList<>();
        for (View v : found) {
            if (v.isShown()) {
                shown.add(v);
            }
        }
        return shown;
    }

    static boolean shows(View root, String text) {
        return !find(root, text).isEmpty();
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Clicks the nearest clickable view around the first shown view holding the text, a view with
     * just that text first.
     */
    static void click(View root, String text) {
        List<View> found = find(root, text);
        assertTrue("no view with " + text, !found.isEmpty());
        View v = found.get(0);
        // An exact match is preferred, so a short label is not lost to a longer text that contains
        // it; otherwise the first shown match is used.
        for (View f : found) {
            if (f instanceof TextView && text.contentEquals(((TextView) f).getText())) {
                v = f;
                break;
            }
        }
        // Climbs to the nearest ancestor with a click listener, so a label inside a clickable row
        // clicks the row; if none has one, the topmost view reached gets the click.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks a button of the dialog in front. */
    static void clickDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and it must be showing.
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        click(dialog.getWindow().getDecorView(), text);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the item that setRight put on the screen's title bar. */
    static void clickRight(Activity activity) {
        idle();
        // Only the toolbar's first menu item is ever tapped; idle before it lets the screen finish
        // building its menu.
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(com.dralania.org.R.id.layout_title_tb)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        // String.valueOf turns a missing toast into the string "null" instead of a null value.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen that the activity starts next, as the system would. */
    static <T extends Activity> T openNext(final Activity from, Class<T> cls) throws Exception {
        // peek leaves the intent queued, so getNextStartedActivity below returns the same one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // A started screen of another class fails the test with both names in the message.
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + ", started " + next);
        }
        return open(cls, next);
    }
}
