/*
 * Closes the screen with the out_up_to_bottom exit animation and no enter animation.
 */
package com.dralania.org.activity;

import com.dralania.org.R;

public abstract class BaseOutUpToBottomActivity extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_up_to_bottom);
    }
}
