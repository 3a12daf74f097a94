/*
 * Tests the password reset that starts from the login screen's forgot-password link. The flow
 * covers entering a phone number, solving the picture-code dialog, and submitting the SMS code
 * with a new password. toSecondStep carries a test through the first step and the picture code.
 * reset fills in and submits the second step, then waits for either a finish or a toast. Responses
 * come from the /standin/account resource folder, with server.put overriding the modify endpoint
 * per test. The assertions read the parameters of the last request to each endpoint and check the
 * toasts, the screen's finishing and the started activity.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.dialog.GraphCodeDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/** Resetting the password from the login screen: phone, picture code, SMS code and new password. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest extends StandInTestBase {

    /**
     * Runs once per class, before any test, so every test talks to a server fed from the same
     * response folder.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        // getResource(...).toURI() turns the classpath folder into a File, which works only while
        // the resources sit on disk rather than inside a jar.
        startStandIn(new File(RetrievePasswordActivityTest.class.getResource("/standin/account").toURI()));
    }

    /** Opens the retrieval from Login and goes through step one and the picture code of step two. */
    private static RetrievePasswordActivity toSecondStep(String phone) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.activity_login_forget_password).performClick();
        // The click only records the intent; building the retrieval screen from it gives that
        // screen whatever extras Login put in.
        Intent next = shadowOf(login).getNextStartedActivity();
        final RetrievePasswordActivity activity = open(RetrievePasswordActivity.class, next);
        ((EditText) activity.findViewById(R.id.retrieve_password_telephone_et)).setText(phone);
        activity.findViewById(R.id.retrieve_password_get_validation_code_tv).performClick();
        // Asking for a code first shows the picture-code dialog; the wait ends once the latest
        // dialog is that dialog and is showing.
        settle(() -> ShadowDialog.getLatestDialog() instanceof GraphCodeDialog && ShadowDialog.getLatestDialog().isShowing());
        final Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.dialog_graph_code_edit)).setText("x7k2");
        captcha.findViewById(R.id.dialog_graph_code_txt_right).performClick();
        // The dialog closing marks the code request as sent, so callers can read it with
        // lastRequest right after.
        settle(() -> !captcha.isShowing());
        return activity;
    }

    private static void reset(final RetrievePasswordActivity activity, String code, String password) throws Exception {
        // Clearing toasts keeps the wait below from ending on a toast shown before this submit.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.retrieve_password_sms_code_et)).setText(code);
        ((EditText) activity.findViewById(R.id.retrieve_password_new_password_et)).setText(password);
        activity.findViewById(R.id.retrieve_password_complete).performClick();
        // Ends on success, when the screen finishes, or on failure, when any toast appears;
        // callers tell the two apart with their own asserts.
        settle(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void resetPasswordBringsLoginBack() throws Exception {
        // Code 0 makes the modify request succeed for this test only, as each test sets its own
        // response.
        server.put("/app/forgotpwd/modify.do", "{\"code\":0,\"msg\":\"\",\"data\":{}}");
        RetrievePasswordActivity activity = toSecondStep("13800000001");

        StandInServer.Request asked = server.lastRequest("/app/forgotpwd/codeWithCaptcha.do");
        assertEquals("13800000001", asked.params.get("mobile"));
        assertEquals("x7k2", asked.params.get("captcha"));
        assertEquals("1", asked.params.get("type"));
        assertEquals("+86", asked.params.get("countryCode"));

        reset(activity, "246810", "newpass1");
        StandInServer.Request sent = server.lastRequest("/app/forgotpwd/modify.do");
        assertEquals("13800000001", sent.params.get("mobile"));
        assertEquals("246810", sent.params.get("code"));
        assertEquals("newpass1", sent.params.get("password"));
        // On success the screen finishes itself and starts Login, with the toast telling the user
        // to sign in again.
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("密码重设成功，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSmsCountdownGoesOnAfterLeavingTheScreenAtOnce() throws Exception {
        RetrievePasswordActivity activity = toSecondStep("13800000005");
        TextView again = (TextView) activity.findViewById(R.id.retrieve_password_get_sms_code_tv);
        // Once the SMS code is sent, the resend button stays disabled for the countdown.
        assertFalse(again.isEnabled());
        // off to read the SMS before the first second is up, then back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // idleFor advances Robolectric's main-looper clock by 61 seconds, running every delayed
        // countdown tick that falls in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(again.isEnabled());
        // When the countdown ends the button gets its original label back, not a leftover seconds
        // text.
        assertEquals(activity.getString(R.string.retrieve_password_get_validation_code), again.getText().toString());
    }

    @Test
    public void wrongSmsCodeOrShortPasswordIsRefused() throws Exception {
        // The error code and message make the modify request fail; the toast is expected to show
        // that msg.
        server.put("/app/forgotpwd/modify.do", "{\"code\":100004,\"msg\":\"短信验证码错误\",\"data\":{}}");
        RetrievePasswordActivity activity = toSecondStep("13800000003");

        reset(activity, "000000", "newpass1");
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused reset keeps the screen open so the user can retry.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.retrieve_password_new_password_et)).setText("12345");
        // Five characters are too few for the complete button to be enabled.
        assertFalse(activity.findViewById(R.id.retrieve_password_complete).isEnabled());
        // Neither the failed submit nor the short password started any activity from this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Two pasted emoji are both taken out of the new password
        ShadowToast.reset();
        EditText password = (EditText) activity.findViewById(R.id.retrieve_password_new_password_et);
        // Each emoji is a surrogate pair, so the six UTF-16 chars of this text shrink to the two
        // letters once both emoji are removed.
        password.setText("a😀b😀");
        assertEquals("ab", password.getText().toString());
        assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
    }
}
