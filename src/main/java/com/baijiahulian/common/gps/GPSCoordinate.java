package com.baijiahulian.common.gps;

import com.baidu.location.BDLocation;

/**
 * 一次定位的结果：百度定位数据和状态码（GPSService.CODE_GPS_SUCCESSFULL 表示成功）
 */
public class GPSCoordinate {

    private BDLocation bdlocation;
    private int error_code = GPSService.CODE_GPS_UNKNOW;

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
