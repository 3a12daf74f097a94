/*
 * Collects a six-character password through one EditText and shows its length as a row of six
 * square boxes with asterisks. On each text change the input is trimmed, the box row is rebuilt
 * and the trimmed text goes to OnPasswordChangedListener, flagged complete only at exactly six
 * characters. The cancel and confirm buttons forward to OnDialogClickListener with codes 0 and 1,
 * and a tap on the root layout brings the keyboard back. Both listeners are optional and are
 * checked for null before each call.
 */
package com.dralania.org.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.utils.DisplayUtils;
import com.dralania.org.R;
import com.dralania.org.utils.CommonUtils;

public class PasswordDialogView extends FrameLayout implements View.OnClickListener{


    /**
     * Number of boxes drawn and the length at which input counts as complete. The LengthFilter in
     * init uses the same value 6 as a literal, so changing only one lets the typed length and the
     * box count drift apart.
     */
    public static final int PASSWORD_HINT_COUNT = 6;
    private Context mContext;
    private EditText[] mPwdHintArray = new EditText[PASSWORD_HINT_COUNT];
    private LinearLayout mPwdShowHintLayout;  //显示星号的布局
    private TextView mPwdDialogConfirmBtn;
    private TextView mPwdDialogCancelBtn;
    private TextView mPwdDialogTitle;
    private RelativeLayout mPwdLayout;
    private EditText mPwdCollectionEtx;   //弹进来的小键盘，接收输入
    private OnDialogClickListener mListener;
    private OnPasswordChangedListener mPasswordChangedListener;


    public PasswordDialogView(Context context) {
        super(context);
        init(context);
    }

    public PasswordDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout, wires the listeners, then draws six empty boxes and asks for the
     * keyboard. The watcher is attached before the first draw, but nothing has been typed yet, so
     * the empty row is drawn directly.
     */
    private void init(Context context){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_password,this);
        mPwdDialogTitle = (TextView)findViewById(R.id.pwd_title);
        mPwdDialogCancelBtn = (TextView)findViewById(R.id.pwd_cancel_btn);
        mPwdDialogConfirmBtn = (TextView)findViewById(R.id.pwd_confirm_btn);
        mPwdCollectionEtx = (EditText)findViewById(R.id.pwd_ext);
        mPwdShowHintLayout = (LinearLayout)findViewById(R.id.pwd_show_hint_ll);
        mPwdLayout = (RelativeLayout)findViewById(R.id.pwd_layout);

