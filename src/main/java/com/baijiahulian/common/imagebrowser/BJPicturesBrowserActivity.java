/*
 * Shows a full-screen, swipeable pager of images that closes when a photo is tapped. The static
 * startBrowser methods put the data source in a static field and pass the start index and image
 * size as intent extras. onCreate reads those back and builds the pager and its page dots. The
 * inner adapter asks the shared source for each page's URL and loads it into a PhotoDraweeView
 * with a drawn progress ring. finish clears the source, so a browser can only run after a fresh
 * startBrowser call.
 */
package com.baijiahulian.common.imagebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baijiahulian.common.image.IImageLoadListener;
import com.baijiahulian.common.image.ImageLoadError;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.imagebrowser.photodraweeview.OnPhotoTapListener;
import com.baijiahulian.common.imagebrowser.photodraweeview.PhotoDraweeView;
import com.baijiahulian.commonutils.viewsupport.MultiTouchViewPager;
import com.baijiahulian.commonutils.viewsupport.SlideDotView;
import com.baijiahulian.common.utils.DisplayUtils;

public class BJPicturesBrowserActivity extends Activity {

    private static final String TAG = BJPicturesBrowserActivity.class.getSimpleName();
    /**
     * The static field is the only path from the launcher to the activity, because the source
     * never goes into the intent. A second startBrowser call replaces it, and finish sets it back
     * to null.
     */
    private static BJPicturesDataSource dataSourceInstance = null;


    private MultiTouchViewPager mViewPager;
    private SlideDotView mDotView;

    private boolean bIsAliyunImage = true;
    private int mInitialIndex = 0;
    /**
     * Requested image size; it is applied to the load options only when both values are positive.
     */
    private int imageWidth = 0, imageHeight = 0;

    /**
     * Shorter overloads pass true for the flag and use size 0 unless one is given, and a zero size
     * means no size is set on the options.
     */
    public static void startBrowser(Context context, BJPicturesDataSource dataSource, int initialIndex) {
        BJPicturesBrowserActivity.startBrowser(context, dataSource, initialIndex, true, 0, 0);
    }

    public static void startBrowser(Context context, BJPicturesDataSource dataSource, int initialIndex, int imageWidth, int imageHeight) {
        BJPicturesBrowserActivity.startBrowser(context, dataSource, initialIndex, true, imageWidth, imageHeight);
    }

    /**
     * Nothing happens when dataSource is null. The context must be an Activity, because it is cast
     * to one in order to set the transition animation.
     */
    public static void startBrowser(Context context, BJPicturesDataSource dataSource, int initialIndex, boolean isAliyunImage, int imageWidth, int imageHeight) {
        if (dataSource != null) {
            Intent intent = new Intent(context, BJPicturesBrowserActivity.class);
            intent.putExtra("initialIndex", initialIndex);
            intent.putExtra("isAliyunImage", isAliyunImage);
            intent.putExtra("imageWidth", imageWidth);
            intent.putExtra("imageHeight", imageHeight);
            // The field must be set before startActivity so that onCreate finds the source.
            dataSourceInstance = dataSource;
            context.startActivity(intent);

            ((Activity) context).overridePendingTransition(R.anim.brower_in_fade, R.anim.brower_out_fade);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flags are set before the content view is laid out.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_large_image);
        // A launch that did not go through startBrowser, or one made after finish cleared the
        // field, finds no source and closes at once.
        if (dataSourceInstance == null) {
            finish();
        } else {
            mInitialIndex = getIntent().getIntExtra("initialIndex", 0);
            bIsAliyunImage = getIntent().getBooleanExtra("isAliyunImage", true);
            imageWidth = getIntent().getIntExtra("imageWidth", 0);
            imageHeight = getIntent().getIntExtra("imageHeight", 0);


            mViewPager = (MultiTouchViewPager) findViewById(R.id.common_fragment_large_image_view_pager);
            mDotView = (SlideDotView) findViewById(R.id.common_fragment_large_image_indicator);

            PhotoImagePagerAdapter mPhotoImagePagerAdapter = new PhotoImagePagerAdapter();
            mViewPager.setAdapter(mPhotoImagePagerAdapter);
            // Called after setAdapter, so the pages exist when the start index is selected.
            mViewPager.setCurrentItem(mInitialIndex);
            // 只有一张或没有图片时不显示指示点
            if (dataSourceInstance.getCount() > 1) {
                mDotView.setPointCount(dataSourceInstance.getCount());
                mDotView.setSelected(mInitialIndex);
            } else {
                mDotView.setVisibility(View.GONE);
            }
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the selected dot in step with the visible page.
                    mDotView.setSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    public void finish() {
        // The transition is set right after super.finish so that it applies to this close. The
        // static source is then dropped, and getCount drops to 0.
        super.finish();
        overridePendingTransition(R.anim.brower_in_fade, R.anim.brower_out_fade);
        dataSourceInstance = null;
    }

    /**
     * Builds each page when it is needed. The returned view is also the page's key object, which
     * is why isViewFromObject compares by identity.
     */
    class PhotoImagePagerAdapter extends PagerAdapter {
        /**
         * A single listener is shared by every page, and tapping any photo closes the browser.
         */
        private OnPhotoTapListener mOnPhotoTapListener = new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                //  点击图片关闭界面
                finish();
            }
        };

        @Override
        public int getCount() {
            return dataSourceInstance == null ? 0 : dataSourceInstance.getCount();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the view is added to the pager with match-parent size
            // below.
            View convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.common_fragment_large_image_item, null);
            final PhotoDraweeView imageView = (PhotoDraweeView) convertView.findViewById(R.id.common_fragment_large_image_item_photoview);
            imageView.setOnPhotoTapListener(mOnPhotoTapListener);

            String url = getItem(position);
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.setScaleTypeOnImage(ImageOptions.ScaleType.FIT_CENTER);
            //error
            builder.setImageOnFail(R.drawable.brower_ic_img_failure);
            builder.setScaleTypeOnFail(ImageOptions.ScaleType.FIT_CENTER);
            //empty
            builder.setImageOnEmpty(R.drawable.brower_ic_img_placeholder);

            //progress
            builder.setScaleTypeOnLoading(ImageOptions.ScaleType.FIT_CENTER);
            builder.setImageOnLoading(new CustomProgressBar());

            // With no size set, BJAliyunImageUrlProcessor returns the URL unchanged.
            if (imageWidth > 0 && imageHeight > 0) {
                ImageOptions.ImageSize imageSize = new ImageOptions.ImageSize();
                imageSize.setWidth(imageWidth);
                imageSize.setHeight(imageHeight);
                builder.setImageSize(imageSize);
            }

            ImageOptions imageOptions = builder.build();

            ImageLoader.displayImage(url, imageView, imageOptions, new IImageLoadListener() {
                @Override
                public void onSuccess(String url, View image, Bitmap loadedImage, int imageWidth, int imageHeight) {
                    // These parameters hide the activity's size fields. They hold the loaded
                    // bitmap's size, which is passed to the photo view only when both values are
                    // positive.
                    if (imageWidth > 0 && imageHeight > 0) {
                        Log.v(TAG, "update image width:" + imageWidth + " height:"
                            + imageHeight);
                        imageView.update(imageWidth, imageHeight);
                    }
                }

                @Override
                public void onFailed(String url, View imageView, ImageLoadError exception) {

                }
            });
            container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public String getItem(int position) {
            // Returns an empty URL once finish has cleared the source.
            return dataSourceInstance == null ? "" : dataSourceInstance.getItemImageUrl(position);
        }
    }

