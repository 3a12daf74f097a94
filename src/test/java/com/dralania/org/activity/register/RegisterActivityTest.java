/*
 * Covers registration from the login screen against the server data under /standin/account, with
 * three tests. In the first, a phone number and a picture code lead to
 * "/app/registry/codeWithCaptcha.do", the SMS code is checked by valCode.do, and
 * GetPasswordActivity posts regist.do and reaches RegisterSuccessActivity. The second shows that a
 * wrong SMS code or a five-character password is refused without leaving the screen, and that the
 * short password makes no request. The third picks a country from CountryListActivity, checks the
 * letter index before and after a refresh, and checks that the chosen code returns to
 * RegisterActivity. The codeAsked and click helpers hold the steps shared between the tests.
 */
package com.dralania.org.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.common.listview.AbsListDataAdapter;
import com.baijiahulian.common.listview.AbsListView;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.activity.LoginActivity;
import com.dralania.org.api.model.CountryModel;
import com.dralania.org.dialog.GraphCodeDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** Registering from the login screen: phone, picture code, SMS code, password, then RegisterSuccess. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends StandInTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // All tests in this class share one server started on the account data.
        startStandIn(new File(RegisterActivityTest.class.getResource("/standin/account").toURI()));
    }

    /** Closes the screens the test opened and ends the session it left, and with it the IM engine's tasks. */
    @Override
    @After
    public void closeScreens() {
        super.closeScreens();
        App.getInstance().logout();
        // Runs what logout posted to the main looper now, so none of it reaches the next test.
        ShadowLooper.idleMainLooper();
    }

    /** Login's register link, a phone, the picture code and the SMS code typed in. */
    private static RegisterActivity codeAsked(String phone) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.activity_login_register).performClick();
        RegisterActivity activity = open(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.input_phone_num_editText)).setText(phone);
        activity.findViewById(R.id.get_sms_code_btn).performClick();
        // The SMS button first shows a GraphCodeDialog; the wait ends only when that dialog is the
        // latest one and is visible.
        settle(() -> ShadowDialog.getLatestDialog() instanceof GraphCodeDialog && ShadowDialog.getLatestDialog().isShowing());
        final Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.dialog_graph_code_edit)).setText("m4q9");
        // The right button submits the picture code together with the phone, and the dialog closes
        // once that request is answered, so the request can be read after the wait.
        captcha.findViewById(R.id.dialog_graph_code_txt_right).performClick();
        settle(() -> !captcha.isShowing());
        ((EditText) activity.findViewById(R.id.input_sms_code_editText)).setText("5678");
        return activity;
    }

    private static void click(final Activity activity, int id) throws Exception {
        // Clearing the toasts first means a toast left from an earlier step cannot end the wait
        // below.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // Waits until the click has an outcome: either the screen finishes or a new toast appears.
        settle(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void newAccountReachesRegisterSuccess() throws Exception {
        // valCode.do answers code 0, so the SMS code is accepted in this test.
        server.put("/app/registry/valCode.do", "{\"code\":0,\"msg\":\"\",\"data\":{}}");
        freshPushInstall();
        RegisterActivity register = codeAsked("13800000002");
        StandInServer.Request asked = server.lastRequest("/app/registry/codeWithCaptcha.do");
        assertEquals("13800000002", asked.params.get("mobile"));
        assertEquals("m4q9", asked.params.get("captcha"));
        // The request also carries type "1".
        assertEquals("1", asked.params.get("type"));

        click(register, R.id.next_step_btn);
        assertEquals("5678", server.lastRequest("/app/registry/valCode.do").params.get("code"));
        // After a valid SMS code, the next started screen is GetPasswordActivity, opened here with
        // that intent.
        Intent next = shadowOf(register).getNextStartedActivity();
        GetPasswordActivity password = open(GetPasswordActivity.class, next);
        ((EditText) password.findViewById(R.id.input_password_editText)).setText("secret1");
        click(password, R.id.next_step_btn);

        StandInServer.Request sent = server.lastRequest("/app/registry/regist.do");
        assertEquals("13800000002", sent.params.get("mobile"));
        assertEquals("secret1", sent.params.get("password"));
        assertEquals("+86", sent.params.get("countryCode"));
        // No country was picked, so the default "+86" and "CN" are sent.
        assertEquals("CN", sent.params.get("symbol"));
        // The token from regist.do's answer becomes the app's user token.
        assertEquals("new-tok", App.getInstance().getUserToken());
        assertEquals(RegisterSuccessActivity.class.getName(),
                shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        // push has started: the id its platform binds reaches the server
        pushBinds("ch-register");
    }

    @Test
    public void wrongSmsCodeOrShortPasswordIsRefused() throws Exception {
        // An error code with a message: the message text must be shown as the toast.
        server.put("/app/registry/valCode.do", "{\"code\":20001,\"msg\":\"短信验证码错误\",\"data\":{}}");
        RegisterActivity register = codeAsked("13800000004");
        click(register, R.id.next_step_btn);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // A refused code starts no next screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        // GetPasswordActivity is opened directly with the mobile, countryCode and symbol extras,
        // skipping the SMS step.
        Intent next = new Intent().putExtra("mobile", "13800000004").putExtra("countryCode", "+86").putExtra("symbol", "CN");
        GetPasswordActivity password = open(GetPasswordActivity.class, next);
        ((EditText) password.findViewById(R.id.input_password_editText)).setText("12345");
        // The request count taken before the click proves that a five-character password is
        // refused without any call to the server.
        int before = server.requests().size();
        click(password, R.id.next_step_btn);
        assertEquals("密码为6~20位", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void countryPickedFromTheListIsSent() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        register.findViewById(R.id.country_mobile_flag_tv).performClick();
        Intent pick = shadowOf(register).getNextStartedActivity();
        final CountryListActivity countries = open(CountryListActivity.class, pick);
        final RecyclerView list = ((AbsListView) countries.findViewById(R.id.abs_list_lv)).getRecyclerView();
        // The country list loads asynchronously; the test waits for all five entries.
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // the letter index leads to its letter's first country, X to 香港, also after a pull to refresh
        MySectionIndexer index = (MySectionIndexer) list.getAdapter();
        assertEquals("X", index.getSections()[4]);
        // The position for section 4 maps to the entry whose name is "香港".
        assertEquals("香港", ((CountryModel) ((AbsListDataAdapter) list.getAdapter()).getData(index.getPositionForSection(4))).getName());
        ((CountryListFragment) countries.getSupportFragmentManager().findFragmentById(R.id.main_contact_fl_student_contact)).onRefresh();
        settle(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(4, index.getPositionForSection(4));
        // A RecyclerView has no child views until it is measured and laid out; 2000 pixels of
        // height lets all five rows be laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View hongKong = null;
        // Finds the row by its shown name rather than by position, keeping the last match.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_country_name);
            if (name != null && "香港".contentEquals(name.getText())) {
                hongKong = list.getChildAt(i);
            }
        }
        // Clicking a country sets the result and finishes the list screen.
        hongKong.performClick();
        assertTrue(countries.isFinishing());
        // The list's result is delivered as the answer to the request that opened it.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());

        assertEquals("+852", ((TextView) register.findViewById(R.id.country_mobile_flag_tv)).getText().toString());
        // With "+852" picked, the link for a missing SMS code must be hidden.
        assertEquals(View.GONE, register.findViewById(R.id.not_receive_sms_code_tv).getVisibility());
    }
}
