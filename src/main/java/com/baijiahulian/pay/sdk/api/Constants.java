/*
 * Holds the SDK's process-wide mutable state: the chosen environment, session values such as the
 * pay token and mobile, and every endpoint URL. `refreshApi` rebuilds all endpoint fields from one
 * base host, so it must run before any API class sends a request; until then those fields are
 * null. The pay token lives both in memory and in `DiskCache` under one key, and `savePayToken`
 * and `deleteCacheAppToken` change both together. Nested classes group the fixed codes for card
 * types, bank pay types, error codes and pay methods.
 */
package com.baijiahulian.pay.sdk.api;

import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.cache.DiskCache;

public class Constants {

    public static final String BASE_URL_ONLINE = "https://payapi.paysdk.example/";
    public static final String BASE_URL_TEST = "https://test-payapi.paysdk.example/";
    public static final String BASE_URL_BETA = "https://beta-payapi.paysdk.example/";

    /**
     * Defaults to TEST, but `BASE_CURRENT_URL` stays empty until `refreshApi` is called.
     */
    public static BJPay.EnvironmentType ENVIRONMENT_TYPE = BJPay.EnvironmentType.TYPE_TEST;


    /**
     * Filled at runtime: `PAY_MOBILE` and `PAY_TOKEN` by `AuthApi.login`, and `APP_TOKEN` and
     * `APP_TYPE` are read by it.
     */
    public static String PAY_TOKEN = "";
    public static String PAY_MOBILE = "";
    public static String APP_TOKEN = "";
    public static int APP_TYPE = 0;
    public static String PAY_KEY = "";
    public static String UA = "";
    public static String USER_NAME = "";
    public static String USER_ID = "";
    private static final String tokenKey = "com.baijiahulian.pay.paytoken";

    public static final String APP_VERSION = "1.0.0";

    private static String BASE_CURRENT_URL = "";

    public static String API_LOGIN;
    public static String API_SYSTEM_NOTICE;

    public static String API_ORDER_INFO;

    public static String API_CHECK_BANK_NO;
    public static String API_BIND_BANK_CARD;
    public static String API_BANK_PAY;
    public static String API_ALL_BANK_LIST;
    public static String API_ONE_KEY_PAY;
    public static String API_ONE_OFF_PAY;
    public static String API_THIRD_PAY;
    /**
     * These two keep their initial values because `refreshApi` does not rebuild them.
     */
    public static String API_H5_ONE_OFF = "www.paysdk.example";
    public static String API_H5_ONE_KEY = "www.paysdk.example";

    public static String API_SEND_VERIFY_SMS;
    public static String API_SEND_ONE_OFF_SMS;
    public static String API_VERIFY_SMS;
    public static String API_SET_PAY_PWD;

    public static String API_GET_POS_INFO;
    public static String API_GET_CARD_INFO;

    public static String API_CREATE_VIP;

    public static void refreshApi(BJPay.EnvironmentType type) {
        ENVIRONMENT_TYPE = type;
        BASE_CURRENT_URL = getPayHost(type);

        API_LOGIN = BASE_CURRENT_URL + "auth/login";
        API_SYSTEM_NOTICE = BASE_CURRENT_URL + "system/notice";

        API_ORDER_INFO = BASE_CURRENT_URL + "order/orderInfo";

        API_CHECK_BANK_NO = BASE_CURRENT_URL + "pay/suggestBank";
        API_BIND_BANK_CARD = BASE_CURRENT_URL + "pay/bankPayVerify";
        API_BANK_PAY = BASE_CURRENT_URL + "pay/bankPay";
        API_ALL_BANK_LIST = BASE_CURRENT_URL + "pay/supportBankList";
        API_ONE_KEY_PAY = BASE_CURRENT_URL + "pay/keyPay";
        API_SEND_ONE_OFF_SMS = BASE_CURRENT_URL + "pay/fastPayVerify";
        API_ONE_OFF_PAY = BASE_CURRENT_URL + "pay/fastPay";
        API_THIRD_PAY = BASE_CURRENT_URL + "pay/thirdPay";

        API_SEND_VERIFY_SMS = BASE_CURRENT_URL + "auth/sendMobileVerify";
        API_VERIFY_SMS = BASE_CURRENT_URL + "auth/mobileVerify";
        API_SET_PAY_PWD = BASE_CURRENT_URL + "pay/setPayPassword";

        API_GET_CARD_INFO = BASE_CURRENT_URL + "pay/cardInfo";
        API_GET_POS_INFO = BASE_CURRENT_URL + "pay/posPay";

        API_CREATE_VIP = BASE_CURRENT_URL + "order/createVipPurchase";
    }

