package com.dralania.common.app.views.formedittext.formedittextvalidator;

import java.util.regex.Pattern;

/**
 * Uses a regular expression pattern to validate a field value
 */
public class RegexpValidator extends PatternValidator {
    public RegexpValidator(String message, String _regexp) {
        // A malformed _regexp makes Pattern.compile throw PatternSyntaxException here, at
        // construction time.
        super(message, Pattern.compile(_regexp));
    }
}
