package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dralania.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run guide hands the link it was given on to the next screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void theGuideGoesOnToLoginWithTheLinkItWasGiven() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("data", "org://x?a=org_sms_center");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        guide.findViewById(R.id.activity_guide_btn_start).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), screen(next));
        assertEquals("org://x?a=org_sms_center", next.getStringExtra("data"));
        assertTrue(guide.isFinishing());
    }
}
