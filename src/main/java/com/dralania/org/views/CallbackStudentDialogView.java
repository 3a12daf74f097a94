/*
 * Builds a confirm/cancel dialog body by inflating a layout into itself over a translucent
 * background, and forwards taps on its cancel and confirm views to a listener. Callers fill in the
 * message with setContent and show or hide an extra tip area with setShowTip; both rely on the
 * constructor having already inflated the layout.
 */
package com.dralania.org.views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralania.org.R;

public class CallbackStudentDialogView extends FrameLayout implements View.OnClickListener{
    private CallbackStudentDialogListener mCallbackStudentDialogListener;

    private TextView mContentTV;

    public CallbackStudentDialogView(Context context) {
        super(context);
        init();
    }

    public CallbackStudentDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallbackStudentDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onClick(View v) {
        // Taps on any view other than the two buttons fall through, and with no listener set the
        // buttons do nothing.
        switch (v.getId()){
            case R.id.layout_callback_student_dialog_cancel:
                if(mCallbackStudentDialogListener != null){
                    mCallbackStudentDialogListener.onCancel();
                }
                break;
            case R.id.layout_callback_student_dialog_confirm:
                if(mCallbackStudentDialogListener != null){
                    mCallbackStudentDialogListener.onConfirm();
                }
                break;
        }
    }

    public void setCallbackStudentDialogListener(CallbackStudentDialogListener l){
        mCallbackStudentDialogListener = l;
    }

    public void setContent(CharSequence content){
        mContentTV.setText(content);
        // LinkMovementMethod lets clickable spans inside the content react to taps instead of
        // staying plain text.
        mContentTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setShowTip(boolean show){
        // Uses GONE rather than INVISIBLE, so a hidden tip takes no space in the layout.
        findViewById(R.id.layout_callback_student_dialog_tip_layout).setVisibility(show?VISIBLE:GONE);
    }

    private void init(){
        setBackgroundResource(R.color.translucence);
        // Inflation must come before initView, because its lookups find nothing until the layout's
        // children are attached to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_callback_student_dialog,this);
        initView();
    }

    private void initView(){
        findViewById(R.id.layout_callback_student_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.layout_callback_student_dialog_confirm).setOnClickListener(this);
        mContentTV = (TextView)findViewById(R.id.layout_callback_student_dialog_content);
    }

    public interface CallbackStudentDialogListener{
        void onCancel();
        void onConfirm();
    }
}
