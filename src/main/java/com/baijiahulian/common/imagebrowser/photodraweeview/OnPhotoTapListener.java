/*
 * Callback that PhotoDraweeView calls after a confirmed single tap, with coordinates relative to
 * its size.
 */
package com.baijiahulian.common.imagebrowser.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {

    /**
     * A tap on the photo; x and y are the tap's place within the view, 0..1 of its width and height.
     */
    void onPhotoTap(View view, float x, float y);
}
