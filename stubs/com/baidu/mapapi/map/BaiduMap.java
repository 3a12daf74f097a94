/*
 * Stand-in for the Baidu map SDK's BaiduMap (not served by Maven Central). No map tiles can be
 * had here: it keeps the map status (centre, zoom), and each change of status is reported to the
 * status listener as a finished change, as a map does after it moves; its MapView shows the
 * centre as text.
 */
package com.baidu.mapapi.map;

public class BaiduMap {
    private final MapView mView;
    private MapStatus mStatus = new MapStatus(null, 12f);
    private OnMapStatusChangeListener mListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status = update.applyTo(mStatus);
        if (mListener != null) {
            mListener.onMapStatusChangeStart(mStatus);
        }
        mStatus = status;
        mView.showStatus(status);
        if (mListener != null) {
            mListener.onMapStatusChange(status);
            mListener.onMapStatusChangeFinish(status);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // This stub applies the update at once; Baidu's map moves to the new status over a short
        // animation and reports the changes as it goes.
        setMapStatus(update);
    }

    /** Removes the overlays; this stand-in draws none. */
    public void clear() {
    }
}
