package com.dralania.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dralania.common.api.model.CardInfoModel;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpWorker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        server = StandInServer.start(new File(StandInTest.class.getResource("/standin").toURI()));
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Test
    public void apiCallGetsTheModelOfItsDataFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpWorker.init(context, context.getCacheDir());
        Constants.initUrl(Constants.TYPE_ONLINE);
        final AtomicReference<CardInfoModel> got = new AtomicReference<>();
        CommonApi.getCardInfo(context, "tok", "http://127.0.0.1/course/1", new AbsHttpResponse<CardInfoModel>() {
            @Override
            public void onSuccess(CardInfoModel result, Object param) {
                got.set(result);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                throw new AssertionError("failed: " + error.getCode() + " " + error.getReason());
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertFalse("no answer in time", got.get() == null);
        assertEquals("课程卡片", got.get().data.info.title);
        assertEquals(2, got.get().data.info.type);
        assertEquals("POST", server.lastRequest("/im/cardInfo").method);
        assertEquals("http%3A%2F%2F127.0.0.1%2Fcourse%2F1", server.lastRequest("/im/cardInfo").params.get("url"));
    }
}
