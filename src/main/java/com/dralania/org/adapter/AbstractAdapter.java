/*
 * Base for list adapters that keep their rows in mData. Subclasses supply the row layout and bind
 * each row in initView, while getView inflates a new row only when no recycled view is passed in.
 */
package com.dralania.org.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items: each row inflates getLayoutId() once and is filled by
 * initView.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData = new ArrayList<>();

    public AbstractAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId();

    /**
     * Receives recycled views, so it must set every field of the row, not only those that differ
     * from a fresh layout.
     */
    public abstract void initView(int position, View convertView, T item);

    /**
     * Replaces the rows; null clears them.
     */
    public void setData(List<T> data) {
        // Neither setData nor addData calls notifyDataSetChanged; callers must do so, as
        // TopFragment.search does.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    public void addData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        }
        initView(position, convertView, getItem(position));
        return convertView;
    }
}
