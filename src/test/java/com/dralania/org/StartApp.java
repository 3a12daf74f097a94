/*
 * Runs the app inside Robolectric and prints what each screen shows, both as a JUnit test and as a
 * program through main. It starts a StandInServer on a data folder, grants every permission the
 * manifest requests, and opens the launcher activity or the one named by a property. After each
 * screen settles, it prints the view tree, then applies scripted click and type steps while they
 * match views on that screen, and moves to the next screen whenever one is started. The loop ends
 * when nothing new is started or after MAX_SCREENS screens.
 */
package com.dralania.org;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: mvn -q test-compile exec:exec@start [-Dactivity=class] [-Ddata=folder]
 * Starts the manifest's launcher activity (or the one named), lets the main looper run, follows the
 * activities that get started and prints each screen's view tree with its texts; against the
 * stand-in server, answering from the data folder (default: an empty temp folder). The permissions the app asks for
 * are granted; a file start-steps.txt in the data folder clicks and types on the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Caps the number of screens followed in one run, so screens that keep starting each other
     * cannot loop forever.
     */
    private static final int MAX_SCREENS = 8;

    public static void main(String[] args) {
        // Running the class through JUnitCore lets RobolectricTestRunner build the Android
        // environment that main alone would not have; the exit code is 1 when any failure
        // occurred.
        Result r = new JUnitCore().run(StartApp.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        String data = System.getProperty("data", "");
        // An empty data property means a fresh temp folder, so the server has no answers of its
        // own.
        File dir = data.isEmpty() ? Files.createTempDirectory("standin").toFile() : new File(data);
        System.setProperty("standin.url", StandInServer.start(dir).url());
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) name = launcher();
        Application app = RuntimeEnvironment.getApplication();
        // a user who allows what the app asks for
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest requests none, hence the check.
        if (permissions != null) shadowOf(app).grantPermissions(permissions);
        // as on a device, unbinding a service does not report it disconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Deque<String[]> steps = steps();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        // Each pass opens one screen; the loop stops when a screen starts nothing new, or after
        // MAX_SCREENS passes.
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity a = controller.get();
            intent = settle(a);
            print(a);
            // Steps are applied only while the current screen has started nothing and owns the
            // next step's view. A step whose view is on no screen stops everything: intent stays
            // null and the outer loop ends.
            while (intent == null && !steps.isEmpty() && find(a, steps.peek()[1]) != null) {
                String[] step = steps.poll();
                System.out.println("-- " + String.join(" ", step));
                View v = find(a, step[1]);
                // A type step with no text clears the field.
                if ("type".equals(step[0])) ((TextView) v).setText(step.length > 2 ? step[2] : "");
                else v.performClick();
                intent = settle(a);
                print(a);
            }
            // Only finishing screens are torn down; the others stay created underneath, much as
            // they would stay in a back stack.
            if (a.isFinishing()) controller.pause().stop().destroy();
        }
    }

    /** The steps of the try, one a line in <data>/start-steps.txt: "click <view id>" or "type <view id> <text>". */
    private static Deque<String[]> steps() throws Exception {
        Deque<String[]> steps = new ArrayDeque<>();
        String data = System.getProperty("data", "");
        File file = new File(data, "start-steps.txt");
        if (!data.isEmpty() && file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                // Blank lines and lines starting with # are skipped. A split limit of 3 keeps the
                // text of a type step whole: "type et_name Li Ming" gives type, et_name, "Li
                // Ming".
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) steps.add(line.trim().split("\\s+", 3));
            }
        }
        return steps;
    }

    private static View find(Activity a, String idName) {
        // getIdentifier returns 0 for an unknown id name, which is reported as no view.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        return id == 0 ? null : a.findViewById(id);
    }

    /**
     * Number of toasts already printed, so print shows a toast only once, on the first screen
     * printed after it appeared.
     */
    private static int toasts;

    private static void print(Activity a) {
        System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
        dump(a.getWindow().getDecorView(), "");
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Lets the main looper and the background work run until activities are started or time is up; the last one started is in front. */
    private static Intent settle(Activity a) throws InterruptedException {
        Intent next = null;
        // At most 25 rounds of 200 ms of looper time, 5 s in all, each followed by a 20 ms real
        // sleep for background threads.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Drains both the activity's and the application's started intents; intents without a
            // component are skipped, and the last one with a component is returned.
            for (Intent started; (started = shadowOf(a).getNextStartedActivity()) != null
                    || (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null) next = started;
            }
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    private static String launcher() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // The first group captures the name from the activity's opening tag; the second only
        // matches when LAUNCHER appears before that activity's closing tag, so the category of
        // another activity cannot be credited to this one.
        Matcher m = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"[^>]*>((?:(?!</activity>).)*android.intent.category.LAUNCHER)",
                Pattern.DOTALL).matcher(manifest);
        if (!m.find()) throw new IllegalStateException("no launcher activity in the manifest; name one with -Dactivity=");
        String name = m.group(1);
        // A relative name is prefixed with the package: .MainActivity becomes
        // com.dralania.org.MainActivity.
        return name.startsWith(".") ? "com.dralania.org" + name : name;
    }

    private static void dump(View v, String indent) {
        // Invisible and gone views are skipped along with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            text = " \"" + t + "\"";
            // An empty EditText shows its hint instead, so blank fields can still be told apart.
            if (v instanceof EditText && t.length() == 0 && ((EditText) v).getHint() != null) {
                text = " hint=\"" + ((EditText) v).getHint() + "\"";
            }
        }
        String id = "";
        if (v.getId() > 0) {
            // Ids with no resource entry throw here; the view is then printed without an id.
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
