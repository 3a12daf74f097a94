/*
 * Shows a search bar with a category picker, a keyword field and a button, and reports user
 * actions through OnSearchListener. The keyword lives in two views, an EditText shown in edit mode
 * and a TextView shown in show mode, chosen by setMode; setKeyword and setHint write to both.
 * Categories are kept in a local list with a selected index. The popup menu is built from that
 * list and refreshed whenever the list is replaced, so menu positions equal list indexes. A search
 * is sent from the button or the Enter key with the EditText's text and the selected category.
 */
package com.dralania.org.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.utils.CommonUtils;
import com.dralania.org.views.recommend.DipPixUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchLayout extends FrameLayout implements View.OnClickListener {


    public static final int MODE_SHOW = 0;

    public static final int MODE_EDIT = 1;

    private TextView mBtnTV;

    private TextView mCategoryTV;

    private TextView mTextTV;

    private EditText mContentET;

    private ImageView mBackIV;

    private ImageView mClearIV;

    private OnSearchListener mOnSearchListener;



    private List<Category> mCategoryList;

    private MenuPopupWindow mCategoryMenu;

    /**
     * Index into mCategoryList. It is reset to 0 whenever the list is replaced, so it can point
     * past the end of an empty list, and readers bounds-check it.
     */
    private int mCategorySelection;

    /**
     * Chooses the button's label and action: search when true, cancel when false. init sets it to
     * true.
     */
    private boolean hasKeyword;

    /**
     * Horizontal offset of -25dp, in pixels, that shifts the category popup to the left of its
     * anchor.
     */
    private int mMenuOffsetX;

    public SearchLayout(Context context) {
        super(context);
        init();
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_search_back:
                if (mOnSearchListener != null) {
                    mOnSearchListener.onBack();
                }
                break;
            case R.id.layout_search_category:
                mCategoryTV.setEnabled(false); // 防止快速点击
                if (mCategoryMenu == null) {
                    initCategoryMenu();
                }
                // The menu is built on first use from the category list at that moment; categories
                // set later replace its items.
                mCategoryMenu.showAsDown(mCategoryTV, mMenuOffsetX, 0);
                break;
            case R.id.layout_search_text:
                if (mOnSearchListener != null) {
                    mOnSearchListener.onEditClick(mTextTV.getText().toString());
                }
                break;

            case R.id.layout_search_clear:
                // Clearing an already empty field does nothing and sends no onClear; otherwise
                // both keyword views are emptied together.
                if (!TextUtils.isEmpty(mContentET.getText().toString())) {
                    mContentET.setText("");
                    mTextTV.setText("");
                    btnTextChange();
                    if (mOnSearchListener != null) {
                        mOnSearchListener.onClear();
                    }
                }
                break;
            case R.id.layout_search_btn:
                if (mOnSearchListener != null) {
                    // The search uses the EditText's text even in show mode.
                    if (hasKeyword) {
                        Category category = null;
                        // With an empty list and selection 0 this check fails, and the search is
                        // sent with a null category.
                        if (mCategorySelection >= 0 && mCategorySelection < mCategoryList.size()) {
                            category = mCategoryList.get(mCategorySelection);
                        }
                        mOnSearchListener.onSearch(mContentET.getText().toString(), category);
                    } else {
                        mOnSearchListener.onCancel();
                    }
                }

                break;
        }
    }


    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    public void setCategoryList(List<Category> list) {
        // The old list is cleared before copying, so a null argument leaves no categories. The
        // label text is not changed here; only setCategorySelection changes it.
        mCategoryList.clear();
        mCategorySelection = 0;
        if (list != null) {
            mCategoryList.addAll(list);
        }
        if (mCategoryMenu != null) {
            mCategoryMenu.setMenuList(getMenuItem());
        }
    }

    public void setCategorySelection(int index) {
        // An index out of range is ignored, leaving the selection and the label as they were.
        if (index >= 0 && index < mCategoryList.size()) {
            mCategorySelection = index;
            Category category = mCategoryList.get(mCategorySelection);
            // The label prefers display and falls back to value when display is null or empty, so
            // Category("k", "Books", "") shows "Books".
            mCategoryTV.setText(TextUtils.isEmpty(category.display) ? category.value : category.display);
        }
    }

    public int getCategoryIndex(Category category) {
        if (category != null && mCategoryList.size() > 0) {
            for (int i = 0; i < mCategoryList.size(); i++) {
                // Matches by key, not by object, so a new Category with the same key finds the
                // stored one. A null or empty key never matches, and with duplicate keys the first
                // one wins.
                if (!TextUtils.isEmpty(category.key) && category.key.equals(mCategoryList.get(i).key)) {
                    return i;
                }
            }
        }
        // -1 covers no match, a null argument and an empty list.
        return -1;
    }

    public Category getSelectedCategory(){
        return mCategorySelection>=0 && mCategorySelection<mCategoryList.size()?mCategoryList.get(mCategorySelection):null;
    }

    public int getSelectedPosition(){
        return mCategorySelection;
    }

    public String getKeyword() {
        // The EditText wins when it is non-empty; otherwise the TextView's text is returned, which
        // may itself be empty.
        String str = mContentET.getText().toString();
        if (TextUtils.isEmpty(str)) {
            str = mTextTV.getText().toString();
        }
        return str;
    }

    public void setMode(int mode) {
        // Any value other than MODE_EDIT counts as show mode.
        if (mode == MODE_EDIT) {
            mContentET.setVisibility(View.VISIBLE);
            mTextTV.setVisibility(View.GONE);
        } else {
            mContentET.setVisibility(View.GONE);
            mTextTV.setVisibility(View.VISIBLE);
        }
    }

    public void setKeyword(String text) {
        mTextTV.setText(text);
        mContentET.setText(text);
    }

    public void setHint(String text) {
        mTextTV.setHint(text);
        mContentET.setHint(text);
    }

    public void showBack(boolean isShow) {
        mBackIV.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The back label follows the back icon's visibility.
        findViewById(R.id.layout_search_back_tv).setVisibility(mBackIV.getVisibility());
    }

    public void showBtn(boolean isShow) {
        mBtnTV.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showInputMethod() {
        // Focus is taken before asking for the keyboard, so the keyboard opens for this EditText.
        mContentET.requestFocus();
        CommonUtils.showInputMethod(getContext(),mContentET);
    }

    public void hideInputMethod(){
        CommonUtils.hideInputMethod(getContext(), mCategoryTV);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_search, this);
        // Set before the first btnTextChange, so the button starts with the search label.
        hasKeyword = true;
        mCategoryList = new ArrayList<SearchLayout.Category>();
        mMenuOffsetX = DipPixUtil.dip2px(getContext(), -25);
        initView();
        btnTextChange();
    }

    private void initView() {
        mBtnTV = (TextView) findViewById(R.id.layout_search_btn);
        mCategoryTV = (TextView) findViewById(R.id.layout_search_category);
        mTextTV = (TextView) findViewById(R.id.layout_search_text);
        mContentET = (EditText) findViewById(R.id.layout_search_content);
        mBackIV = (ImageView) findViewById(R.id.layout_search_back);
        mClearIV = (ImageView) findViewById(R.id.layout_search_clear);
        mBtnTV.setOnClickListener(this);
        mCategoryTV.setOnClickListener(this);
        mTextTV.setOnClickListener(this);
        mBackIV.setOnClickListener(this);
        mClearIV.setOnClickListener(this);
        mContentET.addTextChangedListener(mTextWatcher);
        mContentET.setOnKeyListener(mEditKeyListener);
    }

    private void initCategoryMenu() {
        mCategoryMenu = new MenuPopupWindow(getContext());
        mCategoryMenu.setMenuList(getMenuItem());
        mCategoryMenu.setOnMenuWindowListener(mOnMenuWindowListener);
    }

    private void btnTextChange() {
        mBtnTV.setText(hasKeyword ? R.string.search : R.string.cancel);
    }

    private MenuPopupWindow.OnMenuWindowListener mOnMenuWindowListener = new MenuPopupWindow.OnMenuWindowListener() {
        @Override
        public void onDismiss() {
            // Re-enables the category view 300ms after the menu closes, ending the guard against
            // repeated taps that onClick sets.
            mCategoryTV.postDelayed(mResumeEnable, 300);
        }

        @Override
        public void onSelected(MenuPopupWindow.MenuItem item, int position) {
            // position indexes mCategoryList directly, because getMenuItem builds one menu item
            // per category in list order.
            setCategorySelection(position);
            if (mOnSearchListener != null) {
                mOnSearchListener.onSelectedCategory(mCategoryList.get(position));
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable e) {
        }
    };

    private View.OnKeyListener mEditKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean ret = false;
            // Only the Enter key's down event starts a search and is consumed; its up event and
            // all other keys return false and pass through.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                ret = true;
                if (mOnSearchListener != null) {
                    // Sends the current text even when it is empty, together with the selected
                    // category or null.
                    mOnSearchListener.onSearch(mContentET.getText().toString(), getSelectedCategory());
                }
            }
            return ret;
        }
    };


    private Runnable mResumeEnable = new Runnable() {
        @Override
        public void run() {
            mCategoryTV.setEnabled(true);
        }
    };

    private List<MenuPopupWindow.MenuItem> getMenuItem() {
        List<MenuPopupWindow.MenuItem> list = new ArrayList<MenuPopupWindow.MenuItem>();
        if (mCategoryList.size() > 0) {
            for (Category category : mCategoryList) {
                // Menu items carry key and value; display is used only for the bar's label.
                list.add(new MenuPopupWindow.MenuItem(category.key, category.value));
            }
        }
        return list;
    }


    public interface OnSearchListener {

        void onBack();

        void onSearch(String keyword, Category category);

        void onCancel();

        void onClear();

        void onEditClick(String keyword);

        void onSelectedCategory(Category category);
    }

    /**
     * key identifies a category for getCategoryIndex, value is the menu text, and display, when
     * set, replaces value on the bar's label.
     */
    public static class Category {
        public String key;
        public String value;
        public String display;

        public Category(String key, String value, String display) {
            this.key = key;
            this.value = value;
            this.display = display;
        }
    }
}
