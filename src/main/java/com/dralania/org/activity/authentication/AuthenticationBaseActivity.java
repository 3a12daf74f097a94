/*
 * Base for authentication hosts; lets a fragment put an edit button with its listener in the title
 * bar.
 */
package com.dralania.org.activity.authentication;

import android.view.View;

import com.dralania.org.activity.BaseActivity;

public abstract class AuthenticationBaseActivity extends BaseActivity {

    public void initTitleRight(View.OnClickListener listener) {
        setRight("编辑", listener);
    }

}
