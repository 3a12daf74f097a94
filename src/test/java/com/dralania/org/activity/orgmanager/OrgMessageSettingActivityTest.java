/*
 * Checks the message settings screen. The order-notification and consulting switches start open
 * from the server and are turned off with requests, the consulting one only after a dialog is
 * confirmed. The sound switch changes a local preference instead. The auto-reply row and the
 * blacklist row must start their screens. An IM login made inside the test feeds the auto-reply
 * summary, and a logout after each test clears it.
 */
package com.dralania.org.activity.orgmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.dralania.org.App;
import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.activity.FollowsActivity;
import com.dralania.org.activity.im.AutoReplySettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Message settings: the server's switches turned over (consulting off only after a confirmation), the sound kept here, and the reply and blacklist screens. */
@RunWith(RobolectricTestRunner.class)
public class OrgMessageSettingActivityTest extends OrgTestBase {

    private static int switchImage(Activity a, int id) {
        // The image's drawable is traced back to the resource id it was created from, which tells
        // the open switch icon from the turned-off one.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @After
    public void logOutOfIm() {
        // The IM manager is a process-wide instance, so a login left open would carry into later
        // tests.
        BJIMManager.getInstance().logout();
    }

    @Test
    public void switchesAreSetAndRowsOpenTheirScreens() throws Exception {
        // the auto reply summary comes from the IM account the login opened
        BJIMManager.getInstance().loginWithUser("im-tok", 8801, "小树机构", "", IMConstants.IMMessageUserRole.INSTITUTION);
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        OrgMessageSettingActivity.start(hub);
        final OrgMessageSettingActivity settings = openNext(hub, OrgMessageSettingActivity.class);
        final int order = R.id.activity_org_message_setting_switch_orderNotifycation;
        final int consult = R.id.activity_org_message_setting_switch_studentConsult;
        // Both switches reflect server state, so the test waits until both show the open icon
        // before tapping.
        waitFor(() -> switchImage(settings, order) == R.drawable.ic_switch_open
                && switchImage(settings, consult) == R.drawable.ic_switch_open);

        settings.findViewById(order).performClick();
        // Turning order notifications off sends value "0".
        assertEquals("0", request("/service/msgSendConfig.do").params.get("value"));
        waitFor(() -> switchImage(settings, order) == R.drawable.ic_switch_turnoff);

        settings.findViewById(consult).performClick();
        // Consulting is turned off only after the confirmation dialog; button index 1 confirms,
        // and only then is the permit request sent.
        tapDialogButton(1);
        assertEquals("0", request("/app/im/setPermitChat.do").params.get("org_permit"));
        waitFor(() -> switchImage(settings, consult) == R.drawable.ic_switch_turnoff);

        settings.findViewById(R.id.activity_org_message_setting_switch_sound).performClick();
        // The sound switch sends no request; it only flips the app-wide preference and the tip
        // text.
        assertFalse(App.getInstance().getMessageSound());
        assertEquals("收到新消息时不播放提示音", text(settings, R.id.activity_org_message_setting_switch_sound_tip));

        settings.findViewById(R.id.activity_org_message_setting_rl_auto_reply).performClick();
        assertEquals(AutoReplySettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.activity_org_message_setting_rl_blackList).performClick();
        Intent blackList = shadowOf(settings).getNextStartedActivity();
        assertEquals(FollowsActivity.class.getName(), blackList.getComponent().getClassName());
        // The blacklist reuses the follows screen, told apart by the type extra.
        assertEquals(FollowsActivity.TYPE_FOLLOW_BLACK, blackList.getIntExtra(FollowsActivity.INTENT_FOLLOW_TYPE, 0));
    }
}
