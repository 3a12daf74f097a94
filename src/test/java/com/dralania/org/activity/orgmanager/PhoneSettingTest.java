/*
 * Checks three phone screens, each with its own served data. The service-phone editor, reached
 * once the settings screen knows a 400 line exists, validates each field and joins the filled ones
 * with commas. The lead-phone editor accepts a mobile number or an empty field. The older number
 * screen accepts a blank field and a number with dashes and spaces, but rejects other symbols.
 */
package com.dralania.org.activity.orgmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.activity.OrgTelephoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone settings: the service numbers of a 400 line, the lead phone, and the older number screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingTest extends OrgTestBase {

    private static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void servicePhonesAreCheckedAndSavedJoined() throws Exception {
        OrgPhoneSettingActivity setting = open(OrgPhoneSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrgPhoneSettingActivity.class));
        // The test waits on the screen's private has400 flag through reflection, so the
        // service-phone row is tapped only after the server has reported the line.
        final java.lang.reflect.Field has400 = OrgPhoneSettingActivity.class.getDeclaredField("has400");
        has400.setAccessible(true);
        waitFor(() -> has400.getBoolean(setting));
        setting.findViewById(R.id.activity_org_phone_setting_rl_orgServicePhone).performClick();
        final OrgServicePhoneActivity phones = openNext(setting, OrgServicePhoneActivity.class);
        waitFor(() -> "01088886666".equals(text(phones, R.id.activity_org_service_phone_edit_phone1)));
        assertEquals("13800001111", text(phones, R.id.activity_org_service_phone_edit_phone2));

        // "12345" is too short for the third field, so the save is refused with a toast naming
        // that field and no update is sent.
        type(phones, R.id.activity_org_service_phone_edit_phone3, "12345");
        clickRight(phones);
        assertEquals("客服电话三格式错误", toast());
        assertNull(last("/app/auth/update400.do"));

        // empty fields are left out of the joined numbers
        type(phones, R.id.activity_org_service_phone_edit_phone1, "");
        type(phones, R.id.activity_org_service_phone_edit_phone3, "075512345678");
        clickRight(phones);
        // With the first field emptied, only the second and third are joined:
        // "13800001111,075512345678", with no empty slot.
        assertEquals("13800001111,075512345678", request("/app/auth/update400.do").params.get("mobile"));
        waitFor(() -> "保存成功".equals(toast()));
    }

    @Test
    public void leadPhoneTakesAMobileNumberOrNothing() throws Exception {
        final RecommendStudentPhoneActivity lead = open(RecommendStudentPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecommendStudentPhoneActivity.class));
        waitFor(() -> "13900002222".equals(text(lead, R.id.activity_recommend_student_phone_edit)));
        // A ten-digit landline such as "0108888666" is refused as an invalid mobile number before
        // any request.
        type(lead, R.id.activity_recommend_student_phone_edit, "0108888666");
        clickRight(lead);
        assertEquals("手机号不合法", toast());
        assertNull(last("/app/auth/updateOpportunityPhone.do"));
        type(lead, R.id.activity_recommend_student_phone_edit, "");
        clickRight(lead);
        // An empty lead phone is accepted and sent; the field then shows "13900003333", the number
        // the screen loads after the update.
        request("/app/auth/updateOpportunityPhone.do");
        waitFor(() -> "13900003333".equals(text(lead, R.id.activity_recommend_student_phone_edit)));
    }

    @Test
    public void oldNumberScreenSendsNothingForAnEmptyNumber() throws Exception {
        final OrgTelephoneActivity old = open(OrgTelephoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrgTelephoneActivity.class));
        waitFor(() -> "01088886666,13800001111".equals(text(old, R.id.org_telephone_edit)));
        type(old, R.id.org_telephone_edit, "");
        // A blank old number is saved with mobileOptType "1", as the check after the next attempt
        // shows.
        clickRight(old);
        type(old, R.id.org_telephone_edit, "400#1");
        clickRight(old);
        // "400#1" is refused with a format toast, so the last request is still the one from the
        // blank save.
        assertEquals("电话号码格式不正确", toast());
        assertEquals("1", last("/app/auth/mobile.do").params.get("mobileOptType"));
        type(old, R.id.org_telephone_edit, "400-123 4567");
        clickRight(old);
        // Dashes and spaces are allowed: the number is sent exactly as typed, with mobileOptType
        // "2".
        waitFor(() -> "2".equals(last("/app/auth/mobile.do").params.get("mobileOptType")));
        assertEquals("400-123 4567", last("/app/auth/mobile.do").params.get("mobile"));
    }
}
