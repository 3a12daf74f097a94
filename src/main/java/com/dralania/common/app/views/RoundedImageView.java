/*
 * Drawee-based image view that rounds its corners and draws a border through Fresco
 * RoundingParams. It reads the riv_corner_radius, riv_border_width and riv_border_color attributes
 * from XML; when built in code it has no rounding.
 */
package com.dralania.common.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.dralania.common.app.R;
import com.dralania.common.image.CommonImageView;

public class RoundedImageView extends CommonImageView{

    public static final String TAG = RoundedImageView.class.getSimpleName();

    public RoundedImageView(Context context) {
        super(context);

        // No attributes are available here, so the radius and border width are 0 and the colour is
        // black.
        setRounding(0, Color.BLACK, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        try {
            // -1 marks an attribute that was not set and is turned into 0 below, so leaving out
            // riv_corner_radius gives square corners.
            float radius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius, -1);
            int borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, -1);
            int borderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);

            setRounding((radius < 0) ? 0 : radius, borderColor, (borderWidth < 0) ? 0 : borderWidth);
        } catch (Exception e) {
            Log.e(TAG, "catch exception when init round image, e:" + e.getLocalizedMessage());
        } finally {
            // Recycled in finally so the TypedArray is returned even when reading fails.
            a.recycle();
        }
    }

    private void setRounding(float radius, int color, int borderWidth) {
        // The same radius applies to all four corners; if the hierarchy cast fails, the error is
        // caught and logged and the view stays unrounded.
        try {
            @SuppressWarnings("deprecation")
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
            roundingParams.setBorder(color, borderWidth);

            ((GenericDraweeHierarchy)getHierarchy()).setRoundingParams(roundingParams);
        } catch (Exception e) {
            Log.e(TAG, "init round image catch exception, e:" + e.getLocalizedMessage());
        }
    }

}
