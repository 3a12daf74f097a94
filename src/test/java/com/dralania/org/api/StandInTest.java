/*
 * Starts a StandInServer on the whole /standin data tree and points the app at it through the
 * "standin.url" property. It then calls UserInfoApi.login and polls until the callback delivers a
 * LoginModel. The test checks the model's fields against the data file and checks the request the
 * server logged: its method, path and form fields.
 */
package com.dralania.org.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.api.model.LoginModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** With the setting standin.url, an *Api call through ApiUtils reaches the stand-in and gets the model of its data file. */
@RunWith(RobolectricTestRunner.class)
public class StandInTest {

    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The server is shared by the class and stopped in stopStandIn.
        server = StandInServer.start(new File(StandInTest.class.getResource("/standin").toURI()));
        // The property is set once the server has its URL and is cleared before the server stops,
        // so no later class points at a stopped server.
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Test
    public void loginGetsTheModelOfItsDataFile() throws Exception {
        final AtomicReference<LoginModel> got = new AtomicReference<>();
        UserInfoApi.login(App.getInstance(), "13800000000", "secret", new AbsHttpResponse<LoginModel>() {
            @Override
            public void onSuccess(LoginModel result, Object param) {
                got.set(result);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                // A failure callback throws an AssertionError carrying the error's code and
                // reason.
                throw new AssertionError("failed: " + error.getCode() + " " + error.getReason());
            }
        });
        // Polls for at most 10 seconds; each round idles the main looper so a callback posted
        // there can run, then sleeps 5 ms so the network work can proceed.
        long end = System.currentTimeMillis() + 10000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // A null result after the deadline fails with "no answer in time" rather than a
        // NullPointerException below.
        assertFalse("no answer in time", got.get() == null);
        assertEquals("星光培训学校", got.get().data.name);
        assertEquals("im-tok", got.get().data.im_token);
        StandInServer.Request sent = server.lastRequest("/app/auth/doLogin.do");
        // The login is sent as a POST, with mobile and password as form fields.
        assertEquals("POST", sent.method);
        assertEquals("13800000000", sent.params.get("mobile"));
        assertEquals("secret", sent.params.get("password"));
    }
}
