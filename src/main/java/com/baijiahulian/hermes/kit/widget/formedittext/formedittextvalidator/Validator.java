/*
 * Base for field checks: subclasses decide whether an EditText is valid, and hasErrorMessage
 * reports whether a message, possibly null, was given.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

import android.widget.EditText;

public abstract class Validator {
	
	protected String errorMessage;
	
	public Validator(String _customErrorMessage) {
		errorMessage = _customErrorMessage;
	}

	public boolean hasErrorMessage() {
		return errorMessage != null;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public abstract boolean isValid(EditText et);

}
