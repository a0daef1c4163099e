/*
 * Wraps the shared Universal Image Loader instance with preset display options that cache in
 * memory and on disk and honour EXIF orientation. The shared options are built by initialize, so
 * it must run before the overloads that use them, or null options are passed on. Overloads that
 * take a fallback resource id build their own options on each call, with the same caching plus an
 * image shown on failure.
 */
package com.briroza.platform.framework.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 异步加载图片类
 * 包括对默认参数进行一次性的配置、提供更方便的调用接口等
 * 默认情况下启用了内存缓存和SD卡缓存，使用注意修改
 */
public class MFImageHelper {
	
	/**
	 * Null until initialize runs; read by setImageView without a fallback id and by loadImage.
	 */
	private static DisplayImageOptions defaultOptions;
	
	private static final int defaultTargetWidth = 128;
	
	public static void initialize(Context context){
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}
	
	/** 加载图片到ImageView中(图片大小根据ImageView控件大小缩放) */
	public static void setImageView(String url, ImageView viewId, ImageLoadingListener loadingListener) {
		// The listener gets the loader's start, completion and failure callbacks for this load.
		ImageLoader.getInstance().displayImage(url, viewId, defaultOptions, loadingListener);
	}
	
	/** 加载图片到ImageView中(图片大小根据ImageView控件大小缩放)，失败时显示指定图片 */
	public static void setImageView(String url, ImageView viewId, int defaultResId) {
		// This local copy hides the shared field, so the failure image applies only to this call.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		ImageLoader.getInstance().displayImage(url, viewId, defaultOptions);
	}

	/** 加载图片到ImageView中(图片大小根据ImageView控件大小缩放) */
	public static void setImageView(String url, ImageView viewId) {
		ImageLoader.getInstance().displayImage(url, viewId, defaultOptions);
	}

	/** 加载图片(根据指定的宽、高进行缩放)，结果通过监听器回调 */
	public static void loadImage(String url, ImageSize targetImageSize, SimpleImageLoadingListener loadingListener) {
		ImageLoader.getInstance().loadImage(url, targetImageSize, defaultOptions, loadingListener);
	}

	/** 同步调用方式加载图片(根据指定的宽、高进行缩放)，然后返回Bitmap对象 */
	public static Bitmap loadImageSync(String url, ImageSize targetImageSize, int defaultResId) {
		DisplayImageOptions defaultOptions =  new DisplayImageOptions.Builder()
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		// A null size picks the overload without one, so the loader sizes the bitmap by its own
		// defaults.
		if(targetImageSize != null)
			return ImageLoader.getInstance().loadImageSync(url, targetImageSize, defaultOptions);
		else
			return ImageLoader.getInstance().loadImageSync(url, defaultOptions);
	}
	
}
