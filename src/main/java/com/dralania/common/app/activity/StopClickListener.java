/*
 * Forwards a click to the screen's recorder; stop() only asks the worker to end, so the click
 * returns before the file is closed.
 */
package com.dralania.common.app.activity;

import android.view.View;

/**
 * Stops the screen's recording; the file is complete once the status says so.
 */
public class StopClickListener implements View.OnClickListener {

    private Mp3RecActivity mActivity;

    public StopClickListener(Mp3RecActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.recorder.stop();
    }
}
