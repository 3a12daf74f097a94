/*
 * Shows the enrollment certificate of one sign-up purchase: student, selected courses, total price
 * and, once paid, the payment details. Launch extras give an initial paid flag, the purchase id,
 * an origin code and whether the screen came from a scan; they set the bottom button text and
 * visibility before the table is fetched. When the response arrives, refreshModel replaces the
 * paid state, purchase id, trade number and amount with server values and shows or hides the
 * payment section and the title action that opens EnrollBillActivity. The bottom button goes to
 * EnrollChargeActivity while unpaid, and after payment returns to EnrollActivity or
 * EnrollRecordActivity according to the origin code.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.EnrollApi;
import com.dralania.org.api.model.OrgEnrollTableModel;

import java.util.Date;

public class EnrollCertificateActivity extends BaseActivity implements View.OnClickListener {

    // 已选课程列表
    private LinearLayout mSelectedCourseCertificateLayout;
    private LinearLayout mPayMsgLayout; // 缴费信息

    private TextView mStudentName;  // 学生姓名
    private TextView mStudentTelephone; // 学生电话
    private TextView mTotalPay; // 课程总费用
    private TextView mPayNumber; // 账单号
    private TextView mPayType;  // 付费方式
    private TextView mPayTime;  // 付费时间

    private TextView mBottomTv;  // 底部按钮

    /**
     * Origin code from the launch extras; onClick acts on -1 and -2 only.
     */
    private int mComeFrom;
    private boolean mIsForScan = false; // 是否为扫码进入
    /**
     * Starts from the launch extras and is replaced by the server status in refreshModel.
     */
    private boolean mIsCharged = false; // 已经缴费完毕true, 未缴费false

    /**
     * These three are filled from the server response and passed on to EnrollChargeActivity; the
     * amount is the total price as a string.
     */
    private String mSignUpPurchaseId = null;
    private String mTradeNo = null;
    private String mReceiveMoney = null;

    /**
     * @param context
     * @param isCharged     是否已经缴费
     * @param signUpId      报名id
     */
    public static void launch(Context context, boolean isCharged, String signUpId, int comeFrom) {
        Intent i = new Intent(context, EnrollCertificateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("INTENT_IN_STRING_IS_CHARGED_KEY", isCharged);
        bundle.putString("INTENT_IN_STRING_PURCHASE_ID_KEY", signUpId);
        bundle.putInt("COME_IN_TYPE_KEY", comeFrom);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * @param context
     * @param isCharged     是否已经缴费
     * @param signUpId      报名id
     * @param isForScan     是否为扫码进入
     */
    public static void launch(Context context, boolean isCharged, String signUpId, int comeFrom, boolean isForScan) {
        Intent i = new Intent(context, EnrollCertificateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("INTENT_IN_STRING_IS_CHARGED_KEY", isCharged);
        bundle.putString("INTENT_IN_STRING_PURCHASE_ID_KEY", signUpId);
        bundle.putInt("COME_IN_TYPE_KEY", comeFrom);
        bundle.putBoolean("INTENT_IN_BOOL_IS_FOR_SCAN", isForScan);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_enroll_certificate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enroll_certificate_bottom_tv:
                // Before the table response arrives, the trade number and amount passed on are
                // still null.
                if (!mIsCharged) {
                    EnrollChargeActivity.launch(this, mSignUpPurchaseId, mTradeNo, mReceiveMoney, mComeFrom);
                } else {
                    // After payment, only origin codes -1 and -2 open another screen; any other
                    // code does nothing.
                    if (mComeFrom == -1) {
                        EnrollActivity.launch(this);
                        return;
                    } else if (mComeFrom == -2) {
                        EnrollRecordActivity.launch(this);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void init() {
        // Runs before the extras are read, so the title sees mIsCharged at its field default;
        // refreshModel sets the title action again once data arrives.
        initTitle();
        mSelectedCourseCertificateLayout = (LinearLayout) findViewById(R.id.enroll_certificate_selected_course_certificate);
        mPayMsgLayout = (LinearLayout) findViewById(R.id.enroll_certificate_pay_msg_ll);
        mStudentName = (TextView) findViewById(R.id.enroll_certificate_student_name);
        mStudentTelephone = (TextView) findViewById(R.id.enroll_certificate_student_telephone);
        mTotalPay = (TextView) findViewById(R.id.enroll_certificate_course_total_pay);
        mPayNumber = (TextView) findViewById(R.id.enroll_certificate_bill_number_tv);
        mPayType = (TextView) findViewById(R.id.enroll_certificate_course_pay_type);
        mPayTime = (TextView) findViewById(R.id.enroll_certificate_course_pay_time);
        mBottomTv = (TextView) findViewById(R.id.enroll_certificate_bottom_tv);
        mBottomTv.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIsCharged = bundle.getBoolean("INTENT_IN_STRING_IS_CHARGED_KEY", false);
            mSignUpPurchaseId = bundle.getString("INTENT_IN_STRING_PURCHASE_ID_KEY", null);
            // Read without a default, so a missing key gives 0.
            mComeFrom = bundle.getInt("COME_IN_TYPE_KEY");
            mIsForScan = bundle.getBoolean("INTENT_IN_BOOL_IS_FOR_SCAN", false);
            if (mSignUpPurchaseId == null) {
                finish();
            }
        }
        // The button text follows the launch flag only; refreshModel changes mIsCharged, and with
        // it what a click does, but leaves this text as is.
        if (!mIsCharged) {
            mBottomTv.setText(getString(R.string.enroll_certificate_charge));
        } else {
            mBottomTv.setText(getString(R.string.enroll_certificate_complete));
            mPayMsgLayout.setVisibility(View.VISIBLE);
        }

        if (mIsForScan) {
            mBottomTv.setVisibility(View.GONE);
        }

        getEnrollTable(mSignUpPurchaseId);
    }

    private void initTitle() {
        setBack();
        setTitle(getString(R.string.enroll_certificate));
        if (!mIsCharged) {
            setRight("", null);
        } else {
            setRight(getString(R.string.enroll_certificate_bill), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards the launch because the purchase id can still be null here.
                    if (mSignUpPurchaseId!= null) {
                        EnrollBillActivity.launch(EnrollCertificateActivity.this, mSignUpPurchaseId);
                    }
                }
            });
        }

    }

    private void getEnrollTable(String signUpId) {
        IHttpResponse<OrgEnrollTableModel> listener = new AsyncHttpInterface<OrgEnrollTableModel>() {

            @Override
            public void onSuccess(OrgEnrollTableModel orgEnrollTableModel, Object param) {
                refreshModel(orgEnrollTableModel);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(EnrollCertificateActivity.this, error);
            }
        };
        EnrollApi.getEnrollTable(this, App.getInstance().getUserToken(), signUpId, listener);
    }

    private void refreshModel(OrgEnrollTableModel model) {
        if (model == null || model.data == null) {
            return;
        }

        mStudentName.setText(model.data.studentName);
        mStudentTelephone.setText(model.data.studentMobile);
        // Formats the total with the order_list_money resource, the same pattern used for each
        // course row.
        mTotalPay.setText(String.format(getString(R.string.order_list_money), model.data.totalPrice));
        mReceiveMoney = String.valueOf(model.data.totalPrice);
        mSignUpPurchaseId = model.data.signupPurchaseId;
        mTradeNo = model.data.tradeNo;
        // Status 2 is treated as unpaid and any other value as paid. The pay time is built from
        // signUpTime taken as epoch milliseconds.
        if (model.data.status != 2) {
            mIsCharged = true;
            mPayNumber.setText(getString(R.string.enroll_certificate_payment_number) + model.data.tradeNo);
            mPayMsgLayout.setVisibility(View.VISIBLE);
            mPayType.setText(String.valueOf(model.data.payTypeStr));
            mPayTime.setText(TimeUtils.formatTime(new Date(model.data.signUpTime)));
            // The title action is set again here because the paid state may differ from the launch
            // flag.
            setRight(getString(R.string.enroll_certificate_bill), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EnrollBillActivity.launch(EnrollCertificateActivity.this, mSignUpPurchaseId);
                }
            });
        } else {
            mIsCharged = false;
            mPayNumber.setText(getString(R.string.enroll_certificate_no_charge));
            mPayMsgLayout.setVisibility(View.GONE);
            // Clears the title action, so an unpaid purchase offers no way to open the bill
            // screen.
            setRight("", null);
        }

        // 课程列表
        buildSelectedCourseCertificate(mSelectedCourseCertificateLayout, model.data.courseInfos);
    }

    /**
     * Rebuilds the course list from scratch on every refresh; removeAllViews keeps rows from
     * piling up across reloads. Each course gets one inflated row holding its name, original
     * price, teacher, discount, count, preferential amount and price paid.
     */
    private void buildSelectedCourseCertificate(LinearLayout layout, OrgEnrollTableModel.EnrollCourseModel[] list) {
        layout.removeAllViews();
        for (OrgEnrollTableModel.EnrollCourseModel model : list) {
            LinearLayout childLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_course_cetificate, null, false);
            TextView courseTitle = (TextView) childLayout.findViewById(R.id.course_title_tv);
            TextView coursePrice = (TextView) childLayout.findViewById(R.id.course_price_tv);
            TextView courseTeacher = (TextView) childLayout.findViewById(R.id.course_teacher_tv);
            TextView courseRebate = (TextView) childLayout.findViewById(R.id.course_rebate_tv);
            TextView courseCount = (TextView) childLayout.findViewById(R.id.course_count_tv);
            TextView coursePreferential = (TextView) childLayout.findViewById(R.id.course_preferential_tv);
            TextView courseFee = (TextView) childLayout.findViewById(R.id.course_fee_tv);

            courseTitle.setText(model.courseName);
            coursePrice.setText(String.valueOf(String.format(getString(R.string.order_list_money), model.originPrice)));
            courseTeacher.setText(model.teacherName);
            // The discount is followed by a full-width percent sign, so a discount of 85 shows as
            // the label then "85％".
            courseRebate.setText(getString(R.string.enroll_certificate_rebate) + model.discount + "\uff05");
            courseCount.setText(getString(R.string.enroll_certificate_buy_count) + String.valueOf(model.count));
            coursePreferential.setText(getString(R.string.enroll_certificate_preferential) + String.valueOf(model.preferential));
            courseFee.setText(String.format(getString(R.string.order_list_money), model.payPrice));

            layout.addView(childLayout);
        }
    }
}
