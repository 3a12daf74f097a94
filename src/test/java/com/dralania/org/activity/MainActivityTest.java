/*
 * Runs `MainActivity` under Robolectric against answers put on `server`, checking each tab: home
 * figures, the student-leads tab, discover tiles, the me tab and its rows. It also checks that a
 * login conflict ends the session. `login` runs before each test, putting default answers for the
 * home figures and the account detail and logging in account 1001. Individual tests then override
 * or delete endpoints and cache entries before calling `start`. `twoDiscoverTiles` and `fromMe`
 * open a tab and return its grid or the screen one of its rows starts. Some tests seed or delete
 * `DiskCache` entries keyed by the app's user key, to control what the screens read before any
 * answer arrives.
 */
package com.dralania.org.activity;

import static com.dralania.org.OrgTestBase.clickRight;
import static com.dralania.org.OrgTestBase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.activity.sms.SmsCenterActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.event.ClearOrderActionEvent;
import com.dralania.org.event.OrderActionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs against the stand-in: home figures, student leads, discover tiles, me, and a login conflict. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTestBase {

    /**
     * Runs before each test. The answers are put before logging in, so requests made on login or
     * on opening the screen meet them.
     */
    @Before
    public void login() {
        // `weekOrder` 25, `tuv` 12 and `ytNewOrder` 3 are the seven-day, today and yesterday
        // numbers the home test reads.
        server.put("/service/getData.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"tuv\":\"12\",\"ytNewOrder\":\"3\",\"weekOrder\":\"25\",\"auditStatus\":1}}");
        // `integral` 8 is what the me tab shows as points already earned.
        server.put("/service/getAccountData.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"user_number\":1001,\"name\":\"星光培训学校\","
                + "\"short_name\":\"星光\",\"mobile\":\"13800000000\",\"integral\":\"8\"}}");
        login(account(1001, "星光"));
    }

    private static MainActivity start(Intent intent) {
        return open(MainActivity.class, intent);
    }

    @Test
    public void homeShowsTheInstitutionAndItsFigures() throws Exception {
        final MainActivity main = start(new Intent());
        // Waits on the seven-day number, the value the other home assertions are read alongside.
        waitFor(() -> "25".equals(text(main, R.id.fragment_main_sevenday_number)));
        assertEquals("星光", text(main, R.id.fragment_main_title));
        assertEquals("12", text(main, R.id.fragment_main_today_num));
        assertEquals("3", text(main, R.id.fragment_main_yesterday_number));
        // The home request carries the token of the account logged in by `login`.
        assertEquals("org-tok", server.lastRequest("/service/getData.do").params.get("auth_token"));
    }

    @Test
    public void homeComesBackAfterARotationBeforeTheOtherTabsWereOpened() throws Exception {
        // `setup` takes the activity through create, start and resume, so the recreate below acts
        // on a resumed activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // a rotation while only the home tab was ever shown
        controller.recreate();
        final MainActivity main = controller.get();
        // After the rotation the home tab is still the selected one.
        assertTrue(main.findViewById(R.id.activity_main_tab_home).isSelected());
        // `isShown` makes sure the figure's view is visible on screen, not just filled in.
        waitFor(() -> "25".equals(text(main, R.id.fragment_main_sevenday_number)) && main.findViewById(R.id.fragment_main_sevenday_number).isShown());
        // The controller was built here rather than through `start`, so this test tears the
        // activity down itself.
        controller.pause().stop().destroy();
    }

    @Test
    public void newLeadsNoticeOpensTheLeadsTabWithItsRedDot() throws Exception {
        // A reminder with `count` 2 makes the home notice name two new leads.
        server.put("/app/recommend/opportunityRemind.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"count\":2,\"time\":1500000000}}");
        server.put("/app/recommend/opportunityList.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"list\":[{\"key\":\"k1\",\"name\":\"小明\","
                + "\"mobile\":\"13900000000\",\"time\":1500000000000,\"typeName\":\"官网\",\"status\":\"0\"}],\"has_more\":0,\"next_page\":2}}");
        final MainActivity main = start(new Intent());
        waitFor(() -> main.findViewById(R.id.fragment_main_get_student).isShown());
        assertEquals("您有2条新生源，点击查看", text(main, R.id.fragment_main_get_student));

        main.findViewById(R.id.fragment_main_get_student).performClick();
        waitFor(() -> main.findViewById(R.id.activity_main_tab_student_red).isShown());
        assertTrue(main.findViewById(R.id.activity_main_tab_student).isSelected());
        assertEquals("小明", text(main, R.id.item_student_from_name));
        // a lead opens its detail
        View lead = main.findViewById(R.id.item_student_from_name);
        // The name label has no click listener itself, so the loop climbs to the first ancestor
        // that has one, the lead's row.
        while (!lead.hasOnClickListeners()) {
            lead = (View) lead.getParent();
        }
        lead.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentFromDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the lead's key `k1` under `StudentFromDetailActivity.TAG`.
        assertEquals("k1", detail.getStringExtra(StudentFromDetailActivity.TAG));
    }

    @Test
    public void homeDotStaysWhileAnOrderOrUnreadCommentsArePending() throws Exception {
        final MainActivity main = start(new Intent());
        View dot = main.findViewById(R.id.activity_main_tab_home_red);
        // A pending order turns the home dot on.
        EventUtils.postEvent(new OrderActionEvent());
        // The cached unread comment count is set to 0, so the unread comment query event does not
        // itself keep the dot on.
        App.getInstance().putCache("comment_unread_count", "0");
        EventUtils.postEvent(new ActionEvent(Constants.ActionType.COMMENT_QUERY_UNREAD_COUN));
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Clearing the order hides the dot, since no unread comments are left to keep it.
        EventUtils.postEvent(new ClearOrderActionEvent());
        assertEquals(View.GONE, dot.getVisibility());
    }

    /** The discover answer with two tiles: 短信中心 and 联系人. */
    private static final String TWO_TILES = "{\"code\":0,\"msg\":\"\",\"data\":{\"list\":[{\"items\":[{\"event\":\"sms\",\"title\":\"短信中心\","
            + "\"url\":\"org://x?a=org_sms_center\",\"version\":1},{\"event\":\"contacts\",\"title\":\"联系人\","
            + "\"url\":\"org://x?a=org_contact_list\",\"version\":1}]}]}}";

    /** Opens the discover tab and waits until its grid shows the two tiles of TWO_TILES. */
    private static GridView twoDiscoverTiles(MainActivity main) throws Exception {
        main.findViewById(R.id.activity_main_tab_discovery).performClick();
        // Idles the main looper so the tab switch's work has run before the grid is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) main.findViewById(R.id.main_discovery_listview);
        waitFor("the two tiles", () -> {
            // A `GridView` creates its child views only during layout, so each poll measures and
            // lays it out at 480 by 800. The wait ends once exactly two children exist.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            return grid.getChildCount() == 2;
        });
        return grid;
    }

    @Test
    public void aDiscoverTileOpensItsScreen() throws Exception {
        server.put("/app/discover2.do", TWO_TILES);
        final MainActivity main = start(new Intent());
        final GridView grid = twoDiscoverTiles(main);
        // The first tile (`org_sms_center`) opens the SMS centre. The second (`org_contact_list`)
        // opens `NewContractActivity`.
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SmsCenterActivity.class.getName(), next.getComponent().getClassName());
        grid.getChildAt(1).performClick();
        assertEquals(NewContractActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyDiscoverListCachedBeforeStillLetsTheTilesIn() throws Exception {
        // an earlier start kept the stand-in's empty answer, which has no list
        DiskCache.put(App.getInstance().getUserKey() + "discover_list", "{\"code\":0,\"msg\":\"\",\"data\":{}}");
        server.put("/app/discover2.do", TWO_TILES);
        final MainActivity main = start(new Intent());
        final GridView grid = twoDiscoverTiles(main);
        assertEquals("联系人", ((TextView) grid.getChildAt(1).findViewById(R.id.layout_discovery_item_text)).getText().toString());
    }

    @Test
    public void meShowsTheAccountAndOpensTheSettings() throws Exception {
        final MainActivity main = start(new Intent());
        main.findViewById(R.id.activity_main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The user-id line on the me tab shows the account's mobile number from the account detail
        // answer.
        waitFor(() -> "13800000000".equals(text(main, R.id.fragment_mine_txt_userid)));
        assertEquals("星光", text(main, R.id.fragment_mine_txt_nickname));

        main.findViewById(R.id.fragment_mine_setting_container).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedSignInOnMeLeavesTheEntryUnsigned() throws Exception {
        // The sign-in answer fails with code 1.
        server.put("/app/integral/sign_in.do", "{\"code\":1,\"msg\":\"签到失败\",\"data\":{}}");
        final MainActivity main = start(new Intent());
        main.findViewById(R.id.activity_main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "已获得8积分".equals(text(main, R.id.fragment_mine_spentclass_day)));
        main.findViewById(R.id.fragment_mine_spentclass_container).performClick();
        // Waits until the request was made and the row is enabled again. The texts after it must
        // still show the unsigned state and the 8 points from the account detail.
        waitFor(() -> server.lastRequest("/app/integral/sign_in.do") != null && main.findViewById(R.id.fragment_mine_spentclass_container).isEnabled());
        assertEquals("签到领积分", text(main, R.id.fragment_mine_spentclass_txt));
        assertEquals("已获得8积分", text(main, R.id.fragment_mine_spentclass_day));
    }

    @Test
    public void aSignInWithNoPointsInTheDetailIsShownSigned() throws Exception {
        // Deleting the cached account detail makes the me tab rely only on the answer put below.
        DiskCache.delete(App.getInstance().getUserKey() + "org_detail");
        server.remove("/app/integral/sign_in.do");
        server.put("/service/getAccountData.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"user_number\":1001,\"short_name\":\"星光\",\"integral\":\"\"}}");
        final MainActivity main = start(new Intent());
        main.findViewById(R.id.activity_main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The account detail is fetched and handled before the row is tapped.
        waitFor(() -> server.lastRequest("/service/getAccountData.do") != null);
        settle();
        main.findViewById(R.id.fragment_mine_spentclass_container).performClick();
        // the badge's animation runs as frames are drawn, which the test does for it
        final View badge = main.findViewById(R.id.fragment_main_sign_success_ll);
        waitFor(() -> badge.getAnimation() != null);
        // The badge's animation is advanced by hand, first to the current animation time and then
        // 300 ms later. The test takes that as enough for the animation to end and the signed text
        // to appear.
        long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
        badge.getAnimation().getTransformation(now, new android.view.animation.Transformation());
        badge.getAnimation().getTransformation(now + 300, new android.view.animation.Transformation());
        waitFor(() -> "已签到".equals(text(main, R.id.fragment_mine_spentclass_txt)));
    }

    @Test
    public void doNotDisturbChangedBeforeTheAccountDetailCameIsKept() throws Exception {
        DiskCache.delete(App.getInstance().getUserKey() + "org_detail");
        // The account detail request fails, so the do-not-disturb value comes only from what the
        // settings screen hands back.
        server.put("/service/getAccountData.do", "{\"code\":1,\"msg\":\"稍后再试\",\"data\":{}}");
        final MainActivity main = start(new Intent());
        main.findViewById(R.id.activity_main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> server.lastRequest("/service/getAccountData.do") != null);
        settle();
        main.findViewById(R.id.fragment_mine_setting_container).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Before any change, the settings screen is opened with `dnd` false.
        assertFalse(settings.getBooleanExtra("dnd", false));
        // The settings screen returns `RESULT_OK` with do-not-disturb turned on.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra(SettingActivity.INTENT_OUT_BOOL_DND, true));
        main.findViewById(R.id.fragment_mine_setting_container).performClick();
        // Reopening settings passes `dnd` true, so the returned value was kept even though no
        // account detail ever arrived.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("dnd", false));
    }

    /** Opens the me tab and taps one of its rows; returns the screen the row opens. */
    private static <T extends Activity> T fromMe(final MainActivity main, final int row, Class<T> cls) throws Exception {
        main.findViewById(R.id.activity_main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> main.findViewById(row).isShown());
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    @Test
    public void feedbackFromMeIsSentOnlyWithText() throws Exception {
        server.put("/service/advise.do", "{\"code\":0,\"msg\":\"感谢您的反馈\",\"data\":{}}");
        final FeedbackActivity feedback = fromMe(start(new Intent()), R.id.fragment_mine_feedback_container, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.activity_feedback_edt)).setText("  ");
        clickRight(feedback);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.lastRequest("/service/advise.do"));

        ((EditText) feedback.findViewById(R.id.activity_feedback_edt)).setText("希望能导出订单");
        // The counter shows the seven characters typed out of the 255 allowed.
        assertEquals("7/255", text(feedback, R.id.activity_feedback_txt));
        clickRight(feedback);
        // After a successful send the screen finishes, and the answer's `msg` is shown as a toast.
        waitFor(feedback::isFinishing);
        assertEquals("希望能导出订单", server.lastRequest("/service/advise.do").params.get("content"));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMembersAccountManagerOpensFromMe() throws Exception {
        // `vipLevel` 2 together with `member` true in the adviser answer leaves the account
        // manager's prompt hidden.
        server.put("/service/getAccountData.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"user_number\":1001,\"short_name\":\"星光\",\"vipLevel\":2}}");
        server.put("/service/getManaTeacherInfo.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"adviser\":\"李经理\","
                + "\"adviserMobile\":\"13700000000\",\"introduction\":\"您的专属顾问\",\"member\":true}}");
        final AccountManagerActivity manager = fromMe(start(new Intent()), R.id.fragment_mine_account_manager_container,
                AccountManagerActivity.class);
        waitFor(() -> "李经理".equals(text(manager, R.id.activity_account_manager_name)));
        assertEquals("您的专属顾问", text(manager, R.id.activity_account_manager_introduction));
        assertEquals(View.GONE, manager.findViewById(R.id.activity_account_manager_prompt_layout).getVisibility());
    }

    @Test
    public void aLinkHandedOnFromTheStartOpensItsScreen() {
        // The link in the `data` extra names the SMS centre with `a=org_sms_center`. It is opened
        // while the main screen starts, so no wait is needed.
        MainActivity main = start(new Intent().putExtra("data", "org://x?a=org_sms_center"));
        assertEquals(SmsCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginConflictEndsTheSessionAndOpensLogin() throws Exception {
        // Code 900006 on the home figures request is the login conflict that ends the session.
        server.put("/service/getData.do", "{\"code\":900006,\"msg\":\"账号在别处登录\",\"data\":{}}");
        final MainActivity main = start(new Intent());
        waitFor(main::isFinishing);
        assertFalse(App.getInstance().isLogin());
        assertTrue(ShadowToast.showedToast("您的账号已在其他设备登录，请重新登录"));
        // The application may have started other screens first, so the started intents are taken
        // one by one until the login screen's is found.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("login not opened", next != null);
        // the home tab asks for its figures twice; the later answer, handled after the logout, only shows its message
        // (waited for here, so that it cannot end the next test's session)
        waitFor(() -> ShadowToast.showedToast("账号在别处登录"));
    }
}
