/*
 * Drives the class-hour confirmation flow from start to finish. It enters ConfirmClassTimeActivity
 * through a parsed action link, picks a teacher and then a student order, and generates a
 * confirmation code. It then changes the server's checkStatus answer twice, so the polling screen
 * moves from waiting to scanned to finished. Each step waits on shown text or a view and then
 * checks the request just sent, so no step is checked before the previous one has reached the
 * server.
 */
package com.dralania.org.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.activity.ConfirmClassTimeActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Job 47: class hours confirmed by the student's scan, from the teacher list to the finish page. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmClassTimeTest extends SalesTestBase {

    @Test
    public void classHoursAreConfirmedThroughToTheFinishPage() throws Exception {
        // The action link is parsed into the same intent the app builds for such a link, so the
        // screen is entered the way a link would enter it.
        Intent intent = ActionUtils.parseActionIntent(RuntimeEnvironment.getApplication(),
                "bjhlorg://o.c?a=org_reduce_course_time").intent;
        final ConfirmClassTimeActivity cct = open(ConfirmClassTimeActivity.class, intent);
        waitFor(() -> shows(cct, "王老师"));
        assertEquals("选择老师", text(cct, R.id.layout_title_tv_title));
        click(cct, "王老师");

        waitFor(() -> shows(cct, "李同学"));
        // The unfinished-order list is asked for with the chosen teacher's id, 71, which also
        // appears as tid in the detail link opened at the end.
        assertEquals("71", last("/app/purchase/unFinishList.do").params.get("teacher_user_id"));
        assertTrue(shows(cct, "王老师老师的学生订单"));
        assertTrue(shows(cct, "剩余6.0小时"));
        click(cct, "李同学");

        // the detail's newer remaining hours; its one booked lesson comes checked
        waitFor(() -> shows(cct, "剩余5.0小时，剩余金额¥500.00"));
        // The detail is fetched by the chosen order's purchase id, and its remaining hours, 5.0,
        // replace the 6.0 that the list row showed.
        assertEquals("P9", last("/app/purchase/detail.do").params.get("purchase_id"));
        assertTrue(shows(cct, "06月01日"));
        assertTrue(shows(cct, "¥200.00"));
        click(cct, "生成确认码");
        StandInServer.Request created = request("/app/purchase/createSubmitPayUrl.do");
        assertEquals("SN1", created.params.get("serial_number"));
        // pay_money is the one checked lesson, ¥200, sent as the string of a double.
        assertEquals("200.0", created.params.get("pay_money"));

        // the QR code waits for the scan, then for the confirmation
        waitFor(() -> cct.findViewById(R.id.cct_qr_code_iv_qr) != null && last("/app/purchase/checkStatus.do") != null);
        // The poll carries a url built from the purchase P9 and serial SN1. Each server.put
        // replaces the answer for the next poll, first with open_status 1 and status 0 for
        // scanned, then with status 1 for confirmed.
        assertEquals("ct-P9-SN1", last("/app/purchase/checkStatus.do").params.get("url"));
        server.put("/app/purchase/checkStatus.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"open_status\":1,\"status\":0}}");
        waitFor(() -> "学生已扫码，正在确认课酬…".equals(text(cct, R.id.cct_qr_code_tv_confirm_hint)));
        server.put("/app/purchase/checkStatus.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"open_status\":1,\"status\":1,"
                + "\"detail_url\":\"http://m.example/order/P9\"}}");
        // Only the status 1 answer brings up the finish page, whose hint and subject line are read
        // next.
        waitFor(() -> cct.findViewById(R.id.cct_finish_tv_finish) != null);
        assertEquals("学生已确认，课酬已打入老师账户", text(cct, R.id.cct_finish_tv_finish_hint));
        assertEquals("李同学 钢琴 老师上门", text(cct, R.id.cct_finish_tv_subject_info));

        click(cct, "完成");
        // 完成 both closes the screen and starts the web detail; getNextStartedActivity takes that
        // intent off the queue. The check expects jumpOrderCenter with the purchase, the teacher
        // and the login's auth token, not the detail_url from the answer.
        assertTrue(cct.isFinishing());
        Intent detail = shadowOf(cct).getNextStartedActivity();
        assertEquals(WebViewWithJockeyActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url"), detail.getStringExtra("url").contains("service/jumpOrderCenter.do?purchaseId=P9&tid=71&auth_token=org-tok"));
    }
}
