/*
 * Places a SearchLayout in edit mode above a ListView of earlier keywords loaded from
 * SearchHistoryUtil. A search, typed or picked from the list, is stored first, then the list is
 * reloaded from storage, and only then is OnSearchHistoryListener told. A footer row that clears
 * all history is attached only while the list has entries. setSearchHistoryType must run before
 * any search or clear, because it creates the storage helper that both use. Becoming visible
 * raises the keyboard after a short delay, and becoming hidden lowers it.
 */
package com.dralania.org.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.api.model.SearchHistoryModel;
import com.dralania.org.utils.SearchHistoryUtil;
import com.dralania.org.views.recommend.DipPixUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryLayout extends FrameLayout {


    private OnSearchHistoryListener mOnSearchHistoryListener;

    private ListView mListView;

    private HistoryAdapter mAdapter;

    private List<SearchHistoryModel> mHistoryList;

    private FooterView mFooterView;

    private SearchLayout mSearchLayout;

    private SearchHistoryUtil mSearchHistoryUtil;

    /**
     * Posted rather than run at once, so the keyboard is requested 300ms after the view turns
     * visible.
     */
    private Runnable mShowInputMethodRunnable = new Runnable() {
        @Override
        public void run() {
            mSearchLayout.showInputMethod();
        }
    };

    public SearchHistoryLayout(Context context) {
        super(context);
        init();
    }

    public SearchHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchHistoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change, so repeated calls with the same value neither post the
        // keyboard request again nor hide it again.
        if (visibility != getVisibility()) {
            super.setVisibility(visibility);
            if (visibility == VISIBLE) {
                postDelayed(mShowInputMethodRunnable, 300);
            } else {
                // Any state other than VISIBLE, whether INVISIBLE or GONE, hides the keyboard.
                mSearchLayout.hideInputMethod();
            }

        }
    }

    public void setOnSearchHistoryListener(OnSearchHistoryListener listener) {
        mOnSearchHistoryListener = listener;
    }

    public void setCategoryList(List<SearchLayout.Category> list) {
        mSearchLayout.setCategoryList(list);
    }

    public void setCategorySelection(int index) {
        mSearchLayout.setCategorySelection(index);
    }

    public void setHint(String text) {
        mSearchLayout.setHint(text);
    }

    public void setKeyword(String text) {
        mSearchLayout.setKeyword(text);
    }

    public int getCategoryIndex(SearchLayout.Category category) {
        return mSearchLayout.getCategoryIndex(category);
    }

    /**
     * Replaces the storage helper with one for the given history type and loads its saved
     * keywords, so switching type swaps the shown list.
     */
    public void setSearchHistoryType(int type) {
        mSearchHistoryUtil = new SearchHistoryUtil(type);
        setSearchHistory(mSearchHistoryUtil.getSearchHistory());
    }


    private void init() {
        // Created before inflation, so the adapter always has a list to read, even before any
        // history is loaded.
        mHistoryList = new ArrayList<SearchHistoryModel>();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_search_history, this);
        initView();
    }

    private void initView() {
        mFooterView = new FooterView(getContext());
        mListView = (ListView) findViewById(R.id.layout_search_history_list);
        mSearchLayout = (SearchLayout) findViewById(R.id.layout_search_history_search);
        mSearchLayout.setOnSearchListener(mOnSearchListener);
        mSearchLayout.setMode(SearchLayout.MODE_EDIT);
        mSearchLayout.showBack(false);
        mSearchLayout.showBtn(true);
        mAdapter = new HistoryAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void setSearchHistory(List<SearchHistoryModel> historyModel) {
        // The list is replaced, not merged; a null or empty result leaves it empty.
        mHistoryList.clear();
        if (historyModel != null && historyModel.size() > 0) {
            mHistoryList.addAll(historyModel);
            mAdapter.notifyDataSetChanged();
        }
        // Keeps a footer exactly when there are items. With 0 items an existing footer is removed,
        // with new items a missing one is added, and other cases leave it alone.
        if (mHistoryList.size() == 0 && mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mFooterView);
        } else if (mHistoryList.size() > 0 && mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooterView);
        }
    }


    private void clearHistory() {
        // The in-memory list and the footer are touched only when there is something to clear, but
        // storage is cleared on every call.
        if (mHistoryList.size() > 0) {
            mHistoryList.clear();
            mListView.removeFooterView(mFooterView);
            mAdapter.notifyDataSetChanged();
        }
        mSearchHistoryUtil.clear();
    }

    private void doSearch(String keyword, SearchLayout.Category category) {
        // Stores the keyword before reloading so the new entry appears in the list at once; the
        // listener is told last.
        mSearchHistoryUtil.addSearchHistory(keyword);
        setSearchHistory(mSearchHistoryUtil.getSearchHistory());
        if (mOnSearchHistoryListener != null) {
            mOnSearchHistoryListener.onSearch(keyword, category);
        }
    }

    /**
     * Only cancel and search are acted on here; the back, category, clear and edit-click events
     * are ignored.
     */
    private SearchLayout.OnSearchListener mOnSearchListener = new SearchLayout.OnSearchListener() {
        @Override
        public void onBack() {

        }

        @Override
        public void onCancel() {
            if (mOnSearchHistoryListener != null) {
                mOnSearchHistoryListener.onCancel();
            }
            // Hiding goes through the overridden setVisibility, which also lowers the keyboard.
            setVisibility(View.GONE);
        }

        @Override
        public void onSearch(String keyword, SearchLayout.Category category) {
            doSearch(keyword, category);
        }

        @Override
        public void onSelectedCategory(SearchLayout.Category category) {
        }


        @Override
        public void onClear() {

        }

        @Override
        public void onEditClick(String keyword) {

        }
    };

    class HistoryAdapter extends BaseAdapter {

        /**
         * Reads the keyword from the row's own text, through the holder in its tag, then searches
         * under whatever category is selected at that moment.
         */
        OnClickListener mHistoryItemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder old = (ViewHolder) v.getTag();
                String keyword = old.content.getText().toString();
                mSearchLayout.setKeyword(keyword);
                doSearch(keyword, mSearchLayout.getSelectedCategory());
            }
        };

        @Override
        public int getCount() {
            return mHistoryList.size();
        }

        @Override
        public SearchHistoryModel getItem(int position) {
            // Positions out of range return null instead of throwing.
            return position >= 0 && position < mHistoryList.size() ? mHistoryList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View rootView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get the click listener once. Recycled rows keep it and reuse the holder
            // that the ViewHolder constructor stored in their tag.
            if (rootView == null) {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_history, null);
                rootView.setOnClickListener(mHistoryItemClickListener);
                holder = new ViewHolder(rootView);
            } else {
                holder = (ViewHolder) rootView.getTag();
            }
            holder.content.setText(getItem(position).keyword);
            return rootView;
        }
    }

    class ViewHolder {
        TextView content;

        ViewHolder(View view) {
            content = (TextView) view.findViewById(R.id.item_search_history_content);
            // Storing the holder as the view's tag is what lets getView and the click listener
            // find it again.
            view.setTag(this);
        }
    }

    class FooterView extends RelativeLayout {
        View.OnClickListener mClearHistoryClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        };

        public FooterView(Context context) {
            super(context);
            init();
        }

        void init() {
            // 12dp of padding above and below the centered label.
            int dimen = DipPixUtil.dip2px(getContext(), 12);
            setPadding(0, dimen, 0, dimen);
            setBackgroundResource(R.color.white);
            // The whole footer row is the tap target for clearing, not just its label.
            setOnClickListener(mClearHistoryClickListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            TextView textView = new TextView(getContext());
            textView.setText("清除搜索记录");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(getResources().getColor(R.color.gray_400_n));
            addView(textView, params);
        }
    }


    public interface OnSearchHistoryListener {

        void onCancel();

        /**
         * category may be null when the search bar's selection is out of range, as with an empty
         * category list.
         */
        void onSearch(String keyword, SearchLayout.Category category);
    }
}
