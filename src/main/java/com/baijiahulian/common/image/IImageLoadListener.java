/*
 * Callbacks for an image load: onSuccess gets the bitmap and its size, onFailed an ImageLoadError.
 */
package com.baijiahulian.common.image;

import android.graphics.Bitmap;
import android.view.View;

public interface IImageLoadListener {
	
	public void onSuccess(String imageUri, View view, Bitmap bitmap, int imageWidth, int imageHeight);
	public void onFailed(String imageUri, View view, ImageLoadError error);

}
