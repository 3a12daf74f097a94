/*
 * Accepts any text Double.parseDouble reads, such as "2.5", " 1e3 " or "NaN". Empty text, or any
 * exception thrown, counts as invalid.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

import android.widget.EditText;

public class DoubleValidator extends Validator {
	
	public DoubleValidator(String _customErrorMessage) {
		super(_customErrorMessage);
	}
	
	@Override
	public boolean isValid(EditText et) {
		boolean valid;
		try {
            CharSequence text = et.getText();
			Double.parseDouble(text.toString());
			valid = true;
		} 
		catch(Exception e) {
			valid = false;
		}
		return valid;
	}
	
}
