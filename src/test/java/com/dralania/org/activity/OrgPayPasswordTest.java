/*
 * Resets the organisation's pay password in the order the screen requires. Asking for a code
 * without a phone number is refused with a toast; with a number the code request is sent and the
 * code button is disabled. Confirm is then pressed with an incomplete form and with a non-numeric
 * code, and neither press may send anything. Only with every field filled and a digits-only code
 * does the modify request go out, carrying the code and both passwords, after which the screen
 * finishes.
 */
package com.dralania.org.activity;

import static com.dralania.org.activity.MoneyScreens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.dralania.org.R;
import com.dralania.org.StandInTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 55, second path: the organisation resets its pay password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class OrgPayPasswordTest extends StandInTestBase {

    @Test
    public void resetPayPasswordWithSmsCode() throws Exception {
        MoneyScreens.login();
        Activity settings = open(Activity.class, null);
        OrgPayPasswordActivity.launch(settings);
        final OrgPayPasswordActivity pwd = next(settings, OrgPayPasswordActivity.class);

        pwd.findViewById(R.id.org_pay_password_get_sms_code_tv).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison fails instead of
        // throwing.
        assertEquals("请输入手机号", String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) pwd.findViewById(R.id.org_pay_password_telephone_et)).setText("13812345678");
        pwd.findViewById(R.id.org_pay_password_get_sms_code_tv).performClick();
        // The success toast appears only after the response, so it is polled.
        waitFor(() -> "验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("13812345678", server.lastRequest("/app/index/getCode.do").params.get("mobile"));
        // Once a code is sent the button is disabled, so another code cannot be requested straight
        // away.
        assertFalse(pwd.findViewById(R.id.org_pay_password_get_sms_code_tv).isEnabled());

        // an incomplete form, or a code that is no number, sends nothing
        ((EditText) pwd.findViewById(R.id.org_pay_password_new_password_et)).setText("246810");
        // Only the new password is filled at this point, so this press must send nothing.
        pwd.findViewById(R.id.org_pay_password_confirm_tv).performClick();
        ((EditText) pwd.findViewById(R.id.org_pay_password_confirm_password_et)).setText("246810");
        ((EditText) pwd.findViewById(R.id.org_pay_password_sms_code_et)).setText("12ab");
        pwd.findViewById(R.id.org_pay_password_confirm_tv).performClick();
        // Null here means neither of the two presses produced a modify request.
        assertNull(server.lastRequest("/modifyPayPwd.do"));

        ((EditText) pwd.findViewById(R.id.org_pay_password_sms_code_et)).setText("5731");
        pwd.findViewById(R.id.org_pay_password_confirm_tv).performClick();
        // Finishing follows a successful reply, so the request parameters are read only after it.
        waitFor(pwd::isFinishing);
        assertEquals("5731", server.lastRequest("/modifyPayPwd.do").params.get("code"));
        assertEquals("246810", server.lastRequest("/modifyPayPwd.do").params.get("new_pwd"));
        assertEquals("246810", server.lastRequest("/modifyPayPwd.do").params.get("confirm_pwd"));
    }
}
