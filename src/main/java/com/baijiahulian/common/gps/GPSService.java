/*
 * Asks the Baidu location client for position fixes and hands each result to registered
 * GPSListener callbacks through one shared GPSCoordinate. The constructor configures the client
 * for GPS, gcj02 coordinates, a 1000 ms scan span and address lookup. Adding the first listener
 * starts the client and requests a fix, and removing the last listener stops it. Each non-null fix
 * updates locData, sets its error code from the location type, notifies a snapshot of the
 * listeners and then stops the client, so the next fix needs another requestLocation call.
 */
package com.baijiahulian.common.gps;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baijiahulian.common.utils.NetworkStatusUtil;

import java.util.Vector;

/**
 * GPS 定位服務類別，需要傳入成功回撥 GPSListener 
 */
public class GPSService {
	
	/**
	 * Stored in locData's error code when the Baidu location type is one of the accepted cases;
	 * listeners should check it before reading coordinates.
	 */
	public static final int CODE_GPS_SUCCESSFULL = 1;
	public static final int CODE_GPS_UNKNOW = -100;
	
	LocationClient   mLocClient;
	/**
	 * One object is updated in place on every fix and passed to each listener, so getLocData
	 * returns the same instance; after setLocData, later fixes update the replacement.
	 */
	GPSCoordinate locData = new GPSCoordinate();
	private Context mContext = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * The list is copied before notifying, so a listener that adds or removes listeners inside
	 * GPSChanged does not disturb the loop.
	 */
	Vector<GPSListener> listeners = new Vector<GPSListener>();

	public GPSService(Context context) {
		mContext = context;
		//開啟百度定位
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
	}

	/**
	 * 發起一次定位請求
	 */
	public void requestLocation() {
		if (mLocClient != null) {
			
			// The client is stopped after every received fix, so it usually has to be restarted
			// before a new request.
			if (!mLocClient.isStarted())
				mLocClient.start();

			// 0 表示無網路連線，改用離線定位
			if (NetworkStatusUtil.getNetWorkType(mContext) != 0) {
				mLocClient.requestLocation();
			} else {
				mLocClient.requestOfflineLocation();
			}

		}
	}
	
	/**
	 * 停止定位服務
	 */
	public void stop() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	/**
	 * 新增監聽器，所有的監聽器將會在定位結束以後依次執行
	 * @param listener
	 */
	public void addListener(GPSListener listener) {
		listeners.addElement(listener);

		// Only the change from zero to one listener starts the client; adding a second listener
		// while the client is stopped triggers no fix.
		if (listeners.size() == 1) {
			mLocClient.start();
			mLocClient.requestLocation();
		}
	}

	/**
	 * 移除監聽器
	 * @param listener
	 */
	public void removeListener(GPSListener listener) {
		int count = listeners.size();
		listeners.removeElement(listener);
		// Stops only when this call emptied a non-empty list; removing a listener that is not
		// present leaves the client running.
		if (listeners.size() == 0 && count > 0)
			mLocClient.stop();
	}

	/**
	 * 獲取上一次定位結果(不代表當前精確定位)
	 * @return
	 */
	public GPSCoordinate getLocData() {
		return locData;
	}

	/**
	 * 更新本地緩存定位資料
	 * @param locData
	 */
	public void setLocData(GPSCoordinate locData) {
		this.locData = locData;
	}

	/**
	 * 定位監聽類別
	 */
	class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Stored before the type check, so listeners also get the raw BDLocation when the
				// error code is CODE_GPS_UNKNOW.
				locData.setBdlocation(location);
				/**
				 * test code
				 */
				Log.d("loctest", String.format("before: lat: %f lon: %f type:%d", location.getLatitude(), location.getLongitude(), location.getLocType()));
				// A zero latitude or longitude is only logged; listeners are still notified and
				// stop() is still reached for that fix.
				if (location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
					Log.w("loctest", String.format("before: lat: %f lon: %f type:%d", location.getLatitude(), location.getLongitude(), location.getLocType()));
				}
				/**
				 * test code
				 */
				
				// 百度定位返回的這些類型視為定位成功
				switch (location.getLocType()) {
				// Only these four type values count as success; for example, a type of 62 falls to
				// default and yields CODE_GPS_UNKNOW.
				case 61:
				case 65:
				case 66:
				case 161:
					locData.setError_code(CODE_GPS_SUCCESSFULL);
					break;
				default:
					locData.setError_code(CODE_GPS_UNKNOW);
					break;
				}
				Vector<GPSListener> temp = new Vector<GPSListener>();
				temp.addAll(listeners);
				for (GPSListener listener : temp) {
					listener.GPSChanged(locData);
				}
				temp.removeAllElements();
				// Stopping here limits each start to one delivered fix despite the 1000 ms scan
				// span.
				stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {}
	}
	
}
