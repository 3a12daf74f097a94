/*
 * Checks text against the platform domain-name pattern on API 8 and up, and against a
 * match-anything pattern below that.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

import android.os.Build;
import android.util.Patterns;

import java.util.regex.Pattern;

public class DomainValidator extends PatternValidator {

	public DomainValidator(String _customErrorMessage) {
        super(_customErrorMessage, 
        		Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? 
        				Patterns.DOMAIN_NAME : Pattern.compile(".*"));
	}

}
