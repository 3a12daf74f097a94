package com.dralania.org;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.event.UserLoginEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The institution screens' tests: the stand-in server answering from standin/org, a logged-in
 * institution with its home page, the storage, camera and microphone permissions granted.
 */
public abstract class OrgTestBase {

    public static final String HOME_PAGE = "http://m.example/i/8801";

    protected static StandInServer server;

    /** Requests before this index were made by earlier tests. */
    private static int sMark;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(new File(OrgTestBase.class.getResource("/standin/org").toURI()));
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Before
    public void logIn() {
        sMark = server.requests().size();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        UserLoginEvent event = new UserLoginEvent();
        event.model = new LoginModel();
        event.model.data = new LoginModel.Result();
        event.model.data.auth_token = "org-tok";
        event.model.data.user_id = 31;
        event.model.data.user_number = 8801;
        event.model.data.short_name = "小树机构";
        event.model.data.home_page = HOME_PAGE;
        EventUtils.postEvent(event);
    }

    /** Lets the main looper and the server calls run until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Waits for this test's last request to the path. */
    public static StandInServer.Request request(final String path) throws Exception {
        waitFor(() -> last(path) != null);
        return last(path);
    }

    /** This test's last request to the path, or null. */
    public static StandInServer.Request last(String path) {
        java.util.List<StandInServer.Request> all = server.requests();
        for (int i = all.size() - 1; i >= sMark; i--) {
            if (all.get(i).path.endsWith(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Taps the item that setRight put on the screen's title bar. */
    public static void clickRight(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.layout_title_tb)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button (or item) of the dialog shown last, a CommonDialog or a BJDialog. */
    public static void tapDialogButton(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup buttons = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_common_buttons);
        buttons.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Screens a test opened; destroyed after it, so they leave the event bus. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Opens the screen that the activity started last, as the system would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + ", started " + next);
        }
        return open(cls, next);
    }
}
