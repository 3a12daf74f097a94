/*
 * Tracks how many activities sit between onActivityStarted and onActivityStopped, and tells one
 * listener when that count moves from zero to one (foreground) or from one to zero (background).
 * It must be registered with the Application to receive these calls, and only the start and stop
 * callbacks do any work.
 */
package com.baijiahulian.hermes.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * Counts started activities to tell when the whole application comes to the foreground (first
 * activity started) and goes to the background (last activity stopped).
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BJApplicationStateCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface BJApplicationStateListener {
        void applicationDidEnterForeground();

        void applicationDidEnterBackground();
    }

    private BJApplicationStateListener mListener;
    /**
     * Number of currently started activities; it never goes below zero.
     */
    private int mStartedCount = 0;

    public BJApplicationStateCallbacks(BJApplicationStateListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        // When one activity opens another, the new one starts before the old one stops, so the
        // count goes 1, 2, 1 and no extra foreground event is sent.
        if (mStartedCount == 1 && mListener != null) {
            mListener.applicationDidEnterForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Skips a stop that has no matching start, such as for an activity that was already
        // started before this object was registered.
        if (mStartedCount > 0) {
            mStartedCount--;
            if (mStartedCount == 0 && mListener != null) {
                mListener.applicationDidEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
