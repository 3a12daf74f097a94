/*
 * Passes only when the entire text matches, because matches is used rather than find: with "\d+",
 * "12" passes and "12a" fails.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 整个内容须匹配给定的正则
 */
public class PatternValidator extends Validator {

    private final Pattern pattern;

    public PatternValidator(String _customErrorMessage, Pattern _pattern) {
        super(_customErrorMessage);
        pattern = _pattern;
    }

    @Override
    public boolean isValid(EditText et) {
        return pattern.matcher(et.getText()).matches();
    }
}
