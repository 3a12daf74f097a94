/*
 * Base activity that inflates a subclass's layout, makes the optional toolbar the support action
 * bar, and looks up the title, left-title and word views, any of which may be absent from the
 * layout. Subclasses call setBack or setLeft to set up the left side, and setRight, setCustomMenu
 * or setRightState to set up the right side. The right-side calls only store the items, the
 * listener and the enabled state, then invalidate the options menu; onCreateOptionsMenu rebuilds
 * the menu from that stored state. The navigation listener is kept in mLeftClickListener, so
 * onLeftButtonClick can run it without a toolbar tap.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.common.utils.InputMethodUtils;
import com.dralania.org.R;

/**
 * Activity的基类，封装了一些公共的功能 Activity相关的常用操作请放在这里 基类里面不要含有强业务性的代码，请抽出去
 */

public abstract class CommonBaseActivity extends AppCompatActivity {
    private static final String TAG = CommonBaseActivity.class.getSimpleName();
    /**
     * Enabled state applied to every custom menu item. UNSET leaves items as the menu creates
     * them. Once setRightState has run, its value stays through later setCustomMenu calls.
     */
    private static final int RIGHT_STATE_UNSET = -1;
    private static final int RIGHT_STATE_ENABLE = 0;
    private static final int RIGHT_STATE_DISABLE = 1;
    protected View mTitle;
    protected ActionBar mActionBar;
    protected Toolbar mToolbar;
    private TextView mTvTitle;
    private TextView mLeftTitle;
    /**
     * The words under the back arrow and under a right-hand icon: the arrow and the icons are
     * placeholder shapes, so each icon button also carries a word.
     */
    private TextView mBackWord;
    private TextView mRightWord;
    private View.OnClickListener mLeftClickListener;
    /**
     * Receives the id and param of a tapped custom item; when null, taps are consumed but do
     * nothing.
     */
    private IOnMenuClick mOnMenuClick;
    private int mRightState = RIGHT_STATE_UNSET;
    /**
     * Items shown on the right of the toolbar; null or empty gives an empty menu.
     */
    private CustomMenuItem[] mCustomMenuItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResource runs inside the subclass's super.onCreate call, so it must not depend
        // on fields the subclass assigns later in its own onCreate.
        setContentView(getLayoutResource());
        mTitle = findViewById(R.id.layout_title);
        mToolbar = (Toolbar) findViewById(R.id.layout_title_tb);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // The up arrow stays hidden until setBack turns it on, and the indicator icon is set
            // now so it is ready then. The blank title leaves the layout's title view as the only
            // title text.
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle("");
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_nav_back_black_n);
        }
        mTvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        mLeftTitle = (TextView) findViewById(R.id.layout_left_title);
        mBackWord = (TextView) findViewById(R.id.layout_title_tv_back);
        mRightWord = (TextView) findViewById(R.id.layout_title_tv_right);
    }

    protected abstract int getLayoutResource();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.v(TAG, "onCreateOptionsMenu");
        // The menu is rebuilt after each invalidateOptionsMenu, so clearing it keeps items from
        // piling up.
        menu.clear();
        if (mCustomMenuItems != null && mCustomMenuItems.length > 0) {
            // custom menu
            for (final CustomMenuItem cItem : mCustomMenuItems) {
                // Items are added without ids; the listener below captures cItem and reports its
                // own id and param instead.
                MenuItem i = menu.add(cItem.text);
                // An icon of 0, the field default, means a text-only item.
                if (cItem.icon > 0) {
                    i.setIcon(cItem.icon);
                }
                // setShowAsAction needs API 11. The CustomMenuShowType values equal the MenuItem
                // SHOW_AS_ACTION constants, so they pass through unchanged, and UNDEFINED keeps
                // the platform default.
                if (Build.VERSION.SDK_INT >= 11) {
                    if (cItem.showType != CustomMenuShowType.TYPE_UNDEFINED) {
                        i.setShowAsAction(cItem.showType);
                    }
                }
                if (mRightState != RIGHT_STATE_UNSET) {
                    i.setEnabled(mRightState == RIGHT_STATE_ENABLE);
                }
                i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (mOnMenuClick != null) {
                            mOnMenuClick.onMenuClick(cItem.id, cItem.param);
                        }
                        // Returning true marks the click handled even with no listener, so
                        // onOptionsItemSelected is not reached for these items.
                        return true;
                    }
                });
            }
        }
        return true;
    }

    /**
     * Shows the up arrow and the back word, and makes navigation finish the activity. Without a
     * toolbar, only the arrow flag is set and no listener is stored.
     */
    protected void setBack() {
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (mToolbar != null) {
            if (mLeftTitle != null) mLeftTitle.setVisibility(View.GONE);
            setBackWord(getString(R.string.hermes_back));
            mLeftClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };
            mToolbar.setNavigationOnClickListener(mLeftClickListener);
        }
    }

    /**
     * Works like setBack() but uses the caller's listener, which onLeftButtonClick also runs; a
     * null listener makes navigation taps do nothing.
     */
    protected void setBack(View.OnClickListener listener) {
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (mToolbar != null) {
            if (mLeftTitle != null) mLeftTitle.setVisibility(View.GONE);
            setBackWord(getString(R.string.hermes_back));
            mLeftClickListener = listener;
            mToolbar.setNavigationOnClickListener(mLeftClickListener);
        }
    }

    /**
     * Replaces the arrow with a text button and clears the back word. mLeftClickListener is left
     * as it was, so onLeftButtonClick still runs any earlier setBack listener, not this one.
     */
    protected void setLeft(String str, View.OnClickListener listener) {
        if (mLeftTitle != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setHomeButtonEnabled(false);
            mLeftTitle.setVisibility(View.VISIBLE);
            mLeftTitle.setText(str);
            mLeftTitle.setOnClickListener(listener);
            setBackWord(null);
        }
    }

    /**
     * Shows a word under the toolbar's navigation icon (setBack shows 返回); null hides it.
     */
    protected void setBackWord(String word) {
        if (mBackWord != null) {
            mBackWord.setText(word);
            mBackWord.setVisibility(word == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Writes to the layout's title view, not the window title; without that view, the call does
     * nothing.
     */
    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Shows one always-visible text item. The listener receives the toolbar as its view; with a
     * null listener, the item still shows but taps do nothing.
     */
    public void setRight(String str, final View.OnClickListener listener) {
        CustomMenuItem[] customMenues = new CustomMenuItem[1];
        customMenues[0] = new CustomMenuItem();
        customMenues[0].text = str;
        customMenues[0].showType = CustomMenuShowType.TYPE_ALWAYS;
        IOnMenuClick l = null;
        if (listener != null) {
            l = new IOnMenuClick() {

                @Override
                public void onMenuClick(int id, Object param) {
                    listener.onClick(mToolbar);
                }
            };
        }
        setCustomMenu(customMenues, l);
    }

    /**
     * Shows one always-visible icon item, plus a word under it when iconWord knows the icon.
     */
    public void setRight(int res, final View.OnClickListener listener) {
        CustomMenuItem[] customMenues = new CustomMenuItem[1];
        customMenues[0] = new CustomMenuItem();
        customMenues[0].text = "";
        customMenues[0].icon = res;
        customMenues[0].showType = CustomMenuShowType.TYPE_ALWAYS;
        IOnMenuClick l = null;
        if (listener != null) {
            l = new IOnMenuClick() {

                @Override
                public void onMenuClick(int id, Object param) {
                    listener.onClick(mToolbar);
                }
            };
        }
        // setCustomMenu hides the word, so it must run before the word is shown again.
        setCustomMenu(customMenues, l);
        String word = iconWord(res);
        if (mRightWord != null && word != null) {
            mRightWord.setText(word);
            mRightWord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The word under a right-hand icon: the icons given to setRight are search and help.
     */
    private String iconWord(int res) {
        if (res == R.drawable.ic_search) {
            return getString(R.string.search);
        } else if (res == R.drawable.ic_help || res == R.drawable.ic_helpwhite) {
            return getString(R.string.get_student_menu_item_help);
        }
        return null;
    }

    /**
     * Keeps the caller's array itself. The menu is rebuilt later, when the platform calls
     * onCreateOptionsMenu.
     */
    public void setCustomMenu(CustomMenuItem[] menues, IOnMenuClick onMenuClick) {
        Log.v(TAG, "setCustomMenu items");
        // a new menu drops the word of an icon set before; setRight(int, ...) puts its own back
        if (mRightWord != null) mRightWord.setVisibility(View.GONE);
        mCustomMenuItems = menues;
        mOnMenuClick = onMenuClick;
        invalidateOptionsMenu();
    }

    public void setRightState(boolean enable) {
        Log.v(TAG, "setRightState, will set enable:" + enable);
        mRightState = enable ? RIGHT_STATE_ENABLE : RIGHT_STATE_DISABLE;
        invalidateOptionsMenu();
    }

    /**
     * Sends resource titles to the layout's title view through setTitle(String).
     */
    @Override
    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * Runs the stored navigation listener with the toolbar as the view; does nothing until setBack
     * has stored one.
     */
    public void onLeftButtonClick() {
        if (mLeftClickListener != null) {
            mLeftClickListener.onClick(mToolbar);
        }
    }

    public static void hideInputMethod(Activity context) {
        InputMethodUtils.hideSoftInput(context);
    }

    public static void showInputMethod(View v) {
        if (v != null) InputMethodUtils.showSoftInput(v);
    }

    public interface IOnMenuClick {
        void onMenuClick(int id, Object param);
    }

    /**
     * A non-static inner class, so each instance is created through an activity instance. showType
     * defaults to 0, which is TYPE_NEVER, so callers set it explicitly.
     */
    public class CustomMenuItem {
        public String text;
        public int icon;
        public int id;
        public int showType;
        public Object param;
    }

    public class CustomMenuShowType {
        public static final int TYPE_UNDEFINED = -1;
        public static final int TYPE_NEVER = 0;
        public static final int TYPE_IF_ROOM = 1;
        public static final int TYPE_ALWAYS = 2;
        public static final int TYPE_WITH_TEXT = 4;
    }


}
