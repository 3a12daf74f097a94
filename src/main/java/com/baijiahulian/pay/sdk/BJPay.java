/*
 * Static public entry to the payment SDK. It keeps the user id, role and environment in static
 * fields and writes tokens, keys and the app type into Constants for the API layer. The expected
 * order is setPayDeploy, then the register calls and init, and then the screens: createVip,
 * gotoPay and setPassword each start an Activity with startActivityForResult, and the outcome
 * comes back under the caller's request code. commonAPI sends a request to the pay host of the
 * current environment.
 */
package com.baijiahulian.pay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.pay.sdk.activity.CreateVIPActivity;
import com.baijiahulian.pay.sdk.activity.PayActivity;
import com.baijiahulian.pay.sdk.activity.SetPayPasswordActivity;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.BaseResultModel;
import com.baijiahulian.pay.sdk.api.utils.ApiUtils;
import com.baijiahulian.pay.sdk.api.utils.IHttpResponse;
import com.baijiahulian.pay.sdk.cache.DiskCache;
import com.baijiahulian.pay.sdk.image.ImageLoader;
import com.baijiahulian.pay.sdk.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 支付组件对外暴露的总入口
 */
public class BJPay {

    private static final String TAG = BJPay.class.getSimpleName();

    /**
     * Filled in by registerUserId and read only when createVip builds its intent; before
     * registration both are 0.
     */
    private static long userId;
    private static int userRole;
    private static EnvironmentType environmentType = EnvironmentType.TYPE_ONLINE;

    // 出参key
    public static String INTENT_OUT_INT_CODE = "code";
    /**
     * These keys are not final, so reassigning one changes the key for every reader of the result
     * intent.
     */
    public static String INTENT_OUT_STR_MSG = "msg";

    /**
     * The error code is the negation of the OK code, and cancel is OK plus one.
     */
    public static class PayResultCode {
        public static final int CODE_PAY_RESULT_OK = 1003023900;
        public static final int CODE_PAY_RESULT_ERROR = -1003023900;
        public static final int CODE_PAY_RESULT_CANCEL = 1003023901;
    }

    public enum PayType {

        TYPE_UNDEFINE(-1),
        TYPE_ALIPAY(1),
        TYPE_WXPAY(2),
        TYPE_UNION(3),
        TYPE_BALANCE(4);

        private int value;
        public int getValue() {
            return value;
        }

        private PayType(int value) {
            this.value = value;
        }


        /**
         * Values with no case here, such as 0 or 5, map to TYPE_UNDEFINE instead of throwing.
         * Taking an int keeps it apart from the enum's built-in valueOf(String).
         */
        public static PayType valueOf(int value) {
            PayType type = TYPE_UNDEFINE;
            switch (value){
                case -1:
                    type = TYPE_UNDEFINE;
                    break;
                case 1:
                    type = TYPE_ALIPAY;
                    break;
                case 2:
                    type = TYPE_WXPAY;
                    break;
                case 3:
                    type = TYPE_UNION;
                    break;
                case 4:
                    type = TYPE_BALANCE;
                    break;
            }
            return type;
        }

        /**
         * True only for 1 to 3 (alipay, wxpay, union), so TYPE_BALANCE (4) and TYPE_UNDEFINE (-1)
         * both return false.
         */
        public static boolean isSupport(int value) {
            return value >= TYPE_ALIPAY.getValue() && value <= TYPE_UNION.getValue();
        }
    }


    public enum EnvironmentType {
        TYPE_TEST,
        TYPE_BETA,
        TYPE_ONLINE
    }

    /**
     * The codes are not contiguous, and toString returns the code, so APP_ORG turns into "4" in
     * string concatenation.
     */
    public enum AppType {

        APP_TEACHER(1), // 老师工作台
        APP_STUDENT(2), // toc
        APP_ORG(4),  // 机构工作台
        APP_POSTGRADUATE(9), // 考研
        APP_GARDEN(13);


        private int code;

