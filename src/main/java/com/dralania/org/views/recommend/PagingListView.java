/*
 * Stacks a SwipeRefreshLayout around a ListView, plus an EmptyLayout that serves as the list's
 * empty view, in one FrameLayout. Pulling down calls the listener's onRefresh. Scrolling to the
 * last row calls onLoading once, and mLoading blocks further calls until the caller ends loading
 * with setRefreshing(false). Footer visibility and setLoadingEnable both gate page loads.
 */
package com.dralania.org.views.recommend;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralania.org.R;

/**
 * A pull-to-refresh list that asks for the next page when its end is reached, while the loading
 * footer is shown, and shows an EmptyLayout when its adapter has no rows.
 */
public class PagingListView extends FrameLayout {

    public interface DataListener {
        void onRefresh();

        void onLoading();
    }

    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private EmptyLayout mEmptyLayout;
    private TextView mFooterView;
    private DataListener mDataListener;
    private boolean mFooterShown = true;
    private boolean mLoadingEnable = true;
    /**
     * True from a page request until setRefreshing(false); onScroll fires many times at the end of
     * the list, and this flag turns them into one request.
     */
    private boolean mLoading;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRefreshLayout = new SwipeRefreshLayout(getContext());
        mListView = new ListView(getContext());
        mRefreshLayout.addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEmptyLayout = new EmptyLayout(getContext());
        mEmptyLayout.setVisibility(View.GONE);
        addView(mEmptyLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // With the empty view set, the ListView swaps itself and the EmptyLayout according to
        // whether the adapter is empty.
        mListView.setEmptyView(mEmptyLayout);

        mFooterView = new TextView(getContext());
        mFooterView.setGravity(Gravity.CENTER);
        int padding = DipPixUtil.dip2px(getContext(), 12);
        mFooterView.setPadding(padding, padding, padding, padding);
        mFooterView.setText(R.string.common_loading);
        // Added as a non-selectable footer with no data, so it counts in totalItemCount and is the
        // last row the scroll check reaches.
        mListView.addFooterView(mFooterView, null, false);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mDataListener != null) {
                    mDataListener.onRefresh();
                } else {
                    // With no listener the spinner is stopped at once, since nothing else would
                    // end it.
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // E.g. first visible 10 with 6 visible gives 16, which equals a total of 16, so
                // the last row, the footer, is on screen and a load is asked for; a total of zero
                // is skipped.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Every condition must hold: footer shown, loading enabled, no load in progress, a
        // listener set, and an adapter with rows, so a list with no rows asks for no page.
        if (mFooterShown && mLoadingEnable && !mLoading && mDataListener != null
                && mListView.getAdapter() != null && !mListView.getAdapter().isEmpty()) {
            mLoading = true;
            mDataListener.onLoading();
        }
    }

    public ListView getListView() {
        return mListView;
    }

    public EmptyLayout getEmptyView() {
        return mEmptyLayout;
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    /**
     * Shows or ends the refresh spinner; ending it also ends a page load, so the next can start.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
        if (!refreshing) {
            mLoading = false;
        }
    }

    public void showFooterView() {
        mFooterShown = true;
        mFooterView.setVisibility(View.VISIBLE);
    }

    public void hiddenFooterView() {
        mFooterShown = false;
        mFooterView.setVisibility(View.GONE);
    }

    public void setLoadingEnable(boolean enable) {
        mLoadingEnable = enable;
    }

    /**
     * Whether the EmptyLayout stands in for an empty list.
     */
    public void setShowEmptyView(boolean show) {
        if (show) {
            mListView.setEmptyView(mEmptyLayout);
        } else {
            // Clearing the empty view leaves both views' visibility as it was, so the EmptyLayout
            // is hidden and the list shown here.
            mListView.setEmptyView(null);
            mEmptyLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
