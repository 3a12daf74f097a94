/*
 * Reports the device latitude and longitude to the page through Jockey, under the event type the
 * page supplied in the request data. A location already cached in App is sent at once. Otherwise a
 * locate is started, and after the permission check either a one-shot listener sends the first
 * result or, without permission, a new empty BDLocation is sent instead. Every path ends in
 * sendLocationResult.
 */
package com.dralania.org.action.actions;

import android.util.Log;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.dralania.org.App;
import com.dralania.org.action.data.GetLocationData;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.listener.ILocationListener;
import com.dralania.org.listener.IPermissionListener;
import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyCallback;

import java.util.HashMap;

public class GetLocationAction {
    private static final String TAG = GetLocationAction.class.getSimpleName();

    public static void doAction(final WebViewWithJockeyActivity appActivity, final GetLocationData data, final Jockey jockey, final WebView webview) {
        BDLocation location = App.getInstance().getLocResult();
        if (location == null) {
            App.getInstance().startLocate(new IPermissionListener() {
                @Override
                public void onCheckPermission(boolean ifHasPermission) {
                    if(ifHasPermission){
                        // The listener unregisters itself after its first result, so later
                        // location updates do not send the event again.
                        App.getInstance().registerTempLocationResult(new ILocationListener() {
                            @Override
                            public void onLocationResult(BDLocation location) {
                                sendLocationResult(data.jockeyType, location, jockey, webview);
                                App.getInstance().unregisterLocationResult(this);
                            }
                        });
                    } else {
                        // Without permission the page still gets a reply, built from a new, empty
                        // location.
                        sendLocationResult(data.jockeyType, new BDLocation(), jockey, webview);
                    }
                }
            },appActivity);
        } else {
            sendLocationResult(data.jockeyType, location, jockey, webview);
        }
    }

    private static void sendLocationResult(String jockeyType, BDLocation location, Jockey jockey, WebView webview) {
        // Coordinates are sent as strings, e.g. a latitude of 39.9 becomes "39.9".
        final HashMap<String, String> data = new HashMap<>();
        data.put("lat", String.valueOf(location.getLatitude()));
        data.put("lng", String.valueOf(location.getLongitude()));

        jockey.send(jockeyType, webview, data, new JockeyCallback() {
            @Override
            public void call() {
                Log.v(TAG, "getLocation callback for "+jockeyType);
            }
        });

        Log.v(TAG, "getLocation jockeyType:"+jockeyType);
    }


}
