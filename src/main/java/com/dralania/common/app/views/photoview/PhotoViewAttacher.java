/*
 * Subclasses the library's attacher and declares a tap listener type in the app's package, the
 * type PhotoView.setOnViewTapListener takes; the constructor attaches to the given ImageView as
 * the library does.
 */
package com.dralania.common.app.views.photoview;

import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, drag, fling and taps (the served PhotoView library's attacher).
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * A tap on the view, with its position in the view.
     */
    public interface OnViewTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {
    }
}
