package com.baijiahulian.pay.sdk.view.gridpasswordview;

/**
 * 密码类型
 * 
 */
public enum PasswordType {

	/**
	 * 数字
	 */
	NUMBER, 
	
	/**
	 * 普通文本：不显示密码，文本显示密文
	 */
	TEXT,
	
	/**
	 * 普通文本：显示明文
	 */
	TEXTVISIBLE,
	
	/**
	 * 网络类型：不显示密码，文本显示密文
	 */
	TEXTWEB
	
}
