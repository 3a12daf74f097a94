/*
 * Two no-argument callbacks, one for switching left and one for switching right.
 */
package com.dralania.common.app.views.gestureimageview;

public interface ISwitchListener {
	void switchToLeft();
	void switchToRight();
}
