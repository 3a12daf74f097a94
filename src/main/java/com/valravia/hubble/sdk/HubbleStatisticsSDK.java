/*
 * Static entry point for an analytics SDK. The initSDK overloads register an AppInfo per app tag,
 * and on the first call they keep the Context, build the shared SystemInfo, listen for network
 * changes and pass the upload URL and ReportMode to MessageManager, which then sends messages kept
 * in the database. Page lifecycle calls pass each page's simple class name and hex hash code to
 * ActivityStatistics. onEvent builds a Message from a tag's AppInfo and a parameter map and queues
 * it in MessageManager. All state is static, so initSDK must run before events are recorded, and
 * release tears down only once every initSDK call has been matched. An update check posts a form
 * and parses a JSON reply, and an APK download is also offered.
 */
package com.valravia.hubble.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.hubble.sdk.api.ServerAPI;
import com.valravia.hubble.sdk.mananger.MessageManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.LogLevel;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.statistics.ActivityStatistics;
import com.valravia.hubble.sdk.upgrade.AppCheckUpdateCallback;
import com.valravia.hubble.sdk.upgrade.AppUpdateModel;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.valravia.hubble.sdk.utils.TimeTask;
import com.valravia.plugins.database.DbUtils;
import com.valravia.plugins.database.exception.DbException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 统计接口入口
 */
public class HubbleStatisticsSDK {

    /**
     * Set only by the first initSDK and cleared by release; getDb and initSystemInfo depend on it
     * being non-null.
     */
    private static Context context;
    /**
     * Counts initSDK calls, repeat calls included; release decrements it and tears everything down
     * only when it reaches zero or below, so two callers that each init must each release.
     */
    private static int initCount;
    /**
     * Created lazily by getDb, closed and dropped by release.
     */
    private static DbUtils db;
    /**
     * Guards the one-time setup in initSDK and makes onEvent return early until set.
     */
    private static boolean isInit;
    public static final String DEFAULT_TAG = "default_tag";//默认tag
    private static final String DB_NAME = "hubble_db";
    private static final int DB_VERSION = 2;
    /**
     * Stored and returned as is, with a default of 5 and no range check.
     */
    private static int delayCount = 5;
    /**
     * Per-send message count; default 5, not validated.
     */
    private static int reportCount = 5;
    /**
     * Maps app tag to AppInfo. initSDK turns an empty tag into DEFAULT_TAG, but the setters and
     * getAppInfo look up the tag exactly as given, and a second initSDK with the same tag replaces
     * the entry.
     */
    private static HashMap<String, AppInfo> appInfoMap = new HashMap<String, AppInfo>();
    /**
     * Made by startTimeTask on first use; release stops it and sets it to null.
     */
    private static TimeTask timeTask;
    /**
     * Built once by initSystemInfo and reset to null by release, so the next init rebuilds it.
     */
    private static SystemInfo systemInfo;

