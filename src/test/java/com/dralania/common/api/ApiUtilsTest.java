package com.dralania.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Looper;

import com.dralania.common.api.model.CardInfoModel;
import com.dralania.common.api.model.UploadModel;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpWorker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/** Requests through ApiUtils -> HttpWorker -> BJHttpWorker -> BJNetworkUtil -> networkv2 to a local server. */
@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    private HttpServer server;
    private volatile String answer;
    private volatile String lastMethod, lastPath, lastBody, lastContentType;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    lastMethod = ex.getRequestMethod();
                    lastPath = ex.getRequestURI().getPath();
                    lastContentType = ex.getRequestHeaders().getFirst("Content-Type");
                    lastBody = read(ex.getRequestBody());
                    byte[] out = answer.getBytes("UTF-8");
                    ex.sendResponseHeaders(200, out.length);
                    ex.getResponseBody().write(out);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        HttpWorker.init(context, context.getCacheDir());
        Constants.initUrl(Constants.TYPE_ONLINE);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Constants.GET_CARD_INFO = base + "im/cardInfo";
        Constants.UPLOAD_FILE = base + "storage/upload";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postReachesServerAndModelComesBackOnMainLooper() throws Exception {
        answer = "{\"code\":0,\"msg\":\"\",\"data\":{\"info\":{\"title\":\"课程卡片\",\"type\":2}}}";
        final AtomicReference<CardInfoModel> got = new AtomicReference<>();
        final AtomicReference<Looper> looper = new AtomicReference<>();
        CommonApi.getCardInfo(context, "tok", "http://x.example/a b", new AbsHttpResponse<CardInfoModel>() {
            @Override
            public void onSuccess(CardInfoModel result, Object param) {
                looper.set(Looper.myLooper());
                got.set(result);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                throw new AssertionError("failed: " + error.getCode() + " " + error.getReason());
            }
        });
        waitFor(got);
        assertEquals("POST", lastMethod);
        assertEquals("/im/cardInfo", lastPath);
        assertEquals("url=http%253A%252F%252Fx.example%252Fa%2Bb", lastBody);
        assertSame(Looper.getMainLooper(), looper.get());
        assertEquals("课程卡片", got.get().data.info.title);
        assertEquals(2, got.get().data.info.type);
    }

    @Test
    public void nonZeroCodeGoesToErrCodeFiltersAndOnFailed() throws Exception {
        answer = "{\"code\":1004,\"msg\":\"登录已失效\"}";
        final AtomicReference<Integer> filtered = new AtomicReference<>();
        ApiUtils.registerErrCodeFilter(new ApiUtils.ErrCodeFilter() {
            @Override
            public boolean filter(int code, String msg) {
                filtered.set(code);
                return false;
            }
        });
        final AtomicReference<HttpResponseError> err = new AtomicReference<>();
        CommonApi.getCardInfo(context, "tok", "u", new AbsHttpResponse<CardInfoModel>() {
            @Override
            public void onSuccess(CardInfoModel result, Object param) {
                throw new AssertionError("code 1004 must not succeed");
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                err.set(error);
            }
        });
        waitFor(err);
        assertEquals(1004, err.get().getCode());
        assertEquals("登录已失效", err.get().getReason());
        assertEquals(Integer.valueOf(1004), filtered.get());

        // code 0 without data is no success either
        answer = "{\"code\":0,\"msg\":\"\"}";
        err.set(null);
        CommonApi.getCardInfo(context, "tok", "u", new AbsHttpResponse<CardInfoModel>() {
            @Override
            public void onSuccess(CardInfoModel result, Object param) {
                throw new AssertionError("empty data must not succeed");
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                err.set(error);
            }
        });
        waitFor(err);
        assertEquals(1000, err.get().getCode());
    }

    @Test
    public void uploadSendsMultipartAttachment() throws Exception {
        answer = "{\"code\":1,\"message\":\"\",\"result\":{\"id\":7,\"url\":\"http://img.example/7.jpg\"}}";
        File file = new File(context.getCacheDir(), "a.jpg");
        OutputStream os = new FileOutputStream(file);
        os.write(new byte[]{1, 2, 3, 4});
        os.close();
        final AtomicReference<UploadModel> got = new AtomicReference<>();
        CommonApi.upload(context, "tok", 12, true, false, file.getPath(), new com.dralania.common.network.AsyncHttpInterface<UploadModel>() {
            @Override
            public void onSuccess(UploadModel result, Object param) {
                got.set(result);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                throw new AssertionError("failed: " + error.getCode() + " " + error.getReason());
            }
        });
        waitFor(got);
        assertEquals("/storage/upload", lastPath);
        assertTrue(lastContentType, lastContentType.startsWith("multipart/form-data"));
        assertTrue(lastBody.contains("name=\"attachment\"; filename=\"a.jpg\""));
        assertTrue(lastBody.contains("name=\"number\"") && lastBody.contains("12"));
        assertNotNull(got.get());
    }

    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertFalse("no answer in time", ref.get() == null);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
