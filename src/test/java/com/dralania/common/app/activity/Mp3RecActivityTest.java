/*
 * Checks that the recorder screen turns microphone input into an MP3 file. A tone is fed into
 * Robolectric's audio record, the start and stop buttons are clicked, and the status text is
 * polled through OrgTestBase.waitFor. The file written to external storage is then checked for its
 * size and for the sync and version bits of its first frame header.
 */
package com.dralania.common.app.activity;

import static com.dralania.org.OrgTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.dralania.common.app.R;
import com.dralania.org.StandInTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;

/**
 * The recorder screen: the microphone (Robolectric's audio record, fed a tone in real time) is
 * recorded into an MP3 file by Mp3Recorder and the lamer library.
 */
@RunWith(RobolectricTestRunner.class)
public class Mp3RecActivityTest {

    /**
     * Runs after every test, so the tone source set by playToneIntoMicrophone does not feed audio
     * records in later tests of the same process.
     */
    @After
    public void unplugMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsTheMicrophoneIntoAnMp3File() throws Exception {
        // The source must be set before the screen is built and recording starts, or the recorder
        // reads no tone.
        StandInTestBase.playToneIntoMicrophone();
        ActivityController<Mp3RecActivity> controller = Robolectric.buildActivity(Mp3RecActivity.class).setup();
        Mp3RecActivity rec = controller.get();
        final TextView status = (TextView) rec.findViewById(R.id.mp3_rec_tv_status);
        rec.findViewById(R.id.mp3_rec_start).performClick();
        // Recording only counts from this point, so the one-second sleep that follows measures
        // audio actually captured.
        waitFor(() -> "正在录音…".equals(status.getText().toString()));
        // The source sleeps in real time while producing samples, so this wait gives about one
        // second of audio; the size bounds below allow for timing slack on either side.
        Thread.sleep(1000);
        rec.findViewById(R.id.mp3_rec_stop).performClick();
        waitFor(() -> "录音已保存".equals(status.getText().toString()));
        controller.pause().stop().destroy();

        byte[] mp3 = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "test.mp3").toPath());
        // one second at 32 kbit/s is about 4000 bytes; MPEG 2.5 layer III frames at 8 kHz
        assertTrue("mp3 of " + mp3.length + " bytes", mp3.length > 2500 && mp3.length < 8000);
        // An MP3 frame header starts with eleven set sync bits: the whole first byte must be 0xFF.
        assertEquals(0xFF, mp3[0] & 0xFF);
        // Masking with 0xFE drops the protection bit, so the check passes whether or not the frame
        // carries a CRC.
        assertEquals(0xE2, mp3[1] & 0xFE);
    }
}