    /**
     * 各端网络类型
     */
    public static class Network {
        /**
         * Each constant is a single bit, so types can be combined with OR; REPORT_ALL is 0x1 | 0x2
         * | 0x4 | 0x8 = 0xF.
         */
        public static final int REPORT_2G = 0x0001;
        public static final int REPORT_3G = 0x0002;
        public static final int REPORT_4G = 0x0004;
        public static final int REPORT_WIFI = 0x0008;
        public static final int REPORT_ALL = 0x000F;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param appInfo app信息
     */
    public static void initSDK(Context context, AppInfo appInfo, ReportMode reportMode) {
        // Uses DEFAULT_TAG, which is the tag the setters without an appTag argument look up.
        initSDK(context, DEFAULT_TAG, appInfo, reportMode);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param appInfo app信息
     */
    public static void initSDK(Context context, String appTag, AppInfo appInfo, ReportMode reportMode) {
        String url;
        // An environment of 0 selects the production host and any other value selects the test
        // host; a JVM system property overrides either base, and "/batch_event.gif" is always
        // appended.
        if (appInfo.environment == 0) {
            url = System.getProperty("standin.url", "https://pb0.stats.example") + "/batch_event.gif";
        } else {
            url = System.getProperty("standin.url", "https://test-pb0.stats.example") + "/batch_event.gif";
        }
        initSDK(context, appTag, url, appInfo, reportMode);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param appInfo app信息
     * @param url 服务器地址
     */
    public static void initSDK(Context context, String appTag, String url, AppInfo appInfo, ReportMode reportMode) {
        // Incremented before the isInit check, so every call, including the first, must be matched
        // by one release.
        initCount ++;
        // Registered before the isInit check, so later calls can add or replace tags; their url
        // and reportMode are not applied, because only the first call reaches the block below.
        appInfoMap.put(TextUtils.isEmpty(appTag) ? DEFAULT_TAG : appTag, appInfo);
        if (!isInit) {
            Log.e("s_tag", "Hubble initialization!");
            isInit = true;
            HubbleStatisticsSDK.context = context;
            // Runs after context is assigned, because it reads system services from it; it looks
            // up only the DEFAULT_TAG entry for a supplied deviceId.
            initSystemInfo(DEFAULT_TAG);
            NetworkUtil.registerNteworkReceiver(onNetworkStateChange);
            MessageManager.getInstance().setUrl(url);
            MessageManager.getInstance().setReportMode(reportMode);
            // Called after setUrl and setReportMode, so both are already set when the stored
            // messages are sent.
            MessageManager.getInstance().sendMessageByDatabase();
        }
    }

    public static boolean isInited() {
        return isInit;
    }

    /**
     * 开启定时任务
     */
    public static void startTimeTask() {
        // Reuses the existing timer across start and stop calls; only release discards it.
        if (timeTask == null) {
            timeTask = new TimeTask();
        }
        timeTask.start();
    }

    /**
     * 关闭定时任务
     */
    public static void stopTimeTask() {
        if (timeTask != null) {
            timeTask.stop();
        }
    }

    /**
     * 设置发送数据的时间间隔
     * @param interval 时间间隔
     */
    public static void setTimeTaskInterval(int interval) {
        // The interval is set statically on TimeTask, so it can be set before startTimeTask has
        // created the instance.
        TimeTask.setInterval(interval);
        if (timeTask != null && timeTask.isWorking()) { //如果定时器工作，需要暂停后重启
            timeTask.stop();
            timeTask.start();
        }
    }

    /**
     * 设置用户id
     * @param userId 用户id
     */
    public static void setUserId(String userId) {
        setUserId(userId, DEFAULT_TAG);
    }

    /**
     * 设置用户id
     * @param userId 用户id
     */
    public static void setUserId(String userId, String appTag) {
        // An unregistered or null tag only logs an error; nothing is created for it and no
        // exception is thrown.
        AppInfo appInfo = appInfoMap.get(appTag);
        if (appInfo != null) {
            appInfo.userId = userId;
        } else {
            Logger.e("appInfo is null! [" + appTag + "]");
        }
    }

    /**
     * 设置城市id
     * @param cityId 城市id
     */
    public static void setCityId(String cityId) {
        setCityId(cityId, DEFAULT_TAG);
    }

    /**
     * 设置城市id
     * @param cityId 城市id
     */
    public static void setCityId(String cityId, String appTag) {
        // Same lookup and error handling as setUserId; the value is written onto the shared
        // AppInfo held in appInfoMap.
        AppInfo appInfo = appInfoMap.get(appTag);
        if (appInfo != null) {
            appInfo.cityId = cityId;
        } else {
            Logger.e("appInfo is null! [" + appTag + "]");
        }
    }

    public static Context getContext() {
        return context;
    }

    public static AppInfo getAppInfo(String appTag) {
        return appInfoMap.get(appTag);
    }

    public static SystemInfo getSystemInfo() {
        return systemInfo;
    }

    /**
     * 获取数据库
     *
     * @return 数据库
     */
    public static DbUtils getDb() {
        // Checked twice, the second time under the class lock, so concurrent first calls create
        // one instance. Before initSDK or after release, context is null and null is returned, and
        // creation is retried on a later call.
        if (db == null) {
            synchronized (HubbleStatisticsSDK.class) {
                if (db == null && context != null) {
                    db = DbUtils.create(context, DB_NAME, DB_VERSION, new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                            // Only an upgrade from version 1 has a migration: it adds four TEXT
                            // columns to the message table. A DbException is printed and
                            // swallowed, so the database still opens even if a column was not
                            // added.
                            switch (oldVersion) {
                                case 1:
                                    if (newVersion > 1) {
                                        try {
                                            dbUtils.execNonQuery("ALTER TABLE message ADD mUserRole TEXT");
                                            dbUtils.execNonQuery("ALTER TABLE message ADD mAppType TEXT");
                                            dbUtils.execNonQuery("ALTER TABLE message ADD mDevicePlatform TEXT");
                                            dbUtils.execNonQuery("ALTER TABLE message ADD mEnvironment TEXT");
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                            }
                        }
                    });
                    // Applied once, right after creation; a reused instance keeps this setting.
                    db.configAllowTransaction(true);
                }
            }
        }
        return db;
    }

    /**
     * log等级设置
     *
     * @param logLevel 日志等级
     */
    public static void setDebug(LogLevel logLevel) {
        Logger.setDebug(logLevel);
    }

    /**
     * 是否是多页面
     *
     * @param isOn 是否开启
     */
    public static void setMultipleActivity(boolean isOn) {
        // Passed straight through to ActivityStatistics; stored nowhere in this class.
        ActivityStatistics.setMultipleActivity(isOn);
    }

    /** 是否限制网络**/
    public static void setRestrictNetwork(boolean restrictNetwork) {
        NetworkUtil.setRestrictNetwork(restrictNetwork);
    }

    /**
     * 是否允许在这个网络下发送数据
     *
     * @param type ：允许的网络
     *                    例子 允许wifi下发送 setReportNetwork(Network.REPORT_WIFI)
     *                    允许wifi 和4G下发送 setReportNetwork(Network.REPORT_WIFI | Network.REPORT_4G)
     *                    允许各网络下发送 setReportNetwork(Network.REPORT_ALL)
     */
    public static void setReportNetwork(int type) {
        // Expects a bitmask built from the Network constants, as the examples above show.
        NetworkUtil.setNetworkType(type);
    }

    /**
     * 设置发送模式
     */
    public static void setReportMode(ReportMode mode) {
        MessageManager.getInstance().setReportMode(mode);
    }

    /**
     * 设置缓存多少条再发
     *
     * @param count 缓存多少条再发
     */
    public static void setDelayCount(int count) {
        // Only stored here; readers fetch it through getDelayCount.
        delayCount = count;
    }

    public static int getDelayCount() {
        return delayCount;
    }

    /**
     * 设置经度
     *
     * @param longitude 经度
     */
    public static void setLongitude(String longitude) {
        setLongitude(longitude, DEFAULT_TAG);
    }

    /**
     * 设置经度
     *
     * @param longitude 经度
     */
    public static void setLongitude(String longitude, String appTag) {
        // Same exact-tag lookup as the other setters; a missing tag only logs an error.
        AppInfo appInfo = appInfoMap.get(appTag);
        if (appInfo != null) {
            appInfo.longitude = longitude;
        } else {
            Logger.e("appInfo is null! [" + appTag + "]");
        }
    }

    /**
     * 设置纬度
     *
     * @param latitude 纬度
     */
    public static void setLatitude(String latitude) {
        setLatitude(latitude, DEFAULT_TAG);
    }

    /**
     * 设置纬度
     *
     * @param latitude 纬度
     */
    public static void setLatitude(String latitude, String appTag) {
        AppInfo appInfo = appInfoMap.get(appTag);
        if (appInfo != null) {
            appInfo.latitude = latitude;
        } else {
            Logger.e("appInfo is null! [" + appTag + "]");
        }
    }

    /**
     * 设置每次发送信息数量
     *
     * @param count 每次发送信息数量
     */
    public static void setReportCount(int count) {
        HubbleStatisticsSDK.reportCount = count;
    }

    /**
     * 获取每次发送信息数量
     */
    public static int getReportCount() {
        return reportCount;
    }

    /**
     * 页面创建生命周期
     *
     * @param context    上下文
     * @param sku        页面唯一描述
     * @param isAutoSend 是否自动发送
     */
    public static void onCreate(Context context, String sku, boolean isAutoSend) {
        if (context != null) {
            // The page key is the simple class name plus the hex hash code, for example hash
            // 1715004 gives "1a2b3c". Two open instances of the same Activity class therefore get
            // different keys.
            ActivityStatistics.onCreate(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()), sku, isAutoSend);
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 页面创建生命周期
     *
     * @param fragment   fragment
     * @param sku        页面唯一描述
     * @param isAutoSend 是否自动发送
     */
    public static void onCreate(Fragment fragment, String sku, boolean isAutoSend) {
        if (fragment != null) {
            // Fragments use the same class-name-plus-hex-hash key, so the fragment instance passed
            // to onCreate must be the same one passed to the later lifecycle calls.
            ActivityStatistics.onCreate(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()), sku, isAutoSend);
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 页面onNewIntent时调用
     *
     * @param context    上下文
     * @param sku        页面唯一描述
     * @param isAutoSend 是否自动发送
     */
    public static void onNewIntent(Context context, String sku, boolean isAutoSend) {
        if (context != null) {
            // Uses the same key as onCreate, so it matches the record for the page instance that
            // is already open.
            ActivityStatistics.onNewIntent(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()), sku, isAutoSend);
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 程序进入前台时需调用
     *
     * @param context 上下文
     */
    public static void onResume(Context context) {
        if (context != null) {
            // A null context only logs an error, so an analytics call never crashes the host page.
            ActivityStatistics.onResume(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 程序进入前台时需调用
     *
     * @param fragment not null
     */
    public static void onResume(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onResume(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 程序暂停时需调用
     *
     * @param context 上下文
     */
    public static void onPause(Context context) {
        if (context != null) {
            ActivityStatistics.onPause(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 程序暂停时需调用
     *
     * @param fragment not null
     */
    public static void onPause(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onPause(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 程序停止时需调用
     *
     * @param context 上下文
     */
    public static void onStop(Context context) {
        if (context != null) {
            ActivityStatistics.onStop(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 程序停止时需调用
     *
     * @param fragment not null
     */
    public static void onStop(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onStop(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 程序摧毁时需调用
     *
     * @param context 上下文
     */
    public static void onDestroy(Context context) {
        if (context != null) {
            ActivityStatistics.onDestroy(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 程序摧毁时需调用
     *
     * @param fragment not null
     */
    public static void onDestroy(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onDestroy(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 由于页面复用造成的跳转统计 例：scrollview 跳转，Fragment跳转
     *
     * @param context  上下文
     * @param sku      页面唯一描述
     * @param pageType 跳转区域类型
     * @param pageUrl  跳转url
     */
    public static void initiativeReportJumpStatistics(Context context, String sku, String pageType, String pageUrl) {
        if (context != null) {
            ActivityStatistics.initiativeReport(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()), sku, pageType, pageUrl);
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 由于页面复用造成的跳转统计 例：scrollview 跳转，Fragment跳转
     *
     * @param fragment fragment
     * @param sku      页面唯一描述
     * @param pageType 跳转区域类型
     * @param pageUrl  跳转url
     */
    public static void initiativeReportJumpStatistics(Fragment fragment, String sku, String pageType, String pageUrl) {
        if (fragment != null) {
            ActivityStatistics.initiativeReport(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()), sku, pageType, pageUrl);
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 事件类型统计
     * @param context   上下文
     * @param eventType 事件类型
     * @param eventId   事件描述ID
     * @param eventTag  事件描述Tag
     * @param param     事件参数列表（用于储存其他未知相关参数）
     */
    public static void onEvent(Context context, String eventType, String eventId, String eventTag, HashMap<String, String> param) {
        onEvent(context, DEFAULT_TAG, eventType, eventId, eventTag, param);
    }

    /**
     * 事件类型统计
     * @param context   上下文
     * @param appTag    app唯一标示
     * @param eventType 事件类型
     * @param eventId   事件描述ID
     * @param eventTag  事件描述Tag
     * @param param     事件参数列表（用于储存其他未知相关参数）
     */
    public static void onEvent(Context context, String appTag, String eventType, String eventId, String eventTag, HashMap<String, String> param) {
        // Checked before the init check, so an empty eventType or eventId throws even when the SDK
        // is not initialized.
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }
        // Before initSDK, or after the final release, the event is dropped with only a log line.
        if (!isInited()) {
            Log.e("HubbleStatisticsSDK", "HubbleSDK no initialization");
            return;
        }
        // A non-null map is changed in place: the three keys below are added to it, and any
        // existing "class", "event_id" or "event_tag" values are overwritten.
        if (param == null) {
            param = new HashMap<String, String>();
        }
        // context is not null-checked in this overload and must be non-null; a null context throws
        // NullPointerException here.
        param.put("class", context.getClass().getSimpleName());
        param.put("event_id", eventId);
        // A null or empty tag is stored as "", so the key is always present.
        param.put("event_tag", TextUtils.isEmpty(eventTag) ? "" : eventTag);

        Message message = new Message();
        // The tag is looked up exactly as given, so an unregistered tag gives the message a null
        // AppInfo.
        message.setAppInfo(getAppInfo(appTag));
        message.setEventType(eventType);
        message.setParam(param);
        MessageManager.getInstance().addMessage(message);
    }

    /**
     * 事件类型统计
     * @param fragment  fragment
     * @param eventType 事件类型
     * @param eventId   事件描述ID
     * @param eventTag  事件描述Tag
     * @param param     事件参数列表（用于储存其他未知相关参数）
     */
    public static void onEvent(Fragment fragment, String eventType, String eventId, String eventTag, HashMap<String, String> param) {
        onEvent(fragment, DEFAULT_TAG, eventType, eventId, eventTag, param);
    }

    /**
     * 事件类型统计
     * @param fragment  fragment
     * @param appTag    app唯一标示
     * @param eventType 事件类型
     * @param eventId   事件描述ID
     * @param eventTag  事件描述Tag
     * @param param     事件参数列表（用于储存其他未知相关参数）
     */
    public static void onEvent(Fragment fragment, String appTag, String eventType, String eventId, String eventTag, HashMap<String, String> param) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }
        if (!isInited()) {
            Log.e("HubbleStatisticsSDK", "HubbleSDK no initialization");
            return;
        }
        if (param == null) {
            param = new HashMap<String, String>();
        }
        // Same steps as the Context overload; fragment must be non-null.
        param.put("class", fragment.getClass().getSimpleName());
        param.put("event_id", eventId);
        param.put("event_tag", TextUtils.isEmpty(eventTag) ? "" : eventTag);

        Message message = new Message();
        message.setAppInfo(getAppInfo(appTag));
        message.setEventType(eventType);
        message.setParam(param);
        MessageManager.getInstance().addMessage(message);
    }

    /**
     * 销毁时调用
     */
    public static void release() {
        initCount --;
        // isInit is also checked, so extra release calls when the SDK is not initialized only
        // lower the counter and do nothing else.
        if (initCount <= 0 && isInit) {
            Log.e("s_tag", "Hubble release!");
            // Tears down the collaborators first, then stops the receiver and timer, then clears
            // static state so a later initSDK runs the full setup again.
            ServerAPI.release();
            ActivityStatistics.release();
            MessageManager.release();
            NetworkUtil.unregisterNetworkReceiver();
            if (timeTask != null) {
                timeTask.stop();
                timeTask = null;
            }
            isInit = false;
            context = null;
            appInfoMap.clear();
            systemInfo = null;
            // 数据库是懒加载的，可能尚未创建
            if (db != null) {
                db.close();
            }
            // Set to null so the next getDb, after a new initSDK, opens a new instance.
            db = null;
            // Resets the counter at teardown, so a count below zero does not carry into the next
            // init.
            initCount = 0;
        }
    }

    /**
     * The screen size comes from the default display in pixels, and the OS version from
     * Build.VERSION.RELEASE.
     */
    private static void initSystemInfo(String appTag) {
        // System info
        if (systemInfo == null) {
            systemInfo = new SystemInfo();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            systemInfo.deviceWidth = String.valueOf(dm.widthPixels);
            systemInfo.deviceHeight = String.valueOf(dm.heightPixels);
            systemInfo.version = android.os.Build.VERSION.RELEASE;
        }
        AppInfo appInfo = appInfoMap.get(appTag);
        // A deviceId from the tag's AppInfo takes priority. Otherwise it and the operator name are
        // read from TelephonyManager only below API 23 (M); from M on, with no supplied id,
        // neither field is set here.
        if (appInfo != null && !TextUtils.isEmpty(appInfo.deviceId)) {
            systemInfo.deviceId = appInfo.deviceId;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            systemInfo.Operator = telephonyManager.getNetworkOperatorName();
            systemInfo.deviceId = telephonyManager.getDeviceId();
        }

        Logger.d("systemInfo=" + systemInfo);
    }

    /**
     * Sends queued messages on any network change that leaves the device connected; changes to a
     * disconnected state are ignored.
     */
    private static NetworkUtil.OnNetworkStateChange onNetworkStateChange = new NetworkUtil.OnNetworkStateChange() {

        @Override
        public void onNetworkStateChange() {
            if (NetworkUtil.isConnected())
                MessageManager.getInstance().sendMessage();
        }
    };

    /**
     * 检测更新
     *
     * @param context        上下文
     * @param appType        app类型
     * @param currentVersion app版本
     * @param channel        app渠道
     * @param callback       更新回调
     */
    public static void checkUpdate(Context context, int appType, String currentVersion, String channel, AppCheckUpdateCallback callback) {
        // Sent as form-encoded fields; currentVersion and channel go through String.valueOf, so a
        // null value is sent as "null".
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("app_type", String.valueOf(appType));
        data.put("version", String.valueOf(currentVersion));
        SharePreferenceUtil util = new SharePreferenceUtil(context, "hubble");
        // A channel saved in the "hubble" preferences overrides the argument. For example, if the
        // first successful check used "a", a later call with "b" still sends "a".
        String _channel = util.getStringValue("channel", "");
        if (!TextUtils.isEmpty(_channel)) {
            channel = _channel;
        }
        data.put("channel", String.valueOf(channel));
        data.put("platform", "Android");

        BJRequestBody requestBody = BJRequestBody.createWithFormEncode(data);
        BJNetCall call = ServerAPI.getNetRequestManager().newPostCall(System.getProperty("standin.url", "https://www.stats.example") + "/apk/upgrade", requestBody);
        // Created on the calling thread, so every callback is posted back to it; that thread must
        // have a Looper.
        final Handler handler = new Handler();
        final String finalChannel = channel;
        call.executeAsync(null, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse response) {
                // A non-success HTTP status is turned into an HttpException and sent through
                // onFailure, so every error reaches the callback on the handler thread.
                if (!response.isSuccessful()) {
                    HttpException exception = new HttpException(response.code(), response.message());
                    onFailure(exception);
                } else {
                    try {
                        String result = response.getResponseString();
                        JsonElement element = new JsonParser().parse(result);
                        if (element.isJsonObject()) {
                            JsonObject json = (JsonObject) element;
                            // A non-zero code is reported as a failure with that code; a missing
                            // "code" or "data" field throws and is handled by the catch below.
                            int code = json.get("code").getAsInt();
                            if (code != 0) {
                                onFailure(new HttpException(code, "Server is error."));
                            } else {
                                // The adapter is registered for both the boxed and primitive
                                // types, so numeric 0/1 fields in the reply fill boolean fields of
                                // AppUpdateModel.
                                GsonBuilder builder = new GsonBuilder();
                                BooleanSerializer serializer = new BooleanSerializer();
                                builder.registerTypeAdapter(Boolean.class, serializer);
                                builder.registerTypeAdapter(boolean.class, serializer);
                                Gson gson = builder.create();
                                JsonObject object = json.get("data").getAsJsonObject();
                                final AppUpdateModel model = gson.fromJson(object, AppUpdateModel.class);
                                // The channel is saved only after a successful parse, just before
                                // onSuccess is posted.
                                util.putString("channel", finalChannel);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(model);
                                    }
                                });
                            }
                        } else {
                            onFailure(new HttpException(-1, "response is error."));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HttpException exception = new HttpException(e);
                        onFailure(exception);
                    }
                }
            }
        });
    }

    /**
     * 下载apk
     * @param url         下载url
     * @param file        下载文件
     * @param callback    下载回调
     */
    public static void downloadApk(String url, File file, BJDownloadCallback callback) {
        // Unlike checkUpdate, the callback is passed straight to the download call with no
        // Handler, so it runs on whatever thread the network library chooses.
        ServerAPI.getNetRequestManager().newDownloadCall(url, file).executeAsync(null, callback);
    }

    /**
     * Maps booleans to JSON numbers: true is written as 1 and false as 0.
     */
    public static class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

        @Override
        public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src ? 1 : 0);
        }

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Only exactly 1 reads as true; 0, 2 or -1 all read as false, and a non-numeric
            // element throws from getAsInt.
            return json.getAsInt() == 1;
        }
    }
}
