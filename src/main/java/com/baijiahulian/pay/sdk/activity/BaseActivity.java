/*
 * Base screen for the SDK's activities. onCreate inflates the subclass layout, finds the optional
 * title bar views, and installs the toolbar as the action bar with its title blanked and its up
 * arrow hidden. Subclasses then call setBack, setTitle and setRight or setCustomMenu. The menu
 * setters only store items, a click callback and an enable state in fields, then call
 * invalidateOptionsMenu; onCreateOptionsMenu rebuilds the whole menu from those fields. onDestroy
 * passes the activity to ApiUtils.cancel before the platform teardown.
 */
package com.baijiahulian.pay.sdk.activity;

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

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.utils.ApiUtils;
import com.dralania.org.listener.IGetTagListener;
import com.baijiahulian.pay.sdk.utils.InputMethodUtils;

public abstract class BaseActivity extends AppCompatActivity implements
        IGetTagListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Tri-state for the right-hand menu items: UNSET leaves each item's default enabled state
     * alone, while the other two force setEnabled on every item at each rebuild.
     */
    private static final int RIGHT_STATE_UNSET = -1;
    private static final int RIGHT_STATE_ENABLE = 0;
    private static final int RIGHT_STATE_DISABLE = 1;

    protected ActionBar mActionBar;
    protected Toolbar mToolbar;

    protected View mTitle;
    private TextView mTvTitle;
    /** The word under the back arrow, which is a placeholder shape; setBack shows it. */
    private TextView mTvBack;

    private int mRightState = RIGHT_STATE_UNSET;

    /**
     * Navigation handler installed by setBack. It stays null unless a toolbar was found, and then
     * onLeftButtonClick does nothing.
     */
    private View.OnClickListener mLeftClickListener;

    /**
     * Items and click callback read by onCreateOptionsMenu; setCustomMenu replaces both together.
     */
    private CustomMenuItem[] mCustomMenuItems = null;
    private IOnMenuClick mOnMenuClick;

    public interface IOnMenuClick {
        void onMenuClick(int id, Object param);
    }

    /**
     * Returning 0 or a negative value skips setContentView, as CreateVIPActivity does. The title
     * bar views are then not in the layout, and the null checks here and in the setters cover
     * that.
     */
    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int res = getLayoutResource();
        if (res > 0)
            setContentView(res);

        mTitle = findViewById(R.id.layout_pay_sdk_title);

        mToolbar = (Toolbar) findViewById(R.id.layout_pay_sdk_title_tb);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        // mActionBar may be the toolbar installed above, one supplied by the theme, or null. Its
        // title is blanked because visible title text goes to mTvTitle, and the up arrow stays
        // hidden until setBack turns it on.
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle("");
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_pay_arrow_return_orange);
        }

        mTvTitle = (TextView) findViewById(R.id.layout_pay_sdk_title_tv_title);
        mTvBack = (TextView) findViewById(R.id.layout_pay_sdk_title_tv_back);
    }

    @Override
    protected void onDestroy() {
        // Requests are started with the activity as their first argument, as in
        // PayApi.createVip(this, ...) in CreateVIPActivity, and the same activity is handed to
        // ApiUtils.cancel here.
        ApiUtils.cancel(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.v(TAG, "onCreateOptionsMenu");

        // The menu is rebuilt from scratch each time invalidateOptionsMenu runs, so clearing first
        // keeps old items from piling up; with no custom items the menu is left empty.
        menu.clear();
        if (mCustomMenuItems != null && mCustomMenuItems.length > 0) {
            for (final CustomMenuItem cItem : mCustomMenuItems) {
                MenuItem i = menu.add(cItem.text);
                // Icon 0, the field default, means text only; setRight(int) sets empty text plus
                // an icon.
                if (cItem.icon > 0) {
                    i.setIcon(cItem.icon);
                }
                // setShowAsAction exists on MenuItem from API 11. A new CustomMenuItem has
                // showType 0 (TYPE_NEVER), not TYPE_UNDEFINED, so callers must set -1 explicitly
                // to skip this call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && cItem.showType != CustomMenuShowType.TYPE_UNDEFINED) {
                    i.setShowAsAction(cItem.showType);
                }
                // The single state from setRightState applies to every item alike.
                if (mRightState != RIGHT_STATE_UNSET) {
                    i.setEnabled(mRightState == RIGHT_STATE_ENABLE);
                }
                // Each item's id and param are captured per item. With no IOnMenuClick set, the
                // click is still consumed and nothing happens.
                i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (mOnMenuClick != null)
                            mOnMenuClick.onMenuClick(cItem.id, cItem.param);
                        return true;
                    }
                });
            }

        }

        return true;
    }

    /**
     * Shows the up arrow and the back word, and makes the navigation button finish the activity.
     * Without a toolbar only the arrow flag is set and no click handler is kept.
     */
    protected void setBack() {
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (this.mToolbar != null) {
            if (mTvBack != null)
                mTvBack.setVisibility(View.VISIBLE);
            mLeftClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            };
            this.mToolbar.setNavigationOnClickListener(mLeftClickListener);
        }
    }


    /**
     * Works like setBack() but with a caller-supplied handler, which onLeftButtonClick also
     * invokes; a null listener leaves navigation clicks unhandled.
     */
    protected void setBack(View.OnClickListener listener) {
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (this.mToolbar != null) {
            if (mTvBack != null)
                mTvBack.setVisibility(View.VISIBLE);
            mLeftClickListener = listener;
            this.mToolbar.setNavigationOnClickListener(mLeftClickListener);
        }

    }

    /**
     * Overload for plain strings that writes only to the custom title view, so the action bar
     * title stays blank. It does nothing if the layout has no title view.
     */
    public void setTitle(String title) {
        if (mTvTitle != null)
            mTvTitle.setText(title);
    }

    /**
     * 设置显示只有文字的右上角按钮
     *
     * @param str
     * @param listener
     */
    public void setRight(String str, final View.OnClickListener listener) {
        // Replaces any existing custom menu with one text item that is always shown. The View
        // listener receives mToolbar as its view; a null listener leaves the item clickable but
        // inert.
        CustomMenuItem[] items = new CustomMenuItem[1];
        items[0] = new CustomMenuItem();
        items[0].text = str;
        items[0].showType = CustomMenuShowType.TYPE_ALWAYS;
        IOnMenuClick listener2 = null;
        if (listener != null) {
            listener2 = new IOnMenuClick() {
                @Override
                public void onMenuClick(int id, Object param) {
                    listener.onClick(mToolbar);
                }
            };
        }

        setCustomMenu(items, listener2);
    }

    /**
     * 设置显示只有图标的右上角按钮
     *
     * @param iconResId
     * @param listener
     */
    public void setRight(int iconResId, final View.OnClickListener listener) {
        // Same single-item wrapping as the text variant, but with empty text and the given icon.
        CustomMenuItem[] items = new CustomMenuItem[1];
        items[0] = new CustomMenuItem();
        items[0].text = "";
        items[0].icon = iconResId;
        items[0].showType = CustomMenuShowType.TYPE_ALWAYS;
        IOnMenuClick listener2 = null;
        if (listener != null) {
            listener2 = new IOnMenuClick() {
                @Override
                public void onMenuClick(int id, Object param) {
                    listener.onClick(mToolbar);
                }
            };
        }

        setCustomMenu(items, listener2);
    }

    /**
     * Stores the array itself, so later changes to it appear at the next menu rebuild. A null or
     * empty array clears the menu.
     */
    public void setCustomMenu(CustomMenuItem[] menus, IOnMenuClick listener) {
        Log.v(TAG, "setCustomMenu items");

        mCustomMenuItems = menus;
        mOnMenuClick = listener;
        invalidateOptionsMenu();
    }

    /**
     * The state persists and also governs items set later; once set, there is no way back to the
     * unset state.
     */
    public void setRightState(boolean enable) {
        Log.v(TAG, "setRightState, will set enable:" + enable);

        mRightState = enable ? RIGHT_STATE_ENABLE : RIGHT_STATE_DISABLE;
        invalidateOptionsMenu();
    }

    /**
     * Lets code outside the toolbar trigger the same back handling; it does nothing until setBack
     * has run with a toolbar present.
     */
    public void onLeftButtonClick() {
        if (mLeftClickListener != null)
            mLeftClickListener.onClick(mToolbar);
    }

    @Override
    public void setTitle(int id) {
        // Routes resource titles through the string overload so they reach the custom title view
        // too.
        setTitle(getString(id));
    }

    public static void hideInputMethod(Activity activity) {
        InputMethodUtils.hideSoftInput(activity);
    }

    public static void showInputMethod(View view) {
        // Null views are ignored.
        if (view != null) {
            InputMethodUtils.showSoftInput(view);
        }
    }

    /**
     * The values equal MenuItem's SHOW_AS_ACTION constants (never 0, if room 1, always 2, with
     * text 4), so showType is passed straight to setShowAsAction; flags may be combined, e.g. 1|4
     * = 5.
     */
    public class CustomMenuShowType {
        public static final int TYPE_UNDEFINED = -1;
        public static final int TYPE_NEVER = 0;
        public static final int TYPE_IF_ROOM = 1;
        public static final int TYPE_ALWAYS = 2;
        public static final int TYPE_WITH_TEXT = 4;
    }

    /**
     * This is an inner, non-static class, so code without an enclosing instance must create it as
     * activity.new CustomMenuItem(). id and param are handed back unchanged to IOnMenuClick.
     */
    public class CustomMenuItem {
        public int id;
        public String text;
        public int icon;
        public int showType;
        public Object param;
    }
}
