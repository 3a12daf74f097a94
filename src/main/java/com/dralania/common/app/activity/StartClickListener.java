/*
 * Forwards a click to the screen's recorder; start() does nothing while a recording runs and first
 * waits for the previous one to close.
 */
package com.dralania.common.app.activity;

import android.view.View;

/**
 * Starts the screen's recording.
 */
public class StartClickListener implements View.OnClickListener {

    private Mp3RecActivity mActivity;

    public StartClickListener(Mp3RecActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.recorder.start();
    }
}
