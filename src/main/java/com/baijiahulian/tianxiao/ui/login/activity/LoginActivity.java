/*
 * Activity that declares nothing beyond what BaseActivity already provides.
 */
package com.baijiahulian.tianxiao.ui.login.activity;

import com.baijiahulian.tianxiao.ui.BaseActivity;

public class LoginActivity extends BaseActivity {

}
