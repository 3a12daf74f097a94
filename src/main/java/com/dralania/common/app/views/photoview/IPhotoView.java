/*
 * Declares only the double-tap step choice that the app's PhotoView accepts in
 * setDoubleScaleCount.
 */
package com.dralania.common.app.views.photoview;

/**
 * A zoomable picture view.
 */
public interface IPhotoView {

    /**
     * How many zoom steps a double tap goes through: SCALE_ONE_COUNT toggles between the fitted
     * size and one zoomed size.
     */
    enum DoubleTapScaleCount {
        SCALE_ONE_COUNT
    }
}
