/*
 * Lets the user pick an address on a map and hands it back to the caller. The map centre is the
 * chosen point. A GPS fix, a reply from the search screen, or the user panning the map sets
 * mLatlng, and then the GeoCoder is asked for a reverse geocode. The reverse-geocode callback
 * fills the province, city, district, street and street-number fields and shows them in the
 * address text view. Confirming through onRightButtonClick puts those fields and the coordinates
 * into a RESULT_OK intent. The GeoCoder, SDK receiver, GPS listener and map view are released in
 * onDestroy.
 */
package com.dralania.org.activity.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baijiahulian.common.gps.GPSCoordinate;
import com.baijiahulian.common.gps.GPSListener;
import com.baijiahulian.common.gps.GPSService;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;

public class GetAddressNewActivity extends BaseActivity implements OnGetGeoCoderResultListener, GPSListener, View.OnClickListener {
    private static final String TAG = "GetAddressNewActivity";
    /**
     * onActivityResult matches this code to recognise the reply from SearchAddressActivity.
     */
    private static final int REQUEST_ADDRESS_CODE = 1002;
    private MapView mMapView;
    private GeoCoder mSearch = null;
    /**
     * These address parts come from the most recent successful reverse geocode. They all stay null
     * until one arrives, and onRightButtonClick refuses to finish while mCity is empty.
     */
    private String mAddress;
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mStreetNumber;

    private BaiduMap mBaiduMap;
    private RelativeLayout mLayoutSearch;
    private TextView mTvLoc;
    /**
     * Also read by onRightButtonClick. It is null until a GPS fix, a search reply or the end of a
     * map movement sets it.
     */
    private LatLng mLatlng;  // 在地图上标注的地点坐标


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_get_address_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle("选择地址");

        // 监听 gps 改变以及定位成功
        mGPSService = new GPSService(this);
        // Fixes arrive in GPSChanged. The listener is removed again in onDestroy.
        mGPSService.addListener(this);

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        // Both geocode callbacks come back to this activity. The map-status listener below calls
        // mSearch, so the coder has to exist before any map movement ends.
        mSearch.setOnGetGeoCodeResultListener(this);

        mLayoutSearch = (RelativeLayout) findViewById(R.id.activity_select_address_rl_comment);
        mTvLoc = (TextView) findViewById(R.id.activity_select_address_et);

        // 事件绑定
        mLayoutSearch.setOnClickListener(this);
        findViewById(R.id.activity_select_address_iv_location).setOnClickListener(this);
        findViewById(R.id.activity_select_address_tv_do_loc).setOnClickListener(this);



        // 地图初始化
        BaiduMapOptions options = new BaiduMapOptions();
        options.zoomControlsEnabled(false); // 不显示缩放控件
        options.rotateGesturesEnabled(false);  // 屏蔽地图旋转
        options.overlookingGesturesEnabled(false); // 屏蔽姿态传感, 即保持俯视

        // The map view is built in code from these options and then added to the layout's
        // container, not inflated from XML.
        mMapView = new MapView(this, options);
        ViewGroup mMapLayoutView = (ViewGroup) findViewById(R.id.activity_select_address_fl_map);
        mMapLayoutView.addView(mMapView);


        //地图初始化
        mBaiduMap = mMapView.getMap();
        // Animates only the zoom to level 14 and leaves the centre alone. The centre is moved
        // later by a GPS fix, a search reply or the user.
        float zoomLevel = 14.0f;
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.animateMapStatus(statusUpdate);  // 更新地图缩放
        mBaiduMap = mMapView.getMap();

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeStart(MapStatus status) {
            }

            public void onMapStatusChange(MapStatus status) {
            }

