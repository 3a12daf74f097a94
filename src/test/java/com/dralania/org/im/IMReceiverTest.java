/*
 * Checks that App and the hermes IM engine work together against a StandInServer with no data
 * files. Before each test, App is started with an account posted as a UserLoginEvent. The engine's
 * link service is then created and bound by hand, and the test waits until a new session is
 * recorded and connectivity is watched; only then are app events collected. The tests cover the IM
 * login and logout requests, the notification sound switch, the mapping of command messages to app
 * events, and the handling of a login on another device. Messages reach the app through send, a
 * separate WebSocket client that sends to the current test's account. Each test gets a fresh
 * account number, and FreshApp clears the static receiver, so that no state carries from one test
 * to the next.
 */
package com.dralania.org.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Vibrator;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.engine.link.BJIMLinkService;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.FeedbackActivity;
import com.dralania.org.activity.LoginActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.event.GetStudentCountEvent;
import com.dralania.org.event.IMBeLogoutEvent;
import com.dralania.org.event.IMConversationChangedEvent;
import com.dralania.org.event.IMRecommendStudentEvent;
import com.dralania.org.event.OrderActionEvent;
import com.dralania.org.event.UserLoginEvent;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.StandInServer;

import static com.baijiahulian.hermes.kit.IMTestLink.count;
import static com.baijiahulian.hermes.kit.IMTestLink.idle;
import static com.baijiahulian.hermes.kit.IMTestLink.waitFor;

