/*
 * Stores string values in shared preferences with an expiry time. Each key is saved alongside
 * key+"DURATION" and key+"LAST_TIME", and reads check that pair before returning the value.
 * getInstance must run first, because it creates the preferences helper that the other methods
 * use. Stale entries are removed only when a read finds them expired.
 */
package com.dralania.org.push;

import android.text.TextUtils;

import com.dralania.org.App;

/**
 * 推送缓存的缓存
 */

public class PushCacheHolder {
    private static PushCacheHolder pushCacheHolder;
    private static SharedPreferencesUtil share;

    /**
     * Uses double-checked lazy creation; the preferences helper is created in the same locked
     * block from the application instance.
     */
    public static PushCacheHolder getInstance() {
        if (pushCacheHolder == null) {
            synchronized (PushCacheHolder.class) {
                if (pushCacheHolder == null) {
                    pushCacheHolder = new PushCacheHolder();
                }
                if(share==null){
                    share=SharedPreferencesUtil.cerateShare(App.getInstance());
                }
            }
        }

        return pushCacheHolder;
    }

    public final static long MINUTE = 60 * 1000;
    public final static long HOUR = 60 * MINUTE;
    public final static long DAY = 24 * HOUR;

    /**
     * @param key      存储的key值
     * @param value    存储的内容
     * @param duration 有效时间
     */
    public synchronized void saveKeyValueForTime(String key, String value, long duration) {
        // A null or empty key throws NullPointerException instead of being stored.
        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException();
        }

        share.save(key, value);
        share.saveLong(key + "DURATION", duration);
        share.saveLong(key + "LAST_TIME", System.currentTimeMillis());
    }

    /**
     * 获取缓存的内容
     *
     * @param key
     * @return
     */
    public synchronized String getValueForKey(String key) {
        if (compareTime(key)) {
            return share.read(key);
        }
        return null;
    }

    /**
     * 判断是否过期
     *
     * @param key
     * @return
     */
    public boolean compareTime(String key) {
        // A value stays fresh while its duration exceeds the time since it was saved. For example,
        // a value saved with DAY (86400000 ms) and read an hour later passes because 86400000 >
        // 3600000. Read after more than a day, the value and both bookkeeping keys are cleaned and
        // false is returned. A missing key also gives false.
        if (share.read(key) != null) {
            if (share.readLong(key + "DURATION") > System.currentTimeMillis() - share.readLong(key +
                    "LAST_TIME")) {
                return true;
            } else {
                share.clean(key);
                share.clean(key + "DURATION");
                share.clean(key + "LAST_TIME");
            }
        }
        return false;
    }
}
