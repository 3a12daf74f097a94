package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.org.App;
import com.dralania.org.R;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Settings: logging out, cleaning the cache and asking for a new version. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(Files.createTempDirectory("setting-test").toFile());
        System.setProperty("standin.url", server.url());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("standin.url");
        server.stop();
    }

    /** Screens this test opened; destroyed after it, so they leave the event bus. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    private SettingActivity setting;

    @Before
    public void openSettings() {
        UserLoginEvent event = new UserLoginEvent();
        event.model = new LoginModel();
        event.model.data = new LoginModel.Result();
        event.model.data.auth_token = "org-tok";
        event.model.data.im_token = "im-tok";
        event.model.data.short_name = "星光";
        EventUtils.postEvent(event);
        setting = open(SettingActivity.class, SettingActivity.createIntent(RuntimeEnvironment.getApplication(), false, "", ""));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        setting.findViewById(R.id.setting_tv_logout).performClick();
        waitFor(setting::isFinishing);
        assertEquals("im-tok", server.lastRequest("/user/loginOut.do").params.get("im_token"));
        assertFalse(App.getInstance().isLogin());
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cleaningTheCacheEmptiesIt() throws Exception {
        File cached = new File(setting.getCacheDir(), "old.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        setting.findViewById(R.id.setting_rl_clean_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView confirm = (TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.dialog_common_buttons)).getChildAt(1);
        confirm.performClick();
        assertFalse(cached.exists());
        assertEquals("0.00KB", ((TextView) setting.findViewById(R.id.setting_tv_clean_cache)).getText().toString());
    }

    @Test
    public void aNewVersionIsOffered() throws Exception {
        server.put("/apk/upgrade", "{\"code\":0,\"msg\":\"\",\"data\":{\"has_update\":1,\"is_force\":0,\"new_version\":\"2.3.0\","
                + "\"notice\":\"修复问题\",\"url\":\"" + server.url() + "/app.apk\"}}");
        setting.findViewById(R.id.setting_rl_check_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.dialog_update_txt_content)).getText().toString());
    }
}
