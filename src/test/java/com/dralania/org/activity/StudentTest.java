package com.dralania.org.activity;

import static com.dralania.org.activity.MoneyScreens.click;
import static com.dralania.org.activity.MoneyScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dralania.org.R;
import com.dralania.org.api.model.GetStudentListModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** Jobs 14 and 43: calling a lead back through a virtual number; a grab message in text and voice. */
@RunWith(RobolectricTestRunner.class)
public class StudentTest {

    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(new File(StudentTest.class.getResource("/standin/student").toURI()));
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
        System.clearProperty("standin.url");
    }

    @After
    public void unplugMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void callBackThroughAVirtualNumber() throws Exception {
        MoneyScreens.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallbackStudentActivity.class)
                .putExtra("key", "lead-7");
        final CallbackStudentActivity call = Robolectric.buildActivity(CallbackStudentActivity.class, intent)
                .setup().get();
        final View panel = call.findViewById(R.id.activity_callback_student_telephone_layout);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);

        // the owner's phone first, then the service phones; a number must be chosen
        ListView list = (ListView) call.findViewById(R.id.activity_callback_student_telephone_list);
        click(list, "确定");
        assertEquals("请先选择电话号码", String.valueOf(ShadowToast.getTextOfLatestToast()));
        click(list, "4000001");
        click(list, "确定");
        waitFor(() -> call.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        StandInServer.Request asked = server.lastRequest("/app/recommend/opportunityNewCall.do");
        assertEquals("lead-7", asked.params.get("key"));
        assertEquals("4000001", asked.params.get("mobile"));
        View dialog = ((DialogFragment) call.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        assertTrue(DataCenterTest.texts(dialog).contains("请使用号码为4000001的电话，拨打“虚拟号码”17012345678联系学生。"));
        click(dialog, "确定");
        assertTrue(call.isFinishing());
    }

    @Test
    public void grabMessageWithTextAndVoice() throws Exception {
        MoneyScreens.login();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    data[offset + i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * t / 8000));
                }
                SystemClock.sleep(size * 1000L / 8000);
                return size;
            }
        });
        GetStudentListModel.Data order = new GetStudentListModel.Data();
        order.purchaseId = 501;
        order.teacherId = 12;
        order.teacherNumber = 3300;
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        list.startActivityForResult(GetStudentSendMsgActivity.createIntent(list, order, 4), 1000);
        final GetStudentSendMsgActivity send = MoneyScreens.next(list, GetStudentSendMsgActivity.class);

        ((EditText) send.findViewById(R.id.activity_get_student_sign_et_send_msg)).setText("周末可以上课");
        send.findViewById(R.id.activity_get_student_sign_btn_set_mode_voice).performClick();
        View talk = send.findViewById(R.id.activity_get_student_sign_btn_press_to_speak);
        assertEquals(View.VISIBLE, talk.getVisibility());
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(2200);
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down + 2200, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, send.findViewById(R.id.activity_get_student_sign_listen).getVisibility());

        // the first send explains grabbing once
        send.findViewById(R.id.activity_get_student_sign_confirm).performClick();
        ShadowLooper.idleMainLooper();
        View explain = ((DialogFragment) send.getSupportFragmentManager()
                .findFragmentByTag("GetStudentSendMsgActivity_dialog")).getView();
        click(explain, "我知道了");
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(send::isFinishing);

        StandInServer.Request upload = server.lastRequest("/storage/upload");
        assertEquals("3300", upload.params.get("number"));
        StandInServer.Request msg = server.lastRequest("/app/rtb/sendMsg.do");
        assertEquals("501", msg.params.get("purchaseId"));
        assertEquals("12", msg.params.get("teacherId"));
        assertEquals("周末可以上课", msg.params.get("text"));
        assertTrue(msg.params.get("voiceUrl").endsWith(".mp3"));
        assertEquals("2", msg.params.get("voiceLen"));
        assertEquals("501", server.lastRequest("/app/rtb/bid.do").params.get("purchaseId"));
        assertEquals("抢单成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertEquals(4, shadowOf(send).getResultIntent().getIntExtra("param", -1));
    }
}
