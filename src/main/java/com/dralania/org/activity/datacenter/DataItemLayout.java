/*
 * Acts as a frame view holding three text fields from an inflated item layout, each set through
 * its own setter. Every constructor runs init, which inflates the layout and caches the three
 * TextViews the setters write to.
 */
package com.dralania.org.activity.datacenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralania.org.R;

public class DataItemLayout extends FrameLayout
{

    private TextView view1;
    private TextView view2;
    private TextView view3;

    public DataItemLayout(Context context)
    {
        super(context);
        init();
    }

    public DataItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DataItemLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DataItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Public, unlike the chart card's init. Calling it again inflates a second copy of the layout
     * into this frame and rebinds the fields to views found by id.
     */
    public void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_data_center_item, this);
        view1 = (TextView) findViewById(R.id.layout_data_center_item_text1);
        view2 = (TextView) findViewById(R.id.layout_data_center_item_text2);
        view3 = (TextView) findViewById(R.id.layout_data_center_item_text3);
    }

    public void setTextView1(String text1)
    {
        view1.setText(text1);
    }

    public void setTextView2(String text2)
    {
        view2.setText(text2);
    }

    public void setTextView3(String text3)
    {
        view3.setText(text3);
    }
}
