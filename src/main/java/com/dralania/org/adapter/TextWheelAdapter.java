/*
 * Supplies text items to a wheel picker from a list of WheelObject pairs, each pairing display
 * text with the value returned for a selected index. All items share one layout, and the
 * constructor's type picks which of its three TextViews shows the text. setData replaces the list,
 * notifies listeners and redraws the wheel passed to the constructor.
 */
package com.dralania.org.adapter;

import android.content.Context;

import com.dralania.org.R;
import com.dralania.org.views.wheel.WheelView;
import com.dralania.org.views.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class TextWheelAdapter extends AbstractWheelTextAdapter {

    public static final int TYPE_CENTER = 0;
    public static final int TYPE_LEFT = 1;
    public static final int TYPE_RIGHT = 2;

    protected List<WheelObject> mList;
    protected WheelView mWheel;

    /**
     * Ordered to match TYPE_CENTER, TYPE_LEFT and TYPE_RIGHT; a type outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private static int[] ids = {R.id.item_wheel_view_tv_center, R.id.item_wheel_view_tv_left,
            R.id.item_wheel_view_tv_right};

    public static class WheelObject {
        public String text;
        public Object value;

        public WheelObject(String text, Object value) {
            this.text = text;
            this.value = value;
        }
    }

    public TextWheelAdapter(Context context, WheelView wheel, int type) {
        super(context, R.layout.item_wheel_view, ids[type]);
        mWheel = wheel;
        mList = new ArrayList<>();
    }

    public void setData(List<WheelObject> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataChangedEvent();
        mWheel.invalidateWheel(true);
    }

    /**
     * index must lie between 0 and getItemsCount() - 1.
     */
    public Object getSelectedValue(int index) {
        return mList.get(index).value;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return mList.get(index).text;
    }

    @Override
    public int getItemsCount() {
        return mList.size();
    }
}
