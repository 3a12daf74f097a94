/*
 * Covers the settings screen for a signed-in account that holds an IM token: the title's back
 * label, logout, cache cleaning and the update check. openSettings logs in and opens a fresh
 * screen before each test, so the tests share no screen state. Logout must send the IM token, end
 * the session and start login; cleaning the cache deletes a file written into it and shows a zero
 * size; the update check shows the notice from a replaced upgrade response.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.api.model.LoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Settings: logging out, cleaning the cache and asking for a new version. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends StandInTestBase {

    private SettingActivity setting;

    @Before
    public void openSettings() {
        // The IM token is set because logout must send it.
        LoginModel.Result account = account(0, "星光");
        account.im_token = "im-tok";
        login(account);
        // The screen is opened directly from its intent with false and empty extras, not through a
        // calling screen.
        setting = open(SettingActivity.class, SettingActivity.createIntent(RuntimeEnvironment.getApplication(), false, "", ""));
    }

    @Test
    public void theBackArrowCarriesItsWordAndCodeShownArtIsASmallImage() {
        TextView back = (TextView) setting.findViewById(R.id.layout_title_tv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("返回", back.getText().toString());
        assertFalse(back.isClickable());
        // The back arrow's drawable must load as a bitmap.
        assertTrue(setting.getResources().getDrawable(R.drawable.ic_nav_back_black_n, null) instanceof BitmapDrawable);
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        setting.findViewById(R.id.setting_tv_logout).performClick();
        waitFor(setting::isFinishing);
        // The logout request is read only after the screen has finished.
        assertEquals("im-tok", server.lastRequest("/user/loginOut.do").params.get("im_token"));
        assertFalse(App.getInstance().isLogin());
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cleaningTheCacheEmptiesIt() throws Exception {
        File cached = new File(setting.getCacheDir(), "old.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 4096 bytes give the cache a non-zero size to clear.
            out.write(new byte[4096]);
        }
        setting.findViewById(R.id.setting_rl_clean_cache).performClick();
        // The confirm dialog is shown through a posted step, so the looper is drained before
        // reading it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button is found by position: the second child of the dialog's button row.
        TextView confirm = (TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.dialog_common_buttons)).getChildAt(1);
        confirm.performClick();
        assertFalse(cached.exists());
        // After deletion the size label is recomputed and reads 0.00KB.
        assertEquals("0.00KB", ((TextView) setting.findViewById(R.id.setting_tv_clean_cache)).getText().toString());
    }

    @Test
    public void aNewVersionIsOffered() throws Exception {
        // A non-forced update is offered whose download URL points at the test server.
        server.put("/apk/upgrade", "{\"code\":0,\"msg\":\"\",\"data\":{\"has_update\":1,\"is_force\":0,\"new_version\":\"2.3.0\","
                + "\"notice\":\"修复问题\",\"url\":\"" + server.url() + "/app.apk\"}}");
        setting.findViewById(R.id.setting_rl_check_update).performClick();
        // The dialog appears only after the upgrade response arrives, so it is polled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.dialog_update_txt_content)).getText().toString());
    }
}
