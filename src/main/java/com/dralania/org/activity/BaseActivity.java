/*
 * Gives every screen the same lifecycle wiring. On create it adds itself to App's activity list
 * and registers for events. On start and stop it notifies App, and on resume and pause it reports
 * the page to Umeng analytics under getTAG(). onDestroy undoes these registrations and asks
 * ApiUtils to cancel requests made with this activity. Logout, forced-logout and exit events
 * finish the activity; the two logout events first call an overridable hook and then open
 * LoginActivity.
 */
package com.dralania.org.activity;

import android.os.Bundle;
import android.util.Log;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.common.api.ApiUtils;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.event.BeLogoutEvent;
import com.dralania.org.event.ExitAppEvent;
import com.dralania.org.event.UserLogoutEvent;
import com.dralania.org.listener.IGetTagListener;
import com.dralania.org.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends CommonBaseActivity implements IGetTagListener {

    /**
     * Subclasses override this so analytics pages carry their own name; otherwise every page
     * reports as BaseActivity.
     */
    @Override
    public String getTAG() {
        return TAG;
    }

    private static final String TAG = BaseActivity.class.getSimpleName();
    private CommonDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        EventUtils.registerEvent(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.getInstance().onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getTAG());
    }

    @Override
    protected void onPause() {
        // Ends the page before onPause, the reverse of the order in onResume, so each start call
        // is matched by an end call.
        MobclickAgent.onPageEnd(getTAG());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        App.getInstance().onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        App.getInstance().removeActivity(this);
        ApiUtils.cancel(this);
        // A failure to unregister is only logged, so super.onDestroy still runs.
        try {
            EventUtils.unRegisterEvent(this);
        } catch (Exception e) {
            Log.e(TAG, "unRegister event error, e:" + e.getLocalizedMessage());
        }
        super.onDestroy();
    }

    /**
     * The analytics event and toast appear only when showMsg is set; the hook, finish and login
     * launch run in every case.
     */
    public void onEventMainThread(BeLogoutEvent e) {
        if (e.showMsg) {
            MobclickAgent.onEvent(this, "login_conflict");
            ToastUtils.showMessage(this, getString(R.string.login_conflict));
        }
        userBeLogout();
        finish();
        LoginActivity.launch(this);
    }

    public void onEventMainThread(UserLogoutEvent e) {
        userLogout();
        finish();
        LoginActivity.launch(this);
    }

    public void onEventMainThread(ExitAppEvent e) {
        finish();
    }

    /**
     * Empty hooks for subclasses; each runs before the activity finishes and LoginActivity opens.
     */
    protected void userLogout() {
    }

    protected void userBeLogout() {
    }
}
