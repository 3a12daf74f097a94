/*
 * Provides a reusable search screen where the launch intent's search type picks the result
 * fragment to host (orders, enroll records or simple courses) and the hint the input shows. The
 * hosted fragment must implement ISearchListener. It then receives the typed text when the option
 * button is pressed in search mode, and through confirmAction it decides whether the confirm
 * button closes the screen. A TextWatcher on the input switches the option button between cancel
 * and search and shows the delete controls while text is present. The fragment can show or hide
 * the confirm button with showConfirm and hideConfirm.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.fragment.EnrollRecordListForSearchFragment;
import com.dralania.org.fragment.OrderListFragment;
import com.dralania.org.fragment.SimpleCourseListForSearchFragment;
import com.dralania.org.utils.CommonUtils;

public class SearchActivity extends BaseActivity {
    /**
     * Intent extra key carrying one of the TYPE_*_SEARCH values; launch writes it and init reads
     * it.
     */
    public static final String TYPE_SEARCH_KEY = "TYPE_SEARCH_KEY";
    /**
     * 搜索分类类型
     */
    public static final int TYPE_ENROLL_RECORD_SEARCH = -2;
    public static final int TYPE_ORDER_SEARCH = -1;
    public static final int TYPE_SIMPLE_COURSE_SEARCH = -3;

    /**
     * top搜索
     */
    private TextView mTopSearchConfirmTv;
    private TextView mTopSearchOptionTv;
    private ImageView mTopSearchDelIv;
    private EditText mTopSearchContentEt;
    private View mTopSearchLayout;

    private Fragment mFragment;

    private ISearchListener mListener;

    /**
     * 用来判断搜索按钮的文字信息改变（取消|搜索）
     */
    private boolean isCanSearch = false;

    public static void launch(Context context, int searchType) {
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra(TYPE_SEARCH_KEY, searchType);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 搜索逻辑处理
     */
    public interface ISearchListener {
        void searchAction(Object... params);

        void inputAction(Object... params);

        /**
         * Returns whether the screen should stay open; false makes the confirm button finish the
         * activity.
         */
        boolean confirmAction(Object... params);
    }

    /**
     * 初始化数据
     */
    private void init() {
        //top搜索
        initTopSearch();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when the extra is missing, and 0 matches none of the negative type
            // constants, so no fragment is created in that case.
            int searchType = bundle.getInt(TYPE_SEARCH_KEY);
            switch (searchType) {
                case TYPE_ORDER_SEARCH:
                    mTopSearchContentEt.setHint(getString(R.string.order_search_top_search_hint2));
                    mFragment = new OrderListFragment();
                    break;
                case TYPE_ENROLL_RECORD_SEARCH: {
                    mTopSearchContentEt.setHint(getString(R.string.enroll_record_top_search_hint));
                    mFragment = new EnrollRecordListForSearchFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("status_key", 0);
                    mFragment.setArguments(bundle2);
                }
                break;
                case TYPE_SIMPLE_COURSE_SEARCH: {
                    mTopSearchContentEt.setHint(getString(R.string.simple_course_top_search_hint));
                    mFragment = new SimpleCourseListForSearchFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("course_type", -1);
                    mFragment.setArguments(bundle2);
                }
                break;
                default:
                    break;
            }

            if (mFragment != null) {
                // A fragment that does not implement ISearchListener is not attached, which leaves
                // the container empty and mListener null.
                if (mFragment instanceof ISearchListener) {
                    mListener = (ISearchListener) mFragment;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, mFragment)
                            .commit();
                }
            }
        }
    }

    /**
     * 初始化top
     */
    private void initTopSearch() {
        mTopSearchLayout = findViewById(R.id.top_search_layout);
        mTopSearchContentEt = (EditText) mTopSearchLayout.findViewById(R.id.top_search_content_et);
        mTopSearchDelIv = (ImageView) mTopSearchLayout.findViewById(R.id.top_search_del_iv);
        mTopSearchOptionTv = (TextView) mTopSearchLayout.findViewById(R.id.top_search_option_tv);
        mTopSearchConfirmTv = (TextView) mTopSearchLayout.findViewById(R.id.top_search_confirm_tv);
        // NameWatcher is a field initialized when the activity is constructed, so it already
        // exists when this runs from onCreate.
        mTopSearchContentEt.addTextChangedListener(NameWatcher);
        mTopSearchDelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTopSearchContentEt.setText(null);
            }
        });

        mTopSearchOptionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanSearch mirrors whether the input has text: when empty the button reads
                // cancel and closes the screen, otherwise it passes the current text to the
                // fragment.
                if (!isCanSearch) {
                    finish();
                    CommonUtils.hideInputMethod(SearchActivity.this);
                } else {
                    String searchContent = mTopSearchContentEt.getText().toString();
                    if (mListener != null) {
                        mListener.searchAction(searchContent);
                    }
                }
            }
        });
        mTopSearchConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mListener.confirmAction()) {
                    finish();
                }
            }
        });

        // Focus and the keyboard are requested after a 300 ms delay, so the request runs after the
        // screen has been laid out rather than during onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mTopSearchContentEt.requestFocus();
                CommonUtils.showInputMethod(mTopSearchContentEt.getContext(), mTopSearchContentEt);
            }
        }, 300);
    }

    /**
     * Keeps the search bar controls in step with the input length and, after an edit that changes
     * the length, resets the selection to a plain cursor.
     */
    TextWatcher NameWatcher = new TextWatcher() {
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;
        int location = 0;// 记录光标的位置

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            mTopSearchDelIv.setVisibility(onTextLength > 0 ? View.VISIBLE : View.GONE);//搜索删除按钮
            // The text delete view always takes the same visibility as the delete icon.
            mTopSearchLayout.findViewById(R.id.top_search_del_tv).setVisibility(mTopSearchDelIv.getVisibility());
            mTopSearchOptionTv.setText(onTextLength > 0
                    ? getString(R.string.search_confirm)
                    : getString(R.string.cancel));
            SearchActivity.this.isCanSearch = onTextLength > 0;
            // isChanged turns true when the length changed and false otherwise, for example typing
            // "a" into an empty field gives before 0 and now 1, so it becomes true; replacing one
            // character with another keeps the length and leaves it false.
            if (onTextLength != beforeTextLength && !isChanged) {
                isChanged = true;
            } else {
                isChanged = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                // Setting the selection to its own end collapses any selected range to a cursor at
                // that point, and clearing isChanged means this runs once per length-changing
                // edit.
                location = mTopSearchContentEt.getSelectionEnd();
                int index = location;
                Editable editable = mTopSearchContentEt.getText();
                Selection.setSelection(editable, index);
                isChanged = false;
            }
        }
    };

    /**
     * Called by the hosted fragment to reveal the confirm button, whose press runs the fragment's
     * confirmAction.
     */
    public void showConfirm() {
        mTopSearchConfirmTv.setVisibility(View.VISIBLE);
    }

    public void hideConfirm() {
        mTopSearchConfirmTv.setVisibility(View.GONE);
    }
}
