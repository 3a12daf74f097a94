/*
 * Checks the web screen's bridge. Each test feeds a bridge URL to the web view's client, as the
 * page would, and then reads either the scripts the screen loads back into the page or the
 * activity it starts. A WebView shadow records every loadUrl call in a static list that is cleared
 * before each test, so answers can be found by their prefix. The server starts once per class on
 * an empty temp folder, and its address reaches the app through a system property, as the location
 * fix does. Before each test a login event with a token is posted and the screen is built on a
 * page address.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.event.UserLoginEvent;
import com.dralania.org.im.IMChatActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Jobs 59 and 62: a page's bridge events reach their actions, and a location fix reaches the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewWithJockeyActivityTest.PageCalls.class)
public class WebViewWithJockeyActivityTest {

    /** Keeps every script the app runs in the page. */
    @Implements(WebView.class)
    public static class PageCalls extends ShadowWebView {
        /**
         * This list is shared by every WebView in the process and is cleared only in the per-test
         * setup, which keeps calls from an earlier test out of find.
         */
        private static final List<String> calls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            calls.add(url);
            // The call is recorded first and then passed to the base shadow, so the base shadow's
            // last loaded URL still works, and one test asserts on it.
            super.loadUrl(url);
        }

        /**
         * Returns the earliest recorded call that starts with prefix, or null when none does;
         * later matching calls are ignored.
         */
        static String find(String prefix) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            return null;
        }
    }

    private static StandInServer server;

    private WebViewWithJockeyActivity activity;
    private WebView webView;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The temp folder is empty, so the server starts with no canned answers, and tests that
        // need one register it with put.
        server = StandInServer.start(Files.createTempDirectory("webview-test").toFile());
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        // A test sets the location property, so it is cleared here as well to keep it from
        // reaching later classes.
        System.clearProperty("standin.location");
        server.stop();
    }

    @Before
    public void loginAndOpenPage() {
        PageCalls.calls.clear();
        UserLoginEvent login = new UserLoginEvent();
        login.model = new LoginModel();
        login.model.data = new LoginModel.Result();
        login.model.data.auth_token = "tok-h5";
        login.model.data.user_number = 8801;
        login.model.data.short_name = "小树机构";
        // The login is posted on the event bus before the screen is built, so the screen can
        // answer getUserInfo with this token.
        EventUtils.postEvent(login);
        activity = Robolectric.buildActivity(WebViewWithJockeyActivity.class,
                WebViewWithJockeyActivity.createIntent(App.getInstance(), "http://m.example/page", "", "")).setup().get();
        webView = (WebView) activity.findViewById(R.id.webview_wv);
    }

    /** The page sends an event through the bridge. */
    private void pageSends(String type, String json) {
        // Builds the URL the page would navigate to, with the event type as host, 1 as the
        // callback id and the URL-encoded JSON as the query. Idling the main looper then runs
        // whatever the handler posted.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "jockey://" + type + "/1?" + Uri.encode(json));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles the looper and sleeps in 5 ms steps until a loaded script starts with pageCall or ten
     * seconds pass. It returns either way, so the caller must check the result itself.
     */
    private void waitFor(String pageCall) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (PageCalls.find(pageCall) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    @Test
    public void pageEventsReachTheirActions() {
        pageSends("setPageTitle", "{\"title\":\"订单详情\"}");
        assertEquals("订单详情", ((TextView) activity.findViewById(R.id.layout_title_tv_title)).getText().toString());

        pageSends("getUserInfo", "{}");
        // getUserInfo is answered by triggering setUserInfo in the page, with the login's token
        // inside its JSON.
        String answer = PageCalls.find("javascript:Jockey.trigger(\"setUserInfo\"");
        assertTrue(answer, answer.contains("\"auth_token\":\"tok-h5\""));

        pageSends("toNewWindow", "{\"url\":\"http://m.example/next\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewWithJockeyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://m.example/next", next.getStringExtra("url"));
        // The page's JSON gives the teacher id as a number the new window carries
        pageSends("toNewWindow", "{\"url\":\"http://m.example/next\",\"teacher_id\":5}");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://m.example/next", next.getStringExtra("url"));
        // The teacher id arrives as a JSON number and is read back as a long extra.
        assertEquals(5L, next.getLongExtra("teacherId", 0));

        pageSends("toViewImage", "{\"url\":\"http://m.example/1.png\"}");
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowBigImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://m.example/1.png", image.getStringExtra("url"));

        // An unknown event starts nothing and leaves the title alone, yet the page still gets its
        // callback for id 1 as the last loaded script.
        pageSends("noSuchEvent", "{\"title\":\"x\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("订单详情", ((TextView) activity.findViewById(R.id.layout_title_tv_title)).getText().toString());
        assertEquals("javascript:Jockey.triggerCallback(\"1\")", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void toChatOpensTheChatWithTheUserTheServerNames() throws Exception {
        // The chat target's name comes from the server, so the answer is registered before the
        // event is sent.
        server.put("/app/user/infoByNumber.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"user_number\":1203,\"user_name\":\"王同学\",\"user_type\":2}}");
        pageSends("toChat", "{\"student_id\":1203,\"role\":2}");
        Intent chat = null;
        long end = System.currentTimeMillis() + 10000;
        // The chat starts only after the server lookup, so the looper is idled until an activity
        // starts or ten seconds pass. If neither happens, chat stays null and the assertion below
        // throws.
        while (chat == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            chat = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(5);
        }
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1203L, chat.getLongExtra("USER_ID", 0));
        // The lookup uses the student id as its number parameter, and the chat opens for that same
        // id.
        assertEquals("1203", server.lastRequest("/user/infoByNumber.do").params.get("number"));
    }

    @Test
    public void locationFixReachesThePage() throws Exception {
        // The fix comes from this property, and both location permissions are granted before the
        // event is sent.
        System.setProperty("standin.location", "39.9087,116.3975");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The event's jockeyType names the page event that carries the fix back, here onLocation.
        pageSends("getLocation", "{\"jockeyType\":\"onLocation\"}");
        waitFor("javascript:Jockey.trigger(\"onLocation\"");
        String answer = PageCalls.find("javascript:Jockey.trigger(\"onLocation\"");
        assertTrue(answer, answer.contains("\"lat\":\"39.9087\"") && answer.contains("\"lng\":\"116.3975\""));
    }
}
