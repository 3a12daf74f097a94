/*
 * A frame layout holding a title, a text field with a character counter, and cancel and confirm
 * buttons. It caps the text at mMaxSize characters and reports it to a listener. Confirm passes
 * the current text, cancel only signals, and both then clear the field. A text watcher trims
 * overlong input, and every content change refreshes the "count of total" label.
 */
package com.dralania.org.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.utils.CommonUtils;
import com.dralania.org.utils.ToastUtils;

public class InputTextLayout extends FrameLayout implements View.OnClickListener {
    
    public interface OnInputTextListener {
        public void onConfirm(String content);
        public void onCancel();
    }
    
    /**
     * Defaults to 50. setMaxSize changes only the limit and the label, so existing text is checked
     * against the new limit on the next edit.
     */
    private int mMaxSize = 50;
    private TextView mCountTV;
    private TextView mTitleTV;
    private EditText mContentET;
    private ImageView mCancelIV;
    private ImageView mConfirmIV;
    
    private OnInputTextListener mOnInputTextListener;
    
    public InputTextLayout(Context context) {
        super(context);
        init();
    }

    public InputTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public InputTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_input_text_btn_confirm:
            if (mOnInputTextListener != null) {
                // Read before the field is cleared below, so the listener gets the typed text.
                String content = mContentET.getText().toString();
                mOnInputTextListener.onConfirm(content);
            }
            mContentET.setText("");
            refreshSize();
            break;
        case R.id.layout_input_text_btn_cancel:
            if (mOnInputTextListener != null) {
                mOnInputTextListener.onCancel();
            }
            mContentET.setText("");
            refreshSize();
            break;
        }
    }

    public void setOnInputTextListener(OnInputTextListener listener) {
        mOnInputTextListener = listener;
    }
    
    public void setConfirmIcon(int resId) {
    }
    
    public void setCancelIcon(int resId) {
    }

    public void cleanContent() {
        mContentET.setText("");
        refreshSize();
    }
    
    /**
     * Setting the text runs the watcher, which trims anything longer than mMaxSize.
     */
    public void setContent(String content) {
        mContentET.setText(content);
        // Text longer than mMaxSize is cut by the watcher before this selection, so the cursor
        // is placed at the end of the text that remains.
        mContentET.setSelection(mContentET.length());
        refreshSize();
    }

    /**
     * Refreshes the label so the total shown matches the new limit at once.
     */
    public void setMaxSize(int size) {
        mMaxSize = size;
        refreshSize();
    }

    public void setTitle(int resId) {
        if (mTitleTV != null) {
            mTitleTV.setText(resId);
        }
    }
    
    public void setTitle(String title) {
        if (mTitleTV != null) {
            mTitleTV.setText(title);
        }
    }

    /**
     * Opens the input method through CommonUtils, then moves focus to the field.
     */
    public void showKeyboard() {
        CommonUtils.showInputMethod(getContext(), mContentET);
        mContentET.requestFocus();
    }
    
    /**
     * Inflating with this as the root adds the layout as children, so findView can only run
     * afterwards. initView can attach mContentTextWatcher because field initialisers run before
     * the constructor calls init.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_input_text, this);
        findView();
        initView();
        refreshSize();
    }
    
    private void findView() {
        mCountTV = (TextView) findViewById(R.id.layout_input_text_count);
        mTitleTV = (TextView) findViewById(R.id.layout_input_text_title);
        mContentET = (EditText) findViewById(R.id.layout_input_text_content);
        mCancelIV = (ImageView) findViewById(R.id.layout_input_text_btn_cancel);
        mConfirmIV = (ImageView) findViewById(R.id.layout_input_text_btn_confirm);
    }
    
    private void initView() {
        mCancelIV.setOnClickListener(this);
        mConfirmIV.setOnClickListener(this);
        mContentET.addTextChangedListener(mContentTextWatcher);
    }
    
    private TextWatcher mContentTextWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Example with a limit of 50 and 60 pasted characters: setText keeps the first 50,
            // which re-enters the watcher with 50 characters and no trim. The cursor then moves to
            // 50 and the toast shows the limit.
            if (text.length() > mMaxSize) {
                mContentET.setText(text.substring(0, mMaxSize));
                mContentET.setSelection(mMaxSize);
                ToastUtils.showMessage(getContext(),"您最多只能输入"+ String.valueOf(mMaxSize)+ "字噢，请重新检查您输入的文字。");
            }
            refreshSize();
        }
    };

    private void refreshSize() {
        // The string resource takes two arguments, the current length and the limit, for example
        // 12 and 50.
        mCountTV.setText(getResources().getString(R.string.count_and_total, mContentET.length(), mMaxSize));
    }
    
}