/**
 * The app and the IM engine: App logs a saved account into IM at start and out at logout, and
 * IMReceiver turns what the engine receives from the stand-in into the app's sound and events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IMReceiverTest.FreshApp.class)
public class IMReceiverTest {
    /**
     * The sender number used for ordinary chat messages, sent with role 2.
     */
    private static final long STUDENT = 2001;
    /**
     * The sender number used for command messages, sent with role 100 and msg_t 7.
     */
    private static final long SYS = 100;

    /** Each test's account has its own IM number, so that the stand-in holds no messages of other tests for it. */
    private static long sOwner = 5000;

    /** The app in a new process on a device with a notification sound: the receiver is made anew. */
    public static class FreshApp extends App {
        @Override
        public void onCreate() {
            // Registers the default notification sound as playable media (duration 300,
            // preparation delay 0), so playing it does not fail in the media player shadow.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
            try {
                // IMReceiver keeps a static mInstance that survives between tests; it is
                // unregistered from BJIMManager and cleared before super.onCreate, so that this
                // App's start makes a new receiver.
                Field receiver = IMReceiver.class.getDeclaredField("mInstance");
                receiver.setAccessible(true);
                BJIMManager.getInstance().unregisterEventListener((IMReceiver) receiver.get(null));
                receiver.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    private static StandInServer server;

    /**
     * Copy-on-write, so that has() can iterate while onEventMainThread appends without a
     * ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private ServiceController<BJIMLinkService> linkService;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(Files.createTempDirectory("im-receiver").toFile());
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    /**
     * Its Object parameter makes this subscriber receive every event type the bus posts, delivered
     * on the main thread.
     */
    public void onEventMainThread(Object event) {
        events.add(event);
    }

    /** An account kept from the last run: the welcome screen's appInit logs it in to IM. */
    @Before
    public void startWithKeptAccount() throws Exception {
        UserLoginEvent login = new UserLoginEvent();
        login.model = new LoginModel();
        login.model.data = new LoginModel.Result();
        login.model.data.auth_token = "tok";
        login.model.data.im_token = "im-tok";
        // Pre-incrementing gives each test a new IM number, which send and the session check read
        // from sOwner.
        login.model.data.user_number = ++sOwner;
        login.model.data.name = "小树机构";
        // The login event is posted before appInit is called with an activity that is built but
        // not started.
        EventUtils.postEvent(login);
        App.getInstance().appInit(Robolectric.buildActivity(Activity.class).get());

        // as the system does: the link service the engine started is created and bound
        Application app = RuntimeEnvironment.getApplication();
        // The session_record count taken now lets the wait below recognise the new session this
        // start adds.
        int sessions = count(server, "session_record");
        idle(100);
        // The engine asked for the link service; the test plays the system's part by building it,
        // binding it, and giving the binder to the newest service connection.
        Intent intent = shadowOf(app).getNextStartedService();
        linkService = Robolectric.buildService(BJIMLinkService.class, intent).create();
        IBinder binder = linkService.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BJIMLinkService.class), binder);
        List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        connections.get(connections.size() - 1).onServiceConnected(new ComponentName(app, BJIMLinkService.class), binder);
        // The connectivity broadcast is sent only after a receiver watches for it; sent earlier,
        // it would reach no one.
        waitFor(() -> count(server, "session_record") > sessions && watchesConnectivity(app));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        // Subscribing last keeps the events from setup out of the events list, so each test starts
        // with it empty.
        EventUtils.registerEvent(this);
    }

    @After
    public void logout() {
        // Unsubscribing first keeps logout's own events out of the list.
        EventUtils.unRegisterEvent(this);
        App.getInstance().logout();
        // The service is unbound before it is destroyed, then the statistics SDK is released
        // before the next test's App starts.
        linkService.unbind().destroy();
        HubbleStatisticsSDK.release();
    }

    @Test
    public void keptAccountLogsIntoIMAtStartAndOutAtLogout() {
        // The IM token is sent as syncConfig's auth_token.
        assertEquals("im-tok", server.lastRequest("/hermes/syncConfig").params.get("auth_token"));
        StandInServer.Request session = server.lastRequest("session_record");
        assertEquals(String.valueOf(sOwner), session.params.get("user_number"));
        // The session is recorded under this test's account number with role "6", the same
        // receiver role that send uses.
        assertEquals("6", session.params.get("user_role"));
        assertEquals("小树机构", server.lastRequest("/hermes/setUserInfo").params.get("user_name"));

        App.getInstance().logout();
        // After logout the engine must report that it is no longer logged in.
        assertFalse(IMEnvironment.getInstance().isLogin());
    }

    @Test
    public void newMessageSoundsOnlyWhenTheSwitchIsOn() throws Exception {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        App.getInstance().setMessageSound(false);
        send(STUDENT, 2, 0, "{\"content\":\"老师好\",\"type\":0}");
        // Waiting for the conversation event proves that the first message arrived, so the missing
        // vibration pattern below means the switch was obeyed rather than that the message was
        // late.
        waitFor(() -> has(IMConversationChangedEvent.class, 1));
        assertNull(shadowOf(vibrator).getPattern());

        App.getInstance().setMessageSound(true);
        send(STUDENT, 2, 0, "{\"content\":\"在吗\",\"type\":0}");
        waitFor(() -> shadowOf(vibrator).getPattern() != null);
        // With the sound switch on, the new message vibrates with a pattern of four values.
        assertEquals(4, shadowOf(vibrator).getPattern().length);
    }

    @Test
    public void commandMessagesBecomeTheAppsEvents() throws Exception {
        for (String action : new String[]{"new_lead_dispatch", "new_order_action", "new_opportunity_action", "new_comment"}) {
            // Each action is sent as its own command message, in the order of the array.
            send(SYS, 100, 7, "{\"type\":0,\"payload\":{\"action\":\"" + action + "\"}}");
        }
        // The test waits only for the ActionEvent and then expects the other three events to be
        // present already.
        waitFor(() -> has(ActionEvent.class, 1));
        assertTrue(has(IMRecommendStudentEvent.class, 1));
        assertTrue(has(OrderActionEvent.class, 1));
        assertTrue(has(GetStudentCountEvent.class, 1));
        for (Object event : events) {
            if (event instanceof ActionEvent) {
                // Every ActionEvent received must carry COMMENT_NEW.
                assertEquals(Constants.ActionType.COMMENT_NEW, ((ActionEvent) event).actionType);
            }
        }
    }

    @Test
    public void loginElsewhereClosesTheScreenForTheLoginScreen() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The contacts call is answered with code 510005, so a refresh reports that the account
        // was logged in on another device.
        server.put("/hermes/getMyContacts", "{\"code\":510005,\"msg\":\"账号在其他设备登录\"}");
        try {
            BJIMManager.getInstance().refreshAllContacts();
            waitFor(() -> has(IMBeLogoutEvent.class, 1));
        } finally {
            // The finally block restores a normal contacts answer and removes the sticky logout
            // event even if the wait fails, so neither reaches later tests or subscribers.
            server.put("/hermes/getMyContacts", "{\"code\":0,\"msg\":\"\",\"data\":{}}");
            EventBus.getDefault().removeStickyEvent(IMBeLogoutEvent.class);
        }
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The open screen must finish, start LoginActivity and show the login_conflict string as a
        // toast.
        assertEquals(screen.getString(R.string.login_conflict), ShadowToast.getTextOfLatestToast());
        // the session has ended: the next start opens Login
        assertFalse(App.getInstance().isLogin());
    }

    /**
     * True when at least times events of the given class, subclasses included, have been received.
     */
    private boolean has(Class<?> kind, int times) {
        int n = 0;
        for (Object event : events) {
            if (kind.isInstance(event)) {
                n++;
            }
        }
        return n >= times;
    }

    /**
     * True once any registered receiver's filter includes CONNECTIVITY_ACTION.
     */
    private static boolean watchesConnectivity(Application app) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return true;
            }
        }
        return false;
    }

    /** Another user's client sends a message to the institution through the stand-in. */
    private static void send(long from, int role, int msgT, String body) throws Exception {
        // Set by any reply from the server, which tells send that its message was handled.
        AtomicBoolean answered = new AtomicBoolean();
        // A read timeout of 0 means no timeout, so the socket stays open however long the reply
        // takes.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.SECONDS).build();
        // Replacing the leading "http" turns the server URL into a ws URL, or a wss URL when it
        // starts with https.
        WebSocket ws = client.newWebSocket(new Request.Builder().url(server.url().replaceFirst("^http", "ws")).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String message) {
                        answered.set(true);
                    }
                });
        // The parameters form a query string addressed to this test's sOwner with receiver role 6.
        // The URL-encoded body keeps its quotes out of the JSON envelope built below.
        String param = "sender=" + from + "&sender_r=" + role + "&receiver=" + sOwner + "&receiver_r=6&chat_t=0&msg_t=" + msgT
                + "&sign=s1&body=" + URLEncoder.encode(body, "UTF-8");
        ws.send("{\"message_type\":\"message_send_req\",\"user_number\":\"" + from + "\",\"user_role\":\"" + role
                + "\",\"sign\":\"1\",\"param\":\"" + param + "\"}");
        // The socket is closed only after the reply, with the normal closure code 1000.
        waitFor(answered::get);
        ws.close(1000, "");
    }
}
