/*
 * Signs the institution into the IM engine and drives the link service by hand, as Robolectric
 * neither creates started services nor connects binds on its own. login() initializes BJIMManager,
 * logs in as OWNER, builds BJIMLinkService from the intent the login started, connects the bound
 * connection, and then waits for a new session_record request and for the link to see the network
 * as connected. open() records each screen's controller so that logout() can tear the screens down
 * before it logs out and destroys the service. sendToOwner() acts as another client over a raw
 * WebSocket. idle() and waitFor() pump the main looper between short sleeps so that callbacks
 * posted by background threads get to run. Call login() before sendToOwner() and logout() at the
 * end of each test.
 */
package com.baijiahulian.hermes.kit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.engine.link.BJIMLinkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.StandInServer;

/**
 * Logs the institution into the IM engine against the stand-in and plays the system's part; logout
 * closes the screens opened through open() and the link, so that nothing of a test lives on.
 */
public class IMTestLink {
    /**
     * User number the session logs in with, and the receiver that sendToOwner() writes into every
     * message, so the two always agree.
     */
    public static final long OWNER = 1001;

    /**
     * Set by login() and cleared by logout(); linkConnectivity() dereferences it, so it can only
     * be used after login().
     */
    private static ServiceController<BJIMLinkService> sLink;
    /**
     * Controllers in the order the screens were opened; logout() destroys them from the end and
     * then empties the list.
     */
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();

    public static void login(StandInServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BJIMManager.getInstance().initialize(app);
        // The count is taken before logging in, so the wait below passes only on a session_record
        // request made by this login, not on one an earlier test left on the same server.
        int sessions = count(server, "session_record");
        BJIMManager.getInstance().loginWithUser("im-token", OWNER, "机构", "", IMConstants.IMMessageUserRole.INSTITUTION);
        // Lets the login's main-looper work run for 100 ms so that its startService call is
        // recorded before it is read.
        idle(100);
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails the test unless the login started BJIMLinkService.
        assertEquals(BJIMLinkService.class.getName(), intent.getComponent().getClassName());
        sLink = Robolectric.buildService(BJIMLinkService.class, intent).create();
        IBinder binder = sLink.get().onBind(intent);
        // later binds (the link restarts when the app comes to the foreground) get the same service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BJIMLinkService.class), binder);
        List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        // The newest recorded connection is taken as the one the login just bound, and it is told
        // of the connection by hand.
        connections.get(connections.size() - 1).onServiceConnected(new ComponentName(app, BJIMLinkService.class), binder);
        // A receiver for CONNECTIVITY_ACTION has to be registered first, or the broadcast sent
        // next would reach nobody.
        waitFor(() -> count(server, "session_record") > sessions && watchesConnectivity(app));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the link sends nothing until it has heard the network is connected
        waitFor(() -> linkConnectivity() == android.net.NetworkInfo.State.CONNECTED);
    }

    /**
     * Reads mWebSocketServer.mConnectivityStatus from the live service by reflection; renaming
     * either field makes this throw NoSuchFieldException.
     */
    private static Object linkConnectivity() throws Exception {
        java.lang.reflect.Field server = BJIMLinkService.class.getDeclaredField("mWebSocketServer");
        server.setAccessible(true);
        Object webSocketServer = server.get(sLink.get());
        java.lang.reflect.Field state = webSocketServer.getClass().getDeclaredField("mConnectivityStatus");
        state.setAccessible(true);
        return state.get(webSocketServer);
    }

    /**
     * True as soon as any receiver registered on the application has a filter with
     * CONNECTIVITY_ACTION; false when none has.
     */
    private static boolean watchesConnectivity(Application app) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the screen as the system would; logout() destroys it. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views can be read and clicked at once.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        sOpened.add(controller);
        return controller.get();
    }

    public static void logout() {
        // Screens are destroyed newest first, so one started from another goes before its parent,
        // and each goes through pause and stop before destroy.
        for (int i = sOpened.size() - 1; i >= 0; i--) {
            sOpened.get(i).pause().stop().destroy();
        }
        sOpened.clear();
        BJIMManager.getInstance().logout();
        // as the system does once the proxy unbound it
        if (sLink != null) {
            sLink.unbind().destroy();
            sLink = null;
        }
        // Runs the work that logout and destroy posted to the main looper before the next test
        // begins.
        ShadowLooper.idleMainLooper();
    }

    /** Another user's client sends a text to the institution through the stand-in. */
    public static void sendToOwner(StandInServer server, long from, int role, String text) throws Exception {
        // Stays null until the first message comes back; any message counts as the answer.
        final AtomicReference<Boolean> answered = new AtomicReference<>();
        // A read timeout of 0 turns the timeout off, so the socket stays open for as long as
        // waitFor() keeps waiting.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.SECONDS).build();
        // Only the scheme prefix changes: an http URL becomes ws, and https becomes wss.
        WebSocket ws = client.newWebSocket(new Request.Builder().url(server.url().replaceFirst("^http", "ws")).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String message) {
                        answered.set(true);
                    }
                });
        // The text is concatenated with no JSON escaping, so it is expected to contain no quote or
        // backslash.
        String body = "{\"content\":\"" + text + "\",\"type\":0}";
        String param = "sender=" + from + "&sender_r=" + role + "&receiver=" + OWNER + "&receiver_r=6&chat_t=0&msg_t=0&sign=s1&body="
                + URLEncoder.encode(body, "UTF-8");
        // param can sit inside a JSON string because URLEncoder turns the quotes in body into %22,
        // and every other value is a number or a fixed token.
        ws.send("{\"message_type\":\"message_send_req\",\"user_number\":\"" + from + "\",\"user_role\":\"" + role
                + "\",\"sign\":\"1\",\"param\":\"" + param + "\"}");
        // Gives up with AssertionError after 15 s if nothing comes back.
        waitFor(() -> answered.get() != null);
        ws.close(1000, "");
    }

    /**
     * Exact string match on the recorded path; returns 0 when no request matches.
     */
    public static int count(StandInServer server, String path) {
        int n = 0;
        for (StandInServer.Request request : server.requests()) {
            if (request.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Uses wall-clock time, so with 0 or a negative value the looper is not run at all.
     */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * The condition is checked before the deadline, so a condition that turns true just at the end
     * still passes; exceptions thrown by the condition propagate unchanged.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
