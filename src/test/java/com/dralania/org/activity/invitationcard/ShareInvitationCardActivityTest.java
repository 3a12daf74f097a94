package com.dralania.org.activity.invitationcard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The invitation card a page asks for: downloaded, shown, and shared as a picture through ShareSDK. */
@RunWith(RobolectricTestRunner.class)
public class ShareInvitationCardActivityTest extends OrgTestBase {

    @Test
    public void cardIsDownloadedShownAndShared() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareInvitationCardActivity.class)
                .putExtra("id", "7").putExtra("url", server.url() + "/files/card.png");
        final ShareInvitationCardActivity card = open(ShareInvitationCardActivity.class, intent);
        final ImageView image = (ImageView) card.findViewById(R.id.invitation_card);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        card.findViewById(R.id.wei_xin).performClick();
        waitFor(() -> "分享失败".equals(toast()));
    }
}
