/*
 * Loads a PNG over HTTP into a CommonImageView through ImageLoader under Robolectric. A local
 * server started on a temporary folder serves a 30 by 20 image. The test pumps the main looper
 * until the listener reports success or failure, then checks the reported size, the GET request
 * the server saw and that the view has a controller.
 */
package com.baijiahulian.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommonImageViewTest {

    /**
     * A class rule, so the folder lasts for all tests in the class and is the one the server
     * reads.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        File data = tmp.newFolder("standin");
        new File(data, "img").mkdirs();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(data, "img/logo.png"));
        server = StandInServer.start(data);
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    @Test
    public void imageUrlIsShownInCommonImageView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader.init(activity.getApplicationContext(), activity.getCacheDir());
        CommonImageView view = new CommonImageView(activity);
        activity.setContentView(view);
        final AtomicReference<int[]> size = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();
        ImageLoader.displayImage(server.url() + "/img/logo.png", view, null, new IImageLoadListener() {
            @Override
            public void onSuccess(String imageUri, View v, Bitmap bitmap, int imageWidth, int imageHeight) {
                size.set(new int[]{imageWidth, imageHeight});
            }

            @Override
            public void onFailed(String imageUri, View v, ImageLoadError error) {
                failure.set(String.valueOf(error.getCause()));
            }
        });
        // Polls for up to ten seconds: each pass runs the queued main-looper tasks and sleeps 5
        // ms, and the loop ends as soon as either reference is set.
        long end = System.currentTimeMillis() + 10000;
        while (size.get() == null && failure.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // Checked first so that a failure shows its cause instead of a bare timeout.
        assertEquals(null, failure.get());
        assertFalse("no image in time", size.get() == null);
        assertEquals(30, size.get()[0]);
        assertEquals(20, size.get()[1]);
        // lastRequest records what the server received for that path, showing the image was
        // fetched over the network with GET.
        assertEquals("GET", server.lastRequest("/img/logo.png").method);
        assertNotNull(view.getController());
    }
}
