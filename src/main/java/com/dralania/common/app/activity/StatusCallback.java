/*
 * Turns the recorder's status codes into the screen's status text: STARTED shows the recording
 * text, STOPPED the stopped text, and any other code, STATUS_ERROR included, the error text.
 * onStatus arrives on the recorder's worker thread, so the change is posted to the activity's main
 * thread, where views may be touched.
 */
package com.dralania.common.app.activity;

import android.app.Activity;
import android.widget.TextView;

import com.dralania.common.app.R;
import com.dralania.common.app.mp3rec_bak.Mp3Recorder;

/**
 * Shows the recorder's state in a TextView, on the screen's main thread.
 */
public class StatusCallback implements Mp3Recorder.Callback {

    private Activity mActivity;
    private TextView mTvStatus;

    public StatusCallback(Activity activity, TextView tvStatus) {
        this.mActivity = activity;
        this.mTvStatus = tvStatus;
    }

    @Override
    public void onStatus(final int status) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case Mp3Recorder.STATUS_STARTED:
                        mTvStatus.setText(R.string.mp3_rec_status_recording);
                        break;
                    case Mp3Recorder.STATUS_STOPPED:
                        mTvStatus.setText(R.string.mp3_rec_status_stopped);
                        break;
                    default:
                        mTvStatus.setText(R.string.mp3_rec_status_error);
                        break;
                }
            }
        });
    }
}
