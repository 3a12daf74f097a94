package com.dralania.org.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.activity.EnrollCertificateActivity;
import com.dralania.org.activity.EnrollChargeActivity;
import com.dralania.org.activity.EnrollRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 46: an enrollment waiting for its fee is charged in cash and shows its certificate. */
@RunWith(RobolectricTestRunner.class)
public class EnrollRecordTest extends SalesTestBase {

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
        assertEquals("确认已收到学生的现金付款吗？", ((android.widget.TextView) dialog().findViewById(R.id.dialog_common_message)).getText().toString());
        clickDialog("确定");
        assertEquals("SP1", request("/app/baoming/payByCash.do").params.get("signupPurchaseId"));

        final EnrollCertificateActivity certificate = openNext(charge, EnrollCertificateActivity.class);
        waitFor(() -> "李同学".equals(text(certificate, R.id.enroll_certificate_student_name)));
        assertEquals("SP1", last("/app/baoming/getCourseInfo.do").params.get("signupPurchaseId"));
        assertEquals("账单号：T100", text(certificate, R.id.enroll_certificate_bill_number_tv));
        assertEquals("现金", text(certificate, R.id.enroll_certificate_course_pay_type));
        assertEquals(View.VISIBLE, certificate.findViewById(R.id.enroll_certificate_pay_msg_ll).getVisibility());
        assertEquals("完成", text(certificate, R.id.enroll_certificate_bottom_tv));
        assertTrue(shows(certificate, "折扣：100％"));
    }
}
