package com.baijiahulian.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatTime(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /** HH:mm */
    public static String formatTime1(Date date) {
        return format("HH:mm", date);
    }

    /** yyyy-MM-dd HH:mm of a time in milliseconds */
    public static String formatTime2(long millis) {
        return format("yyyy-MM-dd HH:mm", new Date(millis));
    }

    /** yyyy-MM-dd */
    public static String formatTime3(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** yyyy-MM-dd of a time in milliseconds */
    public static String formatTime3(long millis) {
        return formatTime3(new Date(millis));
    }

    /** yyyy.MM.dd HH:mm */
    public static String formatTime5(Date date) {
        return format("yyyy.MM.dd HH:mm", date);
    }

    /** MM月dd日 */
    public static String getFormatDay(Date date) {
        return format("MM月dd日", date);
    }

    public static boolean isToday(Date date) {
        return formatTime3(date).equals(formatTime3(new Date()));
    }

    /**
     * 周日 .. 周六 for Calendar.SUNDAY .. Calendar.SATURDAY.
     */
    public static String getWeekChineseName(int dayOfWeek) {
        return WEEK_NAMES[(dayOfWeek - Calendar.SUNDAY + 7) % 7];
    }
}
