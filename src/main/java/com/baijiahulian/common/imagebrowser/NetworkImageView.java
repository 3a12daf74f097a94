/*
 * An image view that loads a URL with no options and no listener, so an empty URL only clears the
 * controller and no placeholders are set from here.
 */
package com.baijiahulian.common.imagebrowser;

import android.content.Context;
import android.util.AttributeSet;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;

/**
 * An image view shown from a URL.
 */
public class NetworkImageView extends CommonImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        ImageLoader.displayImage(url, this, null);
    }
}
