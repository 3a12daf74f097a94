/*
 * Settings screen for the signed-in account. It shows and edits the student-consult permission and
 * the do-not-disturb switch, shows the cache size, the app version and a new-version badge, and
 * sends taps to logout, the update check and the sub-screens. The consult permission is first read
 * from a disk cache under "org_permit_chat" and then fetched from the server, and that fetch
 * rewrites the cache; toggling the switch sends the new value back. The do-not-disturb state comes
 * in through launch extras and leaves only as this screen's result. Logout and the update check
 * run asynchronously and finish this screen from their callbacks.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.common.utils.AppUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.upgrade.AppCheckUpdateCallback;
import com.valravia.hubble.sdk.upgrade.AppUpdateModel;
import com.dralania.common.AppConfig;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.PushApi;
import com.dralania.org.api.SettingApi;
import com.dralania.org.api.model.OrgPermitChatModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.dialog.VersionUpdateDialog;
import com.dralania.org.event.ExitAppEvent;
import com.dralania.org.event.ForceUpdateEvent;
import com.dralania.org.event.IgnoreUpdateEvent;
import com.dralania.org.utils.CacheCleanManager;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.utils.UpdateUtil;
import com.dralania.org.views.FakeSwitchButton;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, FakeSwitchButton.OnChangeListener {

    /**
     * These extra keys are read back in onCreate. Only the result key INTENT_OUT_BOOL_DND is
     * public, because the caller reads it from the returned Intent.
     */
    private static final String INTENT_STR_START_TIME = "start_time";
    private static final String INTENT_STR_END_TIME = "end_time";
    private static final String INTENT_BOOLEAN_DND = "dnd";
    public static final String INTENT_OUT_BOOL_DND = "r_dnd";

    /**
     * Uses plain startActivity, so no caller receives the do-not-disturb result set on each
     * toggle. A caller that needs that value starts the Intent from createIntent for a result
     * instead.
     */
    public static void launch(Context context, boolean isOpen, String startTime, String endTime) {
        Intent i = createIntent(context, isOpen, startTime, endTime);
        context.startActivity(i);
    }

    /**
     * Packs the do-not-disturb flag and its time window. The times are only displayed on this
     * screen. A null or empty time leaves the range label as laid out.
     */
    public static Intent createIntent(Context context, boolean isOpen, String startTime, String endTime) {
        Intent i = new Intent(context, SettingActivity.class);
        i.putExtra(INTENT_STR_START_TIME, startTime);
        i.putExtra(INTENT_STR_END_TIME, endTime);
        i.putExtra(INTENT_BOOLEAN_DND, isOpen);
        return i;
    }

    private static final String TAG = SettingActivity.class.getSimpleName();

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_setting;
    }

    /**
     * A group of rows that is hidden as a whole when the user lacks the setting permission.
     */
    private LinearLayout mSettingAuthLayout;
    private RelativeLayout mSettingOrgTelephoneLayout;
    private RelativeLayout mSettingOrgPayPasswordLayout;
    private View mSettingBlack;
    private FakeSwitchButton mConsultSwitchButton;
    private TextView mTvDNDTime;
    private TextView mTvVersion;

    /**
     * A badge that is shown while the app reports a pending update. onResume toggles it, and an
     * IgnoreUpdateEvent hides it.
     */
    private View mViewHasNew;
    private FakeSwitchButton mSbDND;
    private RelativeLayout mSettingCacheLayout;
    //清除缓存
    private TextView mTvCleanCache;

    /**
     * This mirrors the do-not-disturb switch. It is updated on every toggle and handed back to the
     * me tab as the screen's result.
     */
    private boolean mDndOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_setting);
        setBack();

        // Every view is bound before any listener or state is set below, and the later steps
        // assume these fields are non-null.
        mSettingAuthLayout = (LinearLayout) findViewById(R.id.setting_auth_ll);
        mSettingOrgTelephoneLayout = (RelativeLayout) findViewById(R.id.setting_org_telephone_rl);
        mSettingOrgPayPasswordLayout = (RelativeLayout) findViewById(R.id.setting_org_pay_password_rl);
        mSettingBlack = findViewById(R.id.setting_rl_black);

        mConsultSwitchButton = (FakeSwitchButton) findViewById(R.id.student_consult_switch_button);
        mTvDNDTime = (TextView) findViewById(R.id.setting_tv_dnd_time);
        mTvVersion = (TextView) findViewById(R.id.setting_tv_version);
        mViewHasNew = findViewById(R.id.setting_tv_has_new);

        mSbDND = (FakeSwitchButton) findViewById(R.id.setting_sb_dnd);
        mSettingCacheLayout = (RelativeLayout) findViewById(R.id.setting_rl_clean_cache);
        mTvCleanCache = (TextView) findViewById(R.id.setting_tv_clean_cache);

        // This activity is the consult switch's own listener, so onChange must tell the switches
        // apart. The do-not-disturb switch gets a separate anonymous listener instead.
        mConsultSwitchButton.setOnChangeListener(this);
        mSettingOrgTelephoneLayout.setOnClickListener(this);
        mSettingOrgPayPasswordLayout.setOnClickListener(this);
        mSettingBlack.setOnClickListener(this);
        findViewById(R.id.setting_tv_logout).setOnClickListener(this);
        findViewById(R.id.setting_rl_check_update).setOnClickListener(this);
        mSettingCacheLayout.setOnClickListener(this);

        TextView testTv = (TextView) findViewById(R.id.setting_tv_test);
        AppUtils.getMetaData(SettingActivity.this, "UMENG_CHANNEL");
        testTv.setVisibility(View.GONE);
        findViewById(R.id.setting_tv_test_device).setVisibility(View.GONE);

        // A missing extra means closed. The switch is set from this value before its listener is
        // attached, so this first setOpen cannot reach that listener or set a result.
        mDndOpen = getIntent().getBooleanExtra(INTENT_BOOLEAN_DND, false);
        String startTime = getIntent().getStringExtra(INTENT_STR_START_TIME);
        String endTime = getIntent().getStringExtra(INTENT_STR_END_TIME);

        // Both times must be non-empty. For example, "22:00" and "08:00" show as "22:00-08:00",
        // and if either is missing the label keeps its layout text.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime))
            mTvDNDTime.setText(startTime + "-" + endTime);
        mSbDND.setOpen(mDndOpen);

        mSbDND.setOnChangeListener(new FakeSwitchButton.OnChangeListener() {
            @Override
            public void onChange(FakeSwitchButton sb, boolean state) {
                // Only switching do-not-disturb on is sent as an analytics event. Every change, on
                // or off, replaces the result Intent, so the last state before leaving is the one
                // returned.
                if (state)
                    MobclickAgent.onEvent(SettingActivity.this, "system_dnd");
                mDndOpen = state;
                setResult(RESULT_OK, new Intent().putExtra(INTENT_OUT_BOOL_DND, mDndOpen));
            }
        });

        // Without AUTH_SETTING the whole auth group is set to GONE. Its rows keep their click
        // listeners, but Android does not deliver taps to views that are gone.
        if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_SETTING)) {
            mSettingAuthLayout.setVisibility(View.GONE);
        }

        // Computing the cache size may throw. The error is only printed, and the label keeps its
        // layout text.
        try {
            mTvCleanCache.setText(CacheCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setting_version is a format string that takes the app version name as its single
        // argument.
        mTvVersion.setText(String.format(getString(R.string.setting_version), AppUtils.getAppVersion(this)));

        // The cache is read first so the switch shows the last known permission at once. The
        // network result then overwrites both the switch and the cache.
        initPermitChatStatus();
        loadPermitChatStatusFromNet();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The check runs again on every resume. An update that was found or ignored while another
        // screen was on top shows correctly on return.
        if (App.getInstance().ifHasUpdate())
            mViewHasNew.setVisibility(View.VISIBLE);
        else
            mViewHasNew.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the response last stored by loadPermitChatStatusFromNet. Whatever the parse yields, a
     * null model or null data leaves the switch closed.
     */
    private void initPermitChatStatus() {
        String s = DiskCache.getString("org_permit_chat");
        OrgPermitChatModel model = JsonUtils.parseString(s, OrgPermitChatModel.class);
        refreshPermitChatStatus(model);
    }

    /**
     * Maps orgPermit onto the switch. Only 1 opens it; 0, any other value such as 2, a null model
     * or null data all close it.
     */
    private void refreshPermitChatStatus(OrgPermitChatModel model) {
        boolean status = false;
        if (model != null && model.data != null) {
            switch (model.data.orgPermit) {
                case 0:
                    status = false;
                    break;
                case 1:
                    status = true;
                    break;
                default:
                    status = false;
                    break;
            }
        }
        if (status) {
            mConsultSwitchButton.setOpen(true);
        } else {
            mConsultSwitchButton.setOpen(false);
        }
    }

    /**
     * On success the model is stored as JSON before the switch is refreshed, so the next onCreate
     * starts from this value. On failure the switch keeps what the cache gave, and an error
     * message is shown.
     */
    private void loadPermitChatStatusFromNet() {
        IHttpResponse<OrgPermitChatModel> listener = new AsyncHttpInterface<OrgPermitChatModel>() {

            @Override
            public void onSuccess(OrgPermitChatModel orgPermitChatModel, Object param) {
                DiskCache.put("org_permit_chat", JsonUtils.toString(orgPermitChatModel));
                refreshPermitChatStatus(orgPermitChatModel);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(SettingActivity.this, error);
            }

        };

        SettingApi.getPermitChatStatus(this, App.getInstance().getUserToken(), listener);
    }


    /**
     * Sends 1 for open and 0 for closed, the same values refreshPermitChatStatus reads. The
     * response is not applied to the switch or the cache, which only the next load rewrites. On
     * failure the switch stays where the user put it, and an error is shown.
     */
    private void setPermitChatStatus(boolean isOpen) {
        IHttpResponse<OrgPermitChatModel> listener = new AsyncHttpInterface<OrgPermitChatModel>() {

            @Override
            public void onSuccess(OrgPermitChatModel orgPermitChatModel, Object param) {

            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(SettingActivity.this, error);
            }

        };

        int i = isOpen ? 1 : 0;
        SettingApi.setPermitChatStatus(this, App.getInstance().getUserToken(), i, listener);

    }

    /**
     * 开关监听
     */
    @Override
    public void onChange(FakeSwitchButton sb, boolean state) {
        // Opening is sent to the server at once. Closing first asks in a non-cancelable dialog:
        // button 0 sets the switch back to open, and button 1 sends the close.
        if (sb.equals(mConsultSwitchButton)) {
            if (state) {
                setPermitChatStatus(true);
            } else {
                new CommonDialog.Builder(SettingActivity.this)
                        .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                        .setCancelable(false)
                        .setTitle(getString(R.string.setting_student_consult_hint))
                        .setMessage(getString(R.string.setting_student_consult_switch_button_close_hint))
                        .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                        .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public boolean onClick(View button, int buttonIndex, EditText editText) {
                                if (buttonIndex == 0) {
                                    mConsultSwitchButton.setOpen(true);
                                } else if (buttonIndex == 1) {
                                    setPermitChatStatus(false);
                                }
                                return false;
                            }
                        }).build().show(getSupportFragmentManager(), TAG);
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Shows a loading dialog and calls logout on the server with both the user token and
            // the IM token. Success clears the local session through App.logout and then finishes.
            // Failure dismisses the dialog, shows the error and finishes without clearing the
            // session, so the user stays signed in.
            case R.id.setting_tv_logout: {
                final LoadingDialog dialog = LoadingDialog.getInstance();
                dialog.show(getSupportFragmentManager(), TAG, getString(R.string.setting_logging_out));
                PushApi.logout(SettingActivity.this, App.getInstance().getUserToken(), App.getInstance().getImToken(), new AbsHttpResponse<BooleanResultModel>() {
                    @Override
                    public void onSuccess(@NonNull BooleanResultModel booleanResultModel, Object param) {
                        dialog.dismiss();
                        App.getInstance().logout();
                        finish();
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        dialog.dismiss();
                        ApiErrorUtils.showSimpleApiErrorMsg(SettingActivity.this, error);
                        finish();
                    }
                });
            }
            break;
            case R.id.setting_org_telephone_rl: {
                OrgTelephoneActivity.launch(SettingActivity.this);
            }
            break;
            case R.id.setting_org_pay_password_rl: {
                OrgPayPasswordActivity.launch(SettingActivity.this);
            }
            break;
            case R.id.setting_rl_black: {
                FollowsActivity.launch(SettingActivity.this, 5);
            }
            break;
            // Clearing needs confirmation through button 1. After clearing, the label is set to
            // the fixed text "0.00KB" rather than recomputed. If clearing throws, a toast is shown
            // and the label keeps the old size.
            case R.id.setting_rl_clean_cache: {
                new CommonDialog.Builder(SettingActivity.this)
                        .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                        .setCancelable(false)
                        .setTitle(getString(R.string.setting_student_consult_hint))
                        .setMessage(getString(R.string.setting_message_clear_cache))
                        .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                        .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {

                            @Override
                            public boolean onClick(View button, int buttonIndex, EditText editText) {
                                if (buttonIndex == 1) {
                                    try {
                                        CacheCleanManager.clearAllCache(SettingActivity.this);
                                        mTvCleanCache.setText("0.00KB");
                                    } catch (Exception e) {
                                        ToastUtils.showMessage(SettingActivity.this, "清除缓存遇到问题");
                                    }
                                }
                                return false;
                            }
                        }).build().show(getSupportFragmentManager(), TAG);
            }
            break;
            // Logs an analytics event, then asks the update SDK using the current version name and
            // the app channel. A dialog appears only when hasUpdate is set. With isForce, its
            // button opens the URL with ACTION_VIEW, finishes this screen and closes the app;
            // otherwise the APK is downloaded in-app through UpdateUtil.
            case R.id.setting_rl_check_update: {
                MobclickAgent.onEvent(this, "check_update");
                HubbleStatisticsSDK.checkUpdate(SettingActivity.this, 4, AppConfig.APP_VERSION_NAME, App.getInstance().getAppChannel(), new AppCheckUpdateCallback() {
                    @Override
                    public void onFailure(HttpException e) {
                    }

                    @Override
                    public void onSuccess(final AppUpdateModel appUpdateModel) {
                        if (appUpdateModel.hasUpdate) {
                            final VersionUpdateDialog dialog = new VersionUpdateDialog(SettingActivity.this, R.style.MyTheme_Dialog);
                            dialog.show(appUpdateModel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (appUpdateModel.isForce) {
                                        Uri uri = Uri.parse(appUpdateModel.url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                        finish();
                                        App.getInstance().closeApp();
                                    } else {
                                        UpdateUtil.downloadApk(SettingActivity.this, appUpdateModel.url);
                                    }
                                }
                            });
                        }
                    }
                });
            }
            break;
            case R.id.setting_tv_test: {
                new CommonDialog.Builder(this)
                        .setDialogMode(CommonDialog.DialogMode.MODE_ITEMS)
                        .setButtons(new String[]{"DEV", "TEST", "BETA"})
                        .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public boolean onClick(View button, int buttonIndex, EditText editText) {
                                if (buttonIndex == 0) {
                                    App.getInstance().logoutOnly();
                                    App.getInstance().setVersionType(1);
                                }
                                else if (buttonIndex == 1) {
                                    App.getInstance().logoutOnly();
                                    App.getInstance().setVersionType(2);
                                }
                                else if (buttonIndex == 2) {
                                    App.getInstance().logoutOnly();
                                    App.getInstance().setVersionType(3);
                                }
                                EventUtils.postEvent(new ExitAppEvent());
                                return false;
                            }
                        }).build().show(getSupportFragmentManager(), TAG);
            }
            break;
            case R.id.setting_tv_test_device:
                try {
                    final String deviceInfo = getDeviceInfo(this);
                    new CommonDialog.Builder(this)
                            .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                            .setButtons(new String[]{getString(R.string.ok)})
                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public boolean onClick(View button, int buttonIndex, EditText editText) {
                                    return false;
                                }
                            })
                            .setMessage("" + deviceInfo)
                            .setTitle("设备信息")
                            .build().show(getSupportFragmentManager(), TAG);

                } catch (Exception e) {
                    Log.e(TAG, "catch exception when get device info");
                    ToastUtils.showMessage(this, "获取设备信息错误");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes this screen when a ForceUpdateEvent arrives, as the forced path of the update dialog
     * does.
     */
    public void onEventMainThread(ForceUpdateEvent event) {
        finish();
    }

    /**
     * Builds a JSON string with the keys "mac" and "device_id". "mac" holds the Wi-Fi MAC as read,
     * even when it is empty. device_id falls back in order from the telephony device id to the MAC
     * to ANDROID_ID, and each source is tried only when the one before it is empty. Any exception,
     * for example from a missing service, is printed and the method returns null.
     */
    public String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hides the new-version badge when an IgnoreUpdateEvent arrives. The null check skips this if
     * the view is not bound yet.
     */
    public void onEventMainThread(IgnoreUpdateEvent event) {
        if (mViewHasNew != null) {
            mViewHasNew.setVisibility(View.GONE);
        }
    }
}
