/*
 * Runs every touch through a GestureDetector first, and passes it to the superclass only if the
 * detector did not consume it. Confirmed single taps become fractions of the view's size and go to
 * the listener. update switches the view to FIT_CENTER and sets its aspect ratio from the photo.
 */
package com.baijiahulian.common.imagebrowser.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baijiahulian.common.image.CommonImageView;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * A {@link CommonImageView} for one photo of the picture browser: told of taps, and fit to the
 * photo's size once it is known.
 */
public class PhotoDraweeView extends CommonImageView {

    private OnPhotoTapListener mOnPhotoTapListener;
    private final GestureDetector mGestureDetector;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onDown returns true so the view claims the gesture, and the later events that confirm a
        // single tap still arrive.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap at (150, 50) on a 300 x 200 view reports (0.5, 0.25); with no listener, or
                // before layout, the tap is left unhandled.
                if (mOnPhotoTapListener != null && getWidth() > 0 && getHeight() > 0) {
                    mOnPhotoTapListener.onPhotoTap(PhotoDraweeView.this, e.getX() / getWidth(), e.getY() / getHeight());
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.mOnPhotoTapListener = listener;
    }

    /**
     * The photo is width x height pixels: keep that shape, fit inside the view.
     */
    public void update(int width, int height) {
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // A 400 x 300 photo gives a ratio of about 1.33, so the view's height follows from its
        // width.
        setAspectRatio((float) width / height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
