/*
 * Maps each change of the checked role button to a platform name string and writes it straight
 * into the shared AppDetector's platformName field; an id other than the three role buttons leaves
 * the name unchanged.
 */
package com.baijiahulian.hermes;

import android.widget.RadioGroup;

/**
 * Keeps the detector's platform name in step with the checked role button.
 */
class PlatformCheckListener implements RadioGroup.OnCheckedChangeListener {
    private AppDetector mDetector;

    PlatformCheckListener(AppDetector detector) {
        this.mDetector = detector;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.student_rb) {
            mDetector.platformName = "student";
        } else if (checkedId == R.id.teacher_rb) {
            mDetector.platformName = "teacher";
        } else if (checkedId == R.id.institution_rb) {
            mDetector.platformName = "institution";
        }
    }
}
