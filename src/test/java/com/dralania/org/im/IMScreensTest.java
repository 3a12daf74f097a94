/*
 * Drives the app's IM screens under Robolectric against one StandInServer per class, whose canned
 * JSON answers each test sets with put and whose recorded requests the tests read back. Before
 * each test a hand-built login event and IMTestLink.login sign the engine in, and setup waits
 * until the synced blacklist holds user 2002, so every test starts with the contacts loaded;
 * logOut signs out again afterwards. Tests tap views found by their shown text, follow the intent
 * a screen started with next, and poll with IMTestLink.waitFor because engine and network work
 * finish asynchronously. The view helpers lay the window out by hand before searching, so list
 * rows exist as child views.
 */
package com.dralania.org.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.kit.IMTestLink;
import com.dralania.org.R;
import com.dralania.org.activity.FollowsActivity;
import com.dralania.org.activity.MyGroupActivity;
import com.dralania.org.activity.MyTeacherActivity;
import com.dralania.org.activity.NewContractActivity;
import com.dralania.org.activity.SelectGroupActivity;
import com.dralania.org.activity.SelectStudentActivity;
import com.dralania.org.activity.SystemMessageV2Activity;
import com.dralania.org.activity.UserDetailActivity;
import com.dralania.org.activity.im.QuickReplySettingActivity;
import com.dralania.org.activity.orgmanager.OrgMessageSettingActivity;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.event.UserLoginEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;

import standin.StandInServer;

/**
 * The app's IM screens from their callers, against the stand-in and the IM engine: the chat, the
 * contact detail, the contact lists and pickers, the system messages and the blacklist.
 */
