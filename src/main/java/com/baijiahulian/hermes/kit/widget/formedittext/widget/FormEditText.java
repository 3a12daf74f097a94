/*
 * Keeps an ordered list of validators and checks the field against them on demand.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * 带校验的输入框：加入的校验器依次检查内容，不通过时显示其错误提示
 */
public class FormEditText extends EditText {

    private final List<Validator> mValidators = new ArrayList<>();

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addValidator(Validator validator) {
        mValidators.add(validator);
    }

    public boolean testValidity() {
        // Validators run in the order they were added and stop at the first failure, so only that
        // validator's message is shown; with none added, the field is valid.
        for (Validator validator : mValidators) {
            if (!validator.isValid(this)) {
                // A failing validator without a message still fails; no error is shown.
                if (validator.hasErrorMessage()) {
                    setError(validator.getErrorMessage());
                }
                return false;
            }
        }
        return true;
    }
}
