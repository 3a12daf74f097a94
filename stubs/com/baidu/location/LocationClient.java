/*
 * Stand-in for the Baidu location SDK's LocationClient (not served by Maven Central). There is
 * no location device here: the fix comes from the setting "standin.location" (a system property,
 * "latitude,longitude", e.g. "39.9087,116.3975"), reported as a GPS fix (type 61). Without the
 * setting it reports what Baidu reports when no fix can be made: type 62 and Double.MIN_VALUE
 * coordinates. start() and each request deliver one fix to the listeners on the main thread while
 * the client is started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String SETTING = "standin.location";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    /**
     * The option is stored but never read in this stub, so openGps, coorType and scanSpan change
     * nothing and no repeated fixes come. Baidu's client keeps sending fixes every scanSpan
     * milliseconds when scanSpan is at least 1000.
     */
    private LocationClientOption mOption;
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            deliver();
        }
    }

    public void stop() {
        mStarted = false;
    }

    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        deliver();
        return 0;
    }

    public int requestOfflineLocation() {
        return requestLocation();
    }

    private void deliver() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                BDLocation location = currentFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation currentFix() {
        String setting = System.getProperty(SETTING, "");
        String[] parts = setting.split(",");
        if (parts.length == 2) {
            try {
                return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                        BDLocation.TypeGpsLocation);
            } catch (NumberFormatException ignored) {
            }
        }
        return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, BDLocation.TypeCriteriaException);
    }
}
