package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.baijiahulian.hermes.IMEnvironment;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.api.model.SubLoginModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Logging in from the login screen: the session App keeps, and the server's message on a refusal. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInTestBase {

    @Override
    @After
    public void closeScreens() {
        // The parent's cleanup runs first, then the logout, and the looper is idled so the work
        // the logout posts finishes before the next test.
        super.closeScreens();
        // ends the session a login left, and with it the IM engine's login
        App.getInstance().logout();
        ShadowLooper.idleMainLooper();
    }

    private static LoginActivity loginWith(boolean sub, String account, String password) {
        LoginActivity activity = open(LoginActivity.class, new Intent());
        // The tab is chosen before the fields are filled and the button pressed, so the login goes
        // to the cascade route.
        if (sub) {
            activity.findViewById(R.id.activity_login_tab_sub).performClick();
        }
        ((EditText) activity.findViewById(R.id.activity_login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.activity_login_password)).setText(password);
        activity.findViewById(R.id.activity_login_btn).performClick();
        return activity;
    }

    /** Lets the main looper run until the stand-in has answered and the answer was handled. */
    private static void settle(LoginActivity activity) throws Exception {
        // Without one of these two outcomes settle could not tell that the answer was handled.
        settle(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void mainAccountLoginKeepsTheSession() throws Exception {
        server.put("/app/auth/doLogin.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"user_id\":5,\"user_number\":1001,"
                + "\"name\":\"星光培训学校\",\"short_name\":\"星光\",\"im_token\":\"im-tok\",\"auth_token\":\"org-tok\"}}");
        freshPushInstall();
        LoginActivity activity = loginWith(false, "13800000000", "secret");
        settle(activity);

        StandInServer.Request sent = server.lastRequest("/app/auth/doLogin.do");
        // The main-account route sends the account as mobile, while the sub-account route sends it
        // as username.
        assertEquals("13800000000", sent.params.get("mobile"));
        assertEquals("secret", sent.params.get("password"));
        assertTrue(App.getInstance().isLogin());
        assertEquals("org-tok", App.getInstance().getUserToken());
        assertEquals("星光", App.getInstance().getUserName());
        // the IM engine logs in with the account's IM token
        assertEquals("im-tok", IMEnvironment.getInstance().getOauthToken());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // push has started: the id its platform binds reaches the server
        pushBinds("ch-login");
    }

    @Test
    public void subAccountLoginKeepsOnlyItsRights() throws Exception {
        server.put("/app/auth/cascade/doLogin.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"user_id\":5,\"user_number\":1001,"
                + "\"short_name\":\"星光\",\"auth_token\":\"sub-tok\",\"auth\":[20],\"cascade_id\":7}}");
        LoginActivity activity = loginWith(true, "zhangsan", "secret");
        settle(activity);

        assertEquals("zhangsan", server.lastRequest("/app/auth/cascade/doLogin.do").params.get("username"));
        assertEquals("sub-tok", App.getInstance().getUserToken());
        // The answer's auth list grants a single right: hasAuth reports the order right but not
        // the money right.
        assertTrue(App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_ORDER));
        assertFalse(App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_MY_MONEY));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.put("/app/auth/doLogin.do", "{\"code\":10001,\"msg\":\"密码错误\",\"data\":{}}");
        LoginActivity activity = loginWith(false, "13800000000", "wrong");
        settle(activity);

        // A nonzero code is a refusal: its msg is toasted as it is, no session is kept and the
        // screen stays open.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(App.getInstance().isLogin());
        assertFalse(activity.isFinishing());
    }
}
