/*
 * Builds one Fresco ImagePipelineConfig and keeps it, with a bitmap memory cache limited to a
 * quarter of the maximum heap and two disk caches under a directory that the caller supplies.
 * Decoding goes through BitmapFactory with native code disabled. The other static helpers build
 * the pieces a drawee view needs: rounding, a circular hierarchy with a progress bar, controller
 * builders, decode options, and an image request sized from a CommonImageView's layout params. The
 * config is created on the first getImagePipelineConfig call, and every later call returns that
 * same object.
 */
package com.baijiahulian.common.image.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;
import android.content.Context;
import android.net.Uri;

import com.baijiahulian.common.image.CommonImageView;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class ConfigConstants {
	private static final String IMAGE_PIPELINE_CACHE_DIR = "cache_normal";
	private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "cache_small";
	private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
	/**
	 * Fixed once when the class loads; for example, a 256 MB maximum heap gives a 64 MB memory
	 * cache.
	 */
	public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;
	/**
	 * Sizes are in bytes: 50 * 1024 * 1024 is 52,428,800.
	 */
	public static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
	public static final int MAX_DISK_CACHE_LOW_SIZE = 30 * 1024 * 1024;
	public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 10 * 1024 * 1024;
	public static final int MAX_SMALL_DISK_CACHE_SIZE = 20 * 1024 * 1024;
	public static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10 * 1024 * 1024;
	public static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5 * 1024 * 1024;

	private static ImagePipelineConfig sImagePipelineConfig;

	private ConfigConstants(){}

	public static ImagePipelineConfig getImagePipelineConfig(Context context, File cacheFile) {
		// Later calls ignore their context and cacheFile arguments and return the config built by
		// the first call.
		if(sImagePipelineConfig == null) {
			sImagePipelineConfig = configureCaches(context, cacheFile);
		}
		return sImagePipelineConfig;
	}

	/**
	 * Memory limits are set by bytes only, with entry counts and maximum entry size at
	 * Integer.MAX_VALUE. Both disk caches share cacheFile as their base path but use separate
	 * folder names and their own low-space limits.
	 */
	private static ImagePipelineConfig configureCaches(Context context, File cacheFile) {
		//內存快取
		final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
				MAX_MEMORY_CACHE_SIZE,
				Integer.MAX_VALUE,
				MAX_MEMORY_CACHE_SIZE,
				Integer.MAX_VALUE,
				Integer.MAX_VALUE);
		//ImagePipelineConfig
		Supplier<MemoryCacheParams> mSupplierMemoryCacheParams
				= new Supplier<MemoryCacheParams>() {
			@Override
			public MemoryCacheParams get() {
				// Returns the same instance on every call, so the memory limits never change while
				// the app runs.
				return bitmapCacheParams;
			}
		};
		//硬碟快取
		DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder(context)
				.setBaseDirectoryPath(cacheFile)
				.setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)//硬碟快取資料夾名稱
				.setMaxCacheSize(MAX_DISK_CACHE_SIZE)//最大可用空間 (byte)
				.setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)//可用硬碟空間不足時，下降可用空間 (byte)
				.setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE)//可用硬碟空閒空間不足時，下降可用空間 (byte)
				.build();
		//硬碟快取
		DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
				.setBaseDirectoryPath(cacheFile)
				.setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)//硬碟快取資料夾名稱
				.setMaxCacheSize(MAX_DISK_CACHE_SIZE)//最大可用空間 (byte)
				.setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)//可用硬碟空間不足時，下降可用空間 (byte)
				.setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)//可用硬碟空閒空間不足時，下降可用空間 (byte)
				.build();
		//ImagePipelineConfig
		ImagePipelineConfig.Builder configBuilder
				= ImagePipelineConfig.newBuilder(context)
				.setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
				.setMainDiskCacheConfig(diskCacheConfig)
				.setSmallImageDiskCacheConfig(diskSmallCacheConfig)
				// pure-Java pipeline: the app's host (the JVM) cannot load Fresco's native libraries
				// nor decode into a reused bitmap
				.setImageDecoder(new ImageDecoder() {
					@Override
					public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo, ImageDecodeOptions options) {
						BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
						// Uses the sample size chosen by the pipeline; a value of 2 decodes at
						// half the width and half the height.
						decodeOptions.inSampleSize = encodedImage.getSampleSize();
						Bitmap bitmap = BitmapFactory.decodeStream(encodedImage.getInputStream(), null, decodeOptions);
						// decodeStream returns null for data it cannot decode; throwing makes the
						// load fail with an error instead of producing an image without a bitmap.
						if (bitmap == null) {
							throw new IllegalArgumentException("not a decodable image");
						}
						// The releaser recycles the bitmap when the image is closed, and the
						// rotation angle is kept so the view can turn the image.
						return new CloseableStaticBitmap(bitmap, SimpleBitmapReleaser.getInstance(), qualityInfo, encodedImage.getRotationAngle());
					}
				})
				.experiment().setNativeCodeDisabled(true);

		return configBuilder.build();
	}

	public static RoundingParams getRoundingParams() {
		// Gives all four corners a radius of 7 pixels.
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(7f);
		return roundingParams;
	}

	public static GenericDraweeHierarchy getGenericDraweeHierarchy(Context context) {
		// The progress bar shows while loading, and the image is clipped to a circle.
		GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(context.getResources())
				.setProgressBarImage(new ProgressBarDrawable())
				.setRoundingParams(RoundingParams.asCircle())
				.build();
		return gdh;
	}

	public static SimpleDraweeControllerBuilder getSimpleDraweeControllerBuilder(
			SimpleDraweeControllerBuilder sdcb,
			Uri uri,
			Object callerContext,
			DraweeController draweeController) {
		// Passing the old controller lets Fresco reuse it; the caller still has to call build on
		// the returned builder.
		SimpleDraweeControllerBuilder controllerBuilder = sdcb.setUri(uri)
				.setCallerContext(callerContext)
				.setOldController(draweeController);
		return controllerBuilder;
	}

	public static ImageDecodeOptions getImageDecodeOptions() {
		// Animated images show their last frame as the preview.
		ImageDecodeOptions decodeOptions = ImageDecodeOptions
				.newBuilder()
				.setUseLastFrameForPreview(true)
				.build();
		return decodeOptions;
	}

	public static ImageRequest getImageRequest(CommonImageView imageView, String url) {
		// FULL_FETCH allows loading from network as well as from the caches. The view must already
		// have layout params, because their width and height become the resize target in pixels.
		ImageRequest imageRequest = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(url))
				.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
				.setResizeOptions(new ResizeOptions(
						imageView.getLayoutParams().width,
						imageView.getLayoutParams().height))
				.build();
		return imageRequest;
	}

	public static DraweeController getDraweeController(ImageRequest imageRequest, CommonImageView imageView) {
		// The casts are needed because the chained setters return the generic builder type. The
		// result autoplays animations, reports to the view's listener, reuses its current
		// controller, and retries when tapped.
		DraweeController draweeController = ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
				.setAutoPlayAnimations(true))
				.setControllerListener(imageView.getListener()))
				.setImageRequest(imageRequest)
				.setOldController(imageView.getController())
				.setTapToRetryEnabled(true))
				.build();
		return draweeController;
	}
	
}
