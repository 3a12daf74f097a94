/*
 * Opens SmsCenterActivity from a plain host activity and checks the balance and the record rows
 * loaded from the server. It then opens SmsPayActivity from the header's pay button and raises the
 * count from 200 to 300. Finally it presses pay, checks the "/app/message/genPurchase.do" request,
 * and checks that the pay SDK's PayActivity is started for a result with the returned purchase id.
 */
package com.dralania.org.activity.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.activity.PayActivity;
import com.dralania.org.OrgTestBase;
import com.dralania.org.R;
import com.dralania.org.views.recommend.PagingListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SMS centre: the balance and records from the server, and a recharge handed to the pay SDK. */
@RunWith(RobolectricTestRunner.class)
public class SmsCenterActivityTest extends OrgTestBase {

    @Test
    public void balanceAndRecordsShowAndARechargeGoesToThePaySdk() throws Exception {
        // A plain activity starts SmsCenterActivity through createIntent, so openNext builds the
        // screen from the intent that createIntent makes.
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        hub.startActivity(SmsCenterActivity.createIntent(hub));
        final SmsCenterActivity sms = openNext(hub, SmsCenterActivity.class);
        // The header count reads "320" once the balance request is answered.
        waitFor(() -> "320".equals(text(sms, R.id.layout_sms_center_header_count)));
        final ListView list = ((PagingListView) sms.findViewById(R.id.sms_center_listView)).getListView();
        // At least three children are needed: the header row and the two records checked below.
        waitFor(() -> list.getChildCount() >= 3);
        // below the header: a recharge, then a sending with its delivered count
        assertEquals("+500条", ((TextView) list.getChildAt(1).findViewById(R.id.item_sms_center_tv_send_number_all)).getText().toString());
        assertEquals("178", ((TextView) list.getChildAt(2).findViewById(R.id.item_sms_center_tv_send_number_true)).getText().toString());

        sms.findViewById(R.id.layout_sms_center_header_pay).performClick();
        final SmsPayActivity pay = openNext(sms, SmsPayActivity.class);
        // The pay screen starts at "200"; one press of the plus button makes it "300", as the
        // smsCount sent below confirms.
        assertEquals("200", text(pay, R.id.layout_sms_center_text));
        pay.findViewById(R.id.layout_sms_center_plus).performClick();
        assertEquals("立即支付30.0元", text(pay, R.id.layout_sms_center_pay));
        pay.findViewById(R.id.layout_sms_center_pay).performClick();
        assertEquals("300", request("/app/message/genPurchase.do").params.get("smsCount"));
        // The purchase answer arrives asynchronously, so the test waits until the pay screen has
        // started an activity for result.
        waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent paying = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), paying.getComponent().getClassName());
        // The purchase id 7001 comes from genPurchase's answer and is handed to PayActivity as
        // "purchase_id".
        assertEquals(7001L, paying.getLongExtra("purchase_id", 0));
    }
}
