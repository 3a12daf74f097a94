/*
 * Rejects only null or zero-length text, so a lone space " " counts as filled in.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

import android.text.TextUtils;
import android.widget.EditText;

public class EmptyValidator extends Validator {

	public EmptyValidator(String message) {
		super(message);
	}

	@Override
	public boolean isValid(EditText et) {
        CharSequence text = et.getText();
		return !TextUtils.isEmpty(text);
	}

}
