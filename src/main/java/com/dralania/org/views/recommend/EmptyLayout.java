/*
 * A vertical, centred LinearLayout that inflates its icon, text and button from a layout resource
 * once at construction, then lets callers change each of them through setters. Its button forwards
 * clicks to one listener; while none is set, a click does nothing.
 */
package com.dralania.org.views.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralania.org.R;

/**
 * What a list shows when it has nothing: an icon, a line of text and an optional button.
 */
public class EmptyLayout extends LinearLayout {

    public interface onEmptyLayoutButtonClickListener {
        void onEmptyLayoutButtonClick(View v);
    }

    private ImageView mIconIV;
    private TextView mInstructionTV;
    private Button mButton;
    private onEmptyLayoutButtonClickListener mListener;

    public EmptyLayout(Context context) {
        super(context);
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with this as the root attaches the layout's views to this layout, so the
        // findViewById calls below find them; every setter relies on these fields being set here.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, this);
        mIconIV = (ImageView) findViewById(R.id.layout_empty_icon);
        mInstructionTV = (TextView) findViewById(R.id.layout_empty_text);
        mButton = (Button) findViewById(R.id.layout_empty_btn);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEmptyLayoutButtonClick(v);
                }
            }
        });
    }

    /**
     * Takes a colour value, not a resource id.
     */
    public void setEmptyLayoutBackground(int color) {
        setBackgroundColor(color);
    }

    public void setEmptyLayoutIcon(int resId) {
        mIconIV.setImageResource(resId);
    }

    public void setEmptyLayoutInstructionText(int resId) {
        mInstructionTV.setText(resId);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE, as setVisibility does.
     */
    public void setEmptyLayoutButtonVisibility(int visibility) {
        mButton.setVisibility(visibility);
    }

    /**
     * The int overload reads a string resource; the String overload sets the text as given.
     */
    public void setEmptyLayoutButtonText(int resId) {
        mButton.setText(resId);
    }

    public void setEmptyLayoutButtonText(String text) {
        mButton.setText(text);
    }

    public void setEmptyLayoutButtonTextColor(int color) {
        mButton.setTextColor(color);
    }

    public void setEmptyLayoutButtonBackgroundResource(int resId) {
        mButton.setBackgroundResource(resId);
    }

    public void setOnEmptyLayoutButtonClickListener(onEmptyLayoutButtonClickListener listener) {
        mListener = listener;
    }
}
