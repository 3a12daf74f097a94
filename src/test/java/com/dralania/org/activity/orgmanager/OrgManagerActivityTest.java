/*
 * Checks the institution management hub: it shows the name, waits for the certification state from
 * the server, then taps each row and checks which screen it starts. The preview row must carry the
 * home page address, and the certification row must open the result screen in query mode.
 */
package com.dralania.org.activity.orgmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.activity.MainManageTeacherActivity;
import com.dralania.org.activity.ShareActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.activity.authentication.AuthenticationResultActivity;
import com.dralania.org.activity.sms.SmsCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The institution management hub: its certification state from the server, and where each row leads. */
@RunWith(RobolectricTestRunner.class)
public class OrgManagerActivityTest extends OrgTestBase {

    /**
     * getNextStartedActivity removes the intent it returns, so each tap inspects only the screen
     * that tap started.
     */
    private static Intent tap(OrgManagerActivity hub, int row) {
        hub.findViewById(row).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    /**
     * Screens are compared by class name, because the intents name their component and are never
     * launched.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void hubShowsTheCertificationStateAndOpensEachScreen() throws Exception {
        final OrgManagerActivity hub = open(OrgManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrgManagerActivity.class));
        assertEquals("小树机构", text(hub, R.id.activity_org_manager_org_info_name));
        // The name is present at once, but the certification state needs the server answer, so it
        // is polled.
        waitFor(() -> "认证中".equals(text(hub, R.id.activity_org_manager_org_authentication_state)));

        assertOpens(OrgBasicInfoActivity.class, tap(hub, R.id.activity_org_manager_org_info));
        assertOpens(OrgPhoneSettingActivity.class, tap(hub, R.id.activity_org_manager_phone));
        assertOpens(OrgMessageSettingActivity.class, tap(hub, R.id.activity_org_manager_message_setting));
        assertOpens(SmsCenterActivity.class, tap(hub, R.id.activity_org_manager_sms_center));
        assertOpens(OrgQRCodeActivity.class, tap(hub, R.id.activity_rog_manager_qrcode));
        assertOpens(ShareActivity.class, tap(hub, R.id.activity_rog_manager_share));
        assertOpens(MainManageTeacherActivity.class, tap(hub, R.id.activity_org_manager_teacher));
        Intent preview = tap(hub, R.id.activity_rog_manager_preview);
        assertOpens(WebViewWithJockeyActivity.class, preview);
        // toUri(0) writes the intent's data and extras in encoded form, so the home page address
        // is compared after the same encoding.
        assertTrue(preview.toUri(0).contains(Uri.encode(HOME_PAGE)));
        Intent certification = tap(hub, R.id.activity_org_manager_org_authentication);
        assertOpens(AuthenticationResultActivity.class, certification);
        // The extra defaults to false, so a missing flag also fails this check.
        assertTrue(certification.getBooleanExtra("is_query_state", false));
    }
}
