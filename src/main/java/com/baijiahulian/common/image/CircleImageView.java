/*
 * Makes image views whose image is rounded to a circle. The attribute constructors set circle
 * rounding on the hierarchy the superclass built, while the context-only constructor passes in a
 * hierarchy taken from ConfigConstants.
 */
package com.baijiahulian.common.image;

import android.content.Context;
import android.util.AttributeSet;

import com.baijiahulian.common.image.fresco.ConfigConstants;
import com.facebook.drawee.generic.RoundingParams;

/**
 * A {@link CommonImageView} that shows its image as a circle.
 */
public class CircleImageView extends CommonImageView {

    public CircleImageView(Context context) {
        super(context, ConfigConstants.getGenericDraweeHierarchy(context));
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }
}
