package com.baijiahulian.hermes;

import android.text.TextUtils;
import android.widget.Toast;

import com.baijiahulian.hermes.engine.DetectListener;

/**
 * Shows the detector's result; after a successful upload the screen closes.
 */
class DetectCallback implements DetectListener {
    private AppDetector mDetector;

    DetectCallback(AppDetector detector) {
        this.mDetector = detector;
    }

    @Override
    public void onDetectFinished(boolean success, String message) {
        if (success) {
            Toast.makeText(mDetector, "提交成功", Toast.LENGTH_SHORT).show();
            mDetector.finish();
        } else {
            Toast.makeText(mDetector, TextUtils.isEmpty(message) ? "提交失败，请重试" : "提交失败：" + message, Toast.LENGTH_SHORT).show();
        }
    }
}
