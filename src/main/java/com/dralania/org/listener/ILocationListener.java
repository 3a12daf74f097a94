/*
 * Callback that receives a Baidu location result as a BDLocation.
 */
package com.dralania.org.listener;

import com.baidu.location.BDLocation;

public interface ILocationListener {
    /**
     * 当location成功时调用
     * @param location
     */
    void onLocationResult(final BDLocation location);
}
