/*
 * Accepts text in which every character is a digit: "-5" and "1.5" fail, while empty text passes.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

import android.text.TextUtils;
import android.widget.EditText;

public class NumericValidator extends Validator {

    public NumericValidator(String _customErrorMessage) {
        super(_customErrorMessage);
    }

    @Override
    public boolean isValid(EditText et) {
        CharSequence text = et.getText();
        return TextUtils.isDigitsOnly(text);
    }

}
