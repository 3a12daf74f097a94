/*
 * Edits one course line of an enrollment order: it shows the course name and unit price, and lets
 * the user change quantity, discount percentage and a flat reduction, recomputing the line's
 * amount after each change. Each editable field has a TextWatcher. It either rejects bad input by
 * writing a default back into the field, or stores the parsed value in the bound model and calls
 * refreshCourseFee. refreshCourseFee writes the rounded amount to the model's tempPayPrice and
 * notifies the listener, and the delete view passes the model to that listener. Edits have no
 * effect until setCourseModel binds a model, since every watcher does nothing while mModel is
 * null.
 */
package com.dralania.org.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.api.model.OrgEnrollTableModel;

import java.math.BigDecimal;

public class CoursePreferentialView extends FrameLayout implements View.OnClickListener {

    private Context mContext;

    /**
     * Bound course line. Its temp fields hold the current quantity, discount, reduction and
     * computed amount, and every valid edit writes back into them.
     */
    private OrgEnrollTableModel.EnrollCourseModel mModel;

    // 课程标题
    private TextView mCourseTitle;

    // 课单价
    private TextView mCoursePrice;

    // 成交数量
    private EditText mCourseCount;

    // 成交折扣
    private EditText mCourseRebate;

    // 优惠
    private EditText mCoursePreferential;

    // 成交金额
     private TextView mCourseFee;

     // 删除
     private TextView mCourseDel;

     private ImageView mCourseCountRm;

     private ImageView mCourseCountAdd;

    private IListener mListener;

    public CoursePreferentialView(Context context) {
        super(context);
        init(context);
    }

    public CoursePreferentialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoursePreferentialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CoursePreferentialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        mContext = context;

        View v = LayoutInflater.from(context).inflate(R.layout.layout_course_preferential, this);

        mCourseTitle = (TextView)v.findViewById(R.id.course_title_tv);
        mCoursePrice = (TextView)v.findViewById(R.id.course_price_tv);
        mCourseCount = (EditText)v.findViewById(R.id.course_count_et);
        mCourseRebate = (EditText)v.findViewById(R.id.course_rebate_et);
        mCoursePreferential = (EditText)v.findViewById(R.id.course_preferential_et);
        mCourseFee = (TextView)v.findViewById(R.id.course_fee_tv);
        mCourseDel = (TextView)v.findViewById(R.id.course_del_tv);
        mCourseCountRm = (ImageView)v.findViewById(R.id.course_count_rm_iv);
        mCourseCountAdd = (ImageView)v.findViewById(R.id.course_count_add_iv);

        mCourseCount.addTextChangedListener(watcherCount);
        mCourseRebate.addTextChangedListener(watcherRebate);
        mCoursePreferential.addTextChangedListener(watcherPreferential);

