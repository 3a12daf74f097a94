/*
 * Forward-geocodes an address within a city. onCreate reads the city and an optional prefilled
 * address from the Intent. The search button passes the trimmed text to a Baidu GeoCoder. Its
 * callback either shows a toast and stays, or returns the text with its coordinates as RESULT_OK
 * and finishes. The GeoCoder lives from onCreate until onDestroy releases it.
 */
package com.dralania.org.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;

/**
 * Looks up a typed address in the city GetAddressNewActivity passes ("city", and the address shown
 * there as "address") and returns it as "result" with its point as "lat" and "lng".
 */
public class SearchAddressActivity extends BaseActivity implements OnGetGeoCoderResultListener, View.OnClickListener {
    private static final String TAG = SearchAddressActivity.class.getSimpleName();

    private EditText mEtAddress;
    private GeoCoder mSearch;
    private String mCity;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search_address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("搜索地址");
        // Null when the caller omits "city"; it goes into the geocode option as it is.
        mCity = getIntent().getStringExtra("city");
        mEtAddress = (EditText) findViewById(R.id.activity_search_address_et);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("address"))) {
            mEtAddress.setText(getIntent().getStringExtra("address"));
        }
        findViewById(R.id.activity_search_address_tv_search).setOnClickListener(this);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the search object, created once in onCreate, before the activity is torn down.
        mSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String address = mEtAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            BJToast.makeToastAndShow(this, "请填写地址");
        } else {
            // The answer arrives asynchronously in onGetGeoCodeResult rather than as a return
            // value.
            mSearch.geocode(new GeoCodeOption().city(mCity).address(address));
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A failed lookup keeps the screen open so the address can be edited and searched again.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            BJToast.makeToastAndShow(this, "未搜索到该地址，请拖动地图选择地址");
        } else {
            Intent i = new Intent();
            // The text is read again here, so any edit made while the request ran is what gets
            // returned.
            i.putExtra("result", mEtAddress.getText().toString().trim());
            i.putExtra("lat", result.getLocation().latitude);
            i.putExtra("lng", result.getLocation().longitude);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    }
}
