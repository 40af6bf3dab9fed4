/*
 * Shared base for entry presenters whose row shows a picture. displayImage asks the subclass for a
 * URI through getImageUri and passes any non-empty one to the shared image loader instance. The
 * loader uses one static set of options: a loading drawable, caching in memory and on disc, and
 * RGB_565 decoding with power-of-two downsampling. A listener created for each call drives the
 * given progress bar.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalbetor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Base class for entries with images.
 */
public abstract class ImageEntryPresenter extends BaseEntryPresenter {

    private static ImageLoader mImageLoader = ImageLoader.getInstance();
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.item_contact_loading)
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();

    public void displayImage(Context context, ImageView iv, ProgressBar pb) {
        // With an empty or null URI nothing is changed: the image view keeps whatever visibility
        // it had and the progress bar is not touched.
        String sUrl = getImageUri(context);
        if (!TextUtils.isEmpty(sUrl)) {
            iv.setVisibility(View.VISIBLE);
            ImageLoadingListener imgListener = new ImageLoaderListener(pb);
            mImageLoader.displayImage(getImageUri(context), iv, options, imgListener);
        }
    }

    protected abstract String getImageUri(Context context);

    /**
     * Bound to one progress bar, which is shown when loading starts and hidden on every outcome.
     * On failure or cancel the view handed back by the loader is hidden as well.
     */
    private class ImageLoaderListener implements ImageLoadingListener {
        private ProgressBar mLoadingIndicator;

        private ImageLoaderListener(ProgressBar loadingIndicator) {
            mLoadingIndicator = loadingIndicator;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            mLoadingIndicator.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mLoadingIndicator.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            mLoadingIndicator.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }
}
