/*
 * Checks text against the platform web URL pattern on API 8 and up, and against a match-anything
 * pattern below that.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

import android.os.Build;
import android.util.Patterns;

import java.util.regex.Pattern;

public class WebUrlValidator extends PatternValidator {

	public WebUrlValidator(String _customErrorMessage) {
        super(_customErrorMessage, 
        		Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? 
        				Patterns.WEB_URL : Pattern.compile(".*"));
	}

}
