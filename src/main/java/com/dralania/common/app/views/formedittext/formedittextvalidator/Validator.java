package com.dralania.common.app.views.formedittext.formedittextvalidator;

import android.widget.EditText;

/**
 * Validates the contents of an EditText
 */
public abstract class Validator {
    // custom error message
    public Validator(String _customErrorMessage) {
        // A null message means no custom message. hasErrorMessage tests only for null, so an empty
        // string still counts as one.
        errorMessage = _customErrorMessage;
    }

    /**
     * Protected, so subclasses may replace the message after construction.
     */
    protected String errorMessage;

    /**
     * @return true if validation has a custom error message, false otherwise
     */
    public boolean hasErrorMessage() {
        return errorMessage != null;
    }

    /**
     * @return the custom error message, if one was provided
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Checks the validity of the EditText contents according to the implemented rule
     *
     * @param et the EditText field to validate
     * @return true if valid, false otherwise
     */
    abstract public boolean isValid(EditText et);

}
