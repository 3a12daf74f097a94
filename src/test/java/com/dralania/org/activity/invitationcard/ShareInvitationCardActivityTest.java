/*
 * Checks that a page can hand an invitation card to the share screen: the jumper receives an id
 * and the URL of a picture served by the test server. The card screen downloads and shows that
 * picture. The test taps the wei_xin button and expects the share to end in the failure toast.
 */
package com.dralania.org.activity.invitationcard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.utils.ActivityJumper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The invitation card a page asks for: downloaded, shown, and shared as a picture through ShareSDK. */
@RunWith(RobolectricTestRunner.class)
public class ShareInvitationCardActivityTest extends OrgTestBase {

    @Test
    public void cardIsDownloadedShownAndShared() throws Exception {
        // the page's inviteCard event hands its picture on through the jumper
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJumper.intoInvitationCard(page, "7", server.url() + "/files/card.png");
        final ShareInvitationCardActivity card = openNext(page, ShareInvitationCardActivity.class);
        final ImageView image = (ImageView) card.findViewById(R.id.invitation_card);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The served picture is 50 pixels tall, so this height shows the downloaded file itself
        // was decoded and displayed.
        assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        card.findViewById(R.id.wei_xin).performClick();
        // The share outcome arrives asynchronously, so the toast is polled instead of being read
        // right after the click.
        waitFor(() -> "分享失败".equals(toast()));
    }
}
