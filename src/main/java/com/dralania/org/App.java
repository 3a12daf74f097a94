/*
 * Keeps the state shared by every screen: the account in the session preferences, lasting settings
 * and install facts in a second file, the open screens, a memory cache and the last location.
 * onCreate binds the static instance and context, opens both files, sets the server environment,
 * starts the image, HTTP, disk cache, pay and IM libraries, registers the request filters once per
 * process and joins the event bus. The welcome screen then calls appInit. Login events write the
 * account through saveLogin and logoutOnly clears it; the error-code filter calls logoutOnly when
 * the server rejects the session. Location fixes from the Baidu client are handed to permanent and
 * one-shot listeners.
 */
package com.dralania.org;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.pay.sdk.BJPay;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.AdApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.KaiPingModel;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.dialog.VersionUpdateDialog;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.event.BJBeLogoutEvent;
import com.dralania.org.event.ForceUpdateEvent;
import com.dralania.org.event.HasUpdateEvent;
import com.dralania.org.event.UserLoginEvent;
import com.dralania.org.event.UserLogoutEvent;
import com.dralania.org.event.UserSubLoginEvent;
import com.dralania.org.im.IMReceiver;
import com.dralania.org.listener.ILocationListener;
import com.dralania.org.listener.IPermissionListener;
import com.dralania.org.push.PushManager;
import com.dralania.org.utils.HubbleUtils;
import com.dralania.org.utils.UpdateUtil;
import com.google.gson.Gson;
import com.valravia.hubble.sdk.upgrade.AppCheckUpdateCallback;
import com.valravia.hubble.sdk.upgrade.AppUpdateModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.functions.Action1;


/**
 * The application: the logged-in account (kept in preferences), the open activities, a small
 * in-memory cache, the device and install facts, location and the start-up of the libraries.
 */
public class App extends Application {

    private static final String TAG = App.class.getSimpleName();

    /**
     * Posted when appInit is done; the welcome screen waits for it.
     */
    public static final int ACTION_APP_INIT_FINISHED = Constants.ActionType.APP_INIT_COMPLETE;

    /**
     * Account data only: logoutOnly clears the whole file, so anything kept here lasts for one
     * login.
     */
    private static final String PREF_SESSION = "app_session";
    /**
     * Survives logout: the install id, the server environment, the splash list and the screen
     * flags.
     */
    private static final String PREF_SETTINGS = "app_settings";

    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_IM_TOKEN = "im_token";
    /**
     * Written from the login result's user_id and read back by getUserOrgId.
     */
    private static final String KEY_ORG_ID = "user_id";
    private static final String KEY_USER_NUMBER = "user_number";
    private static final String KEY_CASCADE_ID = "cascade_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_SHORT_NAME = "short_name";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_HOME_PAGE = "home_page";
    private static final String KEY_IS_ROOT = "is_root";
    /**
     * A sub-account's rights, comma-joined, for example "3,7,12"; empty for the main account.
     */
    private static final String KEY_AUTH = "auth";
    private static final String KEY_PRE_TIME = "pre_time";

    private static final String KEY_UUID = "uuid";
    private static final String KEY_VERSION_TYPE = "version_type";
    private static final String KEY_MESSAGE_SOUND = "message_sound";
    private static final String KEY_HIDDEN_VENTURE_TIP = "hidden_venture_tip";
    private static final String KEY_HAD_SHOW_PHOTO_HELP = "had_show_photo_help";

    /**
     * How many teachers an institution may recommend.
     */
    private static final int ONLINE_MAIN_MAX_TEACHER = 5;

    /**
     * Set in onCreate; null before it runs.
     */
    public static Context applicationContext;

    private static App mInstance;

    /**
     * Static rather than per instance, so a second onCreate in one process does not register the
     * filters again.
     */
    private static boolean sFiltersRegistered;

    private SharedPreferences mSession;
    private SharedPreferences mSettings;
    /**
     * hasAuth's parsed copy of KEY_AUTH; null means parse again, and every write of KEY_AUTH sets
     * it back to null.
     */
    private Set<Integer> mAuthSet;

    /**
     * Kept in the order added; the last entry is taken as the screen in front.
     */
    private final List<Activity> mActivities = new ArrayList<>();
    /**
     * Started minus stopped screens, as the screens report them.
     */
    private int mStartedActivityCount;

    /**
     * Memory only: gone when the process ends and cleared at logout.
     */
    private final Map<String, String> mCache = new HashMap<>();

