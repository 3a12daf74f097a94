package com.dralania.common.app.views.photoview.log;

/**
 * Public facing interface that provides an abstraction for logging
 * Can be used to easily intercept logging methods.
 * Mimics methods exposed in the original {@link android.util.Log} class
 */
public interface Logger {

    /**
     * println(Log.VERBOSE, msg);.
     *
     * @param tag the tag
     * @param msg the msg
     * @return int
     */
    public int v(String tag, String msg);

    /**
     * println(Log.VERBOSE, msg, tr);.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return int
     */
    public int v(String tag, String msg, Throwable tr);


    /**
     * println(Log.DEBUG, msg);.
     *
     * @param tag the tag
     * @param msg the msg
     * @return int
     */
    public int d(String tag, String msg);


    /**
     * println(Log.DEBUG, msg, tr);.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return int
     */
    public int d(String tag, String msg, Throwable tr);


    /**
     * println(Log.INFO, msg);.
     *
     * @param tag the tag
     * @param msg the msg
     * @return int
     */
    public int i(String tag, String msg);


    /**
     * println(Log.INFO, msg, tr);.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return int
     */
    public int i(String tag, String msg, Throwable tr);


    /**
     * println(Log.WARN, msg);.
     *
     * @param tag the tag
     * @param msg the msg
     * @return int
     */
    public int w(String tag, String msg);


    /**
     * println(Log.WARN, msg, tr);.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return int
     */
    public int w(String tag, String msg, Throwable tr);


    /**
     * println(Log.ERROR, msg);.
     *
     * @param tag the tag
     * @param msg the msg
     * @return int
     */
    public int e(String tag, String msg);


    /**
     * println(Log.ERROR, msg, tr);.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return int
     */
    public int e(String tag, String msg, Throwable tr);

}
