package com.baijiahulian.tianxiao.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 所有activity基类(control)
 */
public class BaseActivity extends FragmentActivity {

}
