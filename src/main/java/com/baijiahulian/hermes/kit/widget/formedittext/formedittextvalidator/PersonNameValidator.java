/*
 * Like the full-name pattern but with no spaces: letters and hyphens only.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

public class PersonNameValidator extends RegexpValidator {

	public PersonNameValidator(String message) {
		super(message, "[\\p{L}-]+");
	}

}
