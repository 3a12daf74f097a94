/*
 * The pattern is one or more letters from any script, hyphens or spaces.
 */
package com.baijiahulian.hermes.kit.widget.formedittext.formedittextvalidator;

public class PersonFullNameValidator extends RegexpValidator {

	public PersonFullNameValidator(String message) {
		super(message, "[\\p{L}- ]+");
	}

}
