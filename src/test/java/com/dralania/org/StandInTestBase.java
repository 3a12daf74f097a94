/*
 * Gives screen tests a StandInServer per test class, with the app pointed at it through the
 * standin.url system property. Screens opened through open are kept in a shared list, and all of
 * them are paused, stopped and destroyed after each test. The settle and waitFor loops advance the
 * main looper's clock and sleep briefly in real time, so both posted work and real server calls
 * can finish. Further helpers log an account in, play a tone into the microphone, reset the push
 * manager and simulate a push bind.
 */
package com.dralania.org;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.push.BJPushManager;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.event.UserLoginEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Screen tests against the stand-in server: started for each test class with no answers of its own and the app
 * pointed at it (a class that needs a data folder declares its own static {@code @BeforeClass startStandIn()},
 * which hides this one, and calls {@link #startStandIn(File)}); the screens a test opens are destroyed after it,
 * so they leave the event bus.
 */
public abstract class StandInTestBase {

    /**
     * Set by startStandIn(File) and read by subclasses to inspect requests or change answers.
     */
    protected static StandInServer server;

    /** Screens the running test opened. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        startStandIn(Files.createTempDirectory("standin-test").toFile());
    }

    /** Starts the stand-in answering from the folder and points the app at it. */
    public static void startStandIn(File dataDir) throws Exception {
        server = StandInServer.start(dataDir);
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : OPENED) {
            // Runs the lifecycle to its end for each screen in the order it was opened, so every
            // screen unregisters from the event bus before the next test posts events.
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Lets the main looper, its clock and the server calls run until the condition holds (10 s at most). */
    public static void settle(Callable<Boolean> done) throws Exception {
        // The 10 s limit is real time. Each round advances the looper's clock 50 ms, so delayed
        // messages fire, and the 5 ms sleep lets background threads progress.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so a condition that already holds returns without idling
        // at all.
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** As {@link #settle}, failing when the condition does not hold in time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        settle(condition);
        // The condition is called once more after settle; a condition that flips back to false in
        // between still fails.
        if (!condition.call()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /** As {@link #waitFor(Callable)}, naming what was awaited when it fails. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        settle(condition);
        if (!condition.call()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Lets the main looper and the server calls run for a second. */
    public static void settle() throws Exception {
        // Ten rounds of 100 ms give one second of looper time, plus about 100 ms of real sleeping
        // for background work.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Feeds the microphone (Robolectric's audio record) a 440 Hz tone sampled at 8 kHz, in real time. */
    public static void playToneIntoMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // t keeps counting across calls, so the sine wave continues without a jump from
                // one buffer to the next. The phase step is 2π·440/8000, and the amplitude 6000
                // stays well inside the range of a short.
                for (int i = 0; i < size; i++, t++) {
                    data[offset + i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * t / 8000));
                }
                try {
                    // Sleeps as long as the samples last at 8 kHz: 800 samples take 100 ms. This
                    // way recording time in a test matches audio length.
                    Thread.sleep(size * 1000L / 8000);
                } catch (InterruptedException e) {
                    // An interrupt ends the read with 0 samples instead of letting the exception
                    // escape the reader.
                    return 0;
                }
                return size;
            }
        });
    }

    /** An institution's account holding the token org-tok. */
    public static LoginModel.Result account(long userNumber, String shortName) {
        LoginModel.Result account = new LoginModel.Result();
        // Every account made here holds the same token, so tests can expect org-tok on the
        // requests they inspect.
        account.auth_token = "org-tok";
        account.user_number = userNumber;
        account.short_name = shortName;
        return account;
    }

    /** Logs the account in, as the login screen does. */
    public static void login(LoginModel.Result account) {
        UserLoginEvent event = new UserLoginEvent();
        event.model = new LoginModel();
        event.model.data = account;
        EventUtils.postEvent(event);
    }

    /** A fresh install: no push platform has been started in this process yet. */
    public static void freshPushInstall() throws ReflectiveOperationException {
        // The field is static, so set is called with a null target; clearing it leaves
        // BJPushManager with no instance from earlier tests.
        Field instance = BJPushManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The Baidu push service binds this channel id, as it does a while after its start; waits until the server has it. */
    public static void pushBinds(String channelId) throws Exception {
        Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE");
        bind.putExtra("method", "method_bind");
        // The content extra carries the bind result as bytes of a JSON object; only channel_id
        // depends on the argument.
        bind.putExtra("content", ("{\"request_id\":\"r1\",\"response_params\":{\"appid\":\"a1\",\"channel_id\":\""
                + channelId + "\",\"user_id\":\"u-1\"}}").getBytes("UTF-8"));
        RuntimeEnvironment.getApplication().sendBroadcast(bind);
        // Checks both presence and the channel id, since an earlier bind with another id may
        // already have reached the server.
        waitFor("push id " + channelId + " sent", () -> server.lastRequest("/user/setPushInfo.do") != null
                && channelId.equals(server.lastRequest("/user/setPushInfo.do").params.get("push_cid")));
        // The bind is also expected to report push_channel as 1.
        assertEquals("1", server.lastRequest("/user/setPushInfo.do").params.get("push_channel"));
    }
}
