/*
 * Shows a profile picture by loading a small and a large image at once through the shared image
 * loader, letting the small one fill the view only until the large one arrives. Each setPicture
 * call creates a new AtomicBoolean and stores it in largeImageLoaded; callbacks keep their own
 * copy and act only while it is still the current one, so results from an earlier picture never
 * overwrite a later one. The optional listener is told about every bitmap actually shown.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.util.PhoneUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ImageView that holds the profile picture in the main profile view.
 * Handles double loading of small image, which is updated quickly and the bigger
 * one which follows after the smaller.
 * The small image is not shown once the large one has been loaded.
 */
public class JalbetorProfileImageView extends RecyclingImageView {

	public interface OnImageLoadingListener {
		/**
		 * Called with the image address, this view and the bitmap each time a loaded image is set
		 * on the view.
		 */
		public void onLoadingComplete(String res, ImageView view, Bitmap bmp);
	}

	private DisplayImageOptions smallImageOptions = null;
	private DisplayImageOptions largeImageOptions = null;
	private OnImageLoadingListener onImageLoadingListener = null;
	/**
	 * Token of the latest setPicture call; true once its large image has been shown.
	 */
	private AtomicBoolean largeImageLoaded = null;

	public JalbetorProfileImageView(Context context) {
		super(context);
	}

	public JalbetorProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnImageLoadingListener getOnImageLoadingListener() {
		return onImageLoadingListener;
	}

	public void setOnImageLoadingListener(OnImageLoadingListener onImageLoadingListener) {
		this.onImageLoadingListener = onImageLoadingListener;
	}

	/**
	 * The two option sets differ only in that the small one also shows the placeholder for an
	 * empty address.
	 */
	private void initDisplayOptions() {

		/* Small image options */
		smallImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.item_contact_picture_portrait)
				.showImageForEmptyUri(R.drawable.item_contact_picture_portrait)
				.showImageOnFail(R.drawable.item_contact_picture_portrait)
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();

		/* Large image options */
		largeImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.item_contact_picture_portrait)
				.showImageOnFail(R.drawable.item_contact_picture_portrait)
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	public void setPicture(Picture picture) {
		if (picture != null) {
			// Options are built on first use and then kept.
			if (smallImageOptions == null || largeImageOptions == null) {
				initDisplayOptions();
			}
			try {
				// load the large image if there is one; the small image is only shown while the large one is not loaded
				final AtomicBoolean loaded = new AtomicBoolean(false);
				largeImageLoaded = loaded;
				// With no large address only the small image is requested, and it stays in place.
				if (picture.largeUrl != null && !picture.largeUrl.equals("")) {
					ImageLoader.getInstance().loadImage(picture.largeUrl, largeImageOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// A callback from a replaced picture is dropped.
							if (loaded != largeImageLoaded) {
								return;
							}
							// Marking the token first stops a small image that completes later
							// from replacing this one.
							loaded.set(true);
							setImageBitmap(loadedImage);
							if (onImageLoadingListener != null) {
								onImageLoadingListener.onLoadingComplete(imageUri, JalbetorProfileImageView.this, loadedImage);
							}
						}
					});
				}

				ImageLoader.getInstance().loadImage(picture.smallUrl, smallImageOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// If the small image arrives first it is shown and then replaced by the
						// large one; if it arrives second it is ignored.
						if (loaded == largeImageLoaded && !loaded.get()) {
							setImageBitmap(loadedImage);
							if (onImageLoadingListener != null) {
								onImageLoadingListener.onLoadingComplete(imageUri, JalbetorProfileImageView.this, loadedImage);
							}
						}
					}
				});
			} catch (OutOfMemoryError err) {}
		}
	}

	public void setGoogleMapPicture(Context ctx, Address address, float width) {
		// The placeholder is shown at once and stays if no map picture can be built.
		setImageDrawable(getResources().getDrawable(R.drawable.item_contact_picture_portrait));
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Requests a square map image, width by width pixels; a width of 240.7 becomes 240.
		Picture pic = PhoneUtils.getGoogleMapPicture(address, (int) width, (int) width, dm);
		if (pic != null) {
			setPicture(pic);
		}
	}
}
