package com.baijiahulian.common.push.base.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，推送日志里的时间
 */
public class BJTimeUtils {

    /**
     * 当前时间，如 2016-06-04 12:30:00
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
