/*
 * Feeds pass-through push messages to the app through the Baidu broadcast or by calling the Xiaomi
 * receiver directly, then checks the notifications the app posts, the screen started when one is
 * tapped, and the "/push/open" statistics reports that the StandInServer records. Each test first
 * posts a login event with only an auth token. message builds the payload whose custom_content
 * holds the command s, the id cc and a timestamp in seconds.
 */
package com.dralania.org.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.kit.IMTestLink;
import com.dralania.org.App;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.event.UserLoginEvent;
import com.dralania.org.im.IMChatActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.file.Files;

import standin.StandInServer;

/** Job 60: a push message delivered to the receivers shows a notification whose tap opens the screen its command names. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    private static StandInServer server;

    private Application app;
    /**
     * Robolectric's record of the notifications the app posted, read as a count and a list.
     */
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(Files.createTempDirectory("push-test").toFile());
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Before
    public void login() {
        UserLoginEvent login = new UserLoginEvent();
        login.model = new LoginModel();
        login.model.data = new LoginModel.Result();
        login.model.data.auth_token = "tok-push";
        EventUtils.postEvent(login);
        app = App.getInstance();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String message(String cc, String command) {
        // ts is the current time in whole seconds, for example 1400000000;
        // repeatedAndDayOldMessagesAreDropped rewrites it to an older time.
        return "{\"title\":\"机构助手\",\"description\":\"有一条新通知\",\"custom_content\":{\"s\":\"" + command
                + "\",\"cc\":\"" + cc + "\",\"ts\":" + System.currentTimeMillis() / 1000 + "}}";
    }

    /** The Baidu push service hands a pass-through message to the app. */
    private void baiduDelivers(String message) {
        Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE");
        intent.putExtra("message_string", message);
        app.sendBroadcast(intent);
        // The main looper is run so the broadcast's receiver handles the message before the test
        // checks.
        ShadowLooper.idleMainLooper();
    }

    /** The Xiaomi push service hands a pass-through message to the app. */
    private void xiaomiDelivers(String message) {
        MiPushMessage miPushMessage = new MiPushMessage();
        miPushMessage.setContent(message);
        new PushXiaomiMessageReceiver().onReceivePassThroughMessage(app, miPushMessage);
        ShadowLooper.idleMainLooper();
    }

    /** Whether the stand-in got the push statistics report of this type for the message cc, waiting for it. */
    private boolean reported(String type, String cc) throws InterruptedException {
        // Polls for up to 10 seconds, running the main looper between scans so posted work that
        // sends the report can happen.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (StandInServer.Request request : server.requests()) {
                if (request.path.endsWith("/push/open") && cc.equals(request.params.get("cc"))
                        && type.equals(request.params.get("type"))) {
                    return true;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return false;
    }

    @Test
    public void messageShowsANotificationWhoseTapOpensItsScreen() throws Exception {
        // The target URL is encoded so it survives as one query parameter of the command.
        baiduDelivers(message("cc-1", "dralaniaorg://o.c?a=url&url=" + Uri.encode("http://m.example/news")));

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertTrue(reported("receive", "cc-1"));
        // a newer push of another kind leaves the older notification its own link
        baiduDelivers(message("cc-6", "dralaniaorg://o.c?a=org_system_msg"));
        assertEquals(2, notifications.size());

        // Sending the first notification's intent must start the web view for its own URL and
        // report an open for cc-1.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewWithJockeyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://m.example/news", opened.getStringExtra("url"));
        assertTrue(reported("open", "cc-1"));
    }

    @Test
    public void chatMessageForTheOpenChatIsConsumedByIt() throws Exception {
        // The engine must be logged in for the chat screen; the finally block logs it out again.
        IMTestLink.login(server);
        try {
            IMTestLink.open(IMChatActivity.class,
                    IMChatActivity.createIntent(app, 1203, IMConstants.IMMessageUserRole.STUDENT, "王同学"));

            // The command names the contact of the open chat, 1203, so no notification is shown;
            // contact 1300 below does get one.
            xiaomiDelivers(message("cc-4", "dralaniaorg://o.c?a=org_msg_detail&c_id=1203&c_role=2"));
            assertEquals(0, notifications.size());

            xiaomiDelivers(message("cc-5", "dralaniaorg://o.c?a=org_msg_detail&c_id=1300&c_role=2"));
            assertEquals(1, notifications.size());
        } finally {
            IMTestLink.logout();
        }
    }

    @Test
    public void repeatedAndDayOldMessagesAreDropped() {
        baiduDelivers(message("cc-2", "dralaniaorg://o.c?a=org_system_msg"));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        baiduDelivers(message("cc-2", "dralaniaorg://o.c?a=org_system_msg"));
        // The timestamp is set 90000 seconds, 25 hours, before now.
        baiduDelivers(message("cc-3", "dralaniaorg://o.c?a=org_system_msg").replaceAll("\"ts\":\\d+", "\"ts\":" + (System.currentTimeMillis() / 1000 - 90000)));
        assertEquals(0, notifications.size());
        // No screen was started by any of the dropped messages.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
