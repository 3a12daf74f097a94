/*
 * Checks how ApiUtils reports failures and how it uploads and downloads files, against a
 * StandInServer started on an empty temporary folder. For the whole class the system property
 * standin.url holds the server's URL, and it is cleared again afterwards. Each test sets answers
 * with server.put, makes a call whose callback stores its outcome in an AtomicReference, and then
 * waitFor() pumps the main looper until that reference is set, because the callbacks are delivered
 * there.
 */
package com.dralania.common.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Looper;

import com.dralania.common.api.model.CardInfoModel;
import com.dralania.common.api.model.UploadModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpWorker;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** Error, upload and download paths of ApiUtils -> HttpWorker -> BJHttpWorker -> BJNetworkUtil -> networkv2. */
@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    /**
     * A class rule, so the folder exists before startStandIn and is deleted after stopStandIn.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static StandInServer server;
    private Context context;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The folder is new and empty, so the server has no stored answers; tests add the ones
        // they need with put.
        server = StandInServer.start(tmp.newFolder("standin"));
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so HttpWorker and the online URLs are
        // set up again for every test.
        HttpWorker.init(context, context.getCacheDir());
        Constants.initUrl(Constants.TYPE_ONLINE);
    }

    @Test
    public void nonZeroCodeGoesToErrCodeFiltersAndOnFailedOnMainLooper() throws Exception {
        // Replaces the answer for this path; the second half of the test replaces it again.
        server.put("/im/cardInfo", "{\"code\":1004,\"msg\":\"登录已失效\"}");
        final AtomicReference<Integer> filtered = new AtomicReference<>();
        ApiUtils.registerErrCodeFilter(new ApiUtils.ErrCodeFilter() {
            @Override
            public boolean filter(int code, String msg) {
                // Records which code reached the filter; returning false lets the error go on to
                // onFailed.
                filtered.set(code);
                return false;
            }
        });
        final AtomicReference<HttpResponseError> err = new AtomicReference<>();
        final AtomicReference<Looper> looper = new AtomicReference<>();
        CommonApi.getCardInfo(context, "tok", "u", new AbsHttpResponse<CardInfoModel>() {
            @Override
            public void onSuccess(CardInfoModel result, Object param) {
                // The throw happens on the main looper inside waitFor's idle, so the test fails
                // there.
                throw new AssertionError("code 1004 must not succeed");
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                // Recorded so the test can prove that onFailed runs on the main looper.
                looper.set(Looper.myLooper());
                err.set(error);
            }
        });
        waitFor(err);
        assertEquals(1004, err.get().getCode());
        assertEquals("登录已失效", err.get().getReason());
        assertEquals(Integer.valueOf(1004), filtered.get());
        assertSame(Looper.getMainLooper(), looper.get());

        // code 0 without data is no success either
        server.put("/im/cardInfo", "{\"code\":0,\"msg\":\"\"}");
        // Cleared so that waitFor() waits for this second call and not for the first error.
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
    public void uploadSendsTheFileAndDownloadFetchesItBack() throws Exception {
        // Writes five known bytes, which the download later has to return unchanged.
        File file = new File(context.getCacheDir(), "a.jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        FileOutputStream os = new FileOutputStream(file);
        os.write(bytes);
        os.close();
        final AtomicReference<UploadModel> got = new AtomicReference<>();
        CommonApi.upload(context, "tok", 12, true, false, file.getPath(), new AsyncHttpInterface<UploadModel>() {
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
        StandInServer.Request request = server.lastRequest("/storage/upload");
        // Exactly one file part, sent under the file's own name.
        assertEquals("[a.jpg]", request.files.toString());
        assertEquals("12", request.params.get("number"));
        assertEquals(UploadModel.SUCCESS, got.get().code);

        // The file sits in a down subfolder that this test does not create.
        final File target = new File(context.getCacheDir(), "down/b.jpg");
        final AtomicReference<File> done = new AtomicReference<>();
        // Downloads from the URL returned by the upload, so comparing the bytes checks the full
        // round trip.
        ApiUtils.download(context, got.get().result.url, "tok", target, null, new AsyncHttpInterface<File>() {
            @Override
            public void onSuccess(File result, Object param) {
                done.set(result);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                throw new AssertionError("failed: " + error.getCode() + " " + error.getReason());
            }
        });
        waitFor(done);
        assertArrayEquals(bytes, Files.readAllBytes(done.get().toPath()));
    }

    /**
     * Polls every 5 ms for up to 10 s; the loop stops on a value or on timeout, and the assertion
     * then fails if the reference is still null.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertFalse("no answer in time", ref.get() == null);
    }
}
