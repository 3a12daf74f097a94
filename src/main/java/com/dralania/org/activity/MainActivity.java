/*
 * Hosts four tab fragments in one container. Each fragment is added once and then only shown or
 * hidden, so its state survives tab switches. Fragments are first looked up by tag, so after
 * recreation the ones the FragmentManager restored are reused rather than duplicated. Red dots are
 * driven by bus events delivered to the onEventMainThread methods, and the home dot combines two
 * flags. A data extra on the launch intent or a new intent is parsed into a screen and opened
 * once.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.activity.tab.DiscoveryFragment;
import com.dralania.org.activity.tab.MainFragment;
import com.dralania.org.activity.tab.MineFragment;
import com.dralania.org.api.Constants;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.event.ClearDiscoveryHasNewEvent;
import com.dralania.org.event.ClearOrderActionEvent;
import com.dralania.org.event.ClearStudentRedEvent;
import com.dralania.org.event.DiscoveryHasNewEvent;
import com.dralania.org.event.GetStudentRedEvent;
import com.dralania.org.event.HasUpdateEvent;
import com.dralania.org.event.IgnoreUpdateEvent;
import com.dralania.org.event.OrderActionEvent;
import com.dralania.org.fragment.MainStudentFromFragment;
import com.dralania.org.listener.IProcessBackBtn;

/**
 * The main screen: the home, student-leads, discover and me tabs with their red dots. A "data"
 * scheme URL handed on by the welcome or login screen is opened once the tabs are up.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Tab indices double as positions in TAB_IDS and mFragments, so these constants, the id array
     * and the fragment setup in onCreate must keep the same order.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_STUDENT = 1;
    public static final int TAB_DISCOVERY = 2;
    public static final int TAB_MINE = 3;

    private static final int[] TAB_IDS = {R.id.activity_main_tab_home, R.id.activity_main_tab_student,
            R.id.activity_main_tab_discovery, R.id.activity_main_tab_mine};

    private final Fragment[] mFragments = new Fragment[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet, so the first switchTab(TAB_HOME) is never skipped as a repeat.
     */
    private int mCurrentTab = -1;

    private View mHomeRed;
    private View mStudentRed;
    private View mDiscoveryRed;
    private View mMineRed;
    /** The home tab's dot stays while an order action or unread comments are pending. */
    private boolean mOrderPending;
    private boolean mCommentsUnread;

    /**
     * Unlike LoginActivity.launch, no NEW_TASK flag is added, so this expects an Activity context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeRed = findViewById(R.id.activity_main_tab_home_red);
        mStudentRed = findViewById(R.id.activity_main_tab_student_red);
        mDiscoveryRed = findViewById(R.id.activity_main_tab_discovery_red);
        mMineRed = findViewById(R.id.activity_main_tab_mine_red);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }

        // Restored fragments are found by the tags switchTab gave them when adding; only missing
        // ones are created below.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = fm.findFragmentByTag(tabTag(i));
        }
        if (mFragments[TAB_HOME] == null) {
            mFragments[TAB_HOME] = new MainFragment();
        }
        if (mFragments[TAB_STUDENT] == null) {
            mFragments[TAB_STUDENT] = new MainStudentFromFragment();
        }
        if (mFragments[TAB_DISCOVERY] == null) {
            mFragments[TAB_DISCOVERY] = new DiscoveryFragment();
        }
        if (mFragments[TAB_MINE] == null) {
            mFragments[TAB_MINE] = new MineFragment();
        }
        ((MainFragment) mFragments[TAB_HOME]).setGetNewStudentOnClickListener(new MainFragment.GetNewStudentOnClickListener() {
            @Override
            public void GetNewStudentOnClick() {
                // The listener is set on every create, a restored fragment included, since a
                // listener object does not survive recreation. Its click moves to the
                // student-leads tab.
                switchTab(TAB_STUDENT);
            }
        });
        switchTab(TAB_HOME);
        // Runs after switchTab, so the tabs are up before another screen opens on top.
        openDataUrl(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent instead of the first one.
        setIntent(intent);
        openDataUrl(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The me-tab dot follows App's update flag on every resume, as well as the update events
        // below.
        mMineRed.setVisibility(App.getInstance().ifHasUpdate() ? View.VISIBLE : View.GONE);
    }

    /**
     * A push or a link may name a screen in the "data" extra: ActionUtils turns it into the intent
     * of that screen.
     */
    private void openDataUrl(Intent intent) {
        String data = intent == null ? null : intent.getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Removed before parsing, so a later call with the same intent object finds nothing and
        // the screen is not opened twice.
        intent.removeExtra("data");
        ActionUtils.ParseResult result = ActionUtils.parseActionIntent(this, data);
        // A URL the parser cannot map leaves result.intent null, and nothing opens.
        if (result.intent != null) {
            startActivity(result.intent);
        }
    }

    private static String tabTag(int index) {
        // For example, TAB_STUDENT gives "MainActivity1"; this tag names the fragment when it is
        // added and finds it again after a restore.
        return TAG + index;
    }

    public void switchTab(int index) {
        // Selecting the tab already shown does nothing, so no empty transaction is committed.
        if (index == mCurrentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            Fragment fragment = mFragments[i];
            if (i == index) {
                // A fragment is added the first time its tab is shown; after that it is only shown
                // and hidden, never removed.
                if (!fragment.isAdded()) {
                    ft.add(R.id.activity_main_content, fragment, tabTag(i));
                }
                ft.show(fragment);
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        // commitAllowingStateLoss lets a switch that comes after onSaveInstanceState go through
        // instead of throwing; such a switch may be lost on restore.
        ft.commitAllowingStateLoss();
        mCurrentTab = index;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                switchTab(i);
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Before any tab is shown there is no fragment to ask. A fragment implementing
        // IProcessBackBtn that returns true consumes the back press.
        Fragment fragment = mCurrentTab < 0 ? null : mFragments[mCurrentTab];
        if (fragment instanceof IProcessBackBtn && ((IProcessBackBtn) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public void onEventMainThread(GetStudentRedEvent event) {
        mStudentRed.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(ClearStudentRedEvent event) {
        mStudentRed.setVisibility(View.GONE);
    }

    public void onEventMainThread(DiscoveryHasNewEvent event) {
        mDiscoveryRed.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(ClearDiscoveryHasNewEvent event) {
        mDiscoveryRed.setVisibility(View.GONE);
    }

    /**
     * A new order action lights the home tab and the order tile; the order screens clear both.
     */
    public void onEventMainThread(OrderActionEvent event) {
        mOrderPending = true;
        showHomeRed();
        ((MainFragment) mFragments[TAB_HOME]).showRed(true);
    }

    public void onEventMainThread(ClearOrderActionEvent event) {
        mOrderPending = false;
        showHomeRed();
        ((MainFragment) mFragments[TAB_HOME]).showRed(false);
    }

    /**
     * COMMENT_QUERY_UNREAD_COUN: the unread comment count in App's cache changed;
     * COMMENT_REFRESH: the comments were read.
     */
    public void onEventMainThread(ActionEvent event) {
        if (event.actionType == Constants.ActionType.COMMENT_QUERY_UNREAD_COUN) {
            String count = App.getInstance().getCache("comment_unread_count");
            // An absent cache value or "0" clears the flag; any other string, for example "3",
            // sets it.
            mCommentsUnread = !TextUtils.isEmpty(count) && !"0".equals(count);
            showHomeRed();
        } else if (event.actionType == Constants.ActionType.COMMENT_REFRESH) {
            mCommentsUnread = false;
            showHomeRed();
        }
    }

    private void showHomeRed() {
        // Both flags meet here, so clearing one source keeps the dot on while the other is still
        // pending.
        mHomeRed.setVisibility(mOrderPending || mCommentsUnread ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(HasUpdateEvent event) {
        mMineRed.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(IgnoreUpdateEvent event) {
        mMineRed.setVisibility(View.GONE);
    }
}
