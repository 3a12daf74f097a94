package com.dralania.common.app.views.formedittext.formedittextvalidator;

import android.os.Build;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Check wether a field contains an IP address or domain name
 */
public class DomainValidator extends PatternValidator {
    /**
     * Patterns is only available from API level 8. Below that, the fallback ".*" accepts any text,
     * including an empty field.
     */
    public DomainValidator(String _customErrorMessage) {
        super(_customErrorMessage, Build.VERSION.SDK_INT >= 8 ? Patterns.DOMAIN_NAME
                : Pattern.compile(".*"));
    }
}
