/*
 * Starts the welcome screen from a main intent and checks which screen it starts next. On first
 * use that is the guide; after that it is login, or, once logged in, the main or
 * registration-success screen depending on the account data. A splash ad fetched at one start is
 * shown at the following one. start builds the screen, lets next advance the main looper until
 * another screen starts, and then tears the screen down. Within one test, state such as the
 * first-use preference and the fetched ad carries from one start to the next.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.activity.register.RegisterSuccessActivity;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: the guide once, a splash ad that was fetched before, then login or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends StandInTestBase {

    @Before
    public void allowLocation() {
        // Location and phone-state permissions are granted before each test, ahead of every
        // welcome screen it builds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    @After
    public void closeScreens() {
        super.closeScreens();
        // the welcome screen's appInit started the stats SDK; it is static, so later test classes would keep this server
        while (HubbleStatisticsSDK.isInited()) {
            // release is called again until isInited reports false, however many times the SDK was
            // started.
            HubbleStatisticsSDK.release();
        }
    }

    /** Starts the welcome screen and lets it run until it starts the next screen. */
    private static Intent start() throws InterruptedException {
        // The screen is always paused, stopped and destroyed in finally, even when no next screen
        // started, so each call to start begins with a fresh screen.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        try {
            return next(welcome.get());
        } finally {
            welcome.pause().stop().destroy();
        }
    }

    /** Lets the screen run until it starts the next one; records whether its ad showed meanwhile. */
    private static boolean adShown;

    /**
     * Runs up to 100 rounds. Each round advances the main looper's clock by 100 ms and then sleeps
     * 10 ms of real time, so timers of up to about ten seconds can fire. adShown stays true once
     * the ad layout has been visible in any round.
     */
    private static Intent next(Activity welcome) throws InterruptedException {
        adShown = false;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            adShown |= welcome.findViewById(R.id.activity_welcome_ad_layout).getVisibility() == View.VISIBLE;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        // Nothing started within the 100 rounds, so the test fails here.
        throw new AssertionError("no screen started");
    }

    private static void notFirstUse() {
        // Writes the first-use flag as false so the start skips the guide; commit writes it at
        // once, before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("WelcomeActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstUse_20160604", false).commit();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstUseShowsTheGuideOnceThenLoginOrMain() throws Exception {
        // The guide shows only once; the second start, with no login, goes to login. After logging
        // in, a non-empty short name in the account data leads to the main screen and an empty one
        // to registration success.
        assertEquals(GuideActivity.class.getName(), screen(start()));
        assertEquals(LoginActivity.class.getName(), screen(start()));
        login(account(1001, "星光"));
        server.put("/service/getAccountData.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"short_name\":\"星光\"}}");
        assertEquals(MainActivity.class.getName(), screen(start()));
        server.put("/service/getAccountData.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"short_name\":\"\"}}");
        assertEquals(RegisterSuccessActivity.class.getName(), screen(start()));
    }

    @Test
    public void aSplashAdFetchedAtOneStartShowsAtTheNext() throws Exception {
        notFirstUse();
        // The ad's times are in Unix seconds: it started a minute ago and ends in an hour, so it
        // is current at both starts.
        long now = System.currentTimeMillis() / 1000;
        server.put("/service/getKaiPing.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"items\":[{\"material\":\"" + server.url()
                + "/splash/ad1.jpg\",\"seconds\":\"1\",\"start_time\":\"" + (now - 60) + "\",\"end_time\":\"" + (now + 3600)
                + "\",\"clickThrough\":\"http://example.com/ad\"}]}}");
        assertEquals(LoginActivity.class.getName(), screen(start()));

        // The first start fetches the ad; this second start must show it and then still go on to
        // login.
        Intent next = start();
        assertTrue("the ad was not shown", adShown);
        assertEquals(LoginActivity.class.getName(), screen(next));
    }

    @Test
    public void theGuideGoesOnToLoginWithTheLinkItWasGiven() throws Exception {
        // The guide hands its data extra on to login and finishes itself when its start button is
        // pressed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("data", "org://x?a=org_sms_center");
        GuideActivity guide = open(GuideActivity.class, intent);
        guide.findViewById(R.id.activity_guide_btn_start).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), screen(next));
        assertEquals("org://x?a=org_sms_center", next.getStringExtra("data"));
        assertTrue(guide.isFinishing());
    }
}
