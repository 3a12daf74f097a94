/*
 * Subclasses the shared image view under the app's package so layouts can name it there; all three
 * constructors pass straight to the parent.
 */
package com.dralania.common.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image view of com.baijiahulian.common.image under this package's name.
 */
public class CommonImageView extends com.baijiahulian.common.image.CommonImageView {

    public CommonImageView(Context context) {
        super(context);
    }

    public CommonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
