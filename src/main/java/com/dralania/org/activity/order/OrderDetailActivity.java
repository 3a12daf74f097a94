/*
 * Loads one order by the id passed in the launching intent, shows its details, and drives the
 * actions a user can take on it: copying the purchase id, viewing the remark or student message in
 * a popup bubble, chatting with or calling back the student, and refunding. onCreate binds views,
 * reads the id and starts the detail request, whose listener hands the model to fillData. A refund
 * goes from the click to a refund-amount request, then a confirmation dialog, then payment
 * password entry and server verification, and finally the refund call, which reloads the details.
 * mOrderDetail is shared by all actions, and the password fields carry entry state between the
 * password view's callbacks and the verification response.
 */
package com.dralania.org.activity.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.pay.sdk.BJPay;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.OrderApi;
import com.dralania.org.api.model.OrderDetailModel;
import com.dralania.org.api.model.OrderRefundModel;
import com.dralania.org.api.model.VerifyPasswordModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.ImageUtils;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.PasswordDialogView;
import com.dralania.org.views.recommend.BJDialog;
import com.dralania.org.views.recommend.DipPixUtil;

/**
 * Handles clicks for its own views; onClick tells them apart by view id.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created with the activity instance on the thread that builds it; used only to delay keyboard
     * focus in the password dialog.
     */
    private Handler mHandler = new Handler();
    /**
     * Request code handed to BJPay.setPassword when the user chooses to set a payment password.
     */
    private static final int CODE_SET_PWD = 2000;

    /**
     * Filled from the "order_id" extra in init; it stays 0 when the extra is absent, and the
     * detail request is still sent with 0.
     */
    private long mOrderId;

    private TextView mOrderStatusTV;//状态
    private TextView mClassNameTV;//班级名称
    private TextView mCourseNameTV;//课程名称
    private TextView mUnitPriceTV;//课程单价
    private TextView mBuyCountTV;//购买课时数
    private TextView mTotalPriceTV;//课程总价
    private TextView mCouponTV;//优惠券
    private TextView mAppleChannelPoundageTV;//苹果渠道佣金
    private TextView mPoundageTV;//佣金
    private TextView mRealIncomeTV;//实际收入
    private TextView mCoursePlanTV;//课程进度
    private TextView mCourseSpendTV;//已使用课时
    private TextView mPurchaseIdTV;//订单号
    private TextView mCopyTV;//复制订单号
    private TextView mCreateTimeTV;//创建时间
    private TextView mStudentNameTV;//学生姓名
    private TextView mStudentMobileTV;//学生电话
    private TextView mStudentNumberTV;//学生ID
    private TextView mCategoryTV;//课程类别
    private TextView mWayTV;//上课方式
    private TextView mQuitRuleTV;//退款规则
    private TextView mViewRemarkTV;//查看学生备注
    private TextView mViewMessageTV;//查看学生留言
    private TextView mCallTelTV;//回访学生
    private TextView mSendMessageTV;//发送消息
    private TextView mRefundTV;//退款
    private CommonImageView mCover;//课程封面

    /**
     * Computed once, when the bubble is first built, as 130dp in pixels and then negated, so the
     * popup opens shifted left of its anchor.
     */
    private int mWindowOffsetX;
    private PopupWindow mBubbleWindow;
    private TextView mBubbleContentTV;

    /**
     * Null until the first detail response arrives; onClick returns early while it is null, so
     * taps before loading do nothing. Each reload after a refund replaces it.
     */
    private OrderDetailModel mOrderDetail;

    private CommonDialog mInputPasswordDialog;
    private BJDialog mSettingPasswordDialog;
    private PasswordDialogView mPasswordDialogView;
    /**
     * Set from the password view's isFinish flag and cleared after a verification response; the
     * confirm button only submits while it is true.
     */
    private boolean mInputFinish;
    /**
     * Last complete password entered; the confirm button resubmits this value.
     */
    private String mPayPassword;
    /**
     * Set to true after the first failed verification and not cleared in this class; from then on,
     * completing the input no longer auto-submits.
     */
    private boolean mPasswordError;

    private LoadingDialog mLoadingDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before fetchDetail because showLoading uses mLoadingDialog, which
        // initView creates. init must also run first so that mOrderId is set before the request.
        setBack();
        setTitle("订单详情");
        initView();
        init();
        fetchDetail();
    }

    @Override
    public void onClick(View v) {
        // Every action reads fields of the loaded order, so none can run before the detail
        // response.
        if (mOrderDetail == null) {
            return;
        }
        switch (v.getId()){
            case R.id.activity_order_detail_view_remark://查看备注
                // An empty or null remark shows a placeholder instead of an empty bubble; the
                // message button below works the same way.
                showBubble(mViewRemarkTV,TextUtils.isEmpty(mOrderDetail.data.remark)? "还没有备注哦~":mOrderDetail.data.remark);
                break;
            case R.id.activity_order_detail_copy://复制订单号
                // Uses the android.text ClipboardManager, whose setText stores plain text; the
                // purchase id is converted to a string first.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setText(String.valueOf(mOrderDetail.data.purchaseId));
                ToastUtils.showMessage(this,"已复制到剪切板");
                break;
            case R.id.activity_order_detail_view_message://查看学生留言
                showBubble(mViewMessageTV,TextUtils.isEmpty(mOrderDetail.data.stuMessage)? "还没有留言哦~":mOrderDetail.data.stuMessage);
                break;
            case R.id.activity_order_detail_send_message://发送消息
                IMChatActivity.launch(this, mOrderDetail.data.studentNumber,
                        IMConstants.IMMessageUserRole.STUDENT, mOrderDetail.data.studentName);
                break;
            case R.id.activity_order_detail_call_tel://回访学生
                ActivityJumper.intoCallbackStudent(this,mOrderDetail.data.key);
                break;
            case R.id.activity_order_detail_refund:
                // Rule 100 is the value getQuitRule labels as not refundable after enrollment, so
                // the refund is refused locally without a request.
                if (mOrderDetail.data.courseRule == 100) {
                    ToastUtils.showMessage(this, "该订单对应课程老师设置为报名后不可退");
                    return;
                }
                // mRefundMoneyIHttpListener dismisses this loading dialog on both success and
                // failure.
                showLoading();
                OrderApi.fetchRefundMoney(this, mOrderDetail.data.purchaseId, mRefundMoneyIHttpListener);
                break;
        }
    }

    private void initView(){

        // The single loading dialog that showLoading and dismissLoading use for every request on
        // this screen.
        mLoadingDialog = LoadingDialog.getNewIntance();

        mOrderStatusTV = (TextView) findViewById(R.id.activity_order_detail_status);
        mClassNameTV = (TextView) findViewById(R.id.activity_order_detail_class_name);
        mCourseNameTV = (TextView) findViewById(R.id.activity_order_detail_course_name);
        mUnitPriceTV = (TextView) findViewById(R.id.activity_order_detail_unit_price);
        mBuyCountTV = (TextView) findViewById(R.id.activity_order_detail_buy_count);
        mTotalPriceTV = (TextView) findViewById(R.id.activity_order_detail_total_price);
        mCouponTV = (TextView) findViewById(R.id.activity_order_detail_coupon);
        mAppleChannelPoundageTV = (TextView) findViewById(R.id.activity_order_detail_apple_channel_poundage);
        mPoundageTV = (TextView) findViewById(R.id.activity_order_detail_poundage);
        mRealIncomeTV = (TextView) findViewById(R.id.activity_order_detail_real_income);
        mCoursePlanTV = (TextView) findViewById(R.id.activity_order_detail_course_plan);
        mCourseSpendTV = (TextView) findViewById(R.id.activity_order_detail_course_spend);
        mPurchaseIdTV = (TextView) findViewById(R.id.activity_order_detail_purchase_id);
        mCopyTV = (TextView) findViewById(R.id.activity_order_detail_copy);
        mCreateTimeTV = (TextView) findViewById(R.id.activity_order_detail_create_time);
        mStudentNameTV = (TextView) findViewById(R.id.activity_order_detail_student_name);
        mStudentMobileTV = (TextView) findViewById(R.id.activity_order_detail_student_mobile);
        mStudentNumberTV = (TextView) findViewById(R.id.activity_order_detail_student_number);
        mCategoryTV = (TextView) findViewById(R.id.activity_order_detail_category);
        mWayTV = (TextView) findViewById(R.id.activity_order_detail_way);
        mQuitRuleTV = (TextView) findViewById(R.id.activity_order_detail_quit_rule);
        mSendMessageTV = (TextView) findViewById(R.id.activity_order_detail_send_message);
        mCallTelTV = (TextView) findViewById(R.id.activity_order_detail_call_tel);
        mRefundTV = (TextView) findViewById(R.id.activity_order_detail_refund);
        mViewRemarkTV = (TextView) findViewById(R.id.activity_order_detail_view_remark);
        mViewMessageTV = (TextView) findViewById(R.id.activity_order_detail_view_message);
        mCover = (CommonImageView) findViewById(R.id.activity_order_detail_cover);

        // Only these six views get this activity as listener, and they match the cases handled in
        // onClick.
        mCopyTV.setOnClickListener(this);
        mSendMessageTV.setOnClickListener(this);
        mCallTelTV.setOnClickListener(this);
        mRefundTV.setOnClickListener(this);
        mViewMessageTV.setOnClickListener(this);
        mViewRemarkTV.setOnClickListener(this);
    }

    private void init(){
        mOrderId = getIntent().getLongExtra("order_id",0L);
    }

    private void fetchDetail(){
        showLoading();
        OrderApi.fetchOrderDetail(this,mOrderId,mDetailIHttpListener);
    }

    /**
     * Stores the model first so that onClick and the refund flow can use it, then renders it. The
     * status code picks background, label, text color and icon through the helper mappings, and
     * any price that is empty or null shows as "0.00".
     */
    private void fillData(OrderDetailModel orderDetail){
        mOrderDetail = orderDetail;
        ((View)mOrderStatusTV.getParent()).setBackgroundResource(getStatusBackground(orderDetail.data.orderStatus));
        mOrderStatusTV.setText(Constants.NewOrderStatus.getName(orderDetail.data.orderStatus));
        mOrderStatusTV.setTextColor(getStatusTextColor(orderDetail.data.orderStatus));
        mOrderStatusTV.setCompoundDrawablesWithIntrinsicBounds(getStatusIcon(orderDetail.data.orderStatus),0,0,0);
        mClassNameTV.setText(orderDetail.data.className);
        mCourseNameTV.setText(getString(R.string.order_detail_course_type,orderDetail.data.courseName));
        mUnitPriceTV.setText(getString(R.string.order_detail_course_unit_price,getPrice(orderDetail.data.coursePrice)));
        // For example, a buyCount of 3 shows as "x3".
        mBuyCountTV.setText("x"+String.valueOf(orderDetail.data.buyCount));
        mTotalPriceTV.setText("￥"+getPrice(orderDetail.data.courseTotalPrice));
        mCouponTV.setText(getString(R.string.order_detail_course_discount,getPrice(orderDetail.data.coupon)));
        mAppleChannelPoundageTV.setText(getString(R.string.order_detail_course_discount,getPrice(orderDetail.data.appleChannelCost)));
        mPoundageTV.setText(getString(R.string.order_detail_course_discount,getPrice(orderDetail.data.poundage)));
        mRealIncomeTV.setText(getString(R.string.order_detail_real_income,getPrice(orderDetail.data.realIncome)));
        mCoursePlanTV.setText(getString(R.string.order_detail_course_plan,orderDetail.data.coursePlan));
        mCourseSpendTV.setText(getString(R.string.order_detail_course_spend,orderDetail.data.hasConfirmed,orderDetail.data.pendingConfirm));
        mPurchaseIdTV.setText(getString(R.string.order_detail_purchase_id,orderDetail.data.purchaseId));
        mCreateTimeTV.setText(getString(R.string.order_detail_create_time,orderDetail.data.orderTimeStr));
        mStudentNameTV.setText(getString(R.string.order_detail_student_name,orderDetail.data.studentName));
        mStudentMobileTV.setText(getString(R.string.order_detail_student_mobile,orderDetail.data.mobile));
        mStudentNumberTV.setText(getString(R.string.order_detail_student_number,orderDetail.data.studentNumber));
        mCategoryTV.setText(getString(R.string.order_detail_category,getCategory(orderDetail.data.courseType)));
        mWayTV.setText(getString(R.string.order_detail_way,getWay(orderDetail.data.courseWay)));
        mQuitRuleTV.setText(getString(R.string.order_detail_quit_rule,getQuitRule(orderDetail.data.courseRule)));
        // 60dp converted to pixels is used as both width and height of the requested cover; at a
        // density of 2 that is a 120x120 image.
        int size = DipPixUtil.dip2px(this,60);
        mCover.setImageURI(Uri.parse(ImageUtils.handleImageUrl(orderDetail.data.coursePictureUrl,size,size)));

        // Status 1 shows a gray outlined "退款" button and status 6 an orange "同意退款" button, and
        // both go through the same refund click path. Every other status hides the button.
        switch (orderDetail.data.orderStatus) {
            case 1: //"已支付，未完成"
                mRefundTV.setText("退款");
                mRefundTV.setTextColor(getResources().getColor(R.color.gray_600_n));
                mRefundTV.setBackgroundResource(R.drawable.bg_white_stroke_gray300_radius2dp);
                mRefundTV.setEnabled(true);
                mRefundTV.setVisibility(View.VISIBLE);
                break;
            case 6:// 退款申请
                mRefundTV.setText("同意退款");
                mRefundTV.setTextColor(getResources().getColor(R.color.white));
                mRefundTV.setBackgroundResource(R.drawable.bg_orange600_radius2dp);
                mRefundTV.setEnabled(true);
                mRefundTV.setVisibility(View.VISIBLE);
                break;
            default:
                mRefundTV.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Makes the loading dialog ignore the back key; onCancel does nothing.
     */
    private LoadingDialog.LoadingDialogListener mLoadingDialogListener
            = new LoadingDialog.LoadingDialogListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onCreateDialog(Dialog dialog) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    // Returning true for BACK marks the key as handled, so the dialog stays open;
                    // other keys return false and get their normal handling.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    };

    /**
     * Skips the call when a loading dialog is already showing, so overlapping requests do not show
     * a second "loading" dialog.
     */
    private void showLoading() {
        if (mLoadingDialog.isShowing()) {

            return;
        }
        mLoadingDialog.show(getSupportFragmentManager(),
                "loading", "请稍后...", mLoadingDialogListener);
    }

    private void dismissLoading() {

        mLoadingDialog.dismiss();
    }

    /**
     * Receives the refundable amount. If some lessons are still pending confirmation, it only
     * shows an information dialog with one button. Otherwise it asks the user to confirm refunding
     * that amount to the student and removing them from the course.
     */
    private IHttpResponse<OrderRefundModel> mRefundMoneyIHttpListener = new IHttpResponse<OrderRefundModel>() {
        @Override
        public void onSuccess(@NonNull final OrderRefundModel orderRefundModel, Object param) {
            dismissLoading();
            if (orderRefundModel.data.havePendingConfirm) {// 显示课消确认中不能退款的提示
                new CommonDialog.Builder(OrderDetailActivity.this)
                        .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                        .setCancelable(false)
                        .setTitle("提示")
                        .setMessage("该订单有课消确认中的课时，请等候课时确认完成后再发起退款。")
                        .setButtons(new String[]{getString(R.string.common_confirm)}).build()
                        .show(getSupportFragmentManager(), "refundMoneyTip");
            } else {// 显示退款提示
                new CommonDialog.Builder(OrderDetailActivity.this)
                        .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                        .setCancelable(false)
                        .setTitle("退款说明")
                        .setMessage("您选择将学生" + mOrderDetail.data.studentName + "的" + String.valueOf(orderRefundModel.data.refundMoney)
                                + "元课程费退还，并同时将其移出课程。")
                        .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                        .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public boolean onClick(View button, int buttonIndex, EditText editText) {
                                // Only the second button (index 1) moves on to the payment
                                // password step; the first button leaves the flow.
                                if (buttonIndex == 1) showPasswordDialog(orderRefundModel);
                                return false;
                            }
                        }).build()
                        .show(getSupportFragmentManager(), "refundMoneyTip");
            }
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param) {
            // A failed amount request ends the flow with a toast showing the server's reason.
            dismissLoading();
            ToastUtils.showMessage(OrderDetailActivity.this, error.getReason());
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {

        }
    };

    /**
     * A successful response replaces the on-screen data through fillData; a failure leaves the
     * previous data and shows a toast.
     */
    private IHttpResponse<OrderDetailModel> mDetailIHttpListener = new IHttpResponse<OrderDetailModel>() {
        @Override
        public void onSuccess(@NonNull OrderDetailModel orderDetailModel, Object param) {
            dismissLoading();
            fillData(orderDetailModel);
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param) {
            dismissLoading();
            ToastUtils.showMessage(OrderDetailActivity.this,error.getReason());
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {

        }
    };

    /**
     * With a payment password already set, it shows a new numeric password dialog each time.
     * Without one, it offers to open the password setup screen.
     */
    private void showPasswordDialog(OrderRefundModel model) {
        if (model.data.havePwd) {// 已设置密码，显示数字键盘
            mPasswordDialogView = new PasswordDialogView(OrderDetailActivity.this);
            mPasswordDialogView.setOnDialogClickListener(new PasswordDialogView.OnDialogClickListener() {
                @Override
                public void onClick(int buttonIndex, View v) {
                    // Button 0 closes the dialog. Button 1 submits the stored password, but only
                    // while the input is complete.
                    if (buttonIndex == 0) {
                        mInputPasswordDialog.dismiss();
                    } else if (buttonIndex == 1) {
                        if (mInputFinish) verifyPasswordNet(mPayPassword);
                    }
                }
            });
            mPasswordDialogView.setOnPasswordChangedListener(new PasswordDialogView.OnPasswordChangedListener() {
                @Override
                public void onPasswordChanged(String pwd, boolean isFinish) {
                    // The first complete entry is verified at once. After a failed check, complete
                    // entries are only stored. For example, a wrong password auto-submits and sets
                    // mPasswordError; the next complete entry waits until the user presses button
                    // 1.
                    mInputFinish = isFinish;
                    if (isFinish) {
                        if (!mPasswordError) {
                            mPayPassword = pwd;
                            verifyPasswordNet(pwd);
                        } else {
                            mPayPassword = pwd;
                        }
                    }
                }
            });

            // A new view and dialog are built on each call, but mInputFinish, mPayPassword and
            // mPasswordError are fields and keep their values between calls.
            mInputPasswordDialog = new CommonDialog.Builder(OrderDetailActivity.this).setDialogMode(CommonDialog.DialogMode.MODE_CUSTOM)
                    .setCancelable(false).setCustomView(mPasswordDialogView).build();
            mInputPasswordDialog.show(getSupportFragmentManager(), "inputPassword");

            // 键盘跳出
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPasswordDialogView.requestFocusForView();
                }
            }, 200);

        } else {
            // The setup prompt is built on first use and reused afterwards.
            if (mSettingPasswordDialog == null) {
                mSettingPasswordDialog = new BJDialog.Builder(OrderDetailActivity.this)
                        .setMessage("请先设置支付密码")
                        .setButtons(new String[]{
                                "取消", "设置"}).setPositiveIndex(1).setCancelable(true)
                        .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                            @Override
                            public boolean onClick(View button, int buttonIndex, EditText editText) {
                                if (buttonIndex == 1) {
                                    // Registers the current user's org id, the fixed value 6 and
                                    // the user token with BJPay before opening its password
                                    // setting screen with CODE_SET_PWD.
                                    BJPay.registerUserId(App.getInstance().getUserOrgId(), 6,
                                            App.getInstance().getUserToken());
                                    BJPay.setPassword(OrderDetailActivity.this, CODE_SET_PWD);
                                    return false;
                                } else if (buttonIndex == 0) {
                                    mSettingPasswordDialog.dismiss();
                                    return false;
                                }
                                return false;
                            }
                        }).build();
            }
            mSettingPasswordDialog.show();
        }
    }

    // 校验密码
    private void verifyPasswordNet(String password) {
        // auth 0 clears the input flag, closes the password dialog and starts the refund. auth 1
        // marks the error and shows the failure text in the password view. Any other auth value
        // only dismisses loading. A network failure shows the API error and leaves the password
        // dialog open.
        showLoading();
        MainConfigApi.verifyPayPassword(OrderDetailActivity.this, App.getInstance().getUserToken(),
                password, new AsyncHttpInterface<VerifyPasswordModel>() {
                    @Override
                    public void onSuccess(VerifyPasswordModel verifyPasswordModel, Object param) {
                        dismissLoading();
                        if (verifyPasswordModel.data.auth == 0) {//密码校验通过
                            // Cleared so that a later press of button 1 cannot submit the same
                            // password again.
                            mInputFinish = false;
                            mInputPasswordDialog.dismiss();
                            doRefund();
                        } else if (verifyPasswordModel.data.auth == 1) {//密码校验失败
                            mPasswordError = true;
                            mInputFinish = false;
                            mPasswordDialogView.showErrorMsg(getString(R.string.main_main_verify_password_failure));
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseError error, Object param) {
                        dismissLoading();
                        ApiErrorUtils.showSimpleApiErrorMsg(OrderDetailActivity.this, error);
                    }
                });
    }

    /**
     * The popup is inflated once and reused; later calls only change its text and anchor.
     */
    private void showBubble(View anchorView,String content){
        if(mBubbleWindow == null){
            View view = LayoutInflater.from(this).inflate(R.layout.layout_order_detail_bubble,null);
            mBubbleContentTV = (TextView) view.findViewById(R.id.layout_order_detail_bubble_content);
            mBubbleWindow = new PopupWindow(view,  LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A transparent background drawable is set together with outside-touch handling, so a
            // tap outside the bubble closes it.
            mBubbleWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mBubbleWindow.setFocusable(true);
            mBubbleWindow.setOutsideTouchable(true);
            mWindowOffsetX = DipPixUtil.dip2px(this,130);
            mWindowOffsetX *= -1;
        }
        mBubbleContentTV.setText(content);
        // Drops below the anchor, shifted left by 130dp and with no vertical offset.
        mBubbleWindow.showAsDropDown(anchorView,mWindowOffsetX,0);
    }

    /**
     * Shows no loading dialog of its own. On success, fetchDetail shows loading and reloads the
     * order, so the new status and refund button state appear; on failure, a toast shows the
     * reason.
     */
    private void doRefund() {
        OrderApi.doRefund(this, mOrderDetail.data.purchaseId, new IHttpResponse<OrderRefundModel>() {
            @Override
            public void onSuccess(@NonNull OrderRefundModel orderRefundModel, Object param) {
                fetchDetail();
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                ToastUtils.showMessage(OrderDetailActivity.this, error.getReason());
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {

            }
        });
    }

    /**
     * Maps course type 11 and 12 to order category labels; any other value gives an empty string,
     * so the formatted line shows no category.
     */
    private String getCategory(int category){
        String result="";
        switch (category){
            case 11:
                result = "1对1订单";
                break;
            case 12:
                result = "班课订单";
                break;
        }
        return result;
    }

    /**
     * Maps course way 2 to live classes and 4 to offline classes; other values give an empty
     * string.
     */
    private String getWay(int way){
        String result="";
        switch (way){
            case 2:
                result = "直播上课";
                break;
            case 4:
                result = "线下上课";
                break;
        }
        return result;
    }

    /**
     * Maps rule 0 and 100 to refund rule labels; 100 is the same value that onClick uses to block
     * refunds.
     */
    private String getQuitRule(int rule){
        String result="";
        switch (rule){
            case 0:
                result = "随时可退";
                break;
            case 100:
                result = "报名后不可退";
                break;
        }
        return result;
    }

    /**
     * Every branch overwrites the initial value, and unknown status codes get the same gray as
     * closed and refunded orders.
     */
    private int getStatusBackground(int status){
        int background = R.color.ns_green_100;
        switch (status){
            case 0://未支付
                background = R.color.ns_blue_500;
                break;
            case 1://已支付，未完成
            case 20://已完成
                background = R.color.ns_green_100;
                break;
            case 2://支付失败
                background = R.color.ns_red;
                break;
            case 3://已关闭
            case 5://已退款(退款完成)
                background = R.color.gray_300_n;
                break;
            case 6://退款申请
                background = R.color.ns_orange;
                break;
            default:
                background = R.color.gray_300_n;
                break;
        }
        return background;
    }

    /**
     * Unlike the background mapping, an unknown status keeps the unpaid icon it starts with.
     */
    private int getStatusIcon(int status){
        int icon = R.drawable.ic_order_unpaid;
        switch (status){
            case 0://未支付
                icon = R.drawable.ic_order_unpaid;
                break;
            case 1://已支付，未完成
                icon = R.drawable.ic_order_paid;
                break;
            case 2://支付失败
                icon = R.drawable.ic_order_failure;
                break;
            case 3://已关闭
                icon = R.drawable.ic_order_close;
                break;
            case 5://已退款（退款完成）
                icon = R.drawable.ic_order_tuikuan;
                break;
            case 6://退款申请
                icon = R.drawable.ic_order_refund;
                break;
            case 20://已完成
                icon = R.drawable.ic_order_finish;
                break;
            default:
                break;
        }
        return icon;
    }

    /**
     * Closed, failed and refunded statuses (2, 3, 5) use gray text; all others use white,
     * including unknown codes.
     */
    private int getStatusTextColor(int status){
        int color ;
        switch (status){
            case 2:
            case 3:
            case 5:
                color = getResources().getColor(R.color.gray_400_n);
                break;
            default:
                color = getResources().getColor(R.color.white);
                break;
        }
        return color;
    }

    /**
     * Null or empty prices show as "0.00"; any other string is passed through without formatting.
     */
    private String getPrice(String price){
        return TextUtils.isEmpty(price)?"0.00":price;
    }

}