    /**
     * Writes memory and disk together, passing the expiry straight through to `DiskCache`.
     */
    public static void savePayToken(String token, long expireTime) {
        PAY_TOKEN = token;
        DiskCache.put(tokenKey, token, expireTime);
    }

    /**
     * Reads only the disk copy, never `PAY_TOKEN`, and maps a missing or expired entry (null) to
     * an empty string.
     */
    public static String getCachePayToken() {
        String token = DiskCache.getString(tokenKey);
        if (token == null) {
            token = "";
        }
        return token;
    }

    /**
     * Clears the pay token in memory and on disk, despite its name.
     */
    public static void deleteCacheAppToken() {
        PAY_TOKEN = "";
        DiskCache.delete(tokenKey);
    }

    public static String getPayHost(BJPay.EnvironmentType type) {
        String baseUrl = "";
        switch (type) {
            case TYPE_TEST:
                baseUrl = Constants.BASE_URL_TEST;
                break;
            case TYPE_BETA:
                baseUrl = Constants.BASE_URL_BETA;
                break;
            case TYPE_ONLINE:
                baseUrl = Constants.BASE_URL_ONLINE;
                break;
        }
        // If the JVM system property is set, its value plus a slash replaces the environment's
        // host for every type. An unmatched type leaves the host empty.
        return System.getProperty("standin.url") == null ? baseUrl : System.getProperty("standin.url") + "/";
    }

    public static String getCurrentPayHost() {
        // Returns an empty string before `refreshApi` runs.
        return BASE_CURRENT_URL;
    }

    public static class BankCardType {
        /**
         * One-letter card type codes, credit and debit.
         */
        public static final String TYPE_CREDIT = "C";
        public static final String TYPE_DEBIT = "D";
    }

    public static class BankPayType {
        public static final int PAY_TYPE_ONE_OFF = 0; //一次性
        public static final int PAY_TYPE_ONE_KEY = 1; //一键支付
    }

    public static class ErrorCode {
        public static final int ERR_SUCCESS = 0;
        // 服务端断言错误，即参数未通过验证
        public static final int ERR_PARAMS = 2003000002;
        public static final int ERR_UNKNOWN = 2003000001;
        public static final int ERR_SIGN = 2003000004;
        // 支付平台token错误
        public static final int ERR_PAY_TOKEN = 2003000005;
        public static final int ERR_THIRD_TOKEN = 2003000006;
        public static final int ERR_NOT_FOUND = 2003000007;
        public static final int ERR_BANK_RETURN_ERROR = 2003000009;
    }

    public static class PayAction {
        /**
         * Several of these strings equal those in `ThirdPayMethod`, so comparing across the two
         * groups matches.
         */
        public static final String PAY_WAY_WEIXIN = "weixinpay";
        public static final String PAY_WAY_ALIPAY = "alipay";
        public static final String PAY_WAY_BALANCE = "balancepay";
        public static final String PAY_WAY_UNION = "unionpay";
        public static final String PAY_WAY_POS = "pospay";
        public static final String PAY_WAY_BANK = "bankpay";
        public static final String PAY_WAY_ADDANDPAY = "addandpay";
    }

    public static class ThirdPayMethod {
        public static final String METHOD_WEIXIN = "weixinpay";
        public static final String METHOD_ALIPAY = "alipay";
        public static final String METHOD_UNION = "unionpay";
        public static final String METHOD_BALANCE = "balancepay";
    }
}
