/*
 * Extends a list with bottom-of-list paging: when scrolling stops with the last row in view, it
 * shows a loading footer and asks an OnLoadMore for more rows. The owner then calls onLoadComplete
 * to hide the footer and allow the next load, onNoMoreData to stop loading and swap in an
 * end-of-list footer, or hasMoreData to turn paging back on. While scrolling it also toggles an
 * optional back-to-top button and reports how far the first row still sits within a 180dp band.
 */
package com.dralania.org.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.views.recommend.DipPixUtil;

public class CustomBottomLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * onScroll fills these and onScrollStateChanged compares them; totalItem counts footers as
     * well as data rows.
     */
    private int lastItem, totalItem;
    /**
     * isLoading blocks repeat requests until onLoadComplete or onNoMoreData runs, and enable stays
     * false after onNoMoreData.
     */
    private boolean isLoading, enable;
    private LayoutInflater inflater;
    private View footer, noMoredata;

    private OnLoadMore onLoadMore;

    private OnScrollCallBack callBack;

    private TextView txtBottom;

    private ImageView backToTop;

    public void setScrollCallBack(OnScrollCallBack callBack){
        this.callBack = callBack;

    }

    public CustomBottomLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public CustomBottomLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        inflater = LayoutInflater.from(context);

        footer = inflater.inflate(R.layout.view_foot_custom_loadmore_list, null, false);
        txtBottom = (TextView) footer.findViewById(R.id.view_load_more_text);
        // The footer is added once here but stays hidden until a load starts.
        footer.setVisibility(View.GONE);
        addFooterView(footer);
        setOnScrollListener(this);
        enable = true;
    }

    public void changeFooter(String label){
        txtBottom.setText(label);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        lastItem = firstVisibleItem + visibleItemCount;
        totalItem = totalItemCount;

        if(null != backToTop){
            // The button shows once more than six rows have scrolled past the top.
            if(firstVisibleItem > 6){
                backToTop.setVisibility(View.VISIBLE);
            } else {
                backToTop.setVisibility(View.GONE);
            }
        }

        int first = getFirstVisiblePosition();
        if (getChildCount() > 0 && callBack != null) {
            // While position 0 is first and its top is above -180dp, reports the top plus 180dp;
            // for example, a top of -100px at density 2 gives -100 + 360 = 260. Otherwise it
            // reports -500.
            if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() + DipPixUtil.dip2px(getContext(), 180) > 0) {
                callBack.scrollCallBack(getChildAt(0).getTop() + DipPixUtil.dip2px(getContext(), 180));
            } else {
                callBack.scrollCallBack(-500);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when the visible range reaches the end and scrolling has stopped, and
        // the isLoading check keeps at most one request outstanding.
        if (totalItem == lastItem && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading && enable) {
                isLoading = true;
                footer.setVisibility(View.VISIBLE);
                onLoadMore.loadMore();
            }
        }
    }

    public interface OnLoadMore {
        public void loadMore();
    }

    public interface OnScrollCallBack {
        public void scrollCallBack(int distance);
    }

    public void setLoadMoreListen(OnLoadMore onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    public void onLoadComplete() {
        // After onNoMoreData, puts the loading footer back in place of the end-of-list view before
        // hiding it.
        if (!enable) {
            removeFooterView(noMoredata);
            addFooterView(footer);
            enable = true;
        }
        footer.setVisibility(View.GONE);
        isLoading = false;
    }

    public void onNoMoreData() {
        isLoading = false;
        enable = false;
        footer.setVisibility(View.GONE);
        removeFooterView(footer);
        if (noMoredata != null) {
            // Removing first keeps the end view from being added twice when this is called
            // repeatedly.
            removeFooterView(noMoredata);
            addFooterView(noMoredata);
        }
    }

    public void hasMoreData() {
        if (!enable) {
            enable = true;
            addFooterView(footer);
            if (noMoredata != null) {
                removeFooterView(noMoredata);
            }
        }
    }

    //set footer
    public void setFooterView(View v) {
        // Swaps the attached footer for v; init's text view still refers to the old one.
        boolean attached = removeFooterView(footer);
        footer = v;
        footer.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // Re-attaches only when the old footer was attached, so a footer removed by onNoMoreData
        // stays off until hasMoreData or onLoadComplete adds it back.
        if (attached) {
            addFooterView(footer);
        }
    }

    //set no more data view
    public void setNoMoreDataView(View v) {
        noMoredata = v;
    }

    public void setBackToTop(ImageView v) {
        backToTop = v;
    }
}
