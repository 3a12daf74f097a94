/*
 * Accepts a field whose text Double.parseDouble can read, such as "3.5" or "2e3", and rejects ""
 * or "abc".
 */
package com.dralania.common.app.views.formedittext.formedittextvalidator;

import android.widget.EditText;

public class DoubleValidator extends Validator {
    public DoubleValidator(String _customErrorMessage) {
        super(_customErrorMessage);
    }

    @Override
    public boolean isValid(EditText et) {
        try {
            Double.parseDouble(et.getText().toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
