/*
 * Declares an activity that adds nothing but a layout resource id of 0.
 */
package com.dralania.org.activity.orgmanager;

import com.dralania.org.activity.BaseActivity;

/**
 * 授权商户
 */
public class WarrantBusinessActivity extends BaseActivity {
    @Override
    protected int getLayoutResource() {
        return 0;
    }

}
