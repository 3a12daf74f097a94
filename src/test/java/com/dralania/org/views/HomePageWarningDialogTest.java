/*
 * Shows the warning dialog from a Robolectric activity and waits for the list to hold the three
 * entries served for getOffLineContent. It then clicks the no-more-reminders row and the confirm
 * button. The flag is read back from the preferences file named by the dialog's TAG, and
 * confirming must remove the dialog.
 */
package com.dralania.org.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home-page warning: its entries come from the server; "no more reminders" is kept. */
@RunWith(RobolectricTestRunner.class)
public class HomePageWarningDialogTest extends OrgTestBase {

    @Test
    public void warningShowsTheServersEntriesAndRemembersNoMoreReminders() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final HomePageWarningDialog dialog = new HomePageWarningDialog();
        dialog.show(host.getSupportFragmentManager(), HomePageWarningDialog.TAG);
        request("/service/getOffLineContent.do");
        final RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.dialog_fragment_cyview_waring_content);
        // The list is filled only after the response arrives, so the wait covers both the adapter
        // being set and three rows being laid out before child 0 is read.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("机构主页已暂停展示", ((TextView) list.getChildAt(0).findViewById(R.id.item_warning_content)).getText().toString());

        dialog.getView().findViewById(R.id.rl_no_more_remind).performClick();
        // With false as the default, a missing key fails the assertion as well as a false value.
        assertTrue(host.getSharedPreferences(HomePageWarningDialog.TAG, Context.MODE_PRIVATE)
                .getBoolean(HomePageWarningDialog.KEY_HOME_PAGE_WARNING, false));
        dialog.getView().findViewById(R.id.dialog_fragment_home_page_confirm).performClick();
        waitFor(() -> !dialog.isAdded());
        assertFalse(dialog.isVisible());
    }
}
