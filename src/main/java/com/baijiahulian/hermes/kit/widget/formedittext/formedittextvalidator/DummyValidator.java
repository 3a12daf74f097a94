/*
 * Accepts any input and has no error message, so hasErrorMessage returns false.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

import android.widget.EditText;

public class DummyValidator extends Validator {

	public DummyValidator() {
		super(null);
	}

	@Override
	public boolean isValid(EditText et) {
		return true;
	}

}
