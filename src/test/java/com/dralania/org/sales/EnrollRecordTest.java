/*
 * Three flows through the enrollment records. The first pays a pending enrollment in cash and ends
 * on its certificate. The second charges by SMS link or by the fast-pay web page, whose bridge
 * call reports the payment. The third searches, handles an unassigned enrollment against the fee
 * already received, and then saves its bill photos and remark. Every flow starts on
 * EnrollRecordActivity and moves between screens with openNext, so each next screen gets the exact
 * intent its predecessor started, and each server call is checked by its parameters.
 */
package com.dralania.org.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.baijiahulian.common.imagebrowser.BJPicturesBrowserActivity;
import com.dralania.org.R;
import com.dralania.org.activity.EnrollActivity;
import com.dralania.org.activity.EnrollBillActivity;
import com.dralania.org.activity.EnrollCertificateActivity;
import com.dralania.org.activity.EnrollChargeActivity;
import com.dralania.org.activity.EnrollChargeSendMsgActivity;
import com.dralania.org.activity.EnrollChargeWebViewActivity;
import com.dralania.org.activity.EnrollDealWithActivity;
import com.dralania.org.activity.EnrollRecordActivity;
import com.dralania.org.activity.SearchActivity;
import com.dralania.org.activity.SelectCourseSimpleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Job 46: an enrollment waiting for its fee is charged in cash and shows its certificate; the
 * other ways to charge, the search, handling an enrollment and its bill photos.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollRecordTest extends SalesTestBase {

    /**
     * The 收款 button on the first record leads to EnrollChargeActivity; its cash option asks for
     * confirmation, posts payByCash for SP1 and then opens the certificate.
     */
    @Test
    public void cashChargeIsRecorded() throws Exception {
        final EnrollRecordActivity records = open(EnrollRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnrollRecordActivity.class));
        waitFor(() -> shows(records, "钢琴基础班"));
        // one list per status tab: all, completed, waiting for the fee, waiting to be enrolled
        waitFor(() -> count("/app/baoming/list.do") == 4);
        assertTrue(shows(records, "李同学"));
        assertTrue(shows(records, "¥800.00"));
        click(records, "收款");

        final EnrollChargeActivity charge = openNext(records, EnrollChargeActivity.class);
        click(charge, "现金收款");
        // The confirmation dialog must be showing here, because clickDialog asserts that the
        // latest dialog is visible.
        assertEquals("确认已收到学生的现金付款吗？", ((android.widget.TextView) dialog().findViewById(R.id.dialog_common_message)).getText().toString());
        clickDialog("确定");
        assertEquals("SP1", request("/app/baoming/payByCash.do").params.get("signupPurchaseId"));

        final EnrollCertificateActivity certificate = openNext(charge, EnrollCertificateActivity.class);
        waitFor(() -> "李同学".equals(text(certificate, R.id.enroll_certificate_student_name)));
        // The certificate loads its data by the same signupPurchaseId that was just paid.
        assertEquals("SP1", last("/app/baoming/getCourseInfo.do").params.get("signupPurchaseId"));
        assertEquals("账单号：T100", text(certificate, R.id.enroll_certificate_bill_number_tv));
        assertEquals("现金", text(certificate, R.id.enroll_certificate_course_pay_type));
        // The pay details block is expected to be visible for this cash payment, with the pay type
        // shown as 现金.
        assertEquals(View.VISIBLE, certificate.findViewById(R.id.enroll_certificate_pay_msg_ll).getVisibility());
        assertEquals("完成", text(certificate, R.id.enroll_certificate_bottom_tv));
        assertTrue(shows(certificate, "折扣：100％"));
    }

    @Test
    public void chargeByMessageOrFastPay() throws Exception {
        // the enroll screen keeps the fast-pay page's address
        open(EnrollActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnrollActivity.class));
        // Waiting on getH5Pay before the records open makes sure the address is stored by the time
        // the fast-pay url is built.
        request("/app/baoming/getH5Pay.do");
        final EnrollRecordActivity records = open(EnrollRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnrollRecordActivity.class));
        waitFor(() -> shows(records, "钢琴基础班"));
        click(records, "收款");
        // This charge screen stays open under the message screen, so its second option can still
        // be clicked later.
        EnrollChargeActivity charge = openNext(records, EnrollChargeActivity.class);

        click(charge, "发送付款链接给学生");
        EnrollChargeSendMsgActivity message = openNext(charge, EnrollChargeSendMsgActivity.class);
        ((EditText) message.findViewById(R.id.telephone_et)).setText("13800001111");
        click(message, "发送付款链接");
        StandInServer.Request sms = request("/app/baoming/sendSms.do");
        assertEquals("13800001111", sms.params.get("mobile"));
        assertEquals("SP1", sms.params.get("signupPurchaseId"));
        // Sending closes the message screen and opens the records again.
        waitFor(message::isFinishing);
        openNext(message, EnrollRecordActivity.class);

        click(charge, "当面扫码收款");
        EnrollChargeWebViewActivity page = openNext(charge, EnrollChargeWebViewActivity.class);
        // The url joins the stored fast-pay address with org 8801 (the institution logged in by
        // SalesTestBase), amount 800.0, purchase id SP1 and trade number T100.
        assertEquals("http://127.0.0.1/enroll/fastpay?org=8801&amount=800.0&purchase_id=SP1&tradeNo=T100",
                page.getIntent().getStringExtra("url"));
        // the page reports the charge through the bridge
        WebView web = (WebView) page.findViewById(R.id.webview_wv);
        // Calling the WebViewClient directly produces the navigation the page would make to the
        // bridge: the jockey scheme, the finishCharge type and a URI-encoded JSON payload.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "jockey://finishCharge/1?" + Uri.encode("{\"signupPurchaseId\":\"SP1\",\"receivedMoney\":\"800\"}"));
        // The looper runs so the bridge handler can start the certificate screen.
        idle();
        EnrollCertificateActivity certificate = openNext(page, EnrollCertificateActivity.class);
        waitFor(() -> "李同学".equals(text(certificate, R.id.enroll_certificate_student_name)));
    }

    @Test
    public void searchHandleAndBill() throws Exception {
        final EnrollRecordActivity records = open(EnrollRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnrollRecordActivity.class));
        waitFor(() -> shows(records, "未关联学生"));

        clickRight(records);
        final SearchActivity search = openNext(records, SearchActivity.class);
        // count covers all of this test's list requests, including the records screen's own, so
        // this only waits until four have been sent.
        waitFor(() -> count("/app/baoming/list.do") == 4);
        ((EditText) search.findViewById(R.id.top_search_content_et)).setText("李");
        click(search, "搜索");
        // The search must send the typed key and show a matching record before going on.
        waitFor(() -> "李".equals(last("/app/baoming/list.do").params.get("key")) && shows(search, "钢琴基础班"));

        // the enrollment waiting to be handled: its course, at the fee received
        click(records, "处理");
        final EnrollDealWithActivity deal = openNext(records, EnrollDealWithActivity.class);
        // This enrollment has ¥600 received, while one 小提琴班 at ¥300 leaves the course total short
        // of it.
        assertEquals("¥600.00", text(deal, R.id.enroll_deal_with_already_fee));
        click(deal, "+ 选择报名课程");
        final SelectCourseSimpleActivity courses = openNext(deal, SelectCourseSimpleActivity.class);
        waitFor(() -> shows(courses, "小提琴班"));
        click(courses, "小提琴班");
        clickRight(courses);
        assertTrue(courses.isFinishing());
        assertTrue(shows(deal, "¥300.00"));
        ((EditText) deal.findViewById(R.id.enroll_deal_with_student_name)).setText("张同学");
        ((EditText) deal.findViewById(R.id.enroll_deal_with_student_telephone)).setText("13900002222");
        click(deal, "生成报名表");
        clickDialog("确定");
        // A course total of ¥300 against ¥600 received is refused with a toast. The plus button
        // raises the count to 2, giving 2 × 300 = 600, and the second attempt is sent.
        assertEquals("课程总金额与实收金额不一致", toast());
        deal.findViewById(R.id.course_count_add_iv).performClick();
        assertEquals("¥600.00", text(deal, R.id.enroll_deal_with_all_fee));
        click(deal, "生成报名表");
        clickDialog("确定");
        StandInServer.Request signup = request("/app/baoming/signup.do");
        assertEquals("SP2", signup.params.get("signupPurchaseId"));
        assertEquals("600.0", signup.params.get("totalPrice"));
        assertEquals("张同学", signup.params.get("studentName"));
        // courseInfos is a JSON string, so the course id and the count are matched as text inside
        // it.
        assertTrue(signup.params.get("courseInfos"), signup.params.get("courseInfos").contains("\"orgCourseId\":\"oc2\""));
        assertTrue(signup.params.get("courseInfos"), signup.params.get("courseInfos").contains("\"count\":2"));

        // the paid enrollment's bill photos and remark
        final EnrollCertificateActivity certificate = openNext(deal, EnrollCertificateActivity.class);
        waitFor(() -> shows(certificate, "账单号：T100"));
        clickRight(certificate);
        final EnrollBillActivity bill = openNext(certificate, EnrollBillActivity.class);
        waitFor(() -> "现金收据".equals(text(bill, R.id.enroll_bill_remark)));
        // the stored photo opens in the picture browser
        final GridView photos = (GridView) bill.findViewById(R.id.enroll_bill_gridview);
        // The grid fills in later, so the test waits for both children before tapping the first.
        waitFor(() -> photos.getChildCount() == 2);
        photos.getChildAt(0).findViewById(R.id.enroll_bill_iv).performClick();
        // Tapping a photo starts the picture browser with a plain start, not for a result.
        assertEquals(BJPicturesBrowserActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
        clickRight(bill);
        // Saving posts the stored photo's id, 5, and the remark loaded on the screen.
        StandInServer.Request saved = request("/app/baoming/addOrgSignupStorage.do");
        assertEquals("5", saved.params.get("storageIds"));
        assertEquals("现金收据", saved.params.get("remark"));
        // The bill screen closes once the save has gone out.
        waitFor(bill::isFinishing);
    }
}
