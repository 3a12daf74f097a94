/*
 * Formats and compares message times in one fixed pattern; each call makes its own
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package com.baijiahulian.hermes.kit.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天时间显示
 */
public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * 相邻两条消息相隔不足5分钟时不再显示时间
     */
    private static final long CLOSE_ENOUGH = 5 * 60 * 1000;

    public static String format(Date date) {
        // A null date formats the current time.
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date == null ? new Date() : date);
    }

    /**
     * 今天显示时分，昨天显示"昨天 时分"，今年显示月日，否则显示年月日
     */
    public static String getFormatDateTime(String time) {
        Date date;
        try {
            date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            // Text that does not fit the pattern is returned unchanged.
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            // Days are compared by day of year within a single year only. A time from the previous
            // calendar year, even yesterday, gets the full-date form, and a later day in this year
            // gets month and day.
            int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return hm;
            } else if (days == 1) {
                return "昨天 " + hm;
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    public static boolean isCloseEnough(long time1, long time2) {
        // Times are in milliseconds and the bound is strict: 299999 ms apart counts as close,
        // 300000 does not.
        return Math.abs(time1 - time2) < CLOSE_ENOUGH;
    }
}
