/*
 * Builds every page from a shared frame: onCreate sets the base layout, inflates the subclass
 * layout into its content area, and wires up the title, the right-hand button and the back icon.
 */
package com.baijiahulian.hermes.kit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.R;

/**
 * 群组各页面的基类：标题栏（返回、标题、右侧按钮）加上子类的布局
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected Activity mActivity;
    protected TextView mRightBtn;
    private TextView mTitleTv;

    public abstract String getTAG();

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.hermes_activity_base);
        ViewGroup content = (ViewGroup) findViewById(R.id.hermes_base_content);
        // getLayoutResource is called here, so subclasses must return a valid layout from onCreate
        // onward.
        LayoutInflater.from(this).inflate(getLayoutResource(), content, true);

        mTitleTv = (TextView) findViewById(R.id.hermes_base_title_tv);
        // Shows the activity's current title; later setTitle calls reach the bar through
        // onTitleChanged.
        mTitleTv.setText(getTitle());
        mRightBtn = (TextView) findViewById(R.id.hermes_base_right_btn);
        // Right-button clicks go to onClick, which subclasses override; the base version ignores
        // them.
        mRightBtn.setOnClickListener(this);
        findViewById(R.id.hermes_base_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // setTitle can run before onCreate has found the title view, so the null check skips the
        // update in that case.
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
