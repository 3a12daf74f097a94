/*
 * Answers whether content can scroll in a direction at a position, and whether a height suffices.
 */
package com.dralania.common.app.views.scrollablelayout;

public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction,int scrollablePosition);

    boolean isHeightEnough(int height);
}
