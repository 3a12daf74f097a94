/*
 * Decides whether statistics may be sent right now and reports connectivity changes. isAllowReport
 * first needs an active, connected network; if restriction is on, it then maps that network to a
 * Network flag and tests the flag against the configured mask. All state is static and shared.
 * Every query reads the context from HubbleStatisticsSDK.getContext and treats a missing context
 * as no network. At most one receiver is registered, and it must be unregistered before another
 * listener can be installed.
 */
package com.valravia.hubble.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;

/**
 * 网络状态：监听网络变化，判断当前网络是否允许发送
 */
public class NetworkUtil {

    /**
     * While false, any connected network passes isAllowReport and networkType is ignored.
     */
    private static boolean restrictNetwork = false;
    private static int networkType = HubbleStatisticsSDK.Network.REPORT_ALL;
    private static BroadcastReceiver networkReceiver;

    public interface OnNetworkStateChange {
        void onNetworkStateChange();
    }

    public static void setRestrictNetwork(boolean restrict) {
        restrictNetwork = restrict;
    }

    /**
     * @param type HubbleStatisticsSDK.Network 的值，可按位或
     */
    public static void setNetworkType(int type) {
        networkType = type;
    }

    /**
     * A second call while a receiver exists is ignored, so the first listener stays; call
     * unregisterNetworkReceiver first to replace it.
     */
    public static void registerNteworkReceiver(final OnNetworkStateChange onNetworkStateChange) {
        Context context = HubbleStatisticsSDK.getContext();
        if (context == null || networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (onNetworkStateChange != null) {
                    onNetworkStateChange.onNetworkStateChange();
                }
            }
        };
        // Registered on the application context, so the receiver is tied to the application rather
        // than to whichever context getContext returned.
        context.getApplicationContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterNetworkReceiver() {
        Context context = HubbleStatisticsSDK.getContext();
        if (context != null && networkReceiver != null) {
            context.getApplicationContext().unregisterReceiver(networkReceiver);
        }
        // Cleared even when no context is available, so a later register call can proceed.
        networkReceiver = null;
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 已连接，且不限制网络或当前网络在允许的网络之中
     */
    public static boolean isAllowReport() {
        if (!isConnected()) {
            return false;
        }
        // Example, with distinct bit flags: a mask of REPORT_WIFI | REPORT_4G on LTE gives
        // REPORT_4G & mask != 0, so sending is allowed; on UMTS, REPORT_3G & mask == 0, so it is
        // refused.
        return !restrictNetwork || (getNetworkType() & networkType) != 0;
    }

    /**
     * 当前网络对应的 HubbleStatisticsSDK.Network 值；未知的移动网络按2G算
     */
    private static int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null) {
            // 0 shares no bit with any mask.
            return 0;
        }
        // Any type other than Wi-Fi is classified by its subtype in the switch below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return HubbleStatisticsSDK.Network.REPORT_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return HubbleStatisticsSDK.Network.REPORT_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return HubbleStatisticsSDK.Network.REPORT_4G;
            default:
                return HubbleStatisticsSDK.Network.REPORT_2G;
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        Context context = HubbleStatisticsSDK.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