        mPwdDialogCancelBtn.setOnClickListener(this);
        mPwdDialogConfirmBtn.setOnClickListener(this);
        mPwdLayout.setOnClickListener(this);
        mPwdCollectionEtx.addTextChangedListener(mPwdWatcher);
        // Caps input at six characters, so neither pasting nor fast typing can produce more
        // asterisks than there are boxes.
        mPwdCollectionEtx.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        reDrawPwdHintLayout("");
        // Showing the keyboard and focusing the EditText at construction lets typing start without
        // a tap.
        CommonUtils.showInputMethod(mContext, mPwdCollectionEtx);
        mPwdCollectionEtx.requestFocus();
    }



    //布局框框层层嵌套添加
    private void reDrawPwdHintLayout(String s){
        // Discards the previous row and builds a new one on every call, so the boxes always match
        // the current text. For "123", boxes 0–2 get an asterisk and boxes 3–5 stay empty.
        mPwdShowHintLayout.removeAllViews();
        // Leading and trailing spaces are not counted, so " 12" shows two asterisks.
        String pwd = s.trim();
        mPwdShowHintLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams pwdHintInternalLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pwdHintInternalLayoutParams.gravity = Gravity.CENTER;
        LinearLayout pwdHintInternalLayout = new LinearLayout(mContext);
        pwdHintInternalLayout.setOrientation(LinearLayout.HORIZONTAL);
        pwdHintInternalLayout.setGravity(Gravity.CENTER_VERTICAL);
        pwdHintInternalLayout.setLayoutParams(pwdHintInternalLayoutParams);
        int pwdHintTextViewLen;
        for(int i=0;i<PASSWORD_HINT_COUNT;i++){   //6个框框
            // Each box is 44dp square, converted to pixels for the screen density.
            pwdHintTextViewLen = DisplayUtils.dip2px(mContext,44);
            LinearLayout pwdHintLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams pwdHintLayoutParams = new LinearLayout.LayoutParams(pwdHintTextViewLen, pwdHintTextViewLen);
            pwdHintLayoutParams.gravity = Gravity.CENTER;
            pwdHintLayout.setLayoutParams(pwdHintLayoutParams);


            // The last box gets a different background drawable from the five boxes before it.
            if(i==PASSWORD_HINT_COUNT - 1){
                pwdHintLayout.setBackgroundDrawable(mContext.getResources().getDrawable( R.drawable.shape_square_black_edge));
            }else {
                pwdHintLayout.setBackgroundDrawable(mContext.getResources().getDrawable( R.drawable.shape_square_left_top_bottom_edge_black_bg));
            }
            //往pwdHintLayout加一个TextView

            TextView pwdHintTextView = new TextView(getContext());
            pwdHintTextView.setGravity(Gravity.CENTER);
            // Asterisks fill the boxes from the left, one per character; the boxes never show the
            // characters themselves.
            if(i<pwd.length()){
                pwdHintTextView.setText("*");
            }
            pwdHintLayout.addView(pwdHintTextView, pwdHintLayoutParams);

            //将pwdHintLayout添加到pwdHintInternalLayout中去
            pwdHintInternalLayout.addView(pwdHintLayout);
        }
        mPwdShowHintLayout.addView(pwdHintInternalLayout);
    }

    /**
     * Lets the host reopen the keyboard; it does the same as a tap on the root layout.
     */
    public void requestFocusForView(){
        CommonUtils.showInputMethod(mContext, mPwdCollectionEtx);
        mPwdCollectionEtx.requestFocus();
    }
    //显示错误
    public void showErrorMsg(String msg){
        // Uses the title as the error area, replacing whatever title was shown.
        if(mPwdDialogTitle!=null){
            mPwdDialogTitle.setText(msg);
        }
    }



    /**
     * Drives the whole display. The two pre-change callbacks do nothing, and all the work happens
     * after the edit has been applied.
     */
    TextWatcher mPwdWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed here as well as in reDrawPwdHintLayout, so the listener and the boxes see
            // the same length.
            String pwd = s.toString().trim();
            reDrawPwdHintLayout(pwd);
            // Example: five characters report (text, false), the sixth reports (text, true), and
            // deleting one reports false again.
            if(pwd.length() ==PASSWORD_HINT_COUNT){
                if(mPasswordChangedListener !=null){
                    mPasswordChangedListener.onPasswordChanged(pwd,true);
                }
            }else{
                if(mPasswordChangedListener !=null){
                    mPasswordChangedListener.onPasswordChanged(pwd,false);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The ids come from the inflated layout; a click from any other view falls through with no
        // effect.
        switch(v.getId()){
            case R.id.pwd_layout:  //点击跟布局时显示小键盘
                CommonUtils.showInputMethod(mContext, mPwdCollectionEtx);
                mPwdCollectionEtx.requestFocus();
                break;
            case R.id.pwd_cancel_btn:
                if(mListener!=null){
                    mListener.onClick(0, v);
                }
                break;
            case R.id.pwd_confirm_btn:
                if(mListener!=null){
                    mListener.onClick(1,v);
                }
                break;
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener l){
        mListener = l;
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener l){
        mPasswordChangedListener = l;
    }


    public static interface OnDialogClickListener {

        void onClick(int btnType, View v); //1 OK, 0 Cancel
    }


    public static interface OnPasswordChangedListener {

        /**
         * curPwd is the trimmed text, and isCompleted is true only when it has exactly
         * PASSWORD_HINT_COUNT characters.
         */
        void onPasswordChanged(String curPwd, boolean isCompleted);
    }
}
