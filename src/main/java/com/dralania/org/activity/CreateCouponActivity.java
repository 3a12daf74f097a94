/*
 * Presents a coupon form (value, a count for group coupons, an optional minimum spend and a start
 * and end date), checks it against limits read from App, and submits it through
 * CouponApi.addCoupon. A successful response must carry a share URL, which is kept in mShareUrl.
 * When the caller asked for a result, a confirm dialog hands that URL back and finishes. Otherwise
 * a success dialog offers sharing through ShareActivity, or picking recipients in
 * SelectStudentActivity and sending the URL over IM from onActivityResult. Typed value and count
 * are committed only when their fields lose focus, so the submit button and the date pickers first
 * move focus to mEtFocus.
 */
package com.dralania.org.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.common.utils.TimeUtils;
import com.baijiahulian.hermes.IMConstants;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.CouponApi;
import com.dralania.org.api.model.CouponInfoModel;
import com.dralania.org.api.model.ShareContentModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.dialog.CancelableDatePickerDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.im.IMChatUtils;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.FakeSwitchButton;

import java.util.Calendar;
import java.util.Date;

/**
 * Started through launch or createIntent. It reports back only through INTENT_OUT_STR_URL with
 * RESULT_OK, and only once a coupon has been created.
 */
public class CreateCouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag, returned from getTAG, and used as the fragment tag of the loading
     * dialogs.
     */
    private static final String TAG = CreateCouponActivity.class.getSimpleName();

    private static final int CODE_SELECT_STUDENT_GROUP = 1; /** result from SelectStudentActivity */

    /**
     * Extra keys read in onCreate. A missing type defaults to TYPE_SINGLE, a missing return flag
     * defaults to true, and a missing name leaves mName null.
     */
    private static final String INTENT_IN_INT_TYPE = "type";
    private static final String INTENT_IN_BOOL_RETURN = "return_result";
    private static final String INTENT_IN_STR_NAME = "name";

    /**
     * Key of the share URL in the result intent, set by onBackPressed and by the send button of
     * the confirm dialog.
     */
    public static final String INTENT_OUT_STR_URL = "url";
    /**
     * 单人优惠券
     */
    public static final int TYPE_SINGLE = 0;
    /**
     * 群组优惠券
     */
    public static final int TYPE_GROUP = 1;

    /**
     * Copied from App in onCreate. Value min/max bound mValue on submit, mCountMax bounds group
     * counts on submit, and mRequireMax caps the minimum spend while it is typed.
     */
    private int mValueMin;
    private int mValueMax;
    private int mCountMax;
    private int mRequireMax;

    /**
     * mType decides whether the count and total rows are shown. mNeedResult picks the button label
     * and which dialog follows a successful create. mName fills the confirm dialog title.
     */
    private int mType;
    private boolean mNeedResult;
    private String mName;

    // view field
    private EditText mEtValue;
    private EditText mEtCount;

    private View mViewCount;
    private FakeSwitchButton mSbRequire;
    private View mViewRequire;
    private View mViewRequireLine;
    private View mViewNoRequire;
    private EditText mEtRequire;

    private TextView mTvStartDate;
    private TextView mTvEndDate;

    private TextView mTvTotalMoney;

    /**
     * Requesting focus here takes focus away from the value and count fields, which fires their
     * focus listeners and commits what was typed.
     */
    private EditText mEtFocus;

    /**
     * Shared loading dialog, shown while addCoupon runs and dismissed in both of its callbacks.
     */
    LoadingDialog mDialog = LoadingDialog.getInstance();

    /**
     * Committed form values, where 0 means nothing entered yet. mValue and mCount change only on
     * focus loss, while mRequire changes on every edit.
     */
    private int mValue = 0;
    private int mCount = 0;
    private double mRequire = 0;

    /**
     * The start and end as midnight Dates, which are sent to the API and compared on submit.
     * mStartDate and mEndDate hold their formatted text for display and for the emptiness checks.
     */
    private Date mStartTimeD;
    private Date mEndTimeD;

    /**
     * Scratch year, zero-based month and day used to seed the date picker. showDatePicker
     * overwrites them from the side being edited.
     */
    private int mDay;
    private int mMonth;
    private int mYear;

    private String mStartDate;
    private String mEndDate;

    /**
     * Set only after a successful create that returned a non-empty URL, and cleared by the confirm
     * dialog's cancel button.
     */
    private String mShareUrl;

    /**
     * Uses startActivity, so a result set by this activity is not delivered to the caller;
     * createIntent with startActivityForResult is the way to receive the URL.
     */
    public static void launch(Context context, int type, boolean needResult, String name) {
        Intent intent = createIntent(context, type, needResult, name);
        context.startActivity(intent);
    }

    /**
     * Packs the type, return flag and name under the keys that onCreate reads back.
     */
    public static Intent createIntent(Context context, int type,
                                      boolean needResult, String name) {
        Intent intent = new Intent(context, CreateCouponActivity.class);
        intent.putExtra(INTENT_IN_INT_TYPE, type);
        intent.putExtra(INTENT_IN_BOOL_RETURN, needResult);
        intent.putExtra(INTENT_IN_STR_NAME, name);

        return intent;
    }



    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_create_coupon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The limits must be read before the help texts are formatted with them. The default dates
        // and the first total are set only after every view has been found.
        super.onCreate(savedInstanceState);

        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setTitle(getString(R.string.create_coupon_title));

        mValueMin = App.getInstance().getOnlineCouponMinValue();
        mValueMax = App.getInstance().getOnlineCouponMaxValue();
        mCountMax = App.getInstance().getOnlineCouponMaxCount();
        mRequireMax = App.getInstance().getOnlineCouponMaxRequire();

        mType = getIntent().getIntExtra(INTENT_IN_INT_TYPE, TYPE_SINGLE);
        mNeedResult = getIntent().getBooleanExtra(INTENT_IN_BOOL_RETURN, true);
        mName = getIntent().getStringExtra(INTENT_IN_STR_NAME);

        TextView tvValueHelp = (TextView) findViewById(R.id.create_coupon_tv_value_help);
        tvValueHelp.setText(String.format(getString(R.string.create_coupon_value_help),
                mValueMin, mValueMax));

        final TextView tvCountHelp = (TextView) findViewById(R.id.create_coupon_tv_count_hint);
        tvCountHelp.setText(String.format(getString(R.string.create_coupon_count_help), mCountMax));

        mEtValue = (EditText) findViewById(R.id.create_coupon_et_value);

        // On focus loss, parses the field. If parsing fails (empty or not a number), mValue keeps
        // its previous value and the field is rewritten with it. For example, typing "abc" after
        // 50 was committed shows 50 again. The total is then refreshed.
        mEtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }
                try {
                    mValue = Integer.parseInt(mEtValue.getText().toString());
                } catch (Exception e) {
                    Log.e(TAG, "catch exception when parse value, e:" + e.getLocalizedMessage());
                }
                mEtValue.setText(String.valueOf(mValue));
                updateTotalMoney();
            }
        });

        mEtCount = (EditText) findViewById(R.id.create_coupon_et_count);

        // Same commit-on-blur handling as the value field, applied to mCount.
        mEtCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }
                try {
                    mCount = Integer.parseInt(mEtCount.getText().toString());
                } catch (Exception e) {
                    Log.e(TAG, "catch exception when parse count, e:" + e.getLocalizedMessage());
                }
                mEtCount.setText(String.valueOf(mCount));
                updateTotalMoney();
            }
        });

        mViewCount = findViewById(R.id.create_coupon_ll_count);

        mSbRequire = (FakeSwitchButton) findViewById(R.id.create_coupon_sb_require);
        mViewRequireLine = findViewById(R.id.create_coupon_view_line_require);
        mViewRequire = findViewById(R.id.create_coupon_ll_require);
        mEtRequire = (EditText) findViewById(R.id.create_coupon_et_require);
        // Caps the minimum spend as it is typed, rather than waiting for focus loss.
        mEtRequire.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String text = s.toString();
                // Clearing the field returns here without touching mRequire, so the previous
                // amount stays committed.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                try {
                    mRequire = Double.parseDouble(mEtRequire.getText().toString());
                    // With a cap of 300, typing 500 shows a toast, sets mRequire to 300.0 and the
                    // text to "300.0". That setText runs this watcher again, parses 300.0, finds
                    // it not above the cap, and stops.
                    if (mRequire > mRequireMax) {
                        ToastUtils.showMessage(CreateCouponActivity.this,
                                String.format(getString(R.string.create_coupon_require_too_much), mRequireMax));
                        mRequire = mRequireMax;
                        mEtRequire.setText(String.valueOf(mRequire));
                    }
                } catch (Exception e) {
                    // A failed parse leaves mRequire at its previous value.
                    Log.e(TAG, "catch exception when parse require, e:" + e.getLocalizedMessage());
                }
            }
        });

        mTvStartDate = (TextView) findViewById(R.id.create_coupon_tv_start_date);
        mTvEndDate = (TextView) findViewById(R.id.create_coupon_tv_end_date);

        mTvTotalMoney = (TextView) findViewById(R.id.create_coupon_tv_total);

        mViewNoRequire = findViewById(R.id.create_coupon_tv_no_require);
        mEtFocus = (EditText) findViewById(R.id.create_coupon_et_focus);

        final TextView tvBtn = (TextView) findViewById(R.id.create_coupon_tv_create);

        // Labels the button "send" when the caller wants the URL back, otherwise "create".
        if (mNeedResult) {
            tvBtn.setText(getString(R.string.create_coupon_send_btn));
        } else {
            tvBtn.setText(getString(R.string.create_coupon_create_btn));
        }

        // The minimum-spend switch starts off, with the same view states the switch listener
        // applies for the off case.
        mSbRequire.setOpen(false);
        mViewRequire.setEnabled(false);
        mViewNoRequire.setVisibility(View.VISIBLE);
        mViewRequireLine.setVisibility(View.GONE);
        mViewRequire.setVisibility(View.GONE);

        // Single coupons hide the count row, its help, the total and the create hint; on submit
        // mCount is forced to 1 instead.
        if (mType != TYPE_GROUP) {
            mViewCount.setVisibility(View.GONE);
            tvCountHelp.setVisibility(View.GONE);
            mTvTotalMoney.setVisibility(View.GONE);
            findViewById(R.id.create_coupon_tv_create_hint).setVisibility(View.GONE);
        }

        //set listener
        findViewById(R.id.create_coupon_ll_start_date).setOnClickListener(this);
        findViewById(R.id.create_coupon_ll_end_date).setOnClickListener(this);
        tvBtn.setOnClickListener(this);

        // Only shows or hides the minimum-spend views. mRequire keeps its value while the switch
        // is off, but it is sent only while the switch is open.
        mSbRequire.setOnChangeListener(new FakeSwitchButton.OnChangeListener() {
            @Override
            public void onChange(FakeSwitchButton sb, boolean state) {
                mViewRequire.setEnabled(state);
                if (state) {
                    mViewNoRequire.setVisibility(View.GONE);
                    mViewRequireLine.setVisibility(View.VISIBLE);
                    mViewRequire.setVisibility(View.VISIBLE);
                } else {
                    mViewNoRequire.setVisibility(View.VISIBLE);
                    mViewRequireLine.setVisibility(View.GONE);
                    mViewRequire.setVisibility(View.GONE);
                }
            }
        });

        /**
         * init start & end time
         */
        Calendar calendar = Calendar.getInstance();
        // The default range starts today at 00:00:00.000 and ends seven days later at midnight.
        // add() rolls the month and year over when needed, so day 28 of a 30-day month ends on day
        // 5 of the next month.
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(mYear, mMonth, mDay, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        mStartDate = TimeUtils.formatTime3(calendar.getTime());
        mStartTimeD = calendar.getTime();
        mTvStartDate.setText(mStartDate);

        calendar.add(Calendar.DAY_OF_MONTH, 7);
        mEndDate = TimeUtils.formatTime3(calendar.getTime());
        mEndTimeD = calendar.getTime();
        mTvEndDate.setText(mEndDate);

        // Both counts are 0 here, so the total starts at zero.
        updateTotalMoney();
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK with the URL only after a successful create that was not cancelled.
        // Otherwise the activity finishes with the default result.
        if (!TextUtils.isEmpty(mShareUrl)) {
            Intent result = new Intent();
            result.putExtra(INTENT_OUT_STR_URL, mShareUrl);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void updateTotalMoney() {
        // The int product is widened to double for the format string. For example, count 10 at
        // value 5 shows 50.0 formatted by create_coupon_total.
        double total = mCount * mValue;
        mTvTotalMoney.setText(String.format(getString(R.string.create_coupon_total), total));
    }

    private void showDatePicker(final boolean isStart) {
        // Moving focus first commits any half-typed value or count, as on submit.
        mEtFocus.requestFocus();
        // Seeds the picker with the date currently chosen for the side being edited.
        if (isStart) {
            if (mStartTimeD != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mStartTimeD);
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            if (mEndTimeD != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mEndTimeD);
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        DatePickerDialog dpd = new CancelableDatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Stores the picked day at midnight, so dates from the picker compare the
                        // same way as the defaults set in onCreate.
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        if (isStart) {
                            mStartDate = TimeUtils.formatTime3(calendar.getTime());
                            mStartTimeD = calendar.getTime();
                            mTvStartDate.setText(mStartDate);
                        } else {
                            mEndDate = TimeUtils.formatTime3(calendar.getTime());
                            mEndTimeD = calendar.getTime();
                            mTvEndDate.setText(mEndDate);
                        }
                    }
                },
                mYear, mMonth, mDay) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Gives the picker dialog a transparent window background.
                this.getWindow().setBackgroundDrawable(new ColorDrawable(
                        getResources().getColor(android.R.color.transparent)));
            }
        };
        dpd.setCancelable(true);
        dpd.setCanceledOnTouchOutside(true);

        // getDatePicker exists from API level 11. The minimum is set two seconds before now, which
        // keeps today selectable and blocks earlier days. The end may still be picked before the
        // start; the submit check catches that.
        if (Build.VERSION.SDK_INT > 10) {
            dpd.getDatePicker().setMinDate(new Date().getTime() - 2000);
        }
        dpd.show();
    }

    /**
     * Shown after a create when no result is wanted. The custom layout is placed into the dialog's
     * window after show().
     */
    private void showCreateSuccessDialog(final CouponInfoModel model) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_create_coupon_success, null);
        final Dialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        dialog.getWindow().setContentView(layout);

        View share = layout.findViewById(R.id.dialog_create_coupon_success_iv_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the share payload from the response. The top-level fields come from
                // share_info, and each channel comes from its own entry. share_info is known to be
                // non-null because onSuccess checks it before calling this method.
                ShareContentModel sc = new ShareContentModel();
                sc.code = 0;
                sc.data = new ShareContentModel.Result();
                sc.data.content = model.data.share_info.content;
                sc.data.title = model.data.share_info.title;
                sc.data.pic = model.data.share_info.img;
                sc.data.url = model.data.share_info.url;

                sc.data.qq = new ShareContentModel.ShareContent();
                convertShareInfo(sc.data.qq, model.data.share_info.share_qq);
                sc.data.qzone = new ShareContentModel.ShareContent();
                convertShareInfo(sc.data.qzone, model.data.share_info.share_qzone);
                sc.data.sina_weibo = new ShareContentModel.ShareContent();
                convertShareInfo(sc.data.sina_weibo, model.data.share_info.share_weibo);
                sc.data.sms = new ShareContentModel.ShareContent();
                convertShareInfo(sc.data.sms, model.data.share_info.share_sms);
                sc.data.weixin_circle = new ShareContentModel.ShareContent();
                convertShareInfo(sc.data.weixin_circle, model.data.share_info.share_pyq);
                sc.data.weixin_friend = new ShareContentModel.ShareContent();
                convertShareInfo(sc.data.weixin_friend, model.data.share_info.share_weixin);

                dialog.dismiss();
                ShareActivity.launch(CreateCouponActivity.this, sc);
            }
        });

        View send = layout.findViewById(R.id.dialog_create_coupon_success_iv_send);
        // Without IM permission the send button is only disabled. With it, the button opens
        // SelectStudentActivity with the current count and value, and the chosen recipients come
        // back to onActivityResult.
        if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_IM)) {
            send.setEnabled(false);
        } else {
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = SelectStudentActivity.createIntent(CreateCouponActivity.this,
                            mCount, mValue);
                    startActivityForResult(intent, CODE_SELECT_STUDENT_GROUP);
                }
            });
        }
    }

    /**
     * Copies the four share fields onto one channel entry, mapping img to pic.
     */
    private void convertShareInfo(ShareContentModel.ShareContent sc, CouponInfoModel.InnerShareInfo info) {
        sc.pic = info.img;
        sc.content = info.content;
        sc.title = info.title;
        sc.url = info.url;
    }

    /**
     * Shown after a create when the caller wants a result. The title names mName, and the value is
     * shown after the currency prefix.
     */
    private void showSendConfirmDialog() {
        final View layout = LayoutInflater.from(this).inflate(R.layout.dialog_create_coupon_send_confirm, null);
        final Dialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        dialog.getWindow().setContentView(layout);

        TextView tvTitle = (TextView) layout.findViewById(R.id.dialog_create_coupon_send_confirm_tv_title);
        tvTitle.setText(String.format(getString(R.string.dialog_create_coupon_send_confirm_title), mName));

        TextView tvValue = (TextView) layout.findViewById(R.id.dialog_create_coupon_send_confirm_tv_value);
        tvValue.setText(getString(R.string.rmb_pre) + mValue);

        View cancel = layout.findViewById(R.id.dialog_create_coupon_send_confirm_tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the URL means a later back press finishes without RESULT_OK, even
                // though the coupon was already created.
                mShareUrl = null;
                dialog.dismiss();
            }
        });

        View send = layout.findViewById(R.id.dialog_create_coupon_send_confirm_tv_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the URL to the caller and closes the form.
                Intent result = new Intent();
                result.putExtra(INTENT_OUT_STR_URL, mShareUrl);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the recipient picker is handled. Any other request code or result
        // code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_SELECT_STUDENT_GROUP:
                    //send code
                    long[] names = data.getLongArrayExtra("im_names");
                    int type = data.getIntExtra("type", 1);
                    final LoadingDialog dialog = LoadingDialog.getInstance();
                    dialog.show(getSupportFragmentManager(),
                            TAG + "_sending", getString(R.string.create_coupon_sending));
                    // Success and error both dismiss the loading dialog, show a toast and finish,
                    // without setting a result. Progress is ignored.
                    IMChatUtils.IMultiMsgCallBack callBack = new IMChatUtils.IMultiMsgCallBack() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            ToastUtils.showMessage(CreateCouponActivity.this, getString(R.string.create_coupon_send_success));
                            finish();
                        }

                        @Override
                        public void onError() {
                            dialog.dismiss();
                            ToastUtils.showMessage(CreateCouponActivity.this, getString(R.string.create_coupon_send_failed));
                            finish();
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    };
                    // type 1: individual students, otherwise groups
                    if (type == 1) {
                        // Each id is messaged as a student, with mShareUrl as the text.
                        IMChatUtils.sendMultiTextMessageToOne(names, IMConstants.IMMessageUserRole.STUDENT, mShareUrl, callBack);
                    } else {
                        IMChatUtils.sendMultiTextMessageToGroup(names, mShareUrl, callBack);
                    }

                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Routes the two date rows and the submit button; no other views are registered with this
        // listener.
        switch (v.getId()) {
            case R.id.create_coupon_ll_start_date:
                showDatePicker(true);
                break;
            case R.id.create_coupon_ll_end_date:
                showDatePicker(false);
                break;
            case R.id.create_coupon_tv_create:
                // Commits any value or count still being edited before the checks read mValue and
                // mCount.
                mEtFocus.requestFocus();
                // format check
                if (mValue == 0) {
                    ToastUtils.showMessage(this, getString(R.string.create_coupon_value_empty));
                    return;
                }

                // With limits 1 and 100, a committed value of 150 fails here, and the toast shows
                // both limits.
                if (mValue < mValueMin || mValue > mValueMax) {
                    ToastUtils.showMessage(this, String.format(
                            getString(R.string.create_coupon_value_out_of_range),
                            mValueMin, mValueMax
                    ));
                    return;
                }

                // Group coupons reject a count of 0 and any count above mCountMax.
                if (mType == TYPE_GROUP) {
                    if (mCount == 0) {
                        ToastUtils.showMessage(this, getString(R.string.create_coupon_count_empty));
                        return;
                    }

                    if (mCount > mCountMax) {
                        ToastUtils.showMessage(this, String.format(
                                getString(R.string.create_coupon_count_out_of_range), mCountMax));
                        return;
                    }
                } else {
                    // A single coupon is always created with count 1, and that count is also what
                    // the IM send flow passes on.
                    mCount = 1;
                }

                // Sent as -1 while the switch is off. When the switch is on, an amount of 0 is
                // rejected.
                double require = -1;
                if (mSbRequire.isOpen()) {
                    if (mRequire == 0) {
                        ToastUtils.showMessage(this, getString(R.string.create_coupon_require_empty));
                        return;
                    } else {
                        require = mRequire;
                    }
                }

                if (TextUtils.isEmpty(mStartDate)) {
                    ToastUtils.showMessage(this, getString(R.string.create_coupon_start_time_empty));
                    return;
                }

                if (TextUtils.isEmpty(mEndDate)) {
                    ToastUtils.showMessage(this, getString(R.string.create_coupon_end_time_empty));
                    return;
                }

                // Date.after is false for equal dates, so a coupon that starts and ends on the
                // same day passes.
                if (mStartTimeD.after(mEndTimeD)) {
                    ToastUtils.showMessage(this, getString(R.string.create_coupon_end_time_before_start_time));
                    return;
                }

                mDialog.show(getSupportFragmentManager(), TAG, getString(R.string.doing));
                // Submits with the user token. The callbacks run the success or failure path
                // below.
                CouponApi.addCoupon(this, App.getInstance().getUserToken(),
                        mValue, mCount, require, mStartTimeD, mEndTimeD,
                        new AsyncHttpInterface<CouponInfoModel>() {
                            @Override
                            public void onSuccess(CouponInfoModel couponInfoModel, Object param) {
                                mDialog.dismiss();

                                // A response without data, share info or a non-empty URL is
                                // reported as a failed create, and mShareUrl stays unchanged.
                                if (couponInfoModel.data == null
                                        || couponInfoModel.data.share_info == null
                                        || TextUtils.isEmpty(couponInfoModel.data.share_info.url)) {
                                    ToastUtils.showMessage(CreateCouponActivity.this,
                                            getString(R.string.create_coupon_create_failed));
                                    return;
                                }

                                // The URL is stored before either dialog opens, because the
                                // confirm dialog, the IM send and onBackPressed all read it from
                                // this field.
                                mShareUrl = couponInfoModel.data.share_info.url;
                                if (mNeedResult) {  //need result
                                    showSendConfirmDialog();
                                } else {
                                    showCreateSuccessDialog(couponInfoModel);
                                }
                            }

                            @Override
                            public void onFailed(HttpResponseError error, Object param) {
                                // On failure the API error is shown and the form stays filled, so
                                // the user can correct it and submit again.
                                mDialog.dismiss();
                                ApiErrorUtils.showSimpleApiErrorMsg(CreateCouponActivity.this, error);
                            }
                        });
                break;
        }
    }
}
