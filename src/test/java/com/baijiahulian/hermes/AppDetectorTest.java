/*
 * Runs the AppDetector activity against a StandInServer whose URL is published through the
 * standin.url system property for the whole class. The test writes a small file under the database
 * name the upload is expected to carry and fills in the form. It then clicks submit and pumps the
 * main looper until the activity finishes or ten seconds pass. Finally it inspects the last upload
 * request the server recorded.
 */
package com.baijiahulian.hermes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** The detector uploads the local IM database with the phone number and the chosen platform, then closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDetectorTest {
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // One server serves the whole class; the property is set only after start, once its URL is
        // known.
        server = StandInServer.start(Files.createTempDirectory("standin-detector").toFile());
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    @Test
    public void submitUploadsTheDatabase() throws Exception {
        AppDetector detector = Robolectric.buildActivity(AppDetector.class).setup().get();
        File db = detector.getDatabasePath("bjhl-hermes-db");
        // mkdirs creates the database directory, which may not exist yet in a fresh Robolectric
        // sandbox; three bytes are enough content for a file to upload.
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[]{1, 2, 3});
        ((EditText) detector.findViewById(R.id.phone_number)).setText("13800000000");
        ((RadioButton) detector.findViewById(R.id.student_rb)).setChecked(true);
        detector.findViewById(R.id.btn_submit).performClick();
        // The loop idles the main looper so posted work runs, then sleeps so other threads can
        // progress. The 10000 ms deadline bounds the wait, after which the isFinishing assertion
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (!detector.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(detector.isFinishing());
        StandInServer.Request upload = server.lastRequest("/storage/uploadDebug");
        assertEquals("13800000000", upload.params.get("phone"));
        assertEquals("student", upload.params.get("platform"));
        assertEquals("bjhl-hermes-db", upload.files.get(0));
    }
}
