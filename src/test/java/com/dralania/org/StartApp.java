package com.dralania.org;

import android.app.Activity;
import android.content.Intent;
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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: mvn -q test-compile exec:exec@start [-Dactivity=class] [-Ddata=folder]
 * Starts the manifest's launcher activity (or the one named), lets the main looper run, follows the
 * activities that get started and prints each screen's view tree with its texts; against the
 * stand-in server, answering from the data folder (default: an empty temp folder).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final int MAX_SCREENS = 8;

    public static void main(String[] args) {
        Result r = new JUnitCore().run(StartApp.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        String data = System.getProperty("data", "");
        File dir = data.isEmpty() ? Files.createTempDirectory("standin").toFile() : new File(data);
        System.setProperty("standin.url", StandInServer.start(dir).url());
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) name = launcher();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), name);
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            intent = settle(a);
            System.out.println("== " + cls.getName() + (a.isFinishing() ? " (finished)" : ""));
            dump(a.getWindow().getDecorView(), "");
        }
    }

    /** Lets the main looper and the background work run until an activity is started or time is up. */
    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    private static String launcher() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        Matcher m = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"[^>]*>((?:(?!</activity>).)*android.intent.category.LAUNCHER)",
                Pattern.DOTALL).matcher(manifest);
        if (!m.find()) throw new IllegalStateException("no launcher activity in the manifest; name one with -Dactivity=");
        String name = m.group(1);
        return name.startsWith(".") ? "com.dralania.org" + name : name;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            text = " \"" + t + "\"";
            if (v instanceof EditText && t.length() == 0 && ((EditText) v).getHint() != null) {
                text = " hint=\"" + ((EditText) v).getHint() + "\"";
            }
        }
        String id = "";
        if (v.getId() > 0) {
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
