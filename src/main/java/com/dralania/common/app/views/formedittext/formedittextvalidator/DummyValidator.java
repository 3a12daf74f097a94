/*
 * Accepts every field; it passes a null message, so hasErrorMessage() returns false.
 */
package com.dralania.common.app.views.formedittext.formedittextvalidator;

import android.widget.EditText;

/**
 * Validator that always returns true
 */
public class DummyValidator extends Validator {
    public DummyValidator() {
        super(null);
    }

    @Override
    public boolean isValid(EditText et) {
        return true;
    }
}
