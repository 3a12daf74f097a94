/*
 * Static helpers that check whether the app's own process is in the foreground, parse a message id
 * as a double, and make the next local message id by adding 0.001 to the largest stored id.
 */
package com.baijiahulian.hermes.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.dao.IMStorageHelper;

import java.util.List;

public class CommonUtils {

    public static boolean isApplicationForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case falls through to false.
        if (appProcessInfos != null) {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                // Both tests must hold, so a foreground process whose name differs from the
                // package name, such as one with a ":remote" suffix, does not count.
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcessInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static double messageIdDoubleValue(String msgId) {
        double msgIdValue = 0;
        // An empty or null id, or one that fails to parse, yields 0.
        if (!StringUtils.isEmpty(msgId)) {
            try {
                msgIdValue = Double.valueOf(msgId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return msgIdValue;
    }

    public static String nextFakeMessageId(IMStorageHelper dbStorage) {
        String MessageId = dbStorage.queryAllMessageMaxMsgId();
        // Zero-padded to width 15 with three decimals, so a max id of "123.456" gives
        // "00000000123.457", and no stored id gives "00000000000.001".
        String fakeMessageId = String.format("%015.3f", messageIdDoubleValue(MessageId) + 0.001);
        return fakeMessageId;
    }


}
