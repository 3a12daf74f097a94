/*
 * Keeps the list data in mData along with a loading flag. After every change it notifies the
 * RecyclerView and, once attach has linked it, the AbsListView, which reads isEmpty and isLoading
 * to choose among the loading view, the empty view and neither. Adding data, even none, ends
 * loading; clearData, reloading and setIsLoading start it again, while clear and remove leave the
 * flag as it was. Subclasses make the holders and bind each position's datum.
 */
package com.baijiahulian.common.listview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data of an {@link AbsListView}: subclasses make the item views and bind one datum each.
 * Until data arrives (or {@link #noDataChanged()} says there is none) the list counts as loading.
 */
public abstract class AbsListDataAdapter<T> extends RecyclerView.Adapter<AbsListDataAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected Context mContext;
    /**
     * Returned as is by getList and getAllData, so callers see later changes; edits made through
     * those lists skip changed() and so reach neither the RecyclerView nor the overlays.
     */
    protected final List<T> mData = new ArrayList<>();
    /**
     * Starts true, so a fresh list shows the loading view rather than the empty view.
     */
    private boolean mLoading = true;
    private AbsListView mListView;

    public AbsListDataAdapter() {
    }

    public AbsListDataAdapter(Context context) {
        this.mContext = context;
    }

    protected abstract ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void setData(ViewHolder viewHolder, int position, T data);

    /**
     * Called by AbsListView.setAdapter; it runs changed() so that the view's loading and empty
     * state matches the data at once.
     */
    void attach(AbsListView listView) {
        this.mListView = listView;
        changed();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public T getData(int position) {
        return mData.get(position);
    }

    public List<T> getList() {
        return mData;
    }

    public List<T> getAllData() {
        return mData;
    }

    /**
     * A null array counts as an answer with no data; a non-null array goes through the list form.
     */
    public void addAll(T[] data) {
        if (data != null) {
            addAll(Arrays.asList(data));
        } else {
            noDataChanged();
        }
    }

    /**
     * A null list adds nothing but still ends loading, e.g. an empty first page shows the empty
     * view.
     */
    public void addAll(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        mLoading = false;
        changed();
    }

    public void addToFront(T[] data) {
        if (data != null) {
            // Adds the whole array before the current first item, keeping the array's order.
            mData.addAll(0, Arrays.asList(data));
        }
        mLoading = false;
        changed();
    }

    public void add(T datum) {
        mData.add(datum);
        mLoading = false;
        changed();
    }

    public void insert(T datum, int position) {
        mData.add(position, datum);
        mLoading = false;
        changed();
    }

    /**
     * Removes only the first equal element, and does not touch the loading flag.
     */
    public void remove(T datum) {
        mData.remove(datum);
        changed();
    }

    /**
     * When T is Integer, an int argument picks this overload rather than remove(T).
     */
    public void remove(int position) {
        mData.remove(position);
        changed();
    }

    /**
     * Empties the list without showing it as empty: new data is on its way.
     */
    public void clearData() {
        mData.clear();
        mLoading = true;
        changed();
    }

    /**
     * Unlike clearData, this keeps the loading flag, so a list that has finished loading shows the
     * empty view at once.
     */
    public void clear() {
        mData.clear();
        changed();
    }

    /**
     * Shows the list loading again (its data stays until new data comes).
     */
    public void reloading() {
        mLoading = true;
        changed();
    }

    public void setIsLoading() {
        mLoading = true;
        changed();
    }

    /**
     * The answer came without data: the list shows as it is (empty if it has nothing).
     */
    public void noDataChanged() {
        mLoading = false;
        changed();
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Whether the list shows as empty; rows that are always there (a search row) don't count.
     */
    protected boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Every mutation ends here: notifyDataSetChanged rebinds all rows, then the list view updates
     * its overlays.
     */
    private void changed() {
        notifyDataSetChanged();
        if (mListView != null) {
            mListView.onDataChanged();
        }
    }
}