            // Runs when a pan or zoom ends. The new centre becomes the marked point and is reverse
            // geocoded, so the text view follows the map.
            public void onMapStatusChangeFinish(MapStatus status) {
                // 在地图上标注的地点坐标
                mLatlng = status.target;
                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                reverseGeoCodeOption.location(mLatlng);

                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(mLatlng));
            }
        });

        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        // Registered here and unregistered in onDestroy, so these two calls must stay paired.
        registerReceiver(mReceiver, iFilter);

        // Lets GPSChanged act on the fix this request produces. The tv_do_loc button sets the flag
        // again before it requests a new fix.
        mShowGPS = true;
        mGPSService.requestLocation();


    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null check and the reset keep destroy from running on the coder more than once.
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }

        unregisterReceiver(mReceiver);
        mGPSService.removeListener(this);
        mMapView.onDestroy();
        super.onDestroy();
    }

    private SDKReceiver mReceiver;

    /**
     * Only logs the two SDK actions filtered in onCreate. Any other action falls through both
     * branches.
     */
    public class SDKReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                Log.e(TAG, "key 验证出错");
            } else if (s
                    .equals("network error")) {
                Log.e(TAG, "网络出错");
            }
        }
    }

    public GPSService mGPSService;
    private boolean mShowGPS = true;

    @Override
    public void GPSChanged(GPSCoordinate data) {
        if (mShowGPS){
            // An error code of 1 counts as success. Any other code shows a toast and leaves the
            // map and fields unchanged.
            if (data.getError_code() != 1){
                BJToast.makeToastAndShow(this, "定位失败,请手动选择");
            }else {
                double lat = data.getBdlocation().getLatitude();
                double lng = data.getBdlocation().getLongitude();
                mLatlng = new LatLng(lat, lng);
                // Centres the map on the fix, then reverse geocodes it so the address fields and
                // the text follow.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mLatlng));
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(mLatlng));
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the search screen with the current city and any text already shown, and waits
            // for a reply under REQUEST_ADDRESS_CODE.
            case R.id.activity_select_address_rl_comment:
                Intent search = new Intent(this, SearchAddressActivity.class);
                search.putExtra("city", mCity);
                if (!TextUtils.isEmpty(mTvLoc.getText())) {
                    search.putExtra("address", mTvLoc.getText().toString());
                }
                startActivityForResult(search, REQUEST_ADDRESS_CODE);
                break;
            case R.id.activity_select_address_iv_location:
                // The location icon confirms the current choice, the same way the right button
                // does.
                onRightButtonClick();
                break;
            case R.id.activity_select_address_tv_do_loc:
                mShowGPS = true;
                mGPSService.requestLocation();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply to the search request whose result text is not empty is used. The
        // reverse geocode below then overwrites that text once it returns.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ADDRESS_CODE) {
            if (!TextUtils.isEmpty(data.getExtras().getString("result"))) {
                mTvLoc.setText(data.getExtras().getString("result"));

                // getDouble returns 0.0 for a missing key, so a reply without coordinates centres
                // the map at 0,0.
                mLatlng = new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng"));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mLatlng));
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(mLatlng));
            }
        }
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // On failure the user is asked to drag the map. On success the overlays are cleared and
        // the map centres on the found point.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            BJToast.makeToastAndShow(this, "未搜索到该地址，请拖动地图选择地址");
        } else {
            mBaiduMap.clear();
            mLatlng = result.getLocation();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mLatlng));
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null or failed result is ignored, so the previous fields and text stay in place.
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            reverseGeoCodeResult.getAddress();
            mCity = reverseGeoCodeResult.getAddressDetail().city;
            mDistrict = reverseGeoCodeResult.getAddressDetail().district;
            mProvince = reverseGeoCodeResult.getAddressDetail().province;
            mAddress = reverseGeoCodeResult.getAddressDetail().street;  // 不包含街道编号
            mStreetNumber = reverseGeoCodeResult.getAddressDetail().streetNumber;// 街道编号
            // The parts are joined with no separators. For example, province A, city B, district
            // C, street D and number 12 show as ABCD12.
            mTvLoc.setText(mProvince + mCity + mDistrict  + mAddress + mStreetNumber);

        }
    }

    /**
     * Validates and then returns the selection. An empty city or empty shown text, or no
     * coordinates, shows a toast and keeps the activity open. Otherwise each address part and the
     * latitude and longitude go back as extras with RESULT_OK.
     */
    public void onRightButtonClick() {
        final String showAddress = mTvLoc.getText().toString();
        if (TextUtils.isEmpty(mCity) || TextUtils.isEmpty(showAddress)) {
            BJToast.makeToastAndShow(this, "请填写地址");
        } else if (mLatlng == null) {
            BJToast.makeToastAndShow(this, "请在地图上标注位置");
        } else {
            Intent i = new Intent();
            i.putExtra("province", mProvince);
            i.putExtra("city", mCity);
            i.putExtra("district", mDistrict);
            i.putExtra("address", mAddress);
            i.putExtra("streetNumber", mStreetNumber);
            i.putExtra("latitude", mLatlng.latitude);
            i.putExtra("longitude", mLatlng.longitude);
            setResult(RESULT_OK, i);
            finish();
        }
    }

}
