/*
 * Compiles the expression once. An invalid expression throws PatternSyntaxException at
 * construction.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

import java.util.regex.Pattern;

public class RegexpValidator extends PatternValidator {
	
	public RegexpValidator(String message, String _regexp) {
		super(message, Pattern.compile(_regexp));
	}

}
