/*
 * Tests the share panel against served share data. The first test opens the panel from a plain
 * caller activity and checks the share type it requests. It then copies the link to the clipboard
 * and presses the chat-app share button, which finishes the panel with a toast. Reopening the
 * panel must not send another request. The second test builds the panel from an empty share model
 * and checks that copying still works.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.api.model.ShareContentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Promoting the home page: the share panel loads the institution's share texts, copies its link,
 * and hands a WeChat share to ShareSDK (whose stand-in reports that no client is installed).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends OrgTestBase {

    @Test
    public void sharePanelCopiesTheLinkAndSharesThroughShareSdk() throws Exception {
        // A set-up plain activity serves as the caller, because launch starts the panel from an
        // existing activity.
        ActivityController<android.app.Activity> caller = Robolectric.buildActivity(android.app.Activity.class).setup();
        ShareActivity.launch(caller.get(), -1, null);
        final ShareActivity share = openNext(caller.get(), ShareActivity.class);
        assertEquals("6", request("/user/share.do").params.get("share_type"));
        // The copy button is polled for because it is not present right after the panel is built.
        waitFor(() -> share.findViewById(R.id.share_copy) != null);

        share.findViewById(R.id.share_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the link from the served share data, read back as the first item of
        // the primary clip.
        assertEquals("http://m.example/i/8801", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());
        assertFalse(share.isFinishing());

        share.findViewById(R.id.share_wechat).performClick();
        // The share button finishes the panel even though the share could not go through; the
        // toast carries the reason.
        waitFor(share::isFinishing);
        assertEquals("未安装微信，无法分享", toast());

        // the texts are kept: the panel opens again without asking the server
        int asked = server.requests().size();
        ShareActivity.launch(caller.get(), -1, null);
        ShareActivity again = openNext(caller.get(), ShareActivity.class);
        assertNotNull(again.findViewById(R.id.share_copy));
        assertEquals(asked, server.requests().size());
    }

    @Test
    public void aShareWithoutItsTextsStillCopies() throws Exception {
        // An empty ShareContentModel gives the panel no share texts, yet the copy button must
        // still appear and confirm with a toast.
        final ShareActivity share = open(ShareActivity.class,
                ShareActivity.createIntent(RuntimeEnvironment.getApplication(), new ShareContentModel()));
        waitFor(() -> share.findViewById(R.id.share_copy) != null);
        share.findViewById(R.id.share_copy).performClick();
        assertEquals("复制成功", toast());
    }
}