        mCourseCountRm.setOnClickListener(this);
        mCourseCountAdd.setOnClickListener(this);
        mCourseDel.setOnClickListener(this);
    }

    TextWatcher watcherCount = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged: "+s.toString());
            if(mModel != null){
                double originPrice = Double.valueOf(mModel.originPrice);
                // checkCountValidation accepts every string, so the reset to 1 never runs and the
                // else branch handles all input.
                if (!checkCountValidation(mCourseCount.getText().toString())) {
                    mCourseCount.setText(String.valueOf(1));
                } else {
                    int tempCount = 0;
                    // Empty text leaves the model's quantity unchanged, but the fee is still
                    // refreshed using that stored value.
                    if (!TextUtils.isEmpty(mCourseCount.getText().toString())) {
                        tempCount = Integer.parseInt(mCourseCount.getText().toString());
                        // 如果数量小于2则减一个按钮变灰
                        if(tempCount <= 1){
                            mCourseCountRm.setEnabled(false);
                        } else {
                            mCourseCountRm.setEnabled(true);
                        }

                        mModel.tempCount = tempCount;
                    }
                    refreshCourseFee();
                }
            }
        }
    };

    TextWatcher watcherRebate = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(mModel != null) {

                // An out-of-range or non-numeric discount is replaced with 100. That setText fires
                // this watcher again with valid text, which then stores 100 and refreshes the fee.
                if (!checkRebateValidation(mCourseRebate.getText().toString())) {
                    Log.d("TAG", "checkRebateValidation: false");
                    mCourseRebate.setText(String.valueOf(100));
                } else {
                    int tempRebate = 0;
                    // Empty text keeps the previously stored discount.
                    if (!TextUtils.isEmpty(mCourseRebate.getText().toString())) {
                        tempRebate = Integer.parseInt(mCourseRebate.getText().toString());
                        Log.d("TAG", "rebate: " + tempRebate);
                        mModel.tempDiscount = tempRebate;
                    }
                    refreshCourseFee();
                }
            }
        }
    };

    TextWatcher watcherPreferential = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(mModel != null){

                // A negative or unparsable reduction is replaced with 0, and the re-fired watcher
                // then stores 0 and refreshes the fee.
                if(!checkPreferentialValidation(mCoursePreferential.getText().toString())){
                    Log.d("TAG", "checkPreferentialValidation: false");
                    mCoursePreferential.setText(String.valueOf(0));
                } else {
                    double tempPreferential = 0;
                    if (!TextUtils.isEmpty(mCoursePreferential.getText().toString())) {
                        tempPreferential = Double.parseDouble(mCoursePreferential.getText().toString());
                        Log.d("TAG", "preferential: " + tempPreferential);
                        mModel.tempPreferential = tempPreferential;
                    }
                    refreshCourseFee();
                }
            }
        }
    };

    private boolean checkCountValidation(String s){
        return true;
    }

    /**
     * Accepts empty text or an integer from 1 to 100 inclusive, read as a percentage; for example
     * "0", "101" and "9.5" all fail.
     */
    private boolean checkRebateValidation(String s){
        if(!TextUtils.isEmpty(s)){
            try{
                int d = Integer.parseInt(s);
                if(d < 1 || d > 100) {
                    return false;
                }
            } catch (NumberFormatException e){
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts empty text or any non-negative decimal. There is no upper bound, so a reduction
     * larger than the subtotal yields a negative amount.
     */
    private boolean checkPreferentialValidation(String s){
        if(!TextUtils.isEmpty(s)){
            try{
                Double d = Double.parseDouble(s);
                if(d < 0){
                    return false;
                }
            } catch (NumberFormatException e){
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public void setCourseModel(OrgEnrollTableModel.EnrollCourseModel model) {
        if(model != null){

            // The listener is notified before the new model is bound and before the fields are
            // filled.
            if(mListener != null){
                mListener.onFeeNeedRefresh();
            }

            mModel = model;

            // 课程标题
            mCourseTitle.setText(model.courseName);
            // 课单价
            mCoursePrice.setText(String.format(mContext.getString(R.string.order_list_money), model.originPrice));
            // 提示默认值并赋值
            mCourseCount.setHint(String.valueOf(1));
            mCourseRebate.setHint(String.valueOf(100));
            mCoursePreferential.setHint(String.valueOf(0));

            // Each setText fires its watcher now that mModel is set, so the stored values are
            // re-validated and the fee is recomputed. A reduction of 0 is written as "0.0" because
            // it is a double.
            mCourseCount.setText(String.valueOf(model.tempCount));
            mCourseRebate.setText(String.valueOf(model.tempDiscount));
            mCoursePreferential.setText(String.valueOf(model.tempPreferential));

            Log.d("TAG", model+"tempCount: "+model.tempCount);
            Log.d("TAG", model+"tempDiscount"+model.tempDiscount);
            Log.d("TAG", model+"tempPreferential"+model.tempPreferential);
        }
    }

    private void refreshCourseFee(){

        Log.d("TAG", "refreshCourseFee");


        if(mModel != null){
            double pPrice = mModel.originPrice;
            int pCount = mModel.tempCount;
            int pDiscount = mModel.tempDiscount;
            double pPreferential = mModel.tempPreferential;

            // The amount is price times quantity times the discount percent, minus the reduction.
            // Example: price 200, quantity 3, discount 90 and reduction 50 give 200*3*90/100 - 50
            // = 490.
            double courseFee = pPrice * pCount * pDiscount / 100 - pPreferential;

            // The BigDecimal is built from the exact binary value of the double, then rounded
            // half-up to two decimals, so the shown and stored amounts agree.
            BigDecimal b = new BigDecimal(courseFee);
            //设置小数点位数
            courseFee = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            mCourseFee.setText(String.format(mContext.getString(R.string.order_list_money), courseFee));
            if(mModel != null){
                mModel.tempPayPrice = courseFee;
            }
            // Called on every recompute, including each one triggered while setCourseModel fills
            // the fields.
            if(mListener != null){
                mListener.onFeeNeedRefresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.course_count_rm_iv:
                rmCourseCount();
                break;
            case R.id.course_count_add_iv:
                addCourseCount();
                break;
            case R.id.course_del_tv:
                if(mListener != null){
                    // Hands the model over for removal and requests a total refresh; without a
                    // listener the tap does nothing.
                    mListener.onDelClick(mModel);
                    mListener.onFeeNeedRefresh();
                }
                break;
        }
    }

    /**
     * Decrements the quantity with no lower bound of its own, disabling the remove button once the
     * result is 1 or less; for example, 2 becomes 1 and disables it. The setText fires
     * watcherCount, which stores the same value and recomputes the fee.
     */
    private void rmCourseCount(){
        String tempCountStr = mCourseCount.getText().toString();
        if(!TextUtils.isEmpty(tempCountStr)){
            try {
                int tempCount = Integer.parseInt(tempCountStr);
                if (tempCount - 1 <= 1){
                    mCourseCountRm.setEnabled(false);
                }
                mCourseCount.setText(String.valueOf(tempCount - 1));
                mModel.tempCount = tempCount - 1;
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Increments the quantity and re-enables the remove button for any result above 1, and empty
     * text becomes 1. Unparsable text is logged and left as it is.
     */
    private void addCourseCount(){
        String tempCountStr = mCourseCount.getText().toString();
        if(!TextUtils.isEmpty(tempCountStr)){
            try {
                int tempCount = Integer.parseInt(tempCountStr);
                if(tempCount + 1 > 1){
                    mCourseCountRm.setEnabled(true);
                }

                mCourseCount.setText(String.valueOf(tempCount + 1));
                mModel.tempCount = tempCount + 1;
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        } else {
            mCourseCount.setText(String.valueOf(1));
            mModel.tempCount = 1;
        }
    }

    public void setListener(IListener listener){
        mListener = listener;
    }

    /**
     * Owner callbacks: onFeeNeedRefresh runs when any line amount may have changed, and onDelClick
     * runs when the user asks to delete this line.
     */
    public interface IListener{
        void onFeeNeedRefresh();
        void onDelClick(OrgEnrollTableModel.EnrollCourseModel model);
    }
}
