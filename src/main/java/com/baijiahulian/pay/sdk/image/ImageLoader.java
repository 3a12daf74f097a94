/*
 * Wraps the Universal Image Loader singleton: init configures it with one placeholder drawable for
 * loading, empty and failed images, memory and disk caching, and a disk cache directory, then
 * keeps a reference that displayImage uses. init must run before displayImage, because
 * displayImage calls straight through that static reference. displayImage logs and skips empty or
 * non-http URLs instead of loading them.
 */
package com.baijiahulian.pay.sdk.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.baijiahulian.pay.sdk.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    private static com.nostra13.universalimageloader.core.ImageLoader mImageLoader;

    public static boolean init(Context context, File cacheDir) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_pay_img_loading)
                .showImageForEmptyUri(R.drawable.ic_pay_img_loading)
                .showImageOnFail(R.drawable.ic_pay_img_loading)
                .build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY - 2 gives priority 3, so loading threads run below normal ones;
        // LIFO makes the most recently queued request load first.
        config.threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
                .defaultDisplayImageOptions(options)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
        mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        return true;
    }

    public static void displayImage(String url, ImageView i) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "image url is null");
        } else if (!url.startsWith("http")) {
            Log.e(TAG, "image url not valid, url:" + url);
        } else {
            mImageLoader.displayImage(url, i);
        }
    }
}
