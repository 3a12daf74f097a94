package com.baijiahulian.hermes;

import com.baijiahulian.hermes.engine.DetectListener;

/**
 * Hands the engine's result on to the detector's listener while the screen is still open.
 */
class DetectResultCallback implements DetectListener {
    private AppDetector mDetector;
    private DetectListener mListener;

    DetectResultCallback(AppDetector detector, DetectListener listener) {
        this.mDetector = detector;
        this.mListener = listener;
    }

    @Override
    public void onDetectFinished(boolean success, String message) {
        if (mDetector.isFinishing() || mListener == null) {
            return;
        }
        mListener.onDetectFinished(success, message);
    }
}
