/*
 * Base screen for the file browser activities. Subclasses supply a layout through
 * getLayoutResource, and onCreate drops the window title, inflates that layout, wires an optional
 * left_btn to onBackPressed and keeps title_tv so later setTitle calls show there too.
 */
package com.baijiahulian.common.filebrowser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 文件浏览页面的基类：布局带 file_common_title_layout 标题栏，左边按钮返回
 */
public abstract class BaseActivity extends Activity {

    private TextView mTitleView;

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResource());
        mTitleView = (TextView) findViewById(R.id.title_tv);
        View back = findViewById(R.id.left_btn);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }
}