        private AppType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return String.valueOf(code);
        }


    }

    static {
        // 设置app-token key PAY-KEY
        Constants.APP_TOKEN = "";
        // This static block runs once, when BJPay is first loaded, and leaves these Constants
        // fields empty but non-null until the register calls fill them.
        Constants.PAY_KEY = "";
        Constants.PAY_TOKEN = "";
        Constants.PAY_MOBILE = "";
        Constants.UA = "";
    }

    /**
     * 配置环境 -- 放在init之前调用
     *
     * @param payDeploy 支付部署 环境
     */
    public static void setPayDeploy(EnvironmentType payDeploy) {
        // commonAPI reads this field on every call, while init hands it to ApiUtils once.
        BJPay.environmentType = payDeploy;

        //刷新host
        Constants.refreshApi(payDeploy);
    }

    /**
     * 注册用户 id
     */
    public static boolean registerUserId(long userId, int userRole, String token) {
        // A null or empty token is rejected, and the stored user id, role and token stay
        // unchanged.
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "app token is empty");
            return false;
        }
        BJPay.userId = userId;
        BJPay.userRole = userRole;

        Constants.APP_TOKEN = token;
        // The new token is stored first, and the cached app token is deleted after it.
        Constants.deleteCacheAppToken();

        // 尝试请求一下pay-token
        ApiUtils.tryLogin(null, null, null, -1, null, null);
        return true;
    }

    public static boolean registerAppType(AppType type, String payKey) {
        // Uses an empty user-agent string.
        return registerAppType(type, payKey, "");
    }

    public static boolean registerAppType(AppType type, String payKey, String ua) {
        // Only the type is checked; payKey and ua are stored as given, even if null.
        if (type == null) {
            Log.e(TAG, "app type is empty");
            return false;
        }
        Constants.APP_TYPE = type.getCode();
        Constants.PAY_KEY = payKey;
        Constants.UA = ua;

        return true;
    }

    /**
     * 返回支付SDK的版本
     *
     * @return 版本号
     */
    public static String paySdkVersion() {
        return "1.0.0";
    }

    public static boolean init(Context context) {
        // The image cache and the pay cache are separate subdirectories, i_cache and p_cache, of
        // the same base cache directory.
        String diskPath = FileUtils.tryGetGoodDiskCacheDir(context) + "/i_cache";
        // 初始化图片加载器
        File dir = FileUtils.createDirIfNotExists(diskPath);
        ImageLoader.init(context, dir);

        // 初始化cache
        diskPath = FileUtils.tryGetGoodDiskCacheDir(context) + "/p_cache";
        File pay_dir = FileUtils.createDirIfNotExists(diskPath);
        // The last argument is 5 * 1024 * 1024 = 5,242,880.
        DiskCache.init(pay_dir, 1, 5 * 1024 * 1024);

        // Passes the application context, so the API layer is not given an Activity.
        ApiUtils.init(context.getApplicationContext(), environmentType);

        return true;
    }

    public static void release() {
        ApiUtils.release();
    }

    /**
     * Uses the userId and userRole stored by registerUserId; reqCode goes into the intent and is
     * also the request code.
     */
    public static void createVip(Activity context, String vipType, int length, float price, String vipDesc, int reqCode, boolean showPurchaseResultPage) {
        Intent intent = CreateVIPActivity.createIntent(context, userId, userRole, vipType, length, price, vipDesc, reqCode, showPurchaseResultPage);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * The overloads without showPurchaseResultPage pass true, and those without a PayType use the
     * createIntent overload that takes none.
     */
    public static void gotoPay(Activity context, long purchaseId, int reqCode) {
        Intent intent = PayActivity.createIntent(context, purchaseId, true);
        context.startActivityForResult(intent, reqCode);
    }

    public static void gotoPay(Activity context, long purchaseId, int reqCode, PayType defaultType) {
        Intent intent = PayActivity.createIntent(context, defaultType, purchaseId, true);
        context.startActivityForResult(intent, reqCode);
    }

    public static void gotoPay(Activity context, long purchaseId, int reqCode, boolean showPurchaseResultPage) {
        Intent intent = PayActivity.createIntent(context, purchaseId, showPurchaseResultPage);
        context.startActivityForResult(intent, reqCode);
    }

    public static void gotoPay(Activity context, long purchaseId, int reqCode, PayType defaultType, boolean showPurchaseResultPage) {
        Intent intent = PayActivity.createIntent(context, defaultType, purchaseId, showPurchaseResultPage);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * The only overload that also passes a price to the payment screen.
     */
    public static void gotoPay(Activity context, long purchaseId, int reqCode, PayType defaultType, float price, boolean showPurchaseResultPage) {
        Intent intent = PayActivity.createIntent(context, defaultType, purchaseId, price, showPurchaseResultPage);
        context.startActivityForResult(intent, reqCode);
    }


    public static void setPassword(Activity context, int reqCode) {
        Intent intent = SetPayPasswordActivity.createIntent(context);
        context.startActivityForResult(intent, reqCode);
    }

    public static <Result extends BaseResultModel> void commonAPI(Activity context, String url, HashMap<String, String> params,
                                                                  Class<Result> clazz, IHttpResponse<Result> iHttpResponse) {
        // url is appended directly to the environment's pay host, so it must be the path part
        // only.
        PayApi.commonApi(context, Constants.getPayHost(environmentType) + url, params, clazz, iHttpResponse);
    }
}
