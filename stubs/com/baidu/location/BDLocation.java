/*
 * Stand-in for the Baidu location SDK's BDLocation (not served by Maven Central): one fix.
 */
package com.baidu.location;

public class BDLocation {
    /** Baidu's codes: 61 GPS fix, 161 network fix, 62 no fix could be made. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;

    private double mLatitude;
    private double mLongitude;
    private int mLocType;

    public BDLocation() {
    }

    BDLocation(double latitude, double longitude, int locType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mLocType = locType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getLocType() {
        return mLocType;
    }
}
