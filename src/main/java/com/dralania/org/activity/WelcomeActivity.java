/*
 * Runs the launch splash screen. It may drop the session for a special link, starts app
 * initialisation shortly after resuming, and, once APP_INIT_COMPLETE arrives, refreshes account
 * data, sets up push, proxy and update checks, and asks for location. The location callback calls
 * startNextPage, which picks one route: the guide on first use, a cached splash ad if one is valid
 * now, or a short delay. The ad and delay routes then choose login, registration-success or the
 * main screen by login state and user name, and finish this activity.
 */
package com.dralania.org.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.common.utils.JsonUtils;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.dralania.common.AppConfig;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.register.RegisterSuccessActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.UserInfoApi;
import com.dralania.org.api.model.CustomServiceDetailModel;
import com.dralania.org.api.model.KaiPingModel;
import com.dralania.org.api.model.OrgDetailModel;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.fragment.WelcomeAdFragment;
import com.dralania.org.im.db.UserDao;
import com.dralania.org.listener.IPermissionListener;
import com.dralania.org.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mato.sdk.proxy.Proxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Ensures appInit runs once per activity instance even though onResume can fire repeatedly.
     */
    private boolean isInit;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_welcome;
    }

    /**
     * Chooses the splash ad from the cached list. It keeps entries whose start and end times
     * surround the current time and picks one at random. It reports ready only if that entry has a
     * click-through link and its image already exists under files/splash, named by the material's
     * hashCode plus .jpg. It also sets currentAdModel and currentAdFile, which startNextPage
     * reads.
     */
    private boolean hasAd() {
        boolean adReady = false;
        String cache = App.getInstance().getWelKaiPing();
        if (!TextUtils.isEmpty(cache)) {
            List<KaiPingModel.KaiPingItemModel> retList = new Gson().fromJson(cache, new TypeToken<List<KaiPingModel.KaiPingItemModel>>() {
            }.getType());

            for (KaiPingModel.KaiPingItemModel e : retList) {
                // Times are seconds held as strings; a start_time of "100" becomes 100000 ms. An
                // item counts only when the current time is strictly between start and end.
                if (System.currentTimeMillis() > Long.valueOf(e.start_time) * 1000 && System.currentTimeMillis() < Long.valueOf(e.end_time) * 1000) {
                    effectList.add(e);
                }
            }
            if (effectList.size() > 0) {
                // Math.random() is below 1, so the index lies in 0..size-1; with 3 items and 0.7
                // the product is 2.1, which truncates to index 2.
                currentAdModel = effectList.get((int) (Math.random() * effectList.size()));
                currentAdFile = new File(getFilesDir() + "/splash", currentAdModel.material.hashCode() + ".jpg");
                adReady = !TextUtils.isEmpty(currentAdModel.clickThrough) && currentAdFile.exists();
            }
        }
        return adReady;
    }

    /**
     * Collects the ads that hasAd found active at the current time.
     */
    private List<KaiPingModel.KaiPingItemModel> effectList = new ArrayList<>();
    private File currentAdFile = null;
    private KaiPingModel.KaiPingItemModel currentAdModel = null;

    /**
     * Receives the ad fragment's outcome. onFinished routes on the UI thread via runOnUiThread.
     * onAdClick opens the ad URL on top of the next screen only for a logged-in user; a logged-out
     * user goes to login and the URL is not used.
     */
    private WelcomeAdFragment.WelcomeAdListener mAdListener = new WelcomeAdFragment.WelcomeAdListener() {
        @Override
        public void onFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (App.getInstance().isLogin()) {
                        jumperByLogin();
                    } else {
                        jumperLoginActivity();
                    }
                    finish();
                }
            });
        }


        @Override
        public void onAdClick(String url) {
            if (App.getInstance().isLogin()) {
                jumperByLogin();
                WebViewWithJockeyActivity.launch(WelcomeActivity.this, url, "", "");
            } else {
                jumperLoginActivity();
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data)) {
                // The data extra is parsed as a URI. Only when its "a" parameter is kfLogin and a
                // user is logged in is the session dropped, so the later routing goes to login.
                String action = Uri.parse(data).getQueryParameter("a");
                if("kfLogin".equals(action) && App.getInstance().isLogin()){
                    App.getInstance().logoutOnly();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initialisation is posted 200 ms later rather than run inline; the rest of startup waits
        // for the APP_INIT_COMPLETE event handled below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isInit) {
                    isInit = true;
                    App.getInstance().appInit(WelcomeActivity.this);
                }
            }
        }, 200);
    }

    public void onEventMainThread(ActionEvent event) {
        // Only APP_INIT_COMPLETE continues startup; other action types are ignored.
        if (event.actionType == Constants.ActionType.APP_INIT_COMPLETE) {
            init();
        }
    }

    private void init() {
        App.getInstance().checkVersionType();

        if (App.getInstance().isLogin()) {
            // Both requests only refresh stored data: the avatar and name, the cached org detail
            // under the user key, and the custom-service contact. They do not hold up navigation,
            // and failures are ignored.
            UserInfoApi.getOrgDetail(this, App.getInstance().getUserToken(), App.getInstance().getUserNumber(), new AsyncHttpInterface<OrgDetailModel>() {
                @Override
                public void onSuccess(OrgDetailModel orgDetailModel, Object param) {
                    App.getInstance().setUserAvatar(orgDetailModel.data.avatar);
                    App.getInstance().setUserName(orgDetailModel.data.short_name);
                    String str = JsonUtils.toString(orgDetailModel);
                    DiskCache.put(App.getInstance().getUserKey() + "org_detail", str);
                }

                @Override
                public void onFailed(HttpResponseError error, Object param) {
                }
            });

            UserInfoApi.getCustomServiceDetail(this, App.getInstance().getUserToken(), new AsyncHttpInterface<CustomServiceDetailModel>() {
                @Override
                public void onSuccess(CustomServiceDetailModel customServiceDetailModel, Object param) {
                    UserDao.getInstance(WelcomeActivity.this).saveContact(customServiceDetailModel);
                }

                @Override
                public void onFailed(HttpResponseError error, Object param) {
                }
            });
        }

        initPush();

        // Navigation starts from this callback whether or not location was granted; a denial only
        // adds a toast.
        App.getInstance().startLocate(new IPermissionListener() {
            @Override
            public void onCheckPermission(boolean ifHasPermission) {
                startNextPage();
                if (!ifHasPermission)
                    ToastUtils.showDeadlineMessage(WelcomeActivity.this, getString(R.string.permission_location_failed));
            }
        }, this);

        Proxy.supportWebview(getApplication());
        Proxy.start(getApplication());

        HubbleStatisticsSDK.checkUpdate(this, 4, AppConfig.APP_VERSION_NAME, App.getInstance().getAppChannel(), App.getInstance().getAppCheckUpdateCallback());
    }

    private void startNextPage() {
        final SharedPreferences newCounts = getSharedPreferences(TAG, MODE_PRIVATE);
        // The flag defaults to true, so a fresh install sees the guide once; after false is
        // committed, later launches take the ad or delay branch.
        boolean ifFirst = newCounts.getBoolean("isFirstUse_20160604", true);
        if (ifFirst) {
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public void run() {
                    newCounts.edit().putBoolean("isFirstUse_20160604", false).commit();
                    Intent intent = getIntent();
                    // Reusing the launch intent passes its extras, such as data, on to the next
                    // screen.
                    intent.setClass(WelcomeActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        } else if (hasAd()) {
            Bundle bundle = new Bundle();
            // The fragment gets the image path and the ad serialised to JSON; routing then happens
            // through mAdListener instead of a timer.
            bundle.putString("ad_file", currentAdFile.getAbsolutePath());
            bundle.putString("ad_model", JSONObject.toJSONString(currentAdModel));

            WelcomeAdFragment adFragment = new WelcomeAdFragment();
            adFragment.setAdListener(mAdListener);
            adFragment.setArguments(bundle);

            // commitAllowingStateLoss lets the fragment be added even after the activity state was
            // saved, though the transaction is then not restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_welcome_ad_layout, adFragment).commitAllowingStateLoss();
            findViewById(R.id.activity_welcome_ad_layout).setVisibility(View.VISIBLE);
        } else {
            // Without an ad, the splash stays for 2 seconds before routing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (App.getInstance().isLogin()) {
                        jumperByLogin();
                    } else {
                        jumperLoginActivity();
                    }
                    finish();
                }
            }, 2000);
        }

    }

    private void initPush() {
        //初始化重复配置
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(R.layout.layout_push_notification,
                R.id.layout_push_notification_iv_icon,
                R.id.layout_push_notification_tv_title,
                R.id.layout_push_notification_tv_text);
        // Notifications built from this layout dismiss when tapped and vibrate by default, and the
        // builder becomes the default for incoming push messages.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(R.drawable.ic_logo_notify);
        PushManager.setDefaultNotificationBuilder(this, cBuilder);

        // The push service starts only for a logged-in user who has granted READ_PHONE_STATE;
        // otherwise a toast reports the missing permission and push is not started.
        if (App.getInstance().isLogin()) {
            AppPermissions appPermissions = AppPermissions.newPermissions(this);
            if (appPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                App.getInstance().startPushService(this);
            } else {
                ToastUtils.showMessage(this, getString(R.string.permission_phone_state_error));
            }
        }
    }

    private void jumperByLogin() {
        // An empty stored user name sends a logged-in user to RegisterSuccessActivity with a new
        // intent; otherwise MainActivity receives the launch intent together with its extras.
        if (TextUtils.isEmpty(App.getInstance().getUserName())) {
            Intent intent = new Intent(this, RegisterSuccessActivity.class);
            startActivity(intent);
        } else {
            Intent intent = getIntent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
    }

    private void jumperLoginActivity() {
        Intent intent = getIntent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }
}
