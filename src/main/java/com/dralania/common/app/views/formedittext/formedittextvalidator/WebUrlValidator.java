/*
 * Checks a field against Patterns.WEB_URL on API level 8 and above; below that the pattern .*
 * accepts any text.
 */
package com.dralania.common.app.views.formedittext.formedittextvalidator;

import android.os.Build;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Check whether a field contains a web URL
 */
public class WebUrlValidator extends PatternValidator {
    public WebUrlValidator(String _customErrorMessage) {
        super(_customErrorMessage, Build.VERSION.SDK_INT >= 8 ? Patterns.WEB_URL
                : Pattern.compile(".*"));
    }
}
