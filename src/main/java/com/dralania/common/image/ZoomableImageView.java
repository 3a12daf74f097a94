/*
 * Drawee view that, when inflated with attributes, turns an image resource and a scale type read
 * from XML into the placeholder of a newly built hierarchy, and that logs rather than rethrows
 * exceptions raised while a drawable is set. Only the two-argument constructor reads attributes;
 * the other two constructors just delegate to the superclass.
 */
package com.dralania.common.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.dralania.common.image.zoomable.drawee.DraweeBaseView;

public class ZoomableImageView extends DraweeBaseView
{
    private final static String TAG = ZoomableImageView.class.getSimpleName();

    public ZoomableImageView(Context context)
    {
        super(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (attrs != null)
        {
            // Two TypedArrays are opened: one for the custom styleable and a one-entry array for
            // android:src. The finally block recycles both, whatever happens in between.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonImageView);

            // get src attribute
            TypedArray srcArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src});
            try
            {
                // read ImageSrc
                int resId = typedArray.getResourceId(R.styleable.CommonImageView_imageSrc, 0);

                // read ImageScaleType
                int scaleType = typedArray.getInt(R.styleable.CommonImageView_imageScaleType, 6);
                ScalingUtils.ScaleType st = ScalingUtils.ScaleType.fromString(ScaleTypeNames.nameOf(scaleType));

                // read original src
                int originResId = srcArray.getResourceId(0, 0);

                // imageSrc takes precedence. android:src is used only when imageSrc is unset (0),
                // so a view that declares both shows imageSrc.
                if (originResId != 0 && resId == 0)
                {
                    // if resId is not set but originResId is, use originResId
                    resId = originResId;
                }

                // When neither attribute is set, resId stays 0 and the hierarchy from the
                // superclass is left untouched.
                if (resId != 0)
                {
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                            .setPlaceholderImage(getResources().getDrawable(resId),
                                    st).build();
                    setHierarchy(hierarchy);
                }
            } catch (Exception e)
            {
               // A failure while reading attributes or building the hierarchy is only logged, and
               // the view keeps the hierarchy it already had.
               Log.e(TAG, "common image get attr error, e:" + e.getLocalizedMessage());
            } finally
            {
                typedArray.recycle();
                srcArray.recycle();
            }
        }
    }


    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        try
        {
            // Exceptions from the superclass are logged and not rethrown, so callers get no signal
            // that the set failed.
            super.setImageDrawable(drawable);
        }
        catch (Exception e)
        {
            Log.e(TAG, "catch exception when setImageDrawable, e:" + e.getLocalizedMessage());
        }
    }
}
