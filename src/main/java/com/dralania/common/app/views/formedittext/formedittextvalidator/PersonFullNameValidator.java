package com.dralania.common.app.views.formedittext.formedittextvalidator;

/**
 * Checks if a field only contains normal characters, including hyphen (-) and spaces.
 * Supports most european accents.
 */
public class PersonFullNameValidator extends RegexpValidator {
    public PersonFullNameValidator(String message) {
        // \p{L} covers every Unicode letter, not only accented Latin ones. Digits and apostrophes
        // are outside the class.
        super(message, "[\\p{L}- ]+");
    }
}