    /**
     * 进度条
     */
    class CustomProgressBar extends Drawable {

        /**
         * Percent value in the range 0–100, set from the drawable's level.
         */
        protected float progress;
        private final Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = this.getBounds();
            // The ring diameter is 60 dp, worked out on every draw; at density 2 it is 120 px, so
            // the oval spans the bounds' centre ±60 px.
            float density = DisplayUtils.getScreenDensity(BJPicturesBrowserActivity.this.getBaseContext());
            int diameter = (int) (60 * density);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((int) getResources().getDimension(R.dimen.common_image_browser_progress_width));
            paint.setColor(getResources().getColor(R.color.common_image_browser_progress_bar_bg));
            RectF oval = new RectF();
            oval.left = bounds.centerX() - diameter / 2;
            oval.top = bounds.centerY() - diameter / 2;
            oval.right = bounds.centerX() + diameter / 2;
            oval.bottom = bounds.centerY() + diameter / 2;
            // First a full grey track is drawn, then a coloured arc of progress*360/100 degrees
            // from the 3 o'clock position; a progress of 25 gives 90 degrees.
            canvas.drawArc(oval, 0, 360, false, paint);
            paint.setColor(getResources().getColor(R.color.common_image_browser_progress_bar));
            canvas.drawArc(oval, 0, progress * 360 / 100, false, paint);
            paint.setTextSize(getResources().getDimension(R.dimen.common_image_browser_progress_text_size));
            paint.setColor(getResources().getColor(R.color.common_image_browser_progress_bar_text));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setStrokeWidth(0);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Half the font height is added to centerY so the text sits at about the middle of the
            // ring.
            float offY = (fm.bottom - fm.top) / 2;
            float newY = bounds.centerY() + offY;
            // Because progress is a float, the text reads like "25.0%".
            canvas.drawText(progress + "%", bounds.centerX(), newY, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return 1 - paint.getAlpha();
        }

        @Override
        protected boolean onLevelChange(int level) {
            // Integer division runs before the value is stored, so level 2550 becomes 25, not
            // 25.5. Each level change redraws the ring.
            progress = level / 100;
            invalidateSelf();
            return true;
        }
    }

    /**
     * Called for every position from 0 to getCount()-1 while the browser is open.
     */
    public interface BJPicturesDataSource {
        int getCount();

        String getItemImageUrl(int position);
    }
}
