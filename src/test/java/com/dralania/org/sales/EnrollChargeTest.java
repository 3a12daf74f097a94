/*
 * Walks from the enroll screen into ConfirmClassMoneyActivity, picks a teacher from the wheel, and
 * creates a pay link whose QR code the screen then polls. Swapping the checkPayStatus answer for a
 * paid entry flips the screen from 确认中 to 已付款. The balance link then asks for the pay password,
 * and once validatePayPwd is sent the charge screen finishes and MyMoneyActivity is started in its
 * place.
 */
package com.dralania.org.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dralania.org.R;
import com.dralania.org.activity.ConfirmClassMoneyActivity;
import com.dralania.org.activity.EnrollActivity;
import com.dralania.org.activity.MyMoneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Job 45: enroll and charge, from the enroll screen to the charge QR code the student pays by. */
@RunWith(RobolectricTestRunner.class)
public class EnrollChargeTest extends SalesTestBase {

    @Test
    public void chargeQrIsPolledUntilPaid() throws Exception {
        EnrollActivity enroll = open(EnrollActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnrollActivity.class));
        // Waiting here makes sure the enroll screen's getH5Pay call has gone out before its button
        // is used.
        request("/app/baoming/getH5Pay.do");
        click(enroll, "一对一课程报名");

        final ConfirmClassMoneyActivity charge = openNext(enroll, ConfirmClassMoneyActivity.class);
        // the teacher from the wheel; his first course and lesson way come with it, for one hour
        charge.findViewById(R.id.ccm_base_info_rl_teacher).performClick();
        // The wheel takes clicks only once it is shown, so the teacher name is clicked only after
        // this wait.
        waitFor(() -> charge.findViewById(R.id.ccm_base_info_wheel_teacher).isShown());
        click(charge, "赵老师");
        click(charge, "确定");
        waitFor(() -> "钢琴".equals(text(charge, R.id.ccm_base_info_tv_teacher_subject)));
        // The chosen teacher's id, 72, fetches his courses; the first course fills in subject,
        // lesson way, one hour and ¥150.
        assertEquals("72", request("/app/purchase/getTeacherCourse.do").params.get("teacher_user_id"));
        assertEquals("赵老师", text(charge, R.id.ccm_base_info_tv_teacher_name));
        assertEquals("在线授课", text(charge, R.id.ccm_base_info_tv_teacher_lesson_way));
        assertEquals("1.0", text(charge, R.id.ccm_base_info_tv_teacher_len));
        assertEquals("¥150.00", text(charge, R.id.ccm_base_info_tv_teacher_price));

        charge.findViewById(R.id.ccm_base_info_tv_create_url).performClick();
        StandInServer.Request created = request("/app/purchase/createPayUrl.do");
        assertEquals("72", created.params.get("teacher_user_id"));
        assertEquals("c1", created.params.get("course_id"));
        assertEquals("online", created.params.get("lesson_way"));
        assertEquals("1.0", created.params.get("hours"));
        // pay_money is hours times price: 1.0 × 150 = 150.0.
        assertEquals("150.0", created.params.get("pay_money"));
        waitFor(() -> charge.findViewById(R.id.ccm_qr_code_iv_qr) != null);
        assertEquals("钢琴 在线授课", text(charge, R.id.ccm_qr_code_tv_subject_info));

        // the student scanned: confirming until the stand-in says paid
        waitFor(() -> shows(charge, "确认中"));
        // Polling has started, and the balance link stays hidden until a paid answer arrives.
        assertEquals("cm-71-c1", last("/app/purchase/checkPayStatus.do").params.get("url"));
        assertTrue(charge.findViewById(R.id.ccm_qr_code_tv_see_balance).getVisibility() != View.VISIBLE);
        server.put("/app/purchase/checkPayStatus.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"list\":[{\"user_id\":\"s5\","
                + "\"user_name\":\"李同学\",\"open_status\":1,\"status\":1,\"comment_flag\":0}]}}");
        waitFor(() -> shows(charge, "已付款"));
        // The paid row shows the amount that was charged.
        assertTrue(shows(charge, "¥150.00"));

        // the balance behind the pay password
        charge.findViewById(R.id.ccm_qr_code_tv_see_balance).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.pwd_ext)).setText("123456");
        // Typing the six digits alone sends the password; no confirm button is pressed.
        assertEquals("123456", request("/app/finance/validatePayPwd.do").params.get("password"));
        // A valid password closes the charge screen, which has started MyMoneyActivity.
        waitFor(charge::isFinishing);
        openNext(charge, MyMoneyActivity.class);
    }
}
