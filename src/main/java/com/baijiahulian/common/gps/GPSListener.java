package com.baijiahulian.common.gps;

/**
 * 用來定義GPS定位成功或失敗後的回撥函數
 */
public interface GPSListener {
	
	/**
	 * 定位成功或失敗後會走到這裡，定位值儲存在引數中(首先需要判斷error_code的狀態)
	 * @param item
	 */
	public void GPSChanged(GPSCoordinate item);

}
