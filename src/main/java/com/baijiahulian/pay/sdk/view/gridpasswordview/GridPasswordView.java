/*
 * A hidden EditText holds the text, capped at six characters; its TextWatcher redraws the six
 * cells from that text and then notifies the listener, so every change, whether typed or set
 * through setPassword or clearPassword, takes the same path. Clicking the view focuses the hidden
 * field and opens the keyboard, since the cells themselves take no input. The visibility flag only
 * changes how the cells are drawn, never the stored text.
 */
package com.baijiahulian.pay.sdk.view.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.utils.InputMethodUtils;

/**
 * A row of six boxes for a pay password. The digits go into one hidden field; each box shows a
 * dot (or the digit when visible). The listener hears every change and, once all six are in,
 * onMaxLength with the whole password.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

    public interface OnPasswordChangedListener {
        void onChanged(String psw);

        void onMaxLength(String psw);
    }

    /**
     * Sets the input cap, the number of cells and when onMaxLength fires, so changing it changes
     * all three.
     */
    private static final int PASSWORD_LENGTH = 6;
    private static final String DOT = "●";

    private EditText mInput;
    private TextView[] mCells;
    private boolean mVisible = false;
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context) {
        super(context);
        init();
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(2, Color.GRAY);

        mInput = new EditText(getContext());
        // The LengthFilter drops any seventh character, so the text never exceeds six and
        // onMaxLength fires when it reaches exactly six.
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        mInput.setCursorVisible(false);
        mInput.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and background with no cursor keep the characters in the field out of
        // sight; only the cells show them.
        mInput.setTextColor(Color.TRANSPARENT);
        // One pixel wide, so the field stays in the layout and can take focus and keyboard input
        // while taking almost no room.
        addView(mInput, new LayoutParams(1, LayoutParams.MATCH_PARENT));

        mCells = new TextView[PASSWORD_LENGTH];
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            cell.setBackgroundDrawable(border);
            mCells[i] = cell;
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Must come after the cells are built, since setPasswordType ends in refreshCells, which
        // writes to every cell. Numeric input is the default.
        setPasswordType(PasswordType.NUMBER);

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                // Cells are redrawn before the listener runs, so they already show the new text
                // when it is notified.
                refreshCells();
                if (mListener != null) {
                    mListener.onChanged(psw);
                    // Setting six characters through setPassword fires onMaxLength too, not just
                    // typing the last digit.
                    if (psw.length() == PASSWORD_LENGTH) {
                        mListener.onMaxLength(psw);
                    }
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInput.requestFocus();
                InputMethodUtils.showSoftInput(mInput);
            }
        });
    }

    private void refreshCells() {
        String psw = mInput.getText().toString();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Example: text "123" while hidden shows a dot in cells 0 to 2 and leaves cells 3 to 5
            // empty.
            if (i < psw.length()) {
                mCells[i].setText(mVisible ? String.valueOf(psw.charAt(i)) : DOT);
            } else {
                mCells[i].setText("");
            }
        }
    }

    @Override
    public void clearPassword() {
        // Goes through the TextWatcher, so the cells clear and the listener hears onChanged with
        // an empty string.
        mInput.setText("");
    }

    @Override
    public void setPassword(String password) {
        mInput.setText(password);
    }

    @Override
    public String getPassWord() {
        return mInput.getText().toString();
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        mVisible = visible;
        refreshCells();
    }

    @Override
    public void setPasswordType(PasswordType type) {
        int inputType;
        switch (type) {
            case TEXT:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case TEXTVISIBLE:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case TEXTWEB:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            case NUMBER:
            default:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        mInput.setInputType(inputType);
        // Only TEXTVISIBLE shows the characters; any other type hides them again.
        setPasswordVisibility(type == PasswordType.TEXTVISIBLE);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!mVisible);
    }
}
