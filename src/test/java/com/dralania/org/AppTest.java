/*
 * Tests the application object's session rules against a StandInServer started once for the class.
 * The session is set up by posting login events on the event bus, exactly as the login screens do.
 * Each test instance registers itself on the bus and collects logout and action events in a list,
 * so a test can count what the app announced. Server calls are driven by idling the main looper,
 * and the server's answers can be swapped per path.
 */
package com.dralania.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.api.AdApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.KaiPingModel;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.event.BJBeLogoutEvent;
import com.dralania.org.event.BeLogoutEvent;
import com.dralania.org.event.UserLoginEvent;
import com.dralania.org.event.UserLogoutEvent;
import com.dralania.org.event.UserSubLoginEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.app.Activity;

import com.baidu.location.BDLocation;
import com.dralania.org.listener.ILocationListener;
import com.dralania.org.listener.IPermissionListener;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The application's rules: the session a login leaves, sub-account rights, logout, and the token and error filters on server calls. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Shared by every test in the class; it is started in startStandIn and stopped in stopStandIn.
     */
    private static StandInServer server;

    /**
     * Filled by the onEventMainThread handlers below. It is per instance, and JUnit makes a new
     * instance for each test, so every test starts with it empty.
     */
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(Files.createTempDirectory("app-test").toFile());
        // The app reads its server address from this property; the LOGIN_URL assertion in
        // appStartsAsTheApplicationWithItsUrls expects URLs built from it.
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Before
    public void listen() {
        // Without this registration the three handlers receive nothing, and the assertions on
        // events.size() would fail.
        EventUtils.registerEvent(this);
    }

    @After
    public void stopListening() {
        EventUtils.unRegisterEvent(this);
    }

    public void onEventMainThread(UserLogoutEvent e) {
        events.add(e);
    }

    public void onEventMainThread(BeLogoutEvent e) {
        events.add(e);
    }

    public void onEventMainThread(ActionEvent e) {
        events.add(e);
    }

    /**
     * The token is passed in so each test can later check which token the server received; the IM
     * token is derived from it with an im- prefix.
     */
    private static LoginModel.Result account(String token) {
        LoginModel.Result data = new LoginModel.Result();
        data.auth_token = token;
        data.im_token = "im-" + token;
        data.user_id = 31;
        data.user_number = 8801;
        data.short_name = "小树机构";
        data.home_page = "http://m.example/i/8801";
        return data;
    }

    /**
     * Posting UserLoginEvent is the only path by which these tests log in; the assertions right
     * after posting expect the app to have the session at once.
     */
    private static void loginRoot(String token) {
        UserLoginEvent event = new UserLoginEvent();
        event.model = new LoginModel();
        event.model.data = account(token);
        EventUtils.postEvent(event);
    }

    @Test
    public void appStartsAsTheApplicationWithItsUrls() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertNotNull(App.applicationContext);
        assertEquals(server.url() + "/app/auth/doLogin.do", Constants.LOGIN_URL);
        assertFalse(App.getInstance().isLogin());
    }

    /**
     * Posts a sub-account login granting only the main page and order rights, checks those two are
     * granted and two others refused, then logs in as root over it and expects every right plus
     * the root account's number, organisation id and name.
     */
    @Test
    public void subAccountHasOnlyItsRightsAndRootHasAll() {
        UserSubLoginEvent sub = new UserSubLoginEvent();
        sub.model = new SubLoginModel();
        SubLoginModel.Result data = new SubLoginModel.Result();
        data.auth_token = "sub-token";
        data.user_number = 8801;
        data.cascade_id = 5;
        data.auth = new int[]{SubLoginModel.UserAuth.AUTH_MAIN_PAGE.value(), SubLoginModel.UserAuth.AUTH_ORDER.value()};
        sub.model.data = data;
        EventUtils.postEvent(sub);

        App app = App.getInstance();
        assertTrue(app.isLogin());
        assertTrue(app.hasAuth(SubLoginModel.UserAuth.AUTH_MAIN_PAGE));
        assertTrue(app.hasAuth(SubLoginModel.UserAuth.AUTH_ORDER));
        assertFalse(app.hasAuth(SubLoginModel.UserAuth.AUTH_MY_MONEY));
        assertFalse(app.hasAuth(SubLoginModel.UserAuth.AUTH_SETTING));

        loginRoot("root-token");
        assertTrue(app.hasAuth(SubLoginModel.UserAuth.AUTH_MY_MONEY));
        assertTrue(app.hasAuth(SubLoginModel.UserAuth.AUTH_SETTING));
        // 8801, 31 and the short name come from account(); getUserOrgId is expected to return
        // user_id.
        assertEquals(8801, app.getUserNumber());
        assertEquals(31, app.getUserOrgId());
        assertEquals("小树机构", app.getUserName());
    }

    @Test
    public void logoutClearsTheSessionAndCallsTheLoginScreen() {
        loginRoot("tok-1");
        App app = App.getInstance();
        String key = app.getUserKey();
        app.putCache("vip_level", "2");
        app.logout();

        assertFalse(app.isLogin());
        assertEquals("", app.getUserToken());
        assertEquals("", app.getImToken());
        assertEquals("", app.getUserName());
        assertNull(app.getCache("vip_level"));
        // The key is read before logout, so this proves logout gives the user a new key.
        assertFalse(key.equals(app.getUserKey()));
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof UserLogoutEvent);
    }

    /** Asks the stand-in for the splash ads; returns once the call answered or the session ended. */
    private void fetchKaiPing() throws Exception {
        // A one-element array lets the anonymous callback set a flag the enclosing method can
        // read.
        final boolean[] done = new boolean[1];
        AdApi.getKaiPingAd(App.getInstance(), App.getInstance().getUserToken(), new AbsHttpResponse<KaiPingModel>() {
            @Override
            public void onSuccess(KaiPingModel result, Object param) {
                done[0] = true;
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                done[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Stops on an answer, on any collected event (such as a logout when the token is refused),
        // or after 10 s of real time. Idling the main looper runs callbacks the HTTP layer posts
        // there.
        while (!done[0] && events.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("no answer in time", done[0] || !events.isEmpty());
    }

    @Test
    public void serverCallsCarryTheAccountToken() throws Exception {
        loginRoot("tok-42");
        fetchKaiPing();
        // lastRequest reads the parameters the server recorded for that path, so this checks the
        // token from the login went out with the call.
        assertEquals("tok-42", server.lastRequest("/service/getKaiPing.do").params.get("auth_token"));
    }

    @Test
    public void tokenRefusedByTheServerEndsTheSession() throws Exception {
        loginRoot("tok-old");
        // With code 1004 in the answer, the test expects the app to end the session and post a
        // BJBeLogoutEvent.
        server.put("/service/getKaiPing.do", "{\"code\":1004,\"msg\":\"token invalid\",\"data\":{}}");
        try {
            fetchKaiPing();
        } finally {
            // Restored in finally so later tests in the class get a normal answer for this path
            // even when the fetch fails.
            server.put("/service/getKaiPing.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"items\":[]}}");
        }
        assertFalse(App.getInstance().isLogin());
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof BJBeLogoutEvent);
    }

    @Test
    public void locationFixReachesTheListenerAfterThePermission() {
        // The coordinates handed back by the location fix are taken from this property; the
        // latitude assertion below expects its first number.
        System.setProperty("standin.location", "39.9087,116.3975");
        try {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            final List<BDLocation> fixes = new ArrayList<>();
            final App app = App.getInstance();
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            app.startLocate(new IPermissionListener() {
                @Override
                public void onCheckPermission(boolean hasPermission) {
                    assertTrue(hasPermission);
                    // The result listener is registered only once the permission check has
                    // reported, which is the order the test requires.
                    app.registerTempLocationResult(new ILocationListener() {
                        @Override
                        public void onLocationResult(BDLocation location) {
                            fixes.add(location);
                        }
                    });
                }
            }, activity);
            // Lets the posted fix reach the listener; before this, fixes is still empty.
            ShadowLooper.idleMainLooper();
            assertEquals(1, fixes.size());
            assertEquals(39.9087, fixes.get(0).getLatitude(), 1e-6);
            // The same object, not a copy, must be both delivered and kept as the app's last
            // result.
            assertSame(fixes.get(0), app.getLocResult());
        } finally {
            System.clearProperty("standin.location");
        }
    }

    @Test
    public void appInitTellsTheWelcomeScreenItIsDone() {
        try {
            App.getInstance().appInit(Robolectric.buildActivity(Activity.class).get());
            ShadowLooper.idleMainLooper();
            assertEquals(1, events.size());
            assertEquals(App.ACTION_APP_INIT_FINISHED, ((ActionEvent) events.get(0)).actionType);
        } finally {
            // Released in finally so the statistics SDK that appInit started does not outlive the
            // test, even when an assertion fails.
            HubbleStatisticsSDK.release();
        }
    }

    /** The ids the committed library R classes hold name the app's own resources. */
    @Test
    public void libraryRClassesReadTheAppsResources() {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("没有SD卡", res.getString(com.baijiahulian.common.filebrowser.R.string.chat_file_none));
        assertEquals("brower_ic_img_failure",
                res.getResourceEntryName(com.baijiahulian.common.imagebrowser.R.drawable.brower_ic_img_failure));
    }
}
