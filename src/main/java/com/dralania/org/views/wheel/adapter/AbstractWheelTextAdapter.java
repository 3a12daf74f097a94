/*
 * Base for wheel adapters: a subclass supplies the item count and each item's text, and getItem
 * turns an index into a newly inflated view for WheelView. A subclass whose data changes calls
 * notifyDataChangedEvent so the wheel holding it rebuilds its rows.
 */
package com.dralania.org.views.wheel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a wheel shown as text: each item view is inflated from itemResource and its text set
 * on the TextView itemTextResource.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private final int itemResourceId;
    private final int itemTextResourceId;
    /**
     * One slot, written by WheelView.setViewAdapter; null until the adapter is given to a wheel.
     */
    private Runnable mDataChangedObserver;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, ViewGroup parent) {
        // Inflates a new view on every call. parent supplies layout params, but the view is not
        // attached; WheelView adds it itself.
        View view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        TextView textView = (TextView) view.findViewById(itemTextResourceId);
        // A layout without itemTextResourceId still yields a view, only without text.
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return view;
    }

    /**
     * Tells the wheel showing this adapter that the items changed.
     */
    protected void notifyDataChangedEvent() {
        if (mDataChangedObserver != null) {
            mDataChangedObserver.run();
        }
    }

    public void setDataChangedObserver(Runnable observer) {
        mDataChangedObserver = observer;
    }
}
