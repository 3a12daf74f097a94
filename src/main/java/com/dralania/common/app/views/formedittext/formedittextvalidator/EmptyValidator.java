/*
 * Requires at least one character; whitespace-only text such as " " still passes, since
 * TextUtils.isEmpty checks only for null or zero length.
 */
package com.dralania.common.app.views.formedittext.formedittextvalidator;

import android.text.TextUtils;
import android.widget.EditText;

public class EmptyValidator extends Validator {

    public EmptyValidator(String message) {
        super(message);
    }

    @Override
    public boolean isValid(EditText et) {
        return !TextUtils.isEmpty(et.getText());
    }
}
