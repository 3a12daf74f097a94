/*
 * Exercises the BJIMManager singleton end to end against one StandInServer per class, preloaded
 * with config and contacts answers. Before each test the manager is initialised, a listener that
 * collects every BJIMEvent is registered, a fresh owner logs in, and the test plays the system's
 * part in binding BJIMLinkService; after each test this is undone. Outcomes are read from the
 * server's recorded requests, the collected events, the message database file and the answers to
 * frames sent as the student over its own WebSocket. Because the manager is a shared singleton,
 * each test must end logged out.
 */
package com.baijiahulian.hermes;

import static com.baijiahulian.hermes.kit.IMTestLink.idle;
import static com.baijiahulian.hermes.kit.IMTestLink.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.link.BJIMLinkService;
import com.baijiahulian.hermes.engine.models.PollingResultModel;
import com.baijiahulian.hermes.event.BJIMEvent;
import com.baijiahulian.hermes.models.IMMessageFactory;
import com.baijiahulian.hermes.models.IMTxtMessageBody;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.StandInServer;

/**
 * The IM engine against the stand-in IM server: login syncs over HTTP and opens the WebSocket,
 * a text message is sent, stored with its msg_id and comes back on the receiver's pull, a held
 * message is pulled to the listener, and a send while offline fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BJIMManagerTest {
    /** Each test logs in under its own number, so that the stand-in holds no messages of other tests for it. */
    private static long sOwner = 1000;
    /**
     * The one contact in CONTACTS; tests address messages to this number and also send as it.
     */
    private static final long STUDENT = 2001;

    /**
     * Default contacts answer. The conflict test swaps it out and restores it in finally, so later
     * logins still see this one student.
     */
    private static final String CONTACTS = "{\"code\":0,\"msg\":\"\",\"data\":{\"student_list\":[{\"user_number\":" + STUDENT
            + ",\"user_role\":2,\"user_name\":\"小明\",\"name_header\":\"X\"}]}}";

    private static StandInServer server;

    private Application app;
    private ServiceController<BJIMLinkService> linkService;
    /**
     * A copy-on-write list, so the test thread can iterate it while listener callbacks may still
     * be adding to it.
     */
    private final List<BJIMEvent> events = new CopyOnWriteArrayList<>();
    private final BJIMManager.BJIMEventListener listener = new BJIMManager.BJIMEventListener() {
        @Override
        public void onEvent(BJIMEvent event) {
            events.add(event);
        }
    };

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(Files.createTempDirectory("standin-im").toFile());
        System.setProperty("standin.url", server.url());
        // syncConfig names kefu number 555, which the login test reads back through
        // getCustomWaiter.
        server.put("/hermes/syncConfig", "{\"code\":0,\"msg\":\"\",\"data\":{\"sys_user\":{\"kefu\":{\"number\":555,\"role\":7}}}}");
        server.put("/hermes/getMyContacts", CONTACTS);
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Before
    public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BJIMManager.getInstance().initialize(app);
        BJIMManager.getInstance().registerEventListener(listener);
        // Pre-increment gives each test a new owner number: 1001 for the first test run, 1002 for
        // the next, and so on.
        BJIMManager.getInstance().loginWithUser("im-token", ++sOwner, "机构", "", IMConstants.IMMessageUserRole.INSTITUTION);
        // Runs after login because it expects the link service start intent produced by the login
        // to be waiting.
        bindLinkService();
    }

    @After
    public void logout() {
        BJIMManager.getInstance().unregisterEventListener(listener);
        BJIMManager.getInstance().logout();
        // as the system does once the proxy unbound it
        linkService.unbind().destroy();
        // Idling lets work posted by logout and the service teardown run before the next test
        // initialises the singleton again.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginSyncsConfigAndContactsAndOpensTheLink() throws Exception {
        // The test waits until the contacts list holds exactly one student and a message_pull_req
        // from the link has been recorded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<User> students = BJIMManager.getInstance().getMyStudentContacts();
                return students != null && students.size() == 1 && server.lastRequest("message_pull_req") != null;
            }
        });
        assertEquals("im-token", server.lastRequest("/hermes/syncConfig").params.get("auth_token"));
        assertEquals(555, BJIMManager.getInstance().getCustomWaiter().getUser_id());
        assertEquals("小明", BJIMManager.getInstance().getMyStudentContacts().get(0).getName());
        StandInServer.Request session = server.lastRequest("session_record");
        // The session record carries this test's owner number, read from sOwner after the
        // pre-increment in login.
        assertEquals(String.valueOf(sOwner), session.params.get("user_number"));
        assertEquals("6", session.params.get("user_role"));
        assertEquals("im-token", server.lastRequest("message_pull_req").params.get("auth_token"));
    }

    @Test
    public void sentTextComesBackWithMsgIdAndIsStored() throws Exception {
        final IMMessage message = IMMessageFactory.createTxtMessage("你好");
        message.setReceiveUser(new User(STUDENT, "小明", null, IMConstants.IMMessageUserRole.STUDENT));
        final AtomicReference<String> code = new AtomicReference<>();
        BJIMManager.getInstance().sendMessage(message, new BJIMManager.SendMessageListener() {
            @Override
            public void onSendMessage(int c, String msg) {
                code.set(c + " " + msg);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.get() != null;
            }
        });
        // The listener formats code, a space, then msg, so success with an empty message reads "0
        // ".
        assertEquals("0 ", code.get());
        StandInServer.Request sent = server.lastRequest("message_send_req");
        assertEquals(String.valueOf(STUDENT), sent.params.get("receiver"));
        assertTrue(sent.params.get("body").contains("你好"));
        // The msg_id is written back into this same message object and must be exactly eleven
        // digits.
        assertTrue(message.getMsg_id(), message.getMsg_id().matches("\\d{11}"));
        // A separate read-only connection reads the status from the database file, so this checks
        // what was persisted rather than the in-memory object.
        try (Cursor c = messageTable().rawQuery("select STATUS from IMMESSAGE where MSG_ID=?", new String[]{message.getMsg_id()})) {
            assertTrue(c.moveToFirst());
            assertEquals(IMConstants.IMMessageStatus.SEND_SUCC.value(), c.getInt(0));
        }
        // the receiver's pull brings it back
        long msgId = Long.parseLong(message.getMsg_id());
        // The last id sent is one below the new msg_id, e.g. 30000000000 for 30000000001, and the
        // assertions below expect the sent message first in the result.
        String pulled = asStudent("message_pull_req", "user_last_msg_id=" + (msgId - 1));
        // The answer frame holds the pull result as a JSON string under response, so it is parsed
        // twice: first to get that string, then into PollingResultModel.
        PollingResultModel result = new Gson().fromJson(new JsonParser().parse(pulled).getAsJsonObject().get("response").getAsString(),
                PollingResultModel.class);
        assertEquals(msgId, result.data.msgs[0].msg_id);
        assertEquals(sent.params.get("body"), result.data.msgs[0].body);
    }

    @Test
    public void messageHeldForTheUserIsPulledToTheListener() throws Exception {
        // The student's send goes over its own WebSocket, and the owner's link is expected to
        // deliver it as EventNewMessage.
        sendAsStudent("放学见");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hasEvent(BJIMEvent.Event.EventNewMessage);
            }
        });
        IMMessage received = null;
        // Scans every collected new-message event and keeps the last message whose sender is
        // STUDENT. If none matches, received stays null and the next assertion throws
        // NullPointerException.
        for (BJIMEvent event : events) {
            if (event.event == BJIMEvent.Event.EventNewMessage) {
                // event.data is cast unchecked to a list of IMMessage for this event kind.
                for (IMMessage message : (List<IMMessage>) event.data) {
                    if (message.getSender() == STUDENT) {
                        received = message;
                    }
                }
            }
        }
        assertEquals("放学见", ((IMTxtMessageBody) received.getMessageBody()).getContent());
        assertEquals(IMConstants.IMMessageUserRole.STUDENT, received.getSender_r());
        Conversation conversation = BJIMManager.getInstance().getUserConversation(STUDENT, IMConstants.IMMessageUserRole.STUDENT);
        // The fresh owner has exactly one unread message, and the conversation's last id is that
        // message's id.
        assertEquals(1, (int) conversation.getUnread_num());
        assertEquals(received.getMsg_id(), conversation.getLast_msg_id());
    }

    @Test
    public void olderMessagesComeFromTheStoreAndTheServer() throws Exception {
        sendAsStudent("明天见");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hasEvent(BJIMEvent.Event.EventNewMessage);
            }
        });
        // the server names an 11-digit first message id
        server.put("/hermes/getMsg", "{\"code\":0,\"msg\":\"\",\"data\":{\"info\":{\"fid\":3000000000},\"msgs\":[]}}");
        User student = BJIMManager.getInstance().getUser(STUDENT, IMConstants.IMMessageUserRole.STUDENT, null);
        List<IMMessage> loaded = loadMore(student);
        assertEquals(String.valueOf(STUDENT), server.lastRequest("/hermes/getMsg").params.get("user_number"));
        IMMessage last = loaded.get(loaded.size() - 1);
        assertEquals("明天见", ((IMTxtMessageBody) last.getMessageBody()).getContent());
        // The first id is stored zero-padded to eleven digits: 3000000000 has ten digits and
        // becomes 03000000000.
        assertEquals("03000000000", BJIMManager.getInstance().getUserConversation(STUDENT, IMConstants.IMMessageUserRole.STUDENT)
                .getFirst_msg_id());
        // loading more again still answers
        assertEquals("明天见", ((IMTxtMessageBody) loadMore(student).get(0).getMessageBody()).getContent());
    }

    /** Loads the page of older messages with this user and waits for it. */
    private static List<IMMessage> loadMore(User user) throws Exception {
        // The AtomicReference carries the listener's result to the condition polled by waitFor.
        final AtomicReference<List<IMMessage>> loaded = new AtomicReference<>();
        // Only onLoadMoreMessages is captured and the pre-load callback is ignored. The returned
        // list is therefore the final page, and even an empty list counts as an answer.
        BJIMManager.getInstance().loadMoreMessages(user, null, new BJIMManager.LoadMoreMessagesListener() {
            @Override
            public void onPreLoadMessages(Conversation conversation, List<IMMessage> messages) {
            }

            @Override
            public void onLoadMoreMessages(Conversation conversation, List<IMMessage> messages, boolean hasMore) {
                loaded.set(messages);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded.get() != null;
            }
        });
        return loaded.get();
    }

    @Test
    public void sendWhileOfflineFails() throws Exception {
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION reports the device as
        // offline to the receiver that bindLinkService waited for.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final IMMessage message = IMMessageFactory.createTxtMessage("在吗");
        message.setReceiveUser(new User(STUDENT, "小明", null, IMConstants.IMMessageUserRole.STUDENT));
        final AtomicReference<String> result = new AtomicReference<>();
        // Half a second of idling lets the connectivity broadcast be handled before the send
        // starts.
        idle(500);
        BJIMManager.getInstance().sendMessage(message, new BJIMManager.SendMessageListener() {
            @Override
            public void onSendMessage(int c, String msg) {
                result.set(c + " " + msg);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        // An offline send answers -1 with the network message, and the message object itself ends
        // as SEND_FAIL.
        assertEquals("-1 网络未连接", result.get());
        assertEquals(IMConstants.IMMessageStatus.SEND_FAIL, message.getStatus());
        // No recorded message_send_req may carry this text; sends from other tests pass through
        // the first half of the condition.
        for (StandInServer.Request request : server.requests()) {
            assertTrue(!request.path.equals("message_send_req") || !request.params.get("body").contains("在吗"));
        }
    }

    @Test
    public void loginElsewhereIsReportedAsConflict() throws Exception {
        // Contacts now answer with an error code, which refreshAllContacts must turn into
        // EventLoginConflict.
        server.put("/hermes/getMyContacts", "{\"code\":510005,\"msg\":\"账号在其他设备登录\"}");
        try {
            BJIMManager.getInstance().refreshAllContacts();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return hasEvent(BJIMEvent.Event.EventLoginConflict);
                }
            });
        } finally {
            // Restored in finally, so a failed wait does not leave the error answer in place for
            // later tests.
            server.put("/hermes/getMyContacts", CONTACTS);
        }
    }

    /** Plays the system's part: the link service that the proxy started is created and bound. */
    private void bindLinkService() throws Exception {
        // Counted before binding, so the wait below can tell a new session_record from those of
        // earlier tests.
        final int sessions = count("session_record");
        idle(100);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BJIMLinkService.class.getName(), intent.getComponent().getClassName());
        // Only create() runs; onBind is then called directly, and its binder goes to the newest
        // registered ServiceConnection, the one made by this login.
        linkService = Robolectric.buildService(BJIMLinkService.class, intent).create();
        IBinder binder = linkService.get().onBind(intent);
        List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        connections.get(connections.size() - 1).onServiceConnected(new ComponentName(app, BJIMLinkService.class), binder);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Binding counts as done once a new session has been recorded and a connectivity
                // receiver is registered; the broadcast below has an effect only after that
                // receiver exists.
                return count("session_record") > sessions && watchesConnectivity();
            }
        });
        // the link learns the network state from the system's connectivity broadcast
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
    }

    /**
     * True once any registered receiver's intent filter includes CONNECTIVITY_ACTION.
     */
    private boolean watchesConnectivity() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts recorded requests with exactly this path; for WebSocket frames the path is the
     * message type, e.g. session_record.
     */
    private static int count(String path) {
        int n = 0;
        for (StandInServer.Request request : server.requests()) {
            if (request.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    private void sendAsStudent(String text) throws Exception {
        // The text is inserted into the JSON without escaping, so it must contain no quotes. The
        // JSON is then URL-encoded into the param string.
        String body = "{\"content\":\"" + text + "\",\"type\":0}";
        // The receiver is the current sOwner, so only this test's login is addressed.
        asStudent("message_send_req", "sender=" + STUDENT + "&sender_r=2&receiver=" + sOwner + "&receiver_r=6&chat_t=0&msg_t=0&sign=s1&body="
                + java.net.URLEncoder.encode(body, "UTF-8"));
    }

    /** Sends one frame as the student over its own WebSocket and returns the server's answer to it. */
    private static String asStudent(final String type, String param) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        // A read timeout of 0 turns off OkHttp's read timeout, so the socket stays open while the
        // answer is awaited.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.SECONDS).build();
        // replaceFirst swaps only the leading http, so an http server URL becomes ws.
        WebSocket ws = client.newWebSocket(new Request.Builder().url(server.url().replaceFirst("^http", "ws")).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String message) {
                // The answer is recognised by the request type with _req turned into _res, e.g.
                // message_pull_req waits for a frame containing message_pull_res.
                if (message.contains(type.replace("_req", "_res"))) {
                    answer.set(message);
                }
            }
        });
        ws.send("{\"message_type\":\"" + type + "\",\"user_number\":\"" + STUDENT + "\",\"user_role\":\"2\",\"sign\":\"1\",\"param\":\""
                + param + "\"}");
        // Waits at most 5000 ms; on timeout null is returned, and the caller fails when it uses
        // the answer.
        long end = System.currentTimeMillis() + 5000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Close code 1000 is the normal WebSocket closure.
        ws.close(1000, "");
        return answer.get();
    }

    private SQLiteDatabase messageTable() {
        // Opens, read-only, the database file found by name in the app's database directory.
        File db = app.getDatabasePath("bjhl-hermes-db");
        return SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private boolean hasEvent(BJIMEvent.Event kind) {
        for (BJIMEvent event : events) {
            if (event.event == kind) {
                return true;
            }
        }
        return false;
    }
}