    /**
     * Set by the update check; nothing here clears it.
     */
    private boolean mHasUpdate;

    private LocationClient mLocationClient;
    private BDLocation mLocResult;
    private final List<ILocationListener> mLocationListeners = new ArrayList<>();
    /**
     * Called for the next fix only, then dropped.
     */
    private final List<ILocationListener> mTempLocationListeners = new ArrayList<>();


    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static App getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A previous instance is taken off the event bus before this one replaces it, so account
        // events reach one instance only.
        if (mInstance != null) {
            EventUtils.unRegisterEvent(mInstance);
        }
        mInstance = this;
        applicationContext = getApplicationContext();
        // Both files are open before anything below can read the token or the environment.
        mSession = getSharedPreferences(PREF_SESSION, MODE_PRIVATE);
        mSettings = getSharedPreferences(PREF_SETTINGS, MODE_PRIVATE);

        Constants.initUrl();
        checkVersionType();

        ImageLoader.init(this, getCacheDir());
        HttpWorker.init(this, getCacheDir());
        // the screens' cached answers (teacher lists, album, share texts...)
        DiskCache.init(new File(getCacheDir(), "disk_cache"), 1, 10 * 1024 * 1024);
        if (!sFiltersRegistered) {
            sFiltersRegistered = true;
            ApiUtils.registerUrlFilter(AUTH_TOKEN_FILTER);
            ApiUtils.registerErrCodeFilter(ACCOUNT_ERR_CODE_FILTER);
        }

        BJPay.setPayDeploy(BJPay.EnvironmentType.TYPE_ONLINE);
        BJPay.registerAppType(BJPay.AppType.APP_ORG, "");
        BJPay.init(this);

        // IM is set up here so that appInit can log in with the kept session; IMReceiver receives
        // its events.
        BJIMManager.getInstance().setDebugMode(IMConstants.IMSERVER_ENVIRONMENT.MASTER);
        BJIMManager.getInstance().initialize(this);
        BJIMManager.getInstance().registerEventListener(IMReceiver.getInstance(this));

