/*
 * Stand-in for the Baidu map SDK's GeoCoder (not served by Maven Central). Baidu's search service
 * cannot be reached here: a reverse geocode answers the address of the setting "standin.address"
 * (a system property, "province,city,district,street,streetNumber"), like the location stand-in's
 * fix; without it, it hands on to the platform's android.location.Geocoder (on a worker thread).
 * A geocode (an address to a point) hands on to the platform geocoder alone.
 * The result comes back to the listener on the main thread: the address parts or the point,
 * RESULT_NOT_FOUND when nothing is known, NETWORK_ERROR when the platform's service fails or is
 * absent. Nothing is reported after destroy().
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener mListener;
    private volatile boolean mDestroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (mDestroyed || option.location == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(option);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGetGeoCoderResultListener listener = mListener;
                        if (!mDestroyed && listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }, "GeoCoder").start();
        return true;
    }

    public boolean geocode(final GeoCodeOption option) {
        if (mDestroyed || option.address == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GeoCodeResult result = new GeoCodeResult();
                try {
                    Geocoder geocoder = new Geocoder(application(), Locale.CHINA);
                    String name = option.city == null ? option.address : option.city + option.address;
                    List<Address> found = geocoder.getFromLocationName(name, 1);
                    if (found == null || found.isEmpty()) {
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } else {
                        result.mLocation = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                    }
                } catch (Exception e) {
                    result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGetGeoCoderResultListener listener = mListener;
                        if (!mDestroyed && listener != null) {
                            listener.onGetGeoCodeResult(result);
                        }
                    }
                });
            }
        }, "GeoCoder").start();
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }

    public static final String SETTING = "standin.address";

    private static ReverseGeoCodeResult lookUp(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        String[] setting = System.getProperty(SETTING, "").split(",", -1);
        if (setting.length == 5) {
            result.addressDetail.province = setting[0];
            result.addressDetail.city = setting[1];
            result.addressDetail.district = setting[2];
            result.addressDetail.street = setting[3];
            result.addressDetail.streetNumber = setting[4];
            result.address = setting[0] + setting[1] + setting[2] + setting[3] + setting[4];
            return result;
        }
        try {
            Geocoder geocoder = new Geocoder(application(), Locale.CHINA);
            List<Address> found = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1);
            if (found == null || found.isEmpty()) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                return result;
            }
            Address a = found.get(0);
            result.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
            result.addressDetail.province = a.getAdminArea();
            result.addressDetail.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
            result.addressDetail.district = a.getSubLocality();
            result.addressDetail.street = a.getThoroughfare();
            result.addressDetail.streetNumber = a.getSubThoroughfare();
        } catch (Exception e) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        }
        return result;
    }

    /** The Baidu SDK takes no context here; the platform geocoder needs the application's. */
    private static Context application() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
