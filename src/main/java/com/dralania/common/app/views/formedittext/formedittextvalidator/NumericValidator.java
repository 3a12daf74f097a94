/*
 * Passes when every character is a digit, so "42" passes, "-1" and "1.5" fail, and empty text
 * passes.
 */
package com.dralania.common.app.views.formedittext.formedittextvalidator;

import android.text.TextUtils;
import android.widget.EditText;

public class NumericValidator extends Validator {
    public NumericValidator(String _customErrorMessage) {
        super(_customErrorMessage);
    }

    @Override
    public boolean isValid(EditText et) {
        return TextUtils.isDigitsOnly(et.getText());
    }
}
