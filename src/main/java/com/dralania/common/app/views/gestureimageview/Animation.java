/*
 * One animation step over elapsed milliseconds; FlingAnimation returns true while still moving.
 */
package com.dralania.common.app.views.gestureimageview;

public interface Animation {
	public boolean update(GestureImageView view, long deltaTimeMillis);
}
