package com.dralania.common.app.views.formedittext.formedittextvalidator;

/**
 * Checks if a field only contains normal characters, including hyphen (-).
 * Supports most european accents.
 */
public class PersonNameValidator extends RegexpValidator {
    public PersonNameValidator(String message) {
        // Same class as PersonFullNameValidator without the space, so "Anne-Marie" passes while
        // "Anne Marie" fails.
        super(message, "[\\p{L}-]+");
    }
}
