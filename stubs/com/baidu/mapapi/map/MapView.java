/*
 * Stand-in for the Baidu map SDK's MapView (not served by Maven Central): a plain view that shows
 * the map's centre and zoom as text, since no map tiles can be had here.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends TextView {
    private final BaiduMap mMap;

    /**
     * The options are ignored in this stub; Baidu's MapView applies them, hiding the zoom controls
     * or turning off rotate and overlooking gestures.
     */
    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xe8, 0xe4, 0xd8));
        setTextColor(Color.DKGRAY);
        mMap = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    void showStatus(MapStatus status) {
        if (status.target != null) {
            setText(String.format(Locale.US, "%.5f, %.5f (%.0f)", status.target.latitude,
                    status.target.longitude, status.zoom));
        }
    }
}
