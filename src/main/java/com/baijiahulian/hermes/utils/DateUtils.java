/*
 * One stateless helper that turns a Date into its day text, building a new formatter on every
 * call.
 */
package com.baijiahulian.hermes.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The day of the date, e.g. "2016-03-08"; IMEnvironment names one log folder per day with it.
     */
    public static String getFormatDay(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
