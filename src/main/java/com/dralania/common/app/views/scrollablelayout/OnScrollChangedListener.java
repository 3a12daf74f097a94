/*
 * Reports current and maximum Y with the change dy, both during scrolling and when it finishes.
 */
package com.dralania.common.app.views.scrollablelayout;

public interface OnScrollChangedListener {
    //the scroll changed
    void onScrollChanged(int currentY, int maxY ,int dy);

    void onScrollFinished(int currentY, int maxY ,int dy);
}
