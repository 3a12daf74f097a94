/*
 * Wraps the library's PhotoView so the app's own listener and enum types can be used;
 * setDoubleScaleCount swaps the library's double-tap listener for one that toggles between two
 * zoom levels.
 */
package com.dralania.common.app.views.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;

/**
 * Zoomable picture view (the served PhotoView library's view) whose double tap can be set to one
 * zoom step.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView implements IPhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes the app's listener type, which extends the library's, and hands it on unchanged.
     */
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        super.setOnViewTapListener(listener);
    }

    public void setDoubleScaleCount(DoubleTapScaleCount count) {
        // Only SCALE_ONE_COUNT changes anything; the cast assumes the view's implementation is the
        // library's attacher, which the listener needs.
        if (count == DoubleTapScaleCount.SCALE_ONE_COUNT) {
            uk.co.senab.photoview.PhotoViewAttacher attacher = (uk.co.senab.photoview.PhotoViewAttacher) getIPhotoViewImplementation();
            setOnDoubleTapListener(new DefaultOnDoubleTapListener(attacher) {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Any zoom above the minimum goes back to it; at the minimum the view zooms to
                    // the medium scale, animated around the tapped point.
                    if (getScale() > getMinimumScale()) {
                        setScale(getMinimumScale(), e.getX(), e.getY(), true);
                    } else {
                        setScale(getMediumScale(), e.getX(), e.getY(), true);
                    }
                    return true;
                }
            });
        }
    }
}
