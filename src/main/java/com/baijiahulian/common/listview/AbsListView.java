/*
 * Builds its own view tree in code: a SwipeRefreshLayout holding a RecyclerView with a vertical
 * LinearLayoutManager, with an empty view and a centred ProgressBar layered over it. The adapter
 * drives the overlays. setAdapter attaches it, and every data change calls onDataChanged, which
 * shows the spinner only when the list is empty and loading, and the empty view only when it is
 * empty and not loading. Once loading stops, onDataChanged also ends refresh and load-more. More
 * data is asked for on a downward scroll that reaches the end, at most once until the load-more
 * flag is cleared.
 */
package com.baijiahulian.common.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.org.R;

/**
 * A pull-to-refresh list (RecyclerView) that asks for more when scrolled to its end, and shows a
 * loading view or an empty view (the layout of the attribute emptyLayout, else a text) when it
 * has no items.
 */
public class AbsListView extends FrameLayout {

    public interface IOnLoadMore {
        void onLoadMore();
    }

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private TextView mEmptyText;
    private ProgressBar mLoadingView;
    private AbsListDataAdapter<?> mAdapter;
    private IOnLoadMore mOnLoadMore;
    /**
     * Starts true; setHasMore(false) stops further load-more calls.
     */
    private boolean mHasMore = true;
    /**
     * Blocks repeated onLoadMore calls while one is running; it is cleared by stopLoadMore,
     * loadMoreFinished, showErrorView, or a data change that ends loading.
     */
    private boolean mLoadingMore;
    private MySectionIndexer mIndexer;

    public AbsListView(Context context) {
        this(context, null);
    }

    public AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshLayout = new SwipeRefreshLayout(context);
        // Pulling stays off until setRefreshListener gives a listener.
        mRefreshLayout.setEnabled(false);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRefreshLayout.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int emptyLayout = 0;
        if (attrs != null) {
            // The emptyLayout attribute is read only for views made from XML; views made in code
            // always get the default text.
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbsListView);
            emptyLayout = a.getResourceId(R.styleable.AbsListView_emptyLayout, 0);
            a.recycle();
        }
        if (emptyLayout != 0) {
            // Inflated with this as parent, for its layout params, but not attached, so the
            // addView below adds it exactly once.
            mEmptyView = LayoutInflater.from(context).inflate(emptyLayout, this, false);
        } else {
            mEmptyText = new TextView(context);
            mEmptyText.setGravity(Gravity.CENTER);
            mEmptyText.setText(R.string.common_list_empty);
            mEmptyView = mEmptyText;
        }
        // Both overlays start hidden until the first onDataChanged, which runs at attach.
        mEmptyView.setVisibility(GONE);
        addView(mEmptyView);
        mLoadingView = new ProgressBar(context);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLoadingView.setVisibility(GONE);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the end is reached; a list shorter than the screen never scrolls, so it
                // never asks for more.
                if (mOnLoadMore != null && mHasMore && !mLoadingMore && dy > 0
                        && !recyclerView.canScrollVertically(1)) {
                    mLoadingMore = true;
                    mOnLoadMore.onLoadMore();
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * mAdapter is assigned before attach, because attach at once calls onDataChanged, which reads
     * it.
     */
    public void setAdapter(AbsListDataAdapter<?> adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
        adapter.attach(this);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Passing null turns pulling off again.
        mRefreshLayout.setEnabled(listener != null);
        mRefreshLayout.setOnRefreshListener(listener);
    }

    public void setOnLoadMoreListener(IOnLoadMore listener) {
        mOnLoadMore = listener;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void stopRefresh() {
        mRefreshLayout.setRefreshing(false);
    }

    public void stopLoadMore() {
        mLoadingMore = false;
    }

    public void loadMoreFinished() {
        mLoadingMore = false;
    }

    /**
     * Changes only the default text view; with a custom emptyLayout it does nothing.
     */
    public void setEmptyText(String text) {
        if (mEmptyText != null) {
            mEmptyText.setText(text);
        }
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public View getProgressView() {
        return mLoadingView;
    }

    /**
     * The data could not be had: stop loading and show the empty view.
     */
    public void showErrorView() {
        // Leaves the adapter's loading flag unchanged, so the next data change recomputes the
        // overlays and may hide the empty view again.
        mLoadingView.setVisibility(GONE);
        mEmptyView.setVisibility(VISIBLE);
        stopRefresh();
        mLoadingMore = false;
    }

    public void setIndex(MySectionIndexer indexer) {
        mIndexer = indexer;
    }

    /**
     * Notifies the adapter directly, bypassing changed(), so the overlays are not recomputed.
     */
    public void reloadSections() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    void onDataChanged() {
        // With no adapter the list counts as empty but not loading, so the empty view shows.
        boolean empty = mAdapter == null || mAdapter.isEmpty();
        boolean loading = mAdapter != null && mAdapter.isLoading();
        mLoadingView.setVisibility(empty && loading ? VISIBLE : GONE);
        mEmptyView.setVisibility(empty && !loading ? VISIBLE : GONE);
        // A change while still loading (e.g. reloading with rows kept) leaves refresh and
        // load-more running.
        if (!loading) {
            stopRefresh();
            mLoadingMore = false;
        }
    }
}
