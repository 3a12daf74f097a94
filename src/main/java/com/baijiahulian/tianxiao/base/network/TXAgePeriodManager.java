package com.baijiahulian.tianxiao.base.network;

import android.content.Context;

import com.baijiahulian.tianxiao.base.log.TXLog;
import com.baijiahulian.tianxiao.base.network.model.TXAgePeriodModel;
import com.baijiahulian.tianxiao.manager.TXCacheManager;

import java.util.Hashtable;

/**
 * 缓存管理
 *
 */
public class TXAgePeriodManager {
    private static final String TAG = "TXAgePeriodManager";

    private static Hashtable<String, Long> mCache;


    /**
     * Both arguments are unused. It must run before putAge or getAgeTimestamp, or mCache is null.
     */
    public static void init(Context context, final String fileName) {
        mCache = new Hashtable<String, Long>();

    }

    /**
     * Records the time of the request, not an expiry time. Disk ages go to TXCacheManager, and
     * every other type stays in memory only.
     */
    public static void putAge(String url, TXAgePeriodModel period) {

        long ageTimestamp = System.currentTimeMillis();

        if (period.type == TXAgePeriodModel.PeriodType.Disk) {

            TXCacheManager.getInstance().put(url, ageTimestamp);

        } else {
            mCache.put(url, ageTimestamp);
        }
    }

    /**
     * Returns 0 when nothing is recorded. A disk hit is copied into mCache, so later reads skip
     * the disk.
     */
    public static long getAgeTimestamp(String Url){

            long age = 0;

            if (mCache.containsKey(Url)) {
                age = mCache.get(Url);
            }
            else{
                Long tempAge =   TXCacheManager.getInstance().getLong(Url);
                if(tempAge != null){
                    mCache.put(Url, tempAge);
                    age = tempAge;
                }
            }
        
        return age;
    }
    
    public static boolean verifyAge(String url, TXAgePeriodModel period)
    {

        boolean ageIsFresh = false;

        if(period == null)
        {
            return false;
        }

        long age = getAgeTimestamp(url);
        
        // A timestamp of 0 means never fetched, so the data counts as stale.
        if (age == 0) {
            TXLog.d(TAG, "verifyaAge > age : " + age );
        } else {
            // Fresh only while time stamp + age is later than now. For example, a stamp at 1000
            // with an age of 500 is stale from 1500 on.
            if (age + period.age <= System.currentTimeMillis()) {
                TXLog.d(TAG, "verifyAge > age : " + age + "age + period.age <= System.currentTimeMillis()");
            } else {
                TXLog.d(TAG, "verifyAge > age : " + age );
                ageIsFresh = true;
            }
        }
       
        return ageIsFresh;
    }

}
