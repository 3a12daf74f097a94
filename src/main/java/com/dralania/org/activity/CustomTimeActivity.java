/*
 * Lets the user pick a start date and an end date, each within the last three years, and returns
 * both to the caller as a result. Tapping either label opens a date picker through showDatePicker;
 * its callback normalizes the chosen day to midnight, checks the pair with StartCompareEnd and
 * either updates the label or clears the date. The OK button returns both Dates only when both are
 * set. mYear, mMonth and mDay are shared between successive pickers as the date each one opens on.
 */
package com.dralania.org.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.org.R;
import com.dralania.org.dialog.CancelableDatePickerDialog;
import com.dralania.org.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 自定义时间
 */
public class CustomTimeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CustomTimeActivity.class.getSimpleName();

    /**
     * Both extras carry java.util.Date values, stored as Serializable extras.
     */
    public static final String INTENT_OUT_SERIAL_START_DATE = "start_date";
    public static final String INTENT_OUT_SERIAL_END_DATE = "end_date";

    /**
     * The date the next picker opens on; each onDateSet overwrites them with the date just chosen.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private TextView mStartTime;
    private TextView mEndTime;
    private EditText mEtFocus;
    private TextView mPosButton;

    private Date mStartDate;
    private Date mEndDate;

    @Override
    public String getTAG() {
        return TAG;
    }

    public static void launch(Context context) {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CustomTimeActivity.class);
        return intent;
    }

    @Override
    protected int getLayoutResource () {
        return R.layout.activity_custom_time;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.custom_time_title);
        setBack();

        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        mStartTime = (TextView) findViewById(R.id.activity_custom_time_tv_start_time);
        mEndTime = (TextView) findViewById(R.id.activity_custom_time_tv_end_time);
        mEtFocus = (EditText) findViewById(R.id.activity_custom_time_item_select_et_focus);
        mPosButton = (TextView) findViewById(R.id.activity_custom_time_tv_ok);

        mStartTime.setOnClickListener(this);
        mEndTime.setOnClickListener(this);
        mPosButton.setOnClickListener(this);
    }

    private void showDatePicker(final boolean isStart) {
        // Moves focus to the mEtFocus field before the dialog opens.
        mEtFocus.requestFocus();

        DatePickerDialog datePickerDialog = new CancelableDatePickerDialog(CustomTimeActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;

                Calendar calendar = Calendar.getInstance();
                // Time of day and milliseconds are zeroed, so two picks of the same day compare
                // equal and are accepted as a range.
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                if (isStart) {
                    mStartDate = calendar.getTime();
                    // Example: with the end already set to the 3rd, picking the 5th as the start
                    // makes StartCompareEnd show its toast and return true, so mStartDate is
                    // cleared and the label keeps its earlier text.
                    if(!StartCompareEnd(mStartDate, mEndDate)) {
                    mStartTime.setText(TimeUtils.formatTime3(mStartDate));
                    } else {
                        mStartDate = null;
                    }
                } else {
                    mEndDate = calendar.getTime();
                    if(!StartCompareEnd(mStartDate, mEndDate)) {
                        mEndTime.setText(TimeUtils.formatTime3(mEndDate));
                    } else {
                        mEndDate = null;
                    }
                }
            }
        }, mYear, mMonth, mDay) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Makes the dialog's window background transparent.
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            }
        };

        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);

        // Only on API levels above 10 is the range applied: from three years back, less 5000 ms,
        // up to the current moment, so future days cannot be picked.
        if (Build.VERSION.SDK_INT > 10) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -3);
            try {
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 5000);
                datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            } catch (Exception e) {
                Log.e(TAG, "set min max date error, e:" + e.getLocalizedMessage());
            }
        }

        datePickerDialog.show();
    }

    /**
     * Returns true, and shows the order toast, only when both dates are set and start is strictly
     * after end; a missing date or equal dates pass.
     */
    private boolean StartCompareEnd(Date start, Date end) {
        if(start != null && end != null) {
            if(start.compareTo(end) > 0) {
                ToastUtils.showMessage(this, R.string.custom_time_time_compare);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_custom_time_tv_start_time:
                showDatePicker(true);
                break;
            case R.id.activity_custom_time_tv_end_time:
                showDatePicker(false);
                break;
            case R.id.activity_custom_time_tv_ok:
                // Both dates must be set; a date cleared after a failed order check counts as
                // unset, so OK shows the not-null message instead.
                if(mStartDate != null && mEndDate != null) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_OUT_SERIAL_START_DATE, mStartDate);
                intent.putExtra(INTENT_OUT_SERIAL_END_DATE, mEndDate);
                setResult(RESULT_OK, intent);
                finish();
                } else {
                    ToastUtils.showMessage(this, R.string.custom_time_not_null);
                }
                break;
            default:
                break;
        }
    }
}
