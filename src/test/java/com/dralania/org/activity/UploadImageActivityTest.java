/*
 * Runs the pick, crop and upload chain of UploadImageActivity without a base class. The test
 * starts its own StandInServer on an empty temporary folder, publishes its URL through the
 * standin.url system property, and posts a login event with an auth token before any screen runs.
 * UploadImageActivity starts CropImageActivity for a result, and the crop screen in turn asks for
 * a picked image. The test delivers each of those results by hand. The upload's result must carry
 * the caller's parameter and a URL under the server's uploads path.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.event.UserLoginEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.StandInServer;

/** Job 61: an image picked for an upload is cropped and uploaded, and the caller gets its address. */
@RunWith(RobolectricTestRunner.class)
public class UploadImageActivityTest {

    /**
     * Set by startStandIn before any test and stopped by stopStandIn after the last one.
     */
    private static StandInServer server;

    /** The device's media store, which files handed to the camera are registered with. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The folder starts empty, so only files uploaded in this run are served.
        server = StandInServer.start(Files.createTempDirectory("upload-test").toFile());
        // The property is set before any activity is built and cleared before stopping, so later
        // test classes do not see this server.
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Test
    public void pickedImageIsCroppedAndUploaded() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        UserLoginEvent login = new UserLoginEvent();
        login.model = new LoginModel();
        login.model.data = new LoginModel.Result();
        login.model.data.auth_token = "tok-up";
        // The login event is posted before the screens start, giving them the auth token tok-up.
        EventUtils.postEvent(login);

        File target = new File(App.getInstance().getCacheDir(), "temp_choose_file1");
        // The target path tells where the chosen image file goes, and "bill1" is the parameter
        // that must come back in the result.
        Intent toUpload = UploadImageActivity.createIntent(App.getInstance(), target.getAbsolutePath(), true, "bill1");
        UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class, toUpload).setup().get();
        // Building the upload screen immediately starts the crop screen for a result; that
        // intent's path extra names the cropped file.
        ShadowActivity.IntentForResult toCrop = shadowOf(upload).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();

        // the user picks a 400x300 picture from the gallery and confirms the crop
        File picked = new File(upload.getCacheDir(), "picked.png");
        // A 400x300 solid blue PNG is written, so decoding the cropped file afterwards has real
        // pixels to read.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picked);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The crop screen first asks for an image; answering with a file URI gives it the picture.
        ShadowActivity.IntentForResult toPick = shadowOf(crop).getNextStartedActivityForResult();
        shadowOf(crop).receiveResult(toPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Idling lets the picked image load before the crop is confirmed.
        ShadowLooper.idleMainLooper();
        crop.findViewById(R.id.crop_image_btn_ok).performClick();
        // The crop finishes asynchronously, so the screen is polled until it closes.
        waitUntilFinishing(crop);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = toCrop.intent.getStringExtra("path");
        // The cropped image is written to the path carried by the crop intent, and it must decode.
        assertTrue(BitmapFactory.decodeFile(path) != null);

        // The crop's result is handed to the upload screen by hand, which then uploads and
        // finishes.
        shadowOf(upload).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        waitUntilFinishing(upload);
        // The first file in the upload request is the cropped file, named as its path.
        assertEquals(new File(path).getName(), server.lastRequest("/fupload.do").files.get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        Intent result = shadowOf(upload).getResultIntent();
        assertEquals("bill1", result.getStringExtra("param"));
        // The URL is also the failure message, so a mismatch shows the returned address.
        assertTrue(result.getStringExtra("url"), result.getStringExtra("url").startsWith(server.url() + "/uploads/"));
    }

    /**
     * Polls for up to ten seconds, idling the main looper every 5 ms so posted work runs; on
     * timeout it returns quietly and leaves the asserts after it to fail.
     */
    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }
}
