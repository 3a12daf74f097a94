/*
 * Operations a password input offers: set, read and clear the text, change masking or type, and
 * report changes to a listener.
 */
package com.baijiahulian.pay.sdk.view.gridpasswordview;

interface PasswordView {

	void clearPassword();

	void setPassword(String password);

	String getPassWord();

	void setPasswordVisibility(boolean visible);

	void setPasswordType(PasswordType type);

	void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);

	void togglePasswordVisibility();

}
