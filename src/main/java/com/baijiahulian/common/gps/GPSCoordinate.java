/*
 * Holds a location result together with an error code; both are only set and read through plain
 * accessors, and nothing here checks or interprets the code's value.
 */
package com.baijiahulian.common.gps;

import com.baidu.location.BDLocation;

/**
 * The last fix of {@link GPSService} and whether it succeeded.
 */
public class GPSCoordinate {

    private BDLocation bdlocation;
    private int error_code;

    public BDLocation getBdlocation() {
        return bdlocation;
    }

    public void setBdlocation(BDLocation bdlocation) {
        this.bdlocation = bdlocation;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
}
