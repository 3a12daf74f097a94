/*
 * Shows a bitmap under a fixed crop frame that the user can drag and pinch-zoom, then draws the
 * framed area into a new bitmap of fixed proportions. Each layout pass that finds a bitmap runs
 * setup. Setup picks the frame shape from mBorderMode or from the bitmap's shape, scales the image
 * so it covers the frame, and centres both in the view. Touch events move or scale mImageMatrix.
 * On release, adjustPan first clamps the zoom between the starting scale and MAX_SCALE, then
 * shifts the image back until it covers the frame. getCroppedImage reads that same matrix and
 * frame to produce its output.
 */
package com.dralania.org.activity.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.dralania.common.AppConfig;

/**
 * The view is its own ScaleGestureDetector listener: onTouchEvent feeds the detector, and pinches
 * come back through onScaleBegin and onScale.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RectangleImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final int INVALID_POINTER_ID = -1;

    public static final int CROP_TYPE_SQUARE = 0;
    public static final int CROP_TYPE_HORIZATAL_RECT = 1;
    public static final int CROP_TYPE_VERTICAL_RECT = 2;
    /**
     * With this mode, onDraw draws no mask or outline, and getCroppedImage returns a copy of the
     * whole bitmap.
     */
    public static final int CROP_TYPE_NONE = -4;

    /**
     * Upper bound on the matrix scale once a gesture ends. If the starting scale already reaches
     * it, pinches are refused and adjustScale does nothing.
     */
    private static final int MAX_SCALE = 4;

    /**
     * Frame sizes are in dp and are multiplied by AppConfig.screenDensity in setup. The OBJ sizes
     * below are output pixels and are not scaled.
     */
    private static final int VERT_WIDTH = 270;
    private static final int VERT_HEIGHT = 360;
    public static final int SQUARE_WIDTH = 320;
    private static final int HORI_WIDTH = 300;
    private static final int HORI_HEIGHT = 225;
    private static final int OBJ_WIDTH = 400;
    private static final int OBJ_HEIGHT = 400;

    /**
     * -1 picks the frame by bitmap shape: taller than wide gives the tall frame, equal sides give
     * the square one, and anything else gives the wide one.
     */
    private int mBorderMode = -1;
    private Paint mMaskPaint = new Paint();
    private Paint mOutlinePaint = new Paint();
    private Bitmap mBitmap;
    private Matrix mImageMatrix;
    private RectF mImageOriRect;
    private ScaleGestureDetector mScaleDetector;
    private RectF mCropBounds;
    private Path mCropPath;
    private float mOriginScale;
    private float mLastX;
    private float mLastY;
    private int mActivePointerId;
    /**
     * Set by setup to the frame it built (0 tall, 1 square, 2 wide); getCroppedImage reads it to
     * size the output.
     */
    private int mVertical = 0;
    /**
     * Stays false until setup has run; until then onScaleBegin refuses every pinch.
     */
    private boolean mSetuped = false;

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A software layer makes the renderer apply the clipPath in onDraw in software.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // ARGB colours: a translucent black mask outside the frame and a translucent white frame
        // outline.
        mMaskPaint.setColor(0x77000000);
        mOutlinePaint.setColor(0x77ffffff);
        mOutlinePaint.setStrokeWidth(1);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
    }

    private void setup() {
        // The cast needs a BitmapDrawable; onLayout checks for a non-null bitmap before calling.
        mBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        int width = 0;
        int height = 0;
        mImageMatrix = getImageMatrix();
        width = mBitmap.getWidth();
        height =mBitmap.getHeight();
        mImageOriRect= new RectF(0, 0, width, height);

        final float density =AppConfig.screenDensity;

        // mode 2 uses the tall crop frame, mode 0 the square one, anything else the wide one
        if ((mBorderMode == -1 && width < height) || mBorderMode == CROP_TYPE_VERTICAL_RECT) {
            width = Math.round(VERT_WIDTH * density);
            height =  Math.round(VERT_HEIGHT * density);
            mVertical = 0;
        } else if (((mBorderMode == -1 && width == height) || mBorderMode == CROP_TYPE_SQUARE)) {
            width = Math.round(SQUARE_WIDTH * density);
            height = Math.round(SQUARE_WIDTH * density);
            mVertical = 1;
        } else {
            width = Math.round(HORI_WIDTH * density);
            height = Math.round(HORI_HEIGHT * density);
            mVertical = 2;
        }
        // Centres the frame; for example, a 1080 px wide view with a 640 px square frame (320 dp
        // at density 2) gives left = 220.
        int left = (getWidth() - width) >> 1;
        int top = (getHeight() - height) >> 1;
        mCropBounds = new RectF(left, top, left + width, top + height);
        mCropPath = new Path();
        mCropPath.addRect(mCropBounds, Path.Direction.CW);

        // Takes the larger of the two axis ratios so the scaled image covers the frame on both
        // axes. For a 1000x800 bitmap and a 640x640 frame: max(0.64, 0.8) = 0.8.
        float originScale = ((float)width) / ((float)mBitmap.getWidth());
        final float scaleVertical = ((float) height) / ((float) mBitmap.getHeight());
        if (originScale < scaleVertical) {
            originScale = scaleVertical;
        }
        mOriginScale = originScale;

        // setScale drops any earlier scale and translation, so every setup, and thus every layout
        // pass, returns the image to its starting fit.
        mImageMatrix.setScale(originScale, originScale);


        RectF bounds = requestImageBounds();

        // Centres the scaled image: 1000x800 at 0.8 becomes 800x640, which in a 1080 px wide view
        // gives left = 140.
        left = (getWidth() - (int) bounds.width())>>1;
        top = (getHeight() - (int) bounds.height())>>1;



        mImageMatrix.postTranslate(left,top);
        mSetuped = true;
    }

    /**
     * This stores the mode and asks for a layout. The frame itself is rebuilt in setup, which runs
     * on that layout.
     */
    public boolean resetCropBorder(int borderType) {
        mBorderMode = borderType;
        requestLayout();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Returns before super.onDraw, so nothing at all is drawn without a live bitmap.
        if (mBitmap == null  || mBitmap.isRecycled()) {
            return;
        }

        super.onDraw(canvas);
        if (mCropBounds == null || mBorderMode == CROP_TYPE_NONE) {
            return;
        }

        canvas.save();
        // DIFFERENCE keeps everything outside the frame, so the mask rectangle dims only the area
        // around the crop.
        canvas.clipPath(mCropPath, Region.Op.DIFFERENCE);
        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        canvas.drawRect(drawingRect, mMaskPaint);
        canvas.restore();

        // Drawn after restore, so the outline itself is not clipped away.
        canvas.drawPath(mCropPath, mOutlinePaint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Bitmap b = null;
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable != null) {
            b = drawable.getBitmap();
        }
        // A width of 0 means the view has no size yet, and setup needs the view size to centre the
        // frame.
        if(b != null && getWidth() != 0) {
            setup();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (mImageMatrix != null) {
            // The detector sees every event before the switch, including downs, so it can track
            // pinches. It is skipped until setup has created the matrix.
            mScaleDetector.onTouchEvent(event);
        }

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();
                if (isHited(x, y)) {
                    mLastX = x;
                    mLastY = y;
                    mActivePointerId = event.getPointerId(0);
                    break;
                } else {
                    // Returning false on the down event declines the whole gesture, so touches
                    // that start off the image never drag it.
                    return false;
                }
            }
            case MotionEvent.ACTION_MOVE: {

                final int pointerIndex = event.findPointerIndex(mActivePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                // The last position is updated even while a pinch runs, so dragging resumes
                // without a jump when the pinch ends.
                if(!mScaleDetector.isInProgress()) {
                    final float dx = x - mLastX;
                    final float dy = y - mLastY;
                    moveBy(dx, dy);
                }
                mLastX = x;
                mLastY = y;

                break;
            }
            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                // On release, the zoom is clamped and the image is pushed back over the frame.
                adjustPan();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                adjustPan();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // Tracking moves to whichever of the first two pointers is still down.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastX = event.getX(newPointerIndex);
                    mLastY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }


        return true;
    }

    private boolean isHited(float x, float y) {
        RectF currBounds = requestImageBounds();
        return currBounds.contains(x, y);
    }

    private RectF requestImageBounds() {
        // Maps a copy, so mImageOriRect keeps the bitmap's own size.
        RectF rect = new RectF(mImageOriRect);
        if (mImageMatrix != null) {
            mImageMatrix.mapRect(rect);
        }
        return rect;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, so repeated postScale calls multiply
        // into the total zoom around the fingers' focus.
        float scale = detector.getScaleFactor();
        float px = detector.getFocusX();
        float py = detector.getFocusY();
        this.mImageMatrix.postScale(scale, scale,px,py);
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return mSetuped && mOriginScale < MAX_SCALE;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private void moveBy(float x, float y) {
        this.mImageMatrix.postTranslate(x, y);
        invalidate();
    }


    private void adjustScale() {
        if (mOriginScale >= MAX_SCALE) {
            return;
        }
        // Example with a starting scale of 0.8: a factor of 0.5 gives 1.6, which restores 0.8, and
        // a factor of 5 gives 0.8, which brings it to 4.
        float factor = findScaleFactor(mImageMatrix);
        float newScale = 1.0f;
        if (factor < mOriginScale) {
            newScale = mOriginScale / factor;
        } else if (factor > MAX_SCALE) {
            newScale = MAX_SCALE / factor;
        }
        // postScale without a pivot scales about the view origin, which also moves the image;
        // adjustPan corrects the position right after.
        this.mImageMatrix.postScale(newScale,newScale);
        invalidate();
    }

    /**
     * values[0] is the matrix's x scale, which equals the zoom while the matrix holds only scale
     * and translation. A null matrix yields 0.
     */
    private static float findScaleFactor(Matrix m) {
        float scale;
        float[] values;
        if(m == null) {
            scale = 0;
        } else {
            values = new float[9];
            m.getValues(values);
            scale = values[0];
        }
        return scale;
    }

    private void adjustPan() {
        adjustScale();
        RectF bounds = requestImageBounds();
        RectF innderRect = mCropBounds;
        // Nothing to do when the image already covers the whole frame.
        if (bounds.contains(innderRect)) {
            return;
        }
        float changeX = 0;
        float changeY = 0;
        // Each axis gets at most one correction: an image edge 30 px inside the frame's left edge
        // (bounds.left 130, frame 100) gives changeX = -30.
        if (bounds.left > innderRect.left) {
            changeX = innderRect.left - bounds.left;
        } else if (bounds.right < innderRect.right) {
            changeX = innderRect.right - bounds.right;
        }

        if (bounds.top > innderRect.top) {
            changeY = innderRect.top - bounds.top;
        } else if (bounds.bottom < innderRect.bottom) {
            changeY = innderRect.bottom - bounds.bottom;
        }
        if (changeX != 0 || changeY != 0) {
            mImageMatrix.postTranslate(changeX, changeY);
            invalidate();
        }
    }

    public Bitmap getCroppedImage() {
        if (this.mImageOriRect == null) {
            return null;
        }
        // no crop
        if (mBorderMode == CROP_TYPE_NONE) {
            return Bitmap.createBitmap(this.mBitmap);
        }

        int w;
        int h;

        // The target keeps the frame's proportions: 300x400 for the tall frame, 400x400 for the
        // square one and 400x300 for the wide one.
        if (mVertical == 0) {
            w = OBJ_WIDTH * VERT_WIDTH / VERT_HEIGHT;
            h = OBJ_HEIGHT;
        } else if (mVertical == 1) {
            w = OBJ_WIDTH ;
            h = OBJ_HEIGHT;
        } else {
            w = OBJ_WIDTH;
            h = OBJ_HEIGHT * HORI_HEIGHT / HORI_WIDTH;
        }

        // The ratio of on-screen size to bitmap size, that is, the current zoom on each axis.
        RectF currRect = requestImageBounds();
        float imageScaleX = currRect.width() / mImageOriRect.width();
        float imageScaleY = currRect.height() / mImageOriRect.height();
        // Output pixels per frame pixel; for a 640 px square frame and a 400 px output this is
        // 0.625.
        float compenstionScaleX = w / mCropBounds.width();
        float compenstionScaleY = h / mCropBounds.height();

        //根据目标Bitmap的大小，得出虚拟的画布大小，再根据一些变换可得到所需要的Bitmap。
        final Bitmap bitmap2 = Bitmap.createBitmap((int)(w / imageScaleX), (int)(h / imageScaleY), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap2);

        Matrix newMatrix = new Matrix(mImageMatrix);
        // Moves the frame's top-left corner to the canvas origin.
        float compensationX = mCropBounds.left* -1;
        float compensationY = mCropBounds.top * -1;
        newMatrix.postTranslate(compensationX, compensationY);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The combined factor maps the frame's full width onto the canvas: 640 × (0.625 / 0.8) =
        // 500, matching the canvas width.
        newMatrix.postScale(compenstionScaleX / imageScaleX, compenstionScaleY / imageScaleY);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        canvas.drawBitmap(mBitmap, newMatrix, paint);
        return bitmap2;
    }

    /**
     * Works in bitmap pixels instead of a canvas. It divides the image's offset from the frame by
     * the display scale to get the start point. The size is each bitmap side divided by how many
     * times the image exceeds the frame (at least 1), and the average of the two gives a square
     * side.
     */
    private Bitmap computeCropBitmap() {
        RectF currRect = requestImageBounds();
        float compensationLeft = currRect.left - mCropBounds.left;
        float compensationTop = currRect.top - mCropBounds.top;
        float wrapModeWidth = (currRect.right - currRect.left) / (mCropBounds.right - mCropBounds.left);
        float wrapModeHeight = (currRect.bottom - currRect.top) / (mCropBounds.bottom - mCropBounds.top);

        float wrapWidth = Math.max(wrapModeWidth, 1);
        float wrapHeight = Math.max(wrapModeHeight, 1);

        float bitmapWidth = mBitmap.getWidth() / wrapWidth;
        float bitmapHeight = mBitmap.getHeight() / wrapHeight;

        float compensationLeftInBitmap = Math.abs(compensationLeft / (currRect.width() / mBitmap.getWidth()));
        float compensationTopInBitmap = Math.abs(compensationTop / (currRect.height() / mBitmap.getHeight()));

        int width = (int) ((bitmapWidth + bitmapHeight) / 2);
        int height = width;

        return Bitmap.createBitmap(mBitmap, (int) compensationLeftInBitmap, (int) compensationTopInBitmap, width, height, null, true);
    }
}
