/*
 * Sets up the institution screen tests: a StandInServer answering from the classpath folder
 * standin/org, device permissions granted, and a logged-in institution account. Helpers then read
 * what the screens did: requests made during the current test, the title bar's menu item, dialog
 * buttons, texts, toasts, and the next activity started. sMark ties the request helpers to the
 * current test: it is set in logIn before login, so the login's own requests count as this test's.
 */
package com.dralania.org;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dralania.org.api.model.LoginModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

/**
 * The institution screens' tests: the stand-in server answering from standin/org, a logged-in
 * institution with its home page, the storage, camera and microphone permissions granted.
 */
public abstract class OrgTestBase extends StandInTestBase {

    public static final String HOME_PAGE = "http://m.example/i/8801";

    /** Requests before this index were made by earlier tests. */
    private static int sMark;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Being static and of the same name, this hides StandInTestBase's version, so JUnit starts
        // the server once, with this data folder instead of an empty temp folder.
        startStandIn(new File(OrgTestBase.class.getResource("/standin/org").toURI()));
    }

    @Before
    public void logIn() {
        // Taken before login, so last and request see the login's calls as well as everything the
        // test does later.
        sMark = server.requests().size();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LoginModel.Result account = account(8801, "小树机构");
        account.user_id = 31;
        account.home_page = HOME_PAGE;
        login(account);
    }

    /** Waits for this test's last request to the path. */
    public static StandInServer.Request request(final String path) throws Exception {
        // Returns once a matching request appears within the 10 s that waitFor allows; otherwise
        // waitFor throws an AssertionError.
        waitFor(() -> last(path) != null);
        return last(path);
    }

    /** This test's last request to the path, or null. */
    public static StandInServer.Request last(String path) {
        java.util.List<StandInServer.Request> all = server.requests();
        // Searches from the newest request back to sMark, so a request from an earlier test never
        // matches, and the latest call wins when a path was called twice.
        for (int i = all.size() - 1; i >= sMark; i--) {
            // Matching by suffix lets callers pass just the path, such as /service/getKaiPing.do,
            // without the server's base URL.
            if (all.get(i).path.endsWith(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Taps the item that setRight put on the screen's title bar. */
    public static void clickRight(Activity activity) {
        // Idles first so any menu the screen put on its toolbar has been inflated before item 0 is
        // read; idles again so the click's effects have run before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.layout_title_tb)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button (or item) of the dialog shown last, a CommonDialog or a BJDialog. */
    public static void tapDialogButton(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        // Both dialog kinds are expected to lay out their buttons in dialog_common_buttons; index
        // counts that container's children from 0.
        android.view.ViewGroup buttons = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_common_buttons);
        buttons.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        // String.valueOf turns a missing toast into the text "null", so a comparison with an
        // expected text fails instead of throwing.
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen that the activity started last, as the system would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Throws when nothing was started or another screen was; the message then names what was
        // actually started, or null.
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + ", started " + next);
        }
        // Built through open, so closeScreens destroys the screen after the test.
        return open(cls, next);
    }
}
