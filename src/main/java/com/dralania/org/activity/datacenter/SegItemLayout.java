/*
 * A list row built from an inflated layout holding four text views. SegActivity fills it with a
 * page name, its view count, its view share and its exit rate.
 */
package com.dralania.org.activity.datacenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralania.org.R;

/**
 * Every constructor calls init, so the four views exist no matter how the row is created, whether
 * in code or from XML.
 */
public class SegItemLayout extends FrameLayout {


    private TextView view1, view2;
    private TextView view3, view4;

    public SegItemLayout(Context context) {
        super(context);
        init();
    }

    public SegItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SegItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SegItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the row layout straight into this FrameLayout as its child, then caches the four
     * TextViews for the setters.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_data_center_seg_tem, this);
        view1 = (TextView) findViewById(R.id.layout_data_center_seg_item_text1);
        view2 = (TextView) findViewById(R.id.layout_data_center_seg_item_text2);
        view3 = (TextView) findViewById(R.id.layout_data_center_seg_item_text3);
        view4 = (TextView) findViewById(R.id.layout_data_center_seg_item_text4);
    }

    /**
     * The parameters share the field names, so each field is reached through this; the values go
     * to the views in argument order.
     */
    public void setTextView(String view1, String view2, String view3, String view4) {
        this.view1.setText(view1);
        this.view2.setText(view2);
        this.view3.setText(view3);
        this.view4.setText(view4);
    }

    public void setTextView1(String view1) {
        this.view1.setText(view1);
    }

    public void setTextView2(String view2) {
        this.view2.setText(view2);
    }

    public void setTextView3(String view3) {
        this.view3.setText(view3);
    }
    public void setTextView4(String view4) {
        this.view4.setText(view4);
    }

}
