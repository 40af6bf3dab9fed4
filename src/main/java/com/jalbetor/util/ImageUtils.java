/*
 * Builds preset Universal Image Loader display options for contact pictures and checks whether an
 * image is already cached. All four presets cache in memory and on disc, decode as RGB_565 and
 * keep the view's previous image while loading. They differ only in placeholders and, for the high
 * variant, a fade-in. The cache checks read the ImageLoader singleton, so it must be initialized
 * first.
 */
package com.jalbetor.util;

import android.graphics.Bitmap;

import com.jalbetor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageUtils {

	
	/**
	 * Shows the contact placeholder while loading, for an empty URI and on a failed load.
	 */
	public static DisplayImageOptions generateDisplayImageOptions(boolean imageScaling, ImageScaleType scaleType) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.item_contact_picture)
				.showImageForEmptyUri(R.drawable.item_contact_picture)
				.showImageOnFail(R.drawable.item_contact_picture)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(scaleType)
				.build();
	}

	/**
	 * Leaves the view as it is during loading but still shows the placeholder for an empty URI or
	 * a failed load.
	 */
	public static DisplayImageOptions generateDisplayImageOptionsNoLoading(ImageScaleType scaleType) {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.item_contact_picture)
				.showImageOnFail(R.drawable.item_contact_picture)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(scaleType)
				.build();
	}

	/**
	 * With no placeholders at all, an empty or failed load leaves whatever image the view already
	 * showed.
	 */
	public static DisplayImageOptions generateDisplayImageOptionsNoPlaceholder(ImageScaleType scaleType) {
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(scaleType)
				.build();
	}
	
	/**
	 * Uses the portrait placeholder and fades each loaded bitmap in over 80 milliseconds.
	 */
	public static DisplayImageOptions generateDisplayImageOptionsHigh(ImageScaleType scaleType) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.item_contact_picture_portrait)
				.showImageForEmptyUri(R.drawable.item_contact_picture_portrait)
				.showImageOnFail(R.drawable.item_contact_picture_portrait)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(scaleType)
				.displayer(new FadeInBitmapDisplayer(80))
				.build();
	}
	
	public static boolean isPictureInMemoryCache(String uri) {
		// The memory cache can hold the same URI at several sizes, so any cached bitmap for it
		// counts as a hit.
		return MemoryCacheUtil.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).size() > 0;
	}
	
	public static boolean isPictureInDiscCache(String url) {
		return DiscCacheUtil.findInCache(url, ImageLoader.getInstance().getDiscCache()) != null;
	}
	
}
