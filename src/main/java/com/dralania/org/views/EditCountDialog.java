/*
 * Shows a numeric entry dialog with minus and plus buttons, a title, a unit and cancel and confirm
 * actions, and reports an accepted count to an OnEditCountDialogListener. The layout is inflated
 * once in the constructor, so the setters work on the same views before or after show, which wraps
 * that layout in a new non-cancelable CommonDialog. Confirm checks the typed value against mLower
 * and mUpper before it dismisses and calls onConfirm. The dismiss callback forwards to the
 * listener's onDismiss and hides the keyboard.
 */
package com.dralania.org.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.utils.CommonUtils;
import com.dralania.org.utils.ToastUtils;

public class EditCountDialog implements View.OnClickListener {

    CommonDialog mCommonDialog;
    Context mContext;
    FragmentManager mFragmentManager;

    View mLayout;
    EditText mContentET;
    TextView mTitleTV;
    TextView mUnitTV;

    OnEditCountDialogListener mOnEditCountDialogListener;

    /**
     * Amount added or removed per plus or minus tap; setStep keeps it at 1 or more.
     */
    int mStep = 1;
    /**
     * Inclusive bounds checked only on confirm; both default to 0, so until setUpper is called
     * only a count of 0 is accepted.
     */
    int mUpper = 0;
    int mLower = 0;
    /**
     * Mutable buffers so setUpperTip and setLowerTip can replace the message in place; the
     * constructor fills them with default messages.
     */
    StringBuilder mUpperTip;
    StringBuilder mLowerTip;

    /**
     * Ignores isClickBtn, so the listener hears of every dismissal the dialog reports, and the
     * soft keyboard opened for the EditText is closed.
     */
    private CommonDialog.OnDismiss mOnDismissListener = new CommonDialog.OnDismiss() {
        @Override
        public void onDismiss(boolean isClickBtn) {
            if (mOnEditCountDialogListener != null) {
                mOnEditCountDialogListener.onDismiss();
            }
            CommonUtils.hideInputMethod(mContext, mContentET);

        }
    };

    String mContent;
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the text as it was before each edit; the other two callbacks do nothing.
            mContent = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    public EditCountDialog(Context context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mUpperTip = new StringBuilder("超出数额上限");
        mLowerTip = new StringBuilder("低于数额下限");

        initView();
    }

    private void initView() {
        // Inflated without a parent; the views found here are reused by every show call.
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_edit_count, null);

        mContentET = (EditText) mLayout.findViewById(R.id.layout_edit_count_number);
        mTitleTV = (TextView) mLayout.findViewById(R.id.layout_edit_count_title);
        mUnitTV = (TextView) mLayout.findViewById(R.id.layout_edit_count_unit);

        mLayout.findViewById(R.id.layout_edit_count_minus).setOnClickListener(this);
        mLayout.findViewById(R.id.layout_edit_count_add).setOnClickListener(this);
        mLayout.findViewById(R.id.layout_edit_count_cancel).setOnClickListener(this);
        mLayout.findViewById(R.id.layout_edit_count_confirm).setOnClickListener(this);

        mContentET.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Minus and plus parse the current text and rewrite it through setCount, e.g. text 12
            // with step 5 becomes 7 or 17. Bounds are not applied here, and empty or non-numeric
            // text makes parseInt throw, which shows a toast instead.
            case R.id.layout_edit_count_minus: {
                try {
                    int count = Integer.parseInt(mContentET.getText().toString());
                    setCount(count - mStep);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(mContext, "输入内容为非数字");
                }
            }
            break;

            case R.id.layout_edit_count_add: {
                try {
                    int count = Integer.parseInt(mContentET.getText().toString());
                    setCount(count + mStep);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(mContext, "输入内容为非数字");
                }
            }
            break;

            case R.id.layout_edit_count_cancel:
                mCommonDialog.dismiss();
                break;

            // Without a listener, confirm just closes the dialog. With one, empty or unparsable
            // text counts as 0 and must lie within mLower..mUpper, e.g. lower 1, upper 10 and text
            // 12 shows the upper tip and keeps the dialog open.
            case R.id.layout_edit_count_confirm: {
                if (mOnEditCountDialogListener != null) {
                    int count = 0;
                    String text = mContentET.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            count = Integer.parseInt(text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (count < mLower) {
                        ToastUtils.showMessage(mContext, mLowerTip.toString());
                    } else if (count > mUpper) {
                        ToastUtils.showMessage(mContext, mUpperTip.toString());
                    } else {
                        mCommonDialog.dismiss();
                        mOnEditCountDialogListener.onConfirm(count);
                    }
                } else {
                    mCommonDialog.dismiss();
                }
            }
            break;

            default:
                break;
        }
    }

    public void show() {
        // A new CommonDialog is built on each call; cancel and confirm dismiss through the
        // mCommonDialog set here.
        mCommonDialog = new CommonDialog.Builder(mContext).
            setDismissListener(mOnDismissListener)
            .setDialogMode(CommonDialog.DialogMode.MODE_CUSTOM)
            .setCancelable(false)
            .setCustomView(mLayout)
            .build();

        mCommonDialog.show(mFragmentManager, "edit_count");
    }

    public void setOnEditCountDialogListener(OnEditCountDialogListener onEditCountDialogListener) {
        mOnEditCountDialogListener = onEditCountDialogListener;
    }

    public void setTitle(String title) {
        mTitleTV.setText(title);
    }

    /**
     * Moves the cursor to the end so further typing extends the number.
     */
    public void setCount(int count) {
        String str = String.valueOf(count);
        mContentET.setText(str);
        mContentET.setSelection(str.length());
    }

    public void setUnit(String unit) {
        mUnitTV.setText(unit);
    }

    /**
     * Zero or negative steps are ignored and the previous step stays.
     */
    public void setStep(int step) {
        if (step > 0) {
            mStep = step;
        }
    }

    public void setUpper(int upper) {
        mUpper = upper;
    }

    /**
     * Empties the buffer, then appends the new text, so confirm shows the new message.
     */
    public void setUpperTip(String tip) {
        if (mUpperTip.length() > 0) {
            mUpperTip.delete(0, mUpperTip.length());
        }
        mUpperTip.append(tip);
    }

    public void setLower(int lower) {
        mLower = lower;
    }

    public void setLowerTip(String tip) {
        if (mLowerTip.length() > 0) {
            mLowerTip.delete(0, mLowerTip.length());
        }
        mLowerTip.append(tip);
    }

    /**
     * onConfirm only receives counts that passed the bound check; onDismiss comes from the
     * dialog's dismiss callback.
     */
    public interface OnEditCountDialogListener {
        void onConfirm(int count);

        void onDismiss();
    }
}