@RunWith(RobolectricTestRunner.class)
public class IMScreensTest {
    /**
     * Success envelope prefix: each response appends its data object plus one extra closing brace
     * for the envelope, as in OK + "{...}}".
     */
    private static final String OK = "{\"code\":0,\"msg\":\"\",\"data\":";
    /**
     * Synced contacts: one student 2001, one teacher 3001, one group 5001 and one blacklisted
     * student 2002; setup waits on 2002, and the tests find the others by their names.
     */
    private static final String CONTACTS = OK + "{\"student_list\":[{\"user_number\":2001,\"user_role\":2,\"user_name\":\"小明\","
            + "\"name_header\":\"X\"}],\"teacher_list\":[{\"user_number\":3001,\"user_role\":0,\"user_name\":\"王老师\","
            + "\"name_header\":\"W\"}],\"group_list\":[{\"group_id\":5001,\"group_name\":\"周末班\",\"name_header\":\"Z\"}],"
            + "\"black_list\":[{\"user_number\":2002,\"user_role\":2,\"user_name\":\"小刚\"}]}}";
    /**
     * Shared by every test, so a route set with put stays in force for later tests unless a test
     * puts the old answer back.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // A fresh temporary directory each run, so earlier runs leave nothing behind.
        server = StandInServer.start(Files.createTempDirectory("standin-im").toFile());
        // Set before any route is put or any test runs, and cleared again in stopStandIn.
        System.setProperty("standin.url", server.url());
        server.put("/hermes/getMyContacts", CONTACTS);
        // Names the sys_user.kefu number 100000999; serviceChatSendsToTheServersServiceNumber
        // waits for the engine to report this id.
        server.put("/hermes/syncConfig", OK + "{\"sys_user\":{\"kefu\":{\"number\":100000999,\"role\":7}}}}");
    }

    @AfterClass
    public static void stopStandIn() {
        // The property is cleared before the server stops, so no later class sees a dead URL.
        System.clearProperty("standin.url");
        server.stop();
    }

    @Before
    public void logIn() throws Exception {
        // The app-side login event carries the auth token, the IM token and the owner number; it
        // is posted before IMTestLink.login signs the engine in.
        UserLoginEvent event = new UserLoginEvent();
        event.model = new LoginModel();
        event.model.data = new LoginModel.Result();
        event.model.data.auth_token = "org-tok";
        event.model.data.im_token = "im-token";
        event.model.data.user_number = IMTestLink.OWNER;
        EventUtils.postEvent(event);
        IMTestLink.login(server);
        // the engine has stored the contacts it synced at login
        IMTestLink.waitFor(() -> hasUser(BJIMManager.getInstance().getBlackList(), 2002));
    }

    @After
    public void logOut() {
        // Signing out after every test lets the next test's login sync the contacts from scratch.
        IMTestLink.logout();
    }

    /** Job 16: a chat opened from the contacts sends a typed text, offers the quick replies and warns of fraud until dismissed. */
    @Test
    public void chatSendsTypedTextOffersQuickRepliesAndWarnsUntilDismissed() throws Exception {
        // Put before the chat opens, so the quick-reply list loaded below gets this single entry.
        server.put("/hermes/getQuickResponseList", OK + "{\"list\":[{\"id\":1,\"content\":\"您好，请稍等\"}]}}");
        NewContractActivity contacts = IMTestLink.open(NewContractActivity.class, null);
        IMTestLink.waitFor(() -> find(contacts, "小明") != null);
        // The service chat is opened first: it never shows the fraud tip, which the student chat
        // below does.
        find(contacts, "在线客服").performClick();
        IMChatActivity service = next(contacts, IMChatActivity.class);
        assertEquals(View.GONE, service.findViewById(R.id.im_chat_venture_tip_layout).getVisibility());

        // the list reloads when the engine reports contact changes
        IMTestLink.waitFor(() -> find(contacts, "小明") != null);
        // The contacts screen may have reloaded meanwhile, so the row is looked up again before
        // tapping.
        find(contacts, "小明").performClick();
        IMChatActivity chat = next(contacts, IMChatActivity.class);
        // CONTACTS gives student 2001 no remark, so the title is the plain name.
        assertEquals("小明", text(chat, R.id.im_chat_tv_title));
        View tip = chat.findViewById(R.id.im_chat_venture_tip_layout);
        assertEquals(View.VISIBLE, tip.getVisibility());

        EditText input = (EditText) chat.findViewById(R.id.hermes_kb_input_et);
        input.setText("周六上课吗");
        chat.findViewById(R.id.hermes_kb_send_btn).performClick();
        // The send has finished only when the request has reached the server, the bubble is shown
        // and its sending spinner is hidden; all three are polled together.
        IMTestLink.waitFor(() -> server.lastRequest("message_send_req") != null && find(chat, "周六上课吗") != null
                && row(chat, "周六上课吗").findViewById(R.id.pb_sending).getVisibility() == View.GONE);
        // The receiver is the student's number from the contacts, sent as text.
        assertEquals("2001", server.lastRequest("message_send_req").params.get("receiver"));
        assertTrue(server.lastRequest("message_send_req").params.get("body").contains("周六上课吗"));
        // After the send completes the row shows no status icon.
        assertEquals(View.GONE, row(chat, "周六上课吗").findViewById(R.id.iv_status).getVisibility());
        // The input is emptied once the text has been sent.
        assertEquals("", input.getText().toString());

        // The list opens at once, while its entries arrive from the server afterwards, hence the
        // wait below.
        chat.findViewById(R.id.hermes_kb_quick_reply_btn).performClick();
        ListView replies = (ListView) chat.findViewById(R.id.lv_quick_reply);
        assertEquals(View.VISIBLE, replies.getVisibility());
        IMTestLink.waitFor(() -> find(chat, "您好，请稍等") != null);
        // Tapping a quick reply fills the input but does not send it.
        find(chat, "您好，请稍等").performClick();
        assertEquals("您好，请稍等", input.getText().toString());
        find(chat, "自定义快捷回复 >").performClick();
        assertNotNull(next(chat, QuickReplySettingActivity.class));

        // Closing the tip hides it here, and the chat reopened below for the same contact keeps it
        // hidden.
        chat.findViewById(R.id.im_chat_close_icon).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        IMTestLink.waitFor(() -> find(contacts, "小明") != null);
        find(contacts, "小明").performClick();
        IMChatActivity again = next(contacts, IMChatActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.im_chat_venture_tip_layout).getVisibility());
    }

    /** The customer-service chat from the contacts opens and sends to the service number the server names. */
    @Test
    public void serviceChatSendsToTheServersServiceNumber() throws Exception {
        // Waits until the engine has synced the service number, so the service row targets
        // 100000999.
        IMTestLink.waitFor(() -> BJIMManager.getInstance().getCustomWaiter().getUser_id() == 100000999);
        NewContractActivity contacts = IMTestLink.open(NewContractActivity.class, null);
        IMTestLink.waitFor(() -> find(contacts, "在线客服") != null);
        find(contacts, "在线客服").performClick();
        IMChatActivity chat = next(contacts, IMChatActivity.class);
        ((EditText) chat.findViewById(R.id.hermes_kb_input_et)).setText("请问怎么开课");
        chat.findViewById(R.id.hermes_kb_send_btn).performClick();
        IMTestLink.waitFor(() -> server.lastRequest("message_send_req") != null);
        assertEquals("100000999", server.lastRequest("message_send_req").params.get("receiver"));
    }

    /** Job 17: the contact detail opened from the chat shows the profile, renames the contact and blacklists it through the engine. */
    @Test
    public void contactDetailShowsProfileRenamesAndBlacklists() throws Exception {
        // The profile carries a remark and a mobile number; the remark is what the detail shows
        // first.
        server.put("/app/user/infoByNumber.do", OK + "{\"user_number\":2001,\"user_name\":\"小明\",\"remark_name\":\"明明\","
                + "\"mobile\":\"13800000001\",\"user_type\":2}}");
        // The server's answer to a rename, which the detail screen then displays.
        server.put("/hermes/setRemarkName", OK + "{\"remark_name\":\"小明同学\",\"remark_header\":\"X\"}}");
        // A bare host activity is enough to launch the chat, and next then reads the intent that
        // launch started on it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IMChatActivity.launch(caller, 2001, IMConstants.IMMessageUserRole.STUDENT, "小明");
        IMChatActivity chat = next(caller, IMChatActivity.class);
        chat.findViewById(R.id.im_chat_fl_title_right).performClick();
        UserDetailActivity detail = next(chat, UserDetailActivity.class);
        IMTestLink.waitFor(() -> "明明".equals(text(detail, R.id.user_detail_tv_remark)));
        // With a mobile number in the profile the call row is enabled.
        assertTrue(detail.findViewById(R.id.user_detail_rl_call).isEnabled());

        detail.findViewById(R.id.user_detail_rl_set_note).performClick();
        // Runs the main looper so the rename dialog is shown before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("小明同学");
        // The first button of the common dialog confirms the rename.
        tapDialogButton(0);
        IMTestLink.waitFor(() -> "小明同学".equals(text(detail, R.id.user_detail_tv_remark)));
        assertEquals("小明同学", server.lastRequest("/hermes/setRemarkName").params.get("remark_name"));
        // The open chat's title follows the new remark without being reopened.
        assertEquals("小明同学", text(chat, R.id.im_chat_tv_title));

        // The same button first adds the contact to the blacklist and, pressed again, removes it;
        // each step is checked through the engine's list.
        detail.findViewById(R.id.user_detail_set_black_btn).performClick();
        tapDialogButton(0);
        IMTestLink.waitFor(() -> hasUser(BJIMManager.getInstance().getBlackList(), 2001));
        assertEquals("2001", server.lastRequest("/hermes/addBlack").params.get("user_number"));
        detail.findViewById(R.id.user_detail_set_black_btn).performClick();
        tapDialogButton(0);
        IMTestLink.waitFor(() -> !hasUser(BJIMManager.getInstance().getBlackList(), 2001));
        assertNotNull(server.lastRequest("/hermes/removeBlack"));
    }

    /** Job 17: a remark cleared in the contact detail leaves the contact's name on its row in the contact list. */
    @Test
    public void remarkClearedInTheDetailShowsTheNameInTheContactList() throws Exception {
        // Gives student 2001 the remark 明明 in the synced contacts, so the list row shows the
        // remark rather than the name.
        server.put("/hermes/getMyContacts", CONTACTS.replace("\"user_name\":\"小明\",", "\"user_name\":\"小明\",\"remark_name\":\"明明\","));
        server.put("/app/user/infoByNumber.do", OK + "{\"user_number\":2001,\"user_name\":\"小明\",\"remark_name\":\"明明\",\"user_type\":2}}");
        server.put("/hermes/setRemarkName", OK + "{\"remark_name\":\"\",\"remark_header\":\"X\"}}");
        // The finally block puts the normal contacts back, since the server is shared with later
        // tests.
        try {
            // Makes the engine sync the changed contacts, as setup had already synced the normal
            // ones.
            BJIMManager.getInstance().refreshAllContacts();
            NewContractActivity contacts = IMTestLink.open(NewContractActivity.class, null);
            IMTestLink.waitFor(() -> find(contacts, "明明") != null);
            find(contacts, "明明").performClick();
            IMChatActivity chat = next(contacts, IMChatActivity.class);
            chat.findViewById(R.id.im_chat_fl_title_right).performClick();
            UserDetailActivity detail = next(chat, UserDetailActivity.class);
            IMTestLink.waitFor(() -> "明明".equals(text(detail, R.id.user_detail_tv_remark)));
            detail.findViewById(R.id.user_detail_rl_set_note).performClick();
            ShadowLooper.idleMainLooper();
            findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("");
            tapDialogButton(0);
            // With the remark cleared, the detail falls back to showing the contact's name.
            IMTestLink.waitFor(() -> "小明".equals(text(detail, R.id.user_detail_tv_remark)));
            assertEquals("", server.lastRequest("/hermes/setRemarkName").params.get("remark_name"));
            // The contact list now shows the name and no longer the old remark.
            assertNotNull(find(contacts, "小明"));
            assertNull(find(contacts, "明明"));
        } finally {
            server.put("/hermes/getMyContacts", CONTACTS);
        }
    }

    /** Job 18: teachers, groups and students come from the engine's synced contacts, a row opens the chat, a pick returns its ids. */
    @Test
    public void contactListsOpenChatsAndPickersReturnTheChosen() throws Exception {
        NewContractActivity contacts = IMTestLink.open(NewContractActivity.class, null);
        // The students heading carries the count of synced students, one here.
        IMTestLink.waitFor(() -> find(contacts, "我的学生(1)") != null);
        contacts.findViewById(R.id.contact_top_search_v).performClick();
        ShadowLooper.idleMainLooper();
        // typed again until the search finds the contact: the list reloads when the engine's contacts change
        IMTestLink.waitFor(() -> {
            ((EditText) contacts.findViewById(R.id.top_search_et_search)).setText("明");
            // Lays the window out so the search results exist as rows before they are searched.
            layout(contacts);
            return find(contacts.findViewById(R.id.top_search_lv_result), "小明") != null;
        });
        find(contacts.findViewById(R.id.top_search_lv_result), "小明").performClick();
        // A search hit starts the chat directly; only the extras are checked, so the chat is not
        // opened here.
        assertEquals(2001, shadowOf(contacts).getNextStartedActivity().getLongExtra("USER_ID", 0));
        // Back closes the search and returns to the contact list.
        contacts.onBackPressed();
        ShadowLooper.idleMainLooper();
        find(contacts, "我的老师").performClick();
        MyTeacherActivity teachers = next(contacts, MyTeacherActivity.class);
        IMTestLink.waitFor(() -> find(teachers, "王老师") != null);
        find(teachers, "王老师").performClick();
        Intent chat = shadowOf(teachers).getNextStartedActivity();
        assertEquals(3001, chat.getLongExtra("USER_ID", 0));
        // The teacher's chat carries the teacher role besides the number.
        assertEquals(IMConstants.IMMessageUserRole.TEACHER.value(), chat.getIntExtra("USER_ROLE", -1));

        find(contacts, "我的群组").performClick();
        MyGroupActivity groups = next(contacts, MyGroupActivity.class);
        IMTestLink.waitFor(() -> find(groups, "周末班") != null);
        // the group's row shows its own name header
        assertEquals("Z", text(find(groups, "周末班"), R.id.item_contact_list_tv_header));
        find(groups, "周末班").performClick();
        assertEquals(5001, shadowOf(groups).getNextStartedActivity().getLongExtra("GROUP_ID", 0));

        SelectStudentActivity pick = IMTestLink.open(SelectStudentActivity.class,
                SelectStudentActivity.createIntent(contacts, 2, 10));
        IMTestLink.waitFor(() -> find(pick, "小明") != null);
        find(pick, "小明").performClick();
        // Confirms the pick through the toolbar menu, then the send button of the dialog that
        // follows.
        clickRight(pick);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_create_coupon_send_confirm_tv_send).performClick();
        assertTrue(pick.isFinishing());
        // The result lists the picked student's number and marks the pick as students.
        assertEquals(2001, shadowOf(pick).getResultIntent().getLongArrayExtra("im_names")[0]);
        assertEquals(SelectStudentActivity.TYPE_STUDENT, shadowOf(pick).getResultIntent().getIntExtra("type", 0));

        SelectStudentActivity pickGroup = IMTestLink.open(SelectStudentActivity.class,
                SelectStudentActivity.createIntent(contacts, 2, 10));
        IMTestLink.waitFor(() -> find(pickGroup, "我的群组") != null);
        find(pickGroup, "我的群组").performClick();
        // The request intent is peeked, not consumed, before next takes it, because it is needed
        // again to hand the group pick's result back.
        Intent request = shadowOf(pickGroup).peekNextStartedActivity();
        SelectGroupActivity groupPick = next(pickGroup, SelectGroupActivity.class);
        IMTestLink.waitFor(() -> find(groupPick, "周末班") != null);
        find(groupPick, "周末班").performClick();
        clickRight(groupPick);
        assertTrue(groupPick.isFinishing());
        // The group picker's result is handed to the student picker by hand, as the system would
        // on return.
        shadowOf(pickGroup).receiveResult(request, Activity.RESULT_OK, shadowOf(groupPick).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_create_coupon_send_confirm_tv_send).performClick();
        // After the confirm dialog, the student picker returns the group id with the group type.
        assertEquals(5001, shadowOf(pickGroup).getResultIntent().getLongArrayExtra("im_names")[0]);
        assertEquals(SelectStudentActivity.TYPE_GROUP, shadowOf(pickGroup).getResultIntent().getIntExtra("type", 0));
    }

    /** Job 20: the system messages from the contacts' row, oldest on top, paged back by the oldest id; a message's link opens its screen. */
    @Test
    public void systemMessagesListPagesBackAndOpenTheirLinks() throws Exception {
        // Two messages, 9 then 7; only 7 carries an ext_url, which opens the chat with contact
        // 2001.
        server.put("/app/im/getSysMsg.do", OK + "{\"list\":[{\"msg_id\":9,\"msg\":\"您有一笔新订单\",\"ext_type\":\"订单\","
                + "\"ext_date\":\"05-02\",\"created_at\":1400000000},{\"msg_id\":7,\"msg\":\"小明给您发了消息\",\"ext_type\":\"聊天\","
                + "\"ext_date\":\"05-01\",\"ext_url\":\"org://o?a=org_msg_detail&c_id=2001&c_role=2\"}]}}");
        NewContractActivity contacts = IMTestLink.open(NewContractActivity.class, null);
        IMTestLink.waitFor(() -> find(contacts, "系统消息") != null);
        find(contacts, "系统消息").performClick();
        SystemMessageV2Activity messages = next(contacts, SystemMessageV2Activity.class);
        // the first page, then the page before its oldest message (the stand-in answers it with the same list)
        IMTestLink.waitFor(() -> server.lastRequest("/im/getSysMsg.do") != null
                && "7".equals(server.lastRequest("/im/getSysMsg.do").params.get("eid")));
        // The request just before it asked for the first page with eid 0.
        assertEquals("0", server.requests().get(server.requests().indexOf(server.lastRequest("/im/getSysMsg.do")) - 1).params.get("eid"));
        ListView list = (ListView) messages.findViewById(R.id.system_message_v2_lv);
        IMTestLink.waitFor(() -> list.getAdapter().getCount() == 5);
        layout(messages);
        // Oldest is on top, so the newest message is the last child and the one before it is
        // older.
        View newest = list.getChildAt(list.getChildCount() - 1);
        View oldest = list.getChildAt(list.getChildCount() - 2);
        assertEquals("您有一笔新订单", text(newest, R.id.item_system_message_tv_message));
        // The title comes from the message's ext_type.
        assertEquals("订单消息", text(newest, R.id.item_system_message_tv_title));
        assertEquals("咨询消息", text(oldest, R.id.item_system_message_tv_title));
        oldest = oldest.findViewById(R.id.item_system_message_tv_message);
        // Tapping the text of the message with a link opens that link's screen, here the chat with
        // 2001.
        oldest.performClick();
        assertEquals(2001, next(messages, IMChatActivity.class).getIntent().getLongExtra("USER_ID", 0));
    }

    /** Job 23: the blacklist from the message settings lists the engine's blacklisted users; a row opens the chat. */
    @Test
    public void blacklistFromMessageSettingsOpensTheChat() throws Exception {
        // The message settings screen loads this config before its blacklist row is used.
        server.put("/service/getMsgSendConfig.do", OK + "{\"value\":\"1\"}}");
        OrgMessageSettingActivity settings = IMTestLink.open(OrgMessageSettingActivity.class, null);
        settings.findViewById(R.id.activity_org_message_setting_rl_blackList).performClick();
        FollowsActivity black = next(settings, FollowsActivity.class);
        assertEquals("黑名单", text(black, R.id.layout_title_tv_title));
        IMTestLink.waitFor(() -> find(black, "小刚") != null);
        // The row shows the blacklisted user's role as a student.
        assertNotNull(find(black, "学生"));
        // Only the blacklisted contact is listed; student 2001 is not on the blacklist.
        assertNull(find(black, "小明"));
        find(black, "小刚").performClick();
        Intent chat = shadowOf(black).getNextStartedActivity();
        assertEquals(2002, chat.getLongExtra("USER_ID", 0));
        assertEquals(IMConstants.IMMessageUserRole.STUDENT.value(), chat.getIntExtra("USER_ROLE", -1));
    }

    /**
     * Linear scan by user id over an engine list such as the blacklist.
     */
    private static boolean hasUser(java.util.List<User> users, long id) {
        for (User user : users) {
            if (user.getUser_id() == id) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screen the activity started last, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Taking the next started intent also removes it, so each started screen can be followed
        // only once; its class is checked before it is opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return IMTestLink.open(cls, intent);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tapDialogButton(int index) {
        // Runs the main looper first, so the dialog opened by the last click is the latest one.
        ShadowLooper.idleMainLooper();
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_buttons);
        buttons.getChildAt(index).performClick();
    }

    private static void clickRight(Activity activity) {
        ShadowLooper.idleMainLooper();
        // The right-hand action is the first menu item of the screen's toolbar; the looper is run
        // before and after so the menu exists and its effects happen.
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.layout_title_tb)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first, returning the first EditText found, or null when the subtree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A fixed 720 by 5000 exact size, tall enough that every row of the short lists here is laid
     * out as a child view.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 5000);
    }

    /** The shown row (the nearest view that takes clicks) holding this text, or null. */
    private static View find(Activity activity, String text) {
        // Lays out first, so list rows created only on layout can be found.
        layout(activity);
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Climbs from the matching text to its nearest ancestor with a click listener; with none up to
     * the root, the root is returned, and a missing text gives null.
     */
    private static View find(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The chat row whose content text is this text. */
    private static View row(Activity chat, String text) {
        // The text must be in a row of a ListView, since the climb stops only at a view whose
        // parent is a ListView.
        View view = findText(chat.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first exact match on the shown text, skipping whole subtrees that are invisible or
     * gone, so hidden copies of a text are never returned.
     */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
