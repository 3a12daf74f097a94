/*
 * Robolectric tests of the lead-detail, recommended-student and grab-student screens, run against
 * a server fed from the /standin/student resource folder. Every test first logs in through
 * MoneyScreens.login. A test reaches its screen either by parsing an app action URL into an intent
 * that a plain activity starts, or by building the activity straight from an intent. Tests drive
 * screens by clicking text or ids and assert on the parameters of the last request to each
 * endpoint. Helpers from MoneyScreens and DataCenterTest find views by their text. Some tests
 * override a response with server.put and remove it in a finally block so later tests get the
 * file-based response again.
 */
package com.dralania.org.activity;

import static com.dralania.org.activity.MoneyScreens.click;
import static com.dralania.org.activity.MoneyScreens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baijiahulian.common.mp3rec.RecMicToMp3;
import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.api.model.GetStudentListModel;
import com.dralania.org.im.IMChatActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Jobs 14, 42, 43 and 44: a lead's detail and its call-back; pending recommended students accepted
 * and refused; grabbing a student with a message; visitors and a chat with one.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentTest extends StandInTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Runs once per class, so every test shares one server fed from the student response
        // folder.
        startStandIn(new File(StudentTest.class.getResource("/standin/student").toURI()));
    }

    @After
    public void unplugMicrophone() {
        // Clearing the microphone source after each test keeps a source set by the voice test from
        // reaching the next one.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void leadDetailAndCallBack() throws Exception {
        MoneyScreens.login();
        Activity push = open(Activity.class, null);
        // parseActionIntent turns the action URL into an intent for push to start; the source_key
        // value lead-7 becomes the key parameter of the detail request.
        push.startActivity(ActionUtils.parseActionIntent(push, "bjhlorg://o.c?a=org_student_source&source_key=lead-7").intent);
        final StudentFromDetailActivity detail = next(push, StudentFromDetailActivity.class);
        final View list = detail.findViewById(R.id.activity_student_from_detail_list);
        // The wait ends once the list shows a text from the lead's detail, meaning the detail
        // response has been drawn.
        waitFor(() -> DataCenterTest.texts(list).contains("想学吉他"));
        assertEquals("lead-7", server.lastRequest("/app/recommend/opportunityDetail.do").params.get("key"));
        assertTrue(DataCenterTest.texts(list).contains("机构主页"));
        assertEquals(View.GONE, detail.findViewById(R.id.activity_student_from_detail_tip).getVisibility());

        // the owner's phone first, then the service phones; a number must be chosen
        click(list, "回呼学生");
        final CallbackStudentActivity call = next(detail, CallbackStudentActivity.class);
        final View panel = call.findViewById(R.id.activity_callback_student_telephone_layout);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        ListView phones = (ListView) call.findViewById(R.id.activity_callback_student_telephone_list);
        // Confirming before a number is picked only shows a toast asking for a number.
        click(phones, "确定");
        assertEquals("请先选择电话号码", String.valueOf(ShadowToast.getTextOfLatestToast()));
        click(phones, "4000001");
        click(phones, "确定");
        // The dialog fragment tagged "dialog" appears only after the call request has been
        // answered, so it is polled for.
        waitFor(() -> call.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        StandInServer.Request asked = server.lastRequest("/app/recommend/opportunityNewCall.do");
        assertEquals("lead-7", asked.params.get("key"));
        assertEquals("4000001", asked.params.get("mobile"));
        View dialog = ((DialogFragment) call.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // The message combines the chosen number with the number returned by the call request.
        assertTrue(DataCenterTest.texts(dialog).contains("请使用号码为4000001的电话，拨打“虚拟号码”17012345678联系学生。"));
        click(dialog, "确定");
        assertTrue(call.isFinishing());

        // The chat intent's USER_ID comes from the served lead; getLongExtra returns 0 when the
        // extra is missing, so a lost id fails the check.
        click(list, "在线沟通");
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(8007, chat.getLongExtra("USER_ID", 0));
    }

    @Test
    public void platformCallBackFailsOverToTheDialerAndAChat() throws Exception {
        MoneyScreens.login();
        // An error code on the platform call makes the screen show its failure panel with this
        // msg.
        server.put("/app/recommend/opportunityCall.do", "{\"code\":2012000023,\"msg\":\"学生暂时无法接通\",\"data\":{}}");
        Activity detail = open(Activity.class, null);
        final ThirdCall2Activity call = open(ThirdCall2Activity.class,
                StudentFromDetailActivity.getThirdCallIntent(detail, 8007, "王同学", null, "13900000001", "lead-7"));
        assertEquals("王同学", MoneyScreens.text(call, R.id.activity_third_call_name_textView));
        waitFor(() -> call.findViewById(R.id.activity_third_call_onServerFail_layout).getVisibility() == View.VISIBLE);
        assertEquals("lead-7", server.lastRequest("/app/recommend/opportunityCall.do").params.get("key"));
        assertEquals("学生暂时无法接通", MoneyScreens.text(call, R.id.activity_third_call_onServerFail_label_textView));
        call.findViewById(R.id.activity_third_call_onServerFail_continueCall_imageView).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        call.findViewById(R.id.activity_third_call_onServerFail_leaveMess_imageView).performClick();
        Intent chat = shadowOf(call).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(8007, chat.getLongExtra("USER_ID", 0));
        // Leaving a message starts the chat and also finishes the call screen.
        assertTrue(call.isFinishing());
    }

    @Test
    public void pendingStudentsAcceptedAndRefused() throws Exception {
        MoneyScreens.login();
        Activity push = open(Activity.class, null);
        push.startActivity(ActionUtils.parseActionIntent(push, "bjhlorg://o.c?a=org_recommend_student").intent);
        final RecommendStudentInfoActivity info = next(push, RecommendStudentInfoActivity.class);
        final View front = info.findViewById(R.id.recommend_student_front_layout);
        // The front card shows the current pending student and the back card the next one.
        waitFor(() -> "王同学".equals(DataCenterTest.textOf(front, R.id.student_name_textView)));
        assertEquals("李同学", DataCenterTest.textOf(info.findViewById(R.id.recommend_student_back_layout), R.id.student_name_textView));

        DataCenterTest.press(front, "接受");
        // After an accept, the next student moves to the front card.
        waitFor(() -> "李同学".equals(DataCenterTest.textOf(front, R.id.student_name_textView)));
        // The accept sends the dispatch_id of the student on the front card.
        assertEquals("11", server.lastRequest("/app/recommend/accept2.do").params.get("dispatch_id"));

        // a refusal is confirmed first; the last one gone, the list of recommended students follows
        DataCenterTest.press(front, "放弃");
        // The refusal is confirmed in a dialog whose button has the same text, found inside the
        // dialog's decor view.
        DataCenterTest.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "放弃");
        final View list = info.findViewById(R.id.recommend_student_info_container_layout);
        // Once no pending student is left, the list view replaces the cards; the wait ends when a
        // masked phone from the list shows.
        waitFor(() -> info.findViewById(R.id.recommend_student_listView) != null
                && DataCenterTest.texts(list).contains("138****0001"));
        assertEquals("12", server.lastRequest("/app/recommend/reject2.do").params.get("dispatch_id"));

        // calling a student goes through the platform
        click(list, "电话联系");
        DataCenterTest.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认拨打");
        ThirdCallActivity third = next(info, ThirdCallActivity.class);
        // The call request may go out after the call screen is built, so it is polled for before
        // its parameters are read.
        waitFor(() -> server.lastRequest("/app/recommend/call.do") != null);
        StandInServer.Request call = server.lastRequest("/app/recommend/call.do");
        assertEquals("13900000009", call.params.get("useMobile"));
        assertEquals("11", call.params.get("dispatch_id"));
        assertEquals("王同学", MoneyScreens.text(third, R.id.activity_third_call_name_textView));
        // and a chat opens with the student
        click(list, "在线沟通");
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(7001, chat.getLongExtra("USER_ID", 0));

        // The right toolbar action opens the help screen, whose text must match the string
        // resource.
        OrgTestBase.clickRight(info);
        RecommendStudentHelpDocumentationActivity help = next(info, RecommendStudentHelpDocumentationActivity.class);
        assertEquals(help.getString(R.string.recommend_student_help_document_one),
                MoneyScreens.text(help, R.id.recommend_student_help_doc_one_textView));
    }

    @Test
    public void theFirstAcceptShowsItsTipBeforeTheList() throws Exception {
        MoneyScreens.login();
        // Clearing the recommendNew preferences removes anything an earlier test stored there
        // before the first accept.
        RuntimeEnvironment.getApplication().getSharedPreferences("recommendNew", 0).edit().clear().commit();
        // A single pending student means the one accept empties the pending cards.
        server.put("/app/recommend/pending2.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"description\":\"请在24小时内联系学生\",\"items\":["
                + "{\"dispatch_id\":21,\"name\":\"赵同学\",\"number\":7003,\"dispatch_status\":1,\"remain_time\":600}]}}");
        try {
            Activity push = open(Activity.class, null);
            push.startActivity(ActionUtils.parseActionIntent(push, "bjhlorg://o.c?a=org_recommend_student").intent);
            final RecommendStudentInfoActivity info = next(push, RecommendStudentInfoActivity.class);
            final View front = info.findViewById(R.id.recommend_student_front_layout);
            waitFor(() -> "赵同学".equals(DataCenterTest.textOf(front, R.id.student_name_textView)));
            DataCenterTest.press(front, "接受");
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // Letting pending main-thread work run first makes the null check show that the list
            // waits for the tip, not merely that it has not loaded yet.
            settle();
            // the list follows once the tip is read
            assertEquals(null, info.findViewById(R.id.recommend_student_listView));
            // Only dismissing the tip with its button brings in the list.
            DataCenterTest.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
            waitFor(() -> info.findViewById(R.id.recommend_student_listView) != null);
        } finally {
            server.remove("/app/recommend/pending2.do");
        }
    }

    @Test
    public void recycledStudentRowsShowTheirChatAndTheScreenMayGoBeforeTheMembershipTip() throws Exception {
        MoneyScreens.login();
        // Empty pending items send the screen straight to the list. The served list has two rows:
        // the first with number 0, the second with 7005.
        server.put("/app/recommend/pending2.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"items\":[]}}");
        server.put("/app/recommend/list2.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"vip_status\":0,\"pager\":{\"has_more\":0},\"items\":["
                + "{\"dispatch_id\":31,\"name\":\"周同学\",\"number\":0,\"mobile\":\"138****0003\",\"dispatch_status\":3},"
                + "{\"dispatch_id\":32,\"name\":\"吴同学\",\"number\":7005,\"mobile\":\"138****0004\",\"dispatch_status\":3}]}}");
        try {
            Activity push = open(Activity.class, null);
            push.startActivity(ActionUtils.parseActionIntent(push, "bjhlorg://o.c?a=org_recommend_student").intent);
            final RecommendStudentInfoActivity info = next(push, RecommendStudentInfoActivity.class);
            final View page = info.findViewById(R.id.recommend_student_info_container_layout);
            waitFor(() -> DataCenterTest.texts(page).contains("吴同学"));
            ListView list = ((com.dralania.org.views.recommend.PagingListView) info.findViewById(R.id.recommend_student_listView)).getListView();
            android.widget.ListAdapter rows = list.getAdapter();
            // Passing null as convertView inflates a fresh row; the row with number 0 has its chat
            // button hidden.
            View row = rows.getView(0, null, list);
            assertEquals(View.GONE, row.findViewById(R.id.chat_btn).getVisibility());
            // Reusing that row as convertView for the second item checks that the adapter shows
            // the chat button again instead of keeping the recycled GONE.
            assertEquals(View.VISIBLE, rows.getView(1, row, list).findViewById(R.id.chat_btn).getVisibility());

            // the list is left before its non-member tip is due
            android.support.v4.app.FragmentManager fragments = info.getSupportFragmentManager();
            // commitNow removes the list fragment at once. The one-second idle then runs any
            // delayed work the list posted, and the test passes only if none of it throws with the
            // fragment gone.
            fragments.beginTransaction().remove(fragments.findFragmentById(R.id.recommend_student_info_container_layout)).commitNow();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        } finally {
            server.remove("/app/recommend/pending2.do");
            server.remove("/app/recommend/list2.do");
        }
    }

    @Test
    public void grabAStudentWithAMessage() throws Exception {
        MoneyScreens.login();
        final GetStudentActivity grab = open(GetStudentActivity.class, null);
        // The guide is closed first so the list underneath can be clicked.
        grab.findViewById(R.id.activity_get_student_guide_close).performClick();
        final View page = grab.findViewById(R.id.get_student_fl);
        waitFor(() -> DataCenterTest.texts(page).contains("以陈老师的名义抢"));
        // both tabs are loaded; the grabbed list has none yet
        server.put("/app/rtb/list.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"has_more\":0,\"list\":[]}}");
        click(page, "以陈老师的名义抢");
        // The grab click only records an intent; the message screen is built from it, and its
        // result is fed back to the grab screen later.
        Intent sendIntent = shadowOf(grab).getNextStartedActivity();
        final GetStudentSendMsgActivity send = open(GetStudentSendMsgActivity.class,
                sendIntent);
        ((EditText) send.findViewById(R.id.activity_get_student_sign_et_send_msg)).setText("周末可以上课");
        send.findViewById(R.id.activity_get_student_sign_confirm).performClick();
        // Idling lets the dialog fragment be added before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        click(((DialogFragment) send.getSupportFragmentManager()
                .findFragmentByTag("GetStudentSendMsgActivity_dialog")).getView(), "我知道了");
        // Advancing the main clock by 600 ms runs work the dialog's button posted with a delay,
        // before the finish is awaited.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitFor(send::isFinishing);
        StandInServer.Request msg = server.lastRequest("/app/rtb/sendMsg.do");
        assertEquals("周末可以上课", msg.params.get("text"));
        assertEquals("501", msg.params.get("purchaseId"));
        assertEquals("12", msg.params.get("teacherId"));
        // Grabbing sends both the bid and the message for the same purchase id from the served
        // list.
        assertEquals("501", server.lastRequest("/app/rtb/bid.do").params.get("purchaseId"));
        assertEquals("抢单成功", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // the grabbed student leaves the list of new students; the grabbed list is loaded again
        shadowOf(grab).receiveResult(sendIntent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        waitFor(() -> !DataCenterTest.texts(page).contains("以陈老师的名义抢"));
        assertEquals("1", server.lastRequest("/app/rtb/list.do").params.get("type"));
    }

    @Test
    public void grabPushIsSwitchedOffAndHelpOpens() throws Exception {
        MoneyScreens.login();
        GetStudentActivity grab = open(GetStudentActivity.class, null);
        final Menu menu = ((Toolbar) grab.findViewById(R.id.layout_title_tb)).getMenu();
        // the menu is rebuilt on the next frame
        OrgTestBase.waitFor(() -> menu.size() == 2 && "关闭推送".equals(menu.getItem(0).getTitle().toString()));
        ((MenuBuilder) menu).performItemAction(menu.getItem(0), 0);
        // Idling lets the confirm dialog fragment be added before it is fetched by its tag.
        ShadowLooper.idleMainLooper();
        View confirm = ((DialogFragment) grab.getSupportFragmentManager().findFragmentByTag("GetStudentActivity_confirm")).getView();
        ((ViewGroup) confirm.findViewById(R.id.dialog_common_buttons)).getChildAt(0).performClick();
        // The item's title flips only after the server has answered, so it is polled for.
        OrgTestBase.waitFor(() -> "开启推送".equals(menu.getItem(0).getTitle().toString()));
        assertEquals("false", server.lastRequest("/app/rtb/setReceivePush.do").params.get("push"));
        assertEquals("设置成功", String.valueOf(ShadowToast.getTextOfLatestToast()));

        ((MenuBuilder) menu).performItemAction(menu.getItem(1), 0);
        next(grab, GetStudentHelpActivity.class);
    }

    @Test
    public void grabbedStudentFeedback() throws Exception {
        MoneyScreens.login();
        // The served list is read as UTF-8 and every "status":0 becomes "status":1. The pattern
        // includes the quote, so keys such as dispatch_status are left alone.
        String list = new String(Files.readAllBytes(new File(StudentTest.class
                .getResource("/standin/student/app/rtb/list.do.json").toURI()).toPath()), "UTF-8");
        server.put("/app/rtb/list.do", list.replace("\"status\":0", "\"status\":1"));
        try {
            final GetStudentActivity grab = open(GetStudentActivity.class, null);
            grab.findViewById(R.id.activity_get_student_guide_close).performClick();
            final View page = grab.findViewById(R.id.get_student_fl);
            // The wait needs the arrow to exist and be visible, since rows are drawn after the
            // list loads.
            waitFor(() -> page.findViewById(R.id.item_get_student_list_iv_arrow_down) != null
                    && page.findViewById(R.id.item_get_student_list_iv_arrow_down).getVisibility() == View.VISIBLE);
            page.findViewById(R.id.item_get_student_list_iv_arrow_down).performClick();
            // The row's actions open in a popup window, reached through the application's latest
            // popup.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.layout_get_student_actions_feedback).performClick();
            final GetStudentFeedBackActivity feedback = next(grab, GetStudentFeedBackActivity.class);

            // "other" needs a text
            feedback.findViewById(R.id.get_student_feedback_ll_5).performClick();
            // Choosing the option sent as reason 5 with no text only toasts the hint; the null
            // lastRequest shows nothing was sent.
            feedback.findViewById(R.id.get_student_feedback_tv_ok).performClick();
            assertEquals(feedback.getString(R.string.get_student_feedback_reason_other_hint),
                    String.valueOf(ShadowToast.getTextOfLatestToast()));
            assertEquals(null, server.lastRequest("/app/rtb/feedback.do"));
            ((EditText) feedback.findViewById(R.id.get_student_feedback_et)).setText("学生已找到老师");
            feedback.findViewById(R.id.get_student_feedback_tv_ok).performClick();
            waitFor(feedback::isFinishing);
            StandInServer.Request sent = server.lastRequest("/app/rtb/feedback.do");
            assertEquals("501", sent.params.get("purchaseId"));
            assertEquals("12", sent.params.get("teacherId"));
            assertEquals("5", sent.params.get("reason"));
            assertEquals("学生已找到老师", sent.params.get("text"));
        } finally {
            server.remove("/app/rtb/list.do");
        }
    }

    @Test
    public void grabMessageInVoice() throws Exception {
        MoneyScreens.login();
        // Mounted external storage and a granted RECORD_AUDIO permission let the recording start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        playToneIntoMicrophone();
        // An order built in code sets the ids the send screen uses: purchaseId 502 goes to sendMsg
        // and teacherNumber 3300 to the upload.
        GetStudentListModel.Data order = new GetStudentListModel.Data();
        order.purchaseId = 502;
        order.teacherId = 12;
        order.teacherNumber = 3300;
        Activity list = open(Activity.class, null);
        final GetStudentSendMsgActivity send = open(GetStudentSendMsgActivity.class,
                GetStudentSendMsgActivity.createIntent(list, order, 4));
        send.findViewById(R.id.activity_get_student_sign_btn_set_mode_voice).performClick();
        View talk = send.findViewById(R.id.activity_get_student_sign_btn_press_to_speak);
        // Both touch events share this down time; the up event is stamped 2200 ms later, matching
        // the real sleep between them.
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A real sleep is used because the recorder runs on its own thread in real time; the 2200
        // ms hold is sent as voiceLen 2.
        Thread.sleep(2200);
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down + 2200, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, send.findViewById(R.id.activity_get_student_sign_listen).getVisibility());
        // the recorder's thread flushes and closes the mp3 before it ends
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(RecMicToMp3.class.getName() + "$")));

        // The screen's isFirstUse preference is set false before confirming, unlike the text grab
        // test, which dismissed a dialog after confirming.
        send.getSharedPreferences("GetStudentSendMsgActivity", 0).edit().putBoolean("isFirstUse", false).commit();
        send.findViewById(R.id.activity_get_student_sign_confirm).performClick();
        waitFor(send::isFinishing);
        // The upload must finish before sendMsg, whose voiceUrl is expected to end in .mp3.
        assertEquals("3300", server.lastRequest("/storage/upload").params.get("number"));
        StandInServer.Request msg = server.lastRequest("/app/rtb/sendMsg.do");
        assertEquals("502", msg.params.get("purchaseId"));
        assertTrue(msg.params.get("voiceUrl").endsWith(".mp3"));
        assertEquals("2", msg.params.get("voiceLen"));
        // A finished send returns RESULT_OK to the list that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertEquals(4, shadowOf(send).getResultIntent().getIntExtra("param", -1));
    }
}
