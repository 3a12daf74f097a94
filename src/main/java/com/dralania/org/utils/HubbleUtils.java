/*
 * Fills an AppInfo from the running app's channel, version, device id and org id, sets the
 * statistics SDK's logging and network rules, then initializes the SDK in delayed report mode.
 * App.getInstance() must already return the app object when this runs, since every field but the
 * fixed strings is read from it.
 */
package com.dralania.org.utils;

import android.content.Context;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DevicePlatform;
import com.valravia.hubble.sdk.model.LogLevel;
import com.valravia.hubble.sdk.model.ReportMode;
import com.dralania.common.AppConfig;
import com.dralania.org.App;

/**
 * Hubble统计工具类
 */
public class HubbleUtils {

    /**
     * 初始化hubble
     * @param context
     */
    public static void initHubbleStatistic(Context context) {

        AppInfo hobbleInfo = new AppInfo();
        hobbleInfo.channel = App.getInstance().getAppChannel();//渠道
        hobbleInfo.userRole = "institution";//用户身份
        hobbleInfo.version = AppConfig.APP_VERSION_NAME;//app的版本号
        hobbleInfo.devicePlatform = DevicePlatform.AndroidPhone;//设备类型
        hobbleInfo.type = "institution";//app类型
        hobbleInfo.environment = 0;//app环境
        hobbleInfo.deviceId = App.getInstance().getDeviceImei();//上报设备唯一标识id
        long orgId = App.getInstance().getUserOrgId();//机构id
        // An org id of 0 or below is sent as a null userId rather than as a number string, so such
        // sessions carry no user id.
        if (orgId > 0) {
            hobbleInfo.userId = String.valueOf(orgId);//更新机构id
        } else {
            hobbleInfo.userId = null;
        }

        HubbleStatisticsSDK.setDebug(LogLevel.debug);//设置hubble的log级别
        HubbleStatisticsSDK.setRestrictNetwork(true);//是否限制上报网络
        HubbleStatisticsSDK.setReportNetwork(14);//3G、4G、wifi都上报：2+4+8 = 14
        HubbleStatisticsSDK.initSDK(context, hobbleInfo, ReportMode.delay);//初始化SDK，上报模式为ReportMode.delay
    }
}
