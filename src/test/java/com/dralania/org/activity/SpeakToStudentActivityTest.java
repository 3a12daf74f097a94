/*
 * Records a two-second voice introduction and checks that it round trips. The voice screen is
 * opened from the basic-info screen, the clip is timed, encoded to MP3 on the recorder's own
 * thread, and uploaded through /app/voice/add.do. The file the server saved is then checked for
 * size and a leading frame-sync byte. Finally the detail response is pointed at the upload, and a
 * fresh screen must show the update line and fetch the audio by GET. The tone must be playing
 * before recording starts, and it is cleared after every test.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baijiahulian.common.mp3rec.RecMicToMp3;
import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.activity.orgmanager.OrgBasicInfoActivity;
import com.dralania.org.dialog.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The voice introduction: recorded from the microphone (Robolectric's audio record, fed a tone in
 * real time) into MP3 by the lamer library, uploaded, bound to the institution and listed again.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakToStudentActivityTest extends OrgTestBase {

    @After
    public void unplugMicrophone() {
        // Removes the tone source so audio records in later tests do not read it.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void voiceIsRecordedUploadedAndListed() throws Exception {
        playToneIntoMicrophone();
        // opened from the basic info's voice row
        final OrgBasicInfoActivity basic = open(OrgBasicInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrgBasicInfoActivity.class));
        waitFor(() -> "小树机构".equals(text(basic, R.id.activity_org_basic_info_name)));
        basic.findViewById(R.id.activity_org_basic_info_record_enter).performClick();
        final SpeakToStudentActivity speak = openNext(basic, SpeakToStudentActivity.class);
        // Confirms that the screen asked for the stored voice before its state is checked.
        request("/app/voice/detail.do");
        // the stored voice's state is in (its loading dialog gone) before recording starts
        waitFor(() -> !LoadingDialog.getInstance().isShowing());
        assertEquals(View.VISIBLE, speak.findViewById(R.id.speak_to_stu_rl_click_record).getVisibility());

        speak.findViewById(R.id.speak_to_stu_btn_record).performClick();
        assertEquals("正在录音…", text(speak, R.id.speak_to_stu_tv_record_status));
        // The main looper is advanced past two seconds for the on-screen timer, while the real
        // sleep lets the tone feed deliver two seconds of samples; together they make the shown
        // and sent length 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        Thread.sleep(2000);
        speak.findViewById(R.id.speak_to_stu_btn_right).performClick();
        assertEquals("2s", text(speak, R.id.speak_to_stu_tv_show_time));
        // the recorder's thread flushes and closes the mp3 before it ends
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(RecMicToMp3.class.getName() + "$")));

        // The same right button, tapped again after recording stops, starts the upload.
        speak.findViewById(R.id.speak_to_stu_btn_right).performClick();
        String url = request("/app/voice/add.do").params.get("audio_url");
        assertEquals("2", last("/app/voice/add.do").params.get("audio_length"));
        waitFor(() -> "语音上传成功".equals(toast()));
        byte[] mp3 = Files.readAllBytes(new File(new File(OrgTestBase.class.getResource("/standin/org").toURI()),
                url.substring(server.url().length() + 1)).toPath());
        // A first byte of 0xFF is the start of an MPEG frame sync, and more than 1000 bytes rules
        // out an empty or header-only file.
        assertTrue("mp3 of " + mp3.length + " bytes", mp3.length > 1000 && (mp3[0] & 0xFF) == 0xFF);

        // Serving the URL just uploaded as the stored voice makes the new screen list it and load
        // it.
        server.put("/app/voice/detail.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"audioId\":\"9\",\"audioUrl\":\""
                + url + "\",\"audioLength\":\"2\",\"updateTime\":1700000000000}}");
        final SpeakToStudentActivity listed = open(SpeakToStudentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeakToStudentActivity.class));
        waitFor(() -> listed.findViewById(R.id.speak_to_stu_tv_info).getVisibility() == View.VISIBLE);
        assertTrue(text(listed, R.id.speak_to_stu_tv_info).endsWith("更新"));
        // The player fetches the audio from the server by GET at the uploaded path, which keeps
        // its leading slash.
        assertEquals("GET", request(url.substring(server.url().length())).method);
    }
}
