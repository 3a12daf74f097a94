/*
 * Exercises the stats SDK and its update check against a server started once for the class. Events
 * are queued in the SDK's database while the simulated network is 2G and sent as one batch once
 * Wi-Fi is broadcast. In delay mode they are then held until five are queued. The update callback
 * is made synchronous by polling, and helpers swap the shadow network, filter recorded requests by
 * path and poll with a ten-second limit.
 */
package com.valravia.hubble.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.baijiahulian.common.networkv2.HttpException;
import com.dralania.org.utils.HubbleUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valravia.hubble.sdk.mananger.MessageManager;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.upgrade.AppCheckUpdateCallback;
import com.valravia.hubble.sdk.upgrade.AppUpdateModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The stats batching (events kept in the database, sent in batches) and the update check, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HubbleStatisticsSDKTest {

    /**
     * Matched with endsWith, so any prefix before this path in a recorded request still counts as
     * a batch.
     */
    private static final String BATCH = "/batch_event.gif";
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(Files.createTempDirectory("hubble-test").toFile());
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        // Cleared here so the property does not outlive this class.
        System.clearProperty("standin.url");
        server.stop();
    }

    @After
    public void tearDown() {
        HubbleStatisticsSDK.release();
    }

    @Test
    public void eventsWaitInTheDatabaseForAnAllowedNetworkAndTheDelayCountThenGoInBatches() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        setNetwork(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        HubbleUtils.initHubbleStatistic(app);
        for (int i = 0; i < 5; i++) {
            HubbleStatisticsSDK.onEvent(app, "click", "e" + i, null, null);
        }
        // 2G is not among the networks the app reports on: kept, not sent
        assertNull(server.lastRequest(BATCH));
        // All five were stored as Message rows instead.
        assertEquals(5, HubbleStatisticsSDK.getDb().count(Message.class));

        setNetwork(app, ConnectivityManager.TYPE_WIFI, 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric delivers the broadcast on the main looper; idling it runs the registered
        // receivers now rather than later.
        shadowOf(Looper.getMainLooper()).idle();
        JsonArray batch = waitForBatch(1);
        assertEquals(5, batch.size());
        JsonObject first = batch.get(0).getAsJsonObject();
        assertEquals("click", first.get("event_type").getAsString());
        // user_role is not passed to onEvent. The second onEvent argument lands in param.event_id
        // and the third in param.event_tag, as the tagged event below shows.
        assertEquals("institution", first.get("user_role").getAsString());
        assertEquals("e0", first.getAsJsonObject("param").get("event_id").getAsString());
        // the first batch is answered and its send has ended, so nothing left is drained after it
        final java.lang.reflect.Field sending = MessageManager.class.getDeclaredField("isSending");
        sending.setAccessible(true);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return HubbleStatisticsSDK.getDb().count(Message.class) == 0 && !sending.getBoolean(MessageManager.getInstance());
            }
        });

        // delay mode: nothing goes before the fifth event
        for (int i = 0; i < 4; i++) {
            HubbleStatisticsSDK.onEvent(app, "click", "f" + i, null, null);
        }
        // The pause gives a send time to happen; still having one batch means the four events are
        // held.
        Thread.sleep(300);
        assertEquals(1, batches().size());
        // The fifth event reaches the count, and f0 to f4 all go in the second batch.
        HubbleStatisticsSDK.onEvent(app, "click", "f4", "tag", null);
        batch = waitForBatch(2);
        assertEquals(5, batch.size());
        assertEquals("tag", batch.get(4).getAsJsonObject().getAsJsonObject("param").get("event_tag").getAsString());
    }

    @Test
    public void checkUpdateAnswersTheServersUpdateAndNoUpdateOtherwise() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.put("/apk/upgrade", "{\"code\":0,\"msg\":\"\",\"data\":{\"has_update\":1,\"is_force\":0,"
                + "\"new_version\":\"2.3.0\",\"notice\":\"修复问题\",\"url\":\"http://127.0.0.1/app.apk\"}}");
        AppUpdateModel model = checkUpdate(app);
        assertTrue(model.hasUpdate);
        assertFalse(model.isForce);
        assertEquals("2.3.0", model.newVersion);
        assertEquals("http://127.0.0.1/app.apk", model.url);
        StandInServer.Request request = server.lastRequest("/apk/upgrade");
        // The int 4 and the string 2.2.2 given to checkUpdate come back as app_type and version;
        // platform is added by the SDK, and the argument test is not checked.
        assertEquals("4", request.params.get("app_type"));
        assertEquals("2.2.2", request.params.get("version"));
        assertEquals("Android", request.params.get("platform"));

        server.put("/apk/upgrade", "{\"code\":0,\"msg\":\"\",\"data\":{}}");
        // A data object without has_update gives false.
        assertFalse(checkUpdate(app).hasUpdate);
    }

    /**
     * Turns the asynchronous callback into a return value. The reference holds either the model or
     * the HttpException. Each poll idles the main looper so callbacks posted there run, and a
     * failure is rethrown so it fails the test.
     */
    private static AppUpdateModel checkUpdate(Context context) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        HubbleStatisticsSDK.checkUpdate(context, 4, "2.2.2", "test", new AppCheckUpdateCallback() {
            @Override
            public void onSuccess(AppUpdateModel appUpdateModel) {
                result.set(appUpdateModel);
            }

            @Override
            public void onFailure(HttpException e) {
                result.set(e);
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return result.get() != null;
            }
        });
        if (result.get() instanceof HttpException) {
            throw (HttpException) result.get();
        }
        return (AppUpdateModel) result.get();
    }

    private static void setNetwork(Context context, int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network reported by the shadow ConnectivityManager with a connected,
        // available one of the given type and subtype.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
    }

    private static List<StandInServer.Request> batches() {
        // Keeps the recorded order, so index n - 1 is the nth batch sent.
        List<StandInServer.Request> list = new java.util.ArrayList<>();
        for (StandInServer.Request request : server.requests()) {
            if (request.path.endsWith(BATCH)) {
                list.add(request);
            }
        }
        return list;
    }

    private static JsonArray waitForBatch(final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return batches().size() >= n;
            }
        });
        // n counts from 1; the batch body is the data parameter, parsed as a JSON array of events.
        return new JsonParser().parse(batches().get(n - 1).params.get("data")).getAsJsonArray();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s, then fails with an AssertionError; an exception thrown
        // by the condition ends the wait at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
