/*
 * Stand-in for ReactiveNetwork's Connectivity (the RxJava 1 line is not served by Maven Central):
 * the state of the active network.
 */
package com.github.pwittchen.reactivenetwork.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {
    /**
     * Only the state is kept here, while the library's Connectivity also reports the network's
     * type and name.
     */
    private final NetworkInfo.State mState;

    private Connectivity(NetworkInfo.State state) {
        mState = state;
    }

    /** The active network's state now; DISCONNECTED when there is none. */
    static Connectivity create(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return new Connectivity(info == null ? NetworkInfo.State.DISCONNECTED : info.getState());
    }

    public NetworkInfo.State getState() {
        return mState;
    }
}