        // From here on the login events reach the onEventMainThread methods.
        EventUtils.registerEvent(this);
    }

    // ------------------------------------------------------------------ start

    /**
     * Called by the welcome screen once it shows: starts the statistics, fetches the splash ads
     * for the next start, then posts ActionEvent(ACTION_APP_INIT_FINISHED).
     */
    public void appInit(Activity activity) {
        HubbleUtils.initHubbleStatistic(this);
        // a session kept from the last run logs in to IM again
        if (isLogin() && !TextUtils.isEmpty(getImToken())) {
            BJIMManager.getInstance().loginWithUser(getImToken(), getUserNumber(), mSession.getString(KEY_NAME, ""),
                    getUserAvatar(), IMConstants.IMMessageUserRole.INSTITUTION);
        }
        // Runs in the background; the finished event below does not wait for it.
        fetchKaiPing();
        // Posted rather than sent at once, so the welcome screen receives it on a later turn of
        // the main loop, after its current call has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventUtils.postEvent(new ActionEvent(ACTION_APP_INIT_FINISHED));
            }
        });
    }

    /**
     * Fetches the splash ads, keeps their list for getWelKaiPing and downloads each picture to
     * files/splash/&lt;material.hashCode()&gt;.jpg, where the welcome screen looks for it.
     */
    private void fetchKaiPing() {
        AdApi.getKaiPingAd(this, getUserToken(), new AbsHttpResponse<KaiPingModel>() {
            @Override
            public void onSuccess(@NonNull KaiPingModel model, Object param) {
                // A missing list is stored as "[]", which replaces the previous ads.
                List<KaiPingModel.KaiPingItemModel> items = model.data == null ? null : model.data.items;
                if (items == null) {
                    items = new ArrayList<>();
                }
                mSettings.edit().putString(KaiPingModel.CACHE_KEY, new Gson().toJson(items)).apply();
                File dir = new File(getFilesDir(), "splash");
                // When the folder cannot be made the list is still kept, but no picture is
                // downloaded.
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                for (KaiPingModel.KaiPingItemModel item : items) {
                    if (TextUtils.isEmpty(item.material)) {
                        continue;
                    }
                    // The name comes from the URL's hashCode and may be negative, for example
                    // -1234.jpg; equal URLs always map to the same file.
                    File file = new File(dir, item.material.hashCode() + ".jpg");
                    // Each picture is fetched once; files of ads no longer listed stay in the
                    // folder.
                    if (!file.exists()) {
                        ApiUtils.download(App.this, item.material, getUserToken(), file, null, new IHttpResponse<File>() {
                            // Nothing more to do: the download has already written the file the
                            // welcome screen looks for.
                            @Override
                            public void onSuccess(@NonNull File file, Object param) {
                            }

                            @Override
                            public void onFailed(@NonNull HttpResponseError error, Object param) {
                                Log.w(TAG, "splash picture not downloaded: " + error.getReason());
                            }

                            @Override
                            public void onProgress(int done, int total) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                // A failed fetch leaves the previous list in place.
                Log.w(TAG, "splash ads not fetched: " + error.getReason());
            }
        });
    }

    /**
     * The splash ads of the last fetch, a JSON list of KaiPingModel.KaiPingItemModel.
     */
    public String getWelKaiPing() {
        // Empty before the first successful fetch.
        return mSettings.getString(KaiPingModel.CACHE_KEY, "");
    }

    /**
     * Push always starts; the device's push details go to the server only with a logged-in
     * account.
     */
    public void startPushService(Activity activity) {
        PushManager.getInstance().initPush();
        if (isLogin()) {
            PushManager.getInstance().sendPushInfos();
        }
    }

    // ------------------------------------------------------------------ server requests

    /**
     * Sends the account's token with every request to the app's servers.
     */
    private static final ApiUtils.UrlFilter AUTH_TOKEN_FILTER = new ApiUtils.UrlFilter() {
        @Override
        public String filter(String url, String token, IHttpParams params) {
            // With no token, as after logout, or no params, the request goes out unchanged.
            if (!TextUtils.isEmpty(token) && params != null) {
                params.put("auth_token", token);
            }
            return url;
        }
    };

    /**
     * A token that is no longer valid, a login on another device or a sub-account whose rights
     * were taken away ends the session: every screen closes and the login screen opens.
     */
    private static final ApiUtils.ErrCodeFilter ACCOUNT_ERR_CODE_FILTER = new ApiUtils.ErrCodeFilter() {
        @Override
        public boolean filter(int code, String msg) {
            switch (code) {
                case Constants.ERROR_TOKEN_INVALID:
                case Constants.ERROR_CODE_LOGIN_CONFLICT:
                case Constants.ERROR_CODE_LOGIN_CONFLICT2:
                case Constants.ERROR_CODE_SUB_ACCOUNT_AUTH_INVALID:
                    App app = getInstance();
                    // Parallel requests can all fail with such a code; the first ends the session
                    // and the rest find it gone and return false, so only one logout event is
                    // posted.
                    if (app == null || !app.isLogin()) {
                        return false;
                    }
                    // The session is cleared before the event goes out, so screens reacting to it
                    // already see no account.
                    app.logoutOnly();
                    BJBeLogoutEvent event = new BJBeLogoutEvent();
                    // Only the two conflict codes set showMsg; an invalid token or lost
                    // sub-account rights post the event with showMsg false.
                    event.showMsg = code == Constants.ERROR_CODE_LOGIN_CONFLICT
                            || code == Constants.ERROR_CODE_LOGIN_CONFLICT2;
                    EventUtils.postEvent(event);
                    return true;
                default:
                    return false;
            }
        }
    };

    // ------------------------------------------------------------------ the account

    /**
     * The login screens post this after a main-account login or a registration.
     */
    public void onEventMainThread(UserLoginEvent event) {
        // A main account has every right: isRoot true, no rights list and no cascade id.
        if (event.model != null && event.model.data != null) {
            saveLogin(event.model.data, true, null, 0);
        }
    }

    /**
     * Posted after a sub-account login: the account has only the rights in data.auth.
     */
    public void onEventMainThread(UserSubLoginEvent event) {
        if (event.model != null && event.model.data != null) {
            saveLogin(event.model.data, false, event.model.data.auth, event.model.data.cascade_id);
        }
    }

    private void saveLogin(LoginModel.Result data, boolean isRoot, int[] auth, long cascadeId) {
        // For example rights {3, 7, 12} become "3,7,12"; null or none become an empty string.
        StringBuilder authText = new StringBuilder();
        if (auth != null) {
            for (int item : auth) {
                if (authText.length() > 0) {
                    authText.append(',');
                }
                authText.append(item);
            }
        }
        // apply writes to disk later but updates the in-memory values at once, so isLogin is true
        // as soon as this returns. The phone and the last count time are not written here.
        mSession.edit()
                .putString(KEY_TOKEN, data.auth_token)
                .putString(KEY_IM_TOKEN, data.im_token)
                .putLong(KEY_ORG_ID, data.user_id)
                .putLong(KEY_USER_NUMBER, data.user_number)
                .putLong(KEY_CASCADE_ID, cascadeId)
                .putString(KEY_NAME, data.name)
                .putString(KEY_SHORT_NAME, data.short_name)
                .putString(KEY_AVATAR, data.avatar)
                .putString(KEY_HOME_PAGE, data.home_page)
                .putBoolean(KEY_IS_ROOT, isRoot)
                .putString(KEY_AUTH, authText.toString())
                .apply();
        // The rights may have changed; hasAuth parses them again on its next call.
        mAuthSet = null;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getUserToken());
    }

    public String getUserToken() {
        return mSession.getString(KEY_TOKEN, "");
    }

    public String getImToken() {
        return mSession.getString(KEY_IM_TOKEN, "");
    }

    /**
     * Prefix of the account's cache keys, so that two accounts on one device never share data.
     */
    public String getUserKey() {
        // Logged out gives an empty prefix. Otherwise user number 1001 with cascade id 42 gives
        // "1001_42_", and a main account, whose cascade id is 0, gives "1001_".
        if (!isLogin()) {
            return "";
        }
        long cascadeId = mSession.getLong(KEY_CASCADE_ID, 0);
        return getUserNumber() + (cascadeId > 0 ? "_" + cascadeId : "") + "_";
    }

    /**
     * The institution's id.
     */
    public long getUserOrgId() {
        return mSession.getLong(KEY_ORG_ID, 0);
    }

    /**
     * The institution's number.
     */
    public long getUserNumber() {
        return mSession.getLong(KEY_USER_NUMBER, 0);
    }

    /**
     * The institution's short name; empty until the institution is created.
     */
    public String getUserName() {
        return mSession.getString(KEY_SHORT_NAME, "");
    }

    public void setUserName(String name) {
        mSession.edit().putString(KEY_SHORT_NAME, name).apply();
    }

    public String getUserAvatar() {
        return mSession.getString(KEY_AVATAR, "");
    }

    public void setUserAvatar(String avatar) {
        mSession.edit().putString(KEY_AVATAR, avatar).apply();
    }

    public String getUserPhone() {
        return mSession.getString(KEY_PHONE, "");
    }

    public void setUserPhone(String phone) {
        mSession.edit().putString(KEY_PHONE, phone).apply();
    }

    public String getHomePage() {
        return mSession.getString(KEY_HOME_PAGE, "");
    }

    public void setHomePage(String homePage) {
        mSession.edit().putString(KEY_HOME_PAGE, homePage).apply();
    }

    /**
     * Marks the account as the institution's main account, which has every right.
     */
    public void setIsRoot() {
        // The rights list is emptied and the parsed copy dropped, since a main account needs
        // neither.
        mSession.edit().putBoolean(KEY_IS_ROOT, true).putString(KEY_AUTH, "").apply();
        mAuthSet = null;
    }

    /**
     * The main account has every right; a sub-account only those it was given at login.
     */
    public boolean hasAuth(SubLoginModel.UserAuth auth) {
        // A missing flag counts as main account, so with no session stored every right is granted.
        if (mSession.getBoolean(KEY_IS_ROOT, true)) {
            return true;
        }
        // Parsed once per rights change; blanks and bad items are skipped, so " 3, 7,x" gives {3,
        // 7} and logs x.
        if (mAuthSet == null) {
            Set<Integer> set = new HashSet<>();
            for (String item : mSession.getString(KEY_AUTH, "").split(",")) {
                if (!TextUtils.isEmpty(item)) {
                    try {
                        set.add(Integer.valueOf(item.trim()));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "bad auth item:" + item);
                    }
                }
            }
            mAuthSet = set;
        }
        return mAuthSet.contains(auth.value());
    }

    /**
     * Time of the last unread-comment count of this account.
     */
    public long getPreTime() {
        return mSession.getLong(KEY_PRE_TIME, 0);
    }

    public void setPreTime(long preTime) {
        mSession.edit().putLong(KEY_PRE_TIME, preTime).apply();
    }

    /**
     * Ends the session and takes every screen back to the login screen.
     */
    public void logout() {
        logoutOnly();
        EventUtils.postEvent(new UserLogoutEvent());
    }

    /**
     * Ends the session here (account, cache, IM) and leaves the screens as they are.
     */
    public void logoutOnly() {
        // IM is logged out before the account data goes; the settings file, install id included,
        // is left alone.
        BJIMManager.getInstance().logout();
        // clear().apply() takes effect in memory at once, so isLogin is false right after this
        // line.
        mSession.edit().clear().apply();
        mAuthSet = null;
        mCache.clear();
    }

    // ------------------------------------------------------------------ screens

    public void addActivity(Activity activity) {
        // Adding a screen twice keeps two entries; removeActivity drops one of them.
        mActivities.add(activity);
    }

    /**
     * null when no screen is listed.
     */
    private Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Expected in pairs with onActivityStop.
     */
    public void onActivityStart() {
        mStartedActivityCount++;
    }

    public void onActivityStop() {
        mStartedActivityCount--;
    }

    /**
     * Closes every screen of the app.
     */
    public void closeApp() {
        // The loop runs over a copy so the list may change while screens finish; the list is then
        // emptied whether or not they removed themselves.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }

    // ------------------------------------------------------------------ small cache

    public void putCache(String key, String value) {
        // Keys are stored as given; getCache returns null for a key never put.
        mCache.put(key, value);
    }

    public String getCache(String key) {
        return mCache.get(key);
    }

    // ------------------------------------------------------------------ device and install

    /**
     * The server environment chosen in the settings (Constants.VERSION_DEV, _DEBUG or _BETA).
     */
    public void setVersionType(int type) {
        // Applied at once to Constants and kept for the next start, where checkVersionType reads
        // it back.
        mSettings.edit().putInt(KEY_VERSION_TYPE, type).apply();
        Constants.mVersionType = type;
    }

    /**
     * Run in onCreate before the libraries start; gives VERSION_UNKNOWN when no environment was
     * ever chosen.
     */
    public void checkVersionType() {
        Constants.mVersionType = mSettings.getInt(KEY_VERSION_TYPE, Constants.VERSION_UNKNOWN);
    }

    /**
     * The channel the app was installed from (meta-data UMENG_CHANNEL).
     */
    public String getAppChannel() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf also accepts meta-data the system stored as a number.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            Log.w(TAG, "no channel, e:" + e.getLocalizedMessage());
        }
        // Any failure or a missing entry falls back to "official".
        return "official";
    }

    /**
     * The device id, or the Android id where the device id may not be read.
     */
    public String getDeviceImei() {
        // Reading the device id may need a permission; its SecurityException or any other failure
        // falls through to the Android id.
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The install UUID is the last resort, so the result is never empty.
        return TextUtils.isEmpty(id) ? getUUID() : id;
    }

    /**
     * A random id made once per install.
     */
    public String getUUID() {
        // Made on first use and kept in the settings file, so it survives logout but not a
        // clearing of the app's data.
        String uuid = mSettings.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            mSettings.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public boolean ifHasUpdate() {
        return mHasUpdate;
    }

    /**
     * The start-up update check: a new version lights the settings' mark and is offered on the
     * screen in front; a forced one is opened for download and the app closes.
     */
    public AppCheckUpdateCallback getAppCheckUpdateCallback() {
        return new AppCheckUpdateCallback() {
            @Override
            public void onFailure(HttpException e) {
            }

            @Override
            public void onSuccess(final AppUpdateModel model) {
                // A failed check or no new version changes nothing.
                if (model == null || !model.hasUpdate) {
                    return;
                }
                // The mark and HasUpdateEvent are set even when no screen can show the dialog.
                mHasUpdate = true;
                EventUtils.postEvent(new HasUpdateEvent());
                // The dialog needs a live screen; with none, or one that is finishing, only the
                // mark remains.
                final Activity activity = getTopActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                final VersionUpdateDialog dialog = new VersionUpdateDialog(activity, R.style.MyTheme_Dialog);
                dialog.show(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Forced: the download link opens in another app, ForceUpdateEvent goes
                        // out and every screen closes. Otherwise UpdateUtil.downloadApk is handed
                        // the screen that showed the dialog and the link.
                        if (model.isForce) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            EventUtils.postEvent(new ForceUpdateEvent());
                            closeApp();
                        } else {
                            UpdateUtil.downloadApk(activity, model.url);
                        }
                    }
                });
            }
        };
    }

    // ------------------------------------------------------------------ settings

    public boolean getMessageSound() {
        // Message sound is on until it is switched off.
        return mSettings.getBoolean(KEY_MESSAGE_SOUND, true);
    }

    public void setMessageSound(boolean on) {
        mSettings.edit().putBoolean(KEY_MESSAGE_SOUND, on).apply();
    }

    public boolean isHiddenVentureTipView() {
        return mSettings.getBoolean(KEY_HIDDEN_VENTURE_TIP, false);
    }

    public void setHiddenVentureTipView(boolean hidden) {
        mSettings.edit().putBoolean(KEY_HIDDEN_VENTURE_TIP, hidden).apply();
    }

    /**
     * Whether the album help was shown before; the first call counts as showing it.
     */
    public boolean isHadShowPhotoHelp() {
        // The first call returns false and records the help as shown; every later call returns
        // true.
        boolean shown = mSettings.getBoolean(KEY_HAD_SHOW_PHOTO_HELP, false);
        if (!shown) {
            mSettings.edit().putBoolean(KEY_HAD_SHOW_PHOTO_HELP, true).apply();
        }
        return shown;
    }

    public int getOnlineMainMaxTeacher() {
        return ONLINE_MAIN_MAX_TEACHER;
    }

    /**
     * The coupon limits are passed through from Constants unchanged.
     */
    public int getOnlineCouponMinValue() {
        return Constants.ONLINE_COUPON_MIN_VALUE;
    }

    public int getOnlineCouponMaxValue() {
        return Constants.ONLINE_COUPON_MAX_VALUE;
    }

    public int getOnlineCouponMaxCount() {
        return Constants.ONLINE_COUPON_MAX_COUNT;
    }

    public int getOnlineCouponMaxRequire() {
        return Constants.ONLINE_COUPON_MAX_REQUIRE;
    }

    // ------------------------------------------------------------------ location

    /**
     * Asks for the location permission, tells the listener the answer and, when granted, starts
     * locating; the fix goes to the registered location listeners.
     */
    public void startLocate(final IPermissionListener listener, Activity activity) {
        // Both location permissions are requested in one call.
        AppPermissions.newPermissions(activity)
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // Locating starts before the listener hears the answer; a denial only
                        // reaches the listener.
                        if (granted) {
                            locate();
                        }
                        if (listener != null) {
                            listener.onCheckPermission(granted);
                        }
                    }
                });
    }

    private void locate() {
        // One client for the app, made on the first call with GPS on, Baidu bd09ll coordinates and
        // an address in each fix.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stopping after each fix makes every locate() yield one fix, so the next call
                    // normally starts the client again.
                    mLocationClient.stop();
                    onLocationResult(location);
                }
            });
        }
        // A client still running, with no fix yet, is asked for another one instead of being
        // started twice.
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }

    private void onLocationResult(BDLocation location) {
        // A null fix is ignored: the last result stays and one-shot listeners wait for the next
        // fix.
        if (location == null) {
            return;
        }
        mLocResult = location;
        // Listeners are called over a copy, so one may register or unregister during its callback;
        // a listener in both lists hears the fix twice.
        List<ILocationListener> listeners = new ArrayList<>(mLocationListeners);
        listeners.addAll(mTempLocationListeners);
        // One-shot listeners are dropped before any call, so one that registers again inside its
        // callback gets the next fix.
        mTempLocationListeners.clear();
        for (ILocationListener listener : listeners) {
            listener.onLocationResult(location);
        }
    }

    /**
     * The last fix, or null before the first.
     */
    public BDLocation getLocResult() {
        return mLocResult;
    }

    /**
     * The listener gets every fix until it is unregistered.
     */
    public void registerLocationResult(ILocationListener listener) {
        // A listener already registered is not added again, and a null one is ignored.
        if (listener != null && !mLocationListeners.contains(listener)) {
            mLocationListeners.add(listener);
        }
    }

    /**
     * The listener gets the next fix only.
     */
    public void registerTempLocationResult(ILocationListener listener) {
        if (listener != null && !mTempLocationListeners.contains(listener)) {
            mTempLocationListeners.add(listener);
        }
    }

    /**
     * Removes it from both lists, so a pending one-shot registration is cancelled too.
     */
    public void unregisterLocationResult(ILocationListener listener) {
        mLocationListeners.remove(listener);
        mTempLocationListeners.remove(listener);
    }
}
