/*
 * Shows a contact Picture through Universal Image Loader. It prefers the large URL and draws an
 * already cached small image as an instant preview. setPicture stores the progress and reload
 * views and builds the options. loadPicture fills the shared request fields, and capsuplateCall
 * issues the request, which it repeats on retries. On failure, the listener either shows a reload
 * button that reports the failure once and retries after a second, or, when there is no reload
 * button, retries once automatically with "/high" removed from the URI.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JalbetorImageView extends ImageView {
    private static final String TAG = LogUtils.makeLogTag(JalbetorImageView.class);

    public JalbetorImageView(Context context) {
        super(context);
    }

    public JalbetorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JalbetorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called with the decoded bitmap after every successful load, including retries.
     */
    public interface OnPictureLoadedListener {
        void onPictureLoaded(View imageView, Bitmap loadedImage);
    }

    private ProgressBar mProgress;
    private ImageView mReload;
    private OnPictureLoadedListener mOnPictureLoadedListener;
    /**
     * Group id sent with the failure report. No report is sent while it is empty.
     */
    private String groupId;
    /**
     * Set once the report is sent and never cleared, so each view reports at most once.
     */
    private boolean photoFailedApiCallSent = false;


    /**
     * Must run before any load, because it sets the progress and reload views the listener reads
     * and resets the automatic-retry flag. Without a reload view a failure shows the broken
     * drawable. With one, the loading drawable stays while the reload button shows.
     */
    public void setPicture(Picture picture, ProgressBar progress, ImageView reload,
                           ImageView attribution, int defaultPicture)
    {
        mProgress = progress;
        mReload = reload;
        bTryInFail = false;
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.item_contact_picture_portrait)
                .showImageOnLoading(R.drawable.item_contact_loading)
                .showImageOnFail(reload == null ? R.drawable.item_contact_broken : R.drawable.item_contact_loading)
                .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        try {
            if (picture != null) {
                // The large URL is the main image, and the small URL serves only as its preview.
                // When only the small URL exists, it becomes the main image.
                String sPreload = "";
                String sUriPicture = "";
                if (!TextUtils.isEmpty(picture.largeUrl)) {
                    sUriPicture = picture.largeUrl;

                    if (!TextUtils.isEmpty(picture.smallUrl)) {
                        sPreload = picture.smallUrl;
                    }
                } else if (!TextUtils.isEmpty(picture.smallUrl)) {
                    sUriPicture = picture.smallUrl;
                }

                // Loads without a preview when the large image is already in memory, there is no
                // small URL, or the small image is not in memory. Only a cached small image is
                // drawn first.
                if ((!TextUtils.isEmpty(sUriPicture) && isInCache(sUriPicture)) ||
                        TextUtils.isEmpty(sPreload) || (!TextUtils.isEmpty(sPreload) && !isInCache(sPreload)))
                {
                    loadPicture(sUriPicture, null, mDisplayImageOptions);
                } else if (!TextUtils.isEmpty(sPreload) && isInCache(sPreload)) {
                    loadPicture(sUriPicture, sPreload, mDisplayImageOptions);
                } else {
                    loadPicture(sUriPicture, null, mDisplayImageOptions);
                }

                // Attribution is made visible here but never hidden by this class.
                if (attribution != null && !TextUtils.isEmpty(picture.attributionHtml)) {
                    attribution.setVisibility(View.VISIBLE);
                }
            } else {
                // A null picture shows the default resource without calling the loader, so no
                // spinner or listener fires.
                setImageResource(defaultPicture);
            }
        } catch (OutOfMemoryError err) {
            LogUtils.LOGE(TAG, "Error", err);
        }
    }

    public void setGroup(String group) {
        groupId = group;
    }

    public void setOnPictureLoadedListener(OnPictureLoadedListener onPictureLoadedListener) {
        mOnPictureLoadedListener = onPictureLoadedListener;
    }

    /**
     * Request state shared by loadPicture, capsuplateCall and the listener, so that retries repeat
     * the last request.
     */
    private String uriCapsulate;
    private DisplayImageOptions optionsCapsulate;
    private boolean showSpinnerCapsulate;
    private boolean previewCapsulate;
    /**
     * Becomes true after the single automatic retry used when there is no reload view.
     */
    private boolean bTryInFail = false;
    private DisplayImageOptions mDisplayImageOptions = null;

    private void loadPicture(String uri, String preload, DisplayImageOptions options) {
        boolean bShouldShowSpinner = true;

        if (!TextUtils.isEmpty(preload)) {
            ImageLoader loader = ImageLoader.getInstance();
            // Looks only in the memory cache and draws the first match immediately.
            ArrayList<Bitmap> preloadBM = (ArrayList<Bitmap>) MemoryCacheUtil.findCachedBitmapsForImageUri(preload, loader.getMemoryCache());

            if (preloadBM != null && preloadBM.size() > 0) {
                setImageBitmap(preloadBM.get(0));

                // These options carry no loading or fail drawables, so the preview stays visible
                // until the full image replaces it.
                options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .displayer(new SimpleBitmapDisplayer())
                        .build();

                bShouldShowSpinner = false;
            }
        }

        uriCapsulate = uri;
        // The first attempt without a reload view also uses bare options. The placeholder options
        // apply only on the automatic retry.
        if (mReload == null && bTryInFail == false)
            optionsCapsulate = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        else
            optionsCapsulate = options;

        // The spinner shows only when a progress view exists and no preview was drawn. A drawn
        // preview also suppresses the reload button on failure.
        showSpinnerCapsulate = mProgress != null && bShouldShowSpinner;
        previewCapsulate = !bShouldShowSpinner;
        capsuplateCall();
    }

    private void capsuplateCall() {
        // On the automatic retry, the placeholder options from setPicture take over, so a second
        // failure shows the broken drawable.
        if (mReload == null && bTryInFail)
            optionsCapsulate = mDisplayImageOptions;

        ImageLoader.getInstance().displayImage(uriCapsulate, this, optionsCapsulate, new JalbetorImageLoadingListener(showSpinnerCapsulate));
    }

    /**
     * Checks the memory cache only, so an image held only on disc counts as missing.
     */
    private boolean isInCache(String uri) {
        ImageLoader instance = ImageLoader.getInstance();
        return (MemoryCacheUtil.findCachedBitmapsForImageUri(uri, instance.getMemoryCache())
                .size() > 0);
    }

    /**
     * bFinalShouldShowSpinner is true only when mProgress was non-null, so it guards the mProgress
     * accesses below; the reload click checks mProgress itself.
     */
    class JalbetorImageLoadingListener extends SimpleImageLoadingListener
    {
        private boolean bFinalShouldShowSpinner;

        public JalbetorImageLoadingListener(boolean bShouldShowSpinner)
        {
            bFinalShouldShowSpinner = bShouldShowSpinner;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (bFinalShouldShowSpinner) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (bFinalShouldShowSpinner) {
                mProgress.setVisibility(View.GONE);
            }
            // The reload button is wired up only when no preload was shown. After a failed load
            // over a preload, the preload stays on screen.
            if (mReload != null && !previewCapsulate) {
                mReload.setVisibility(View.VISIBLE);

                mReload.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        mReload.setVisibility(View.GONE);
                        if (mProgress != null) {
                            mProgress.setVisibility(View.VISIBLE);
                        }

                        // Reports the failure to the backend for the current user and group. The
                        // result is ignored either way.
                        if (photoFailedApiCallSent == false && !TextUtils.isEmpty(groupId)) {
                            photoFailedApiCallSent = true;
                            JalbetorApplication.getInterface().sendPhotoLoadFailed (JalbetorCentral.getInstance().getCurrentUser().userId, groupId, new Callback<BackendResponse<ArrayList<RawContact>>>() {
                                public void success(BackendResponse<ArrayList<RawContact>> stringBackendResponse, Response response) {

                                }
                                public void failure(RetrofitError error) {
                                }
                            });
                        }

                        // Retries one second later with the same URI and options. The click
                        // listener stays attached for further failures.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                capsuplateCall();
                            }
                        }, 1000);
                    }
                });
            } else if (mReload == null && !bTryInFail) {
                // The flag allows exactly one automatic retry until setPicture resets it. Every
                // "/high" occurrence is removed from the URI.
                bTryInFail = true;
                String newUriCapsulate = uriCapsulate.replace("/high", "");
                uriCapsulate = newUriCapsulate;

                // Runs the retry on a later message rather than inside this failure callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        capsuplateCall();
                    }
                });
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (bFinalShouldShowSpinner) {
                mProgress.setVisibility(View.GONE);
            }

            // Forwards the bitmap to the registered listener, if any.
            onPictureLoaded(loadedImage);
        }
    }

    public void onPictureLoaded(Bitmap loadedImage) {
        if (mOnPictureLoadedListener != null) {
            mOnPictureLoadedListener.onPictureLoaded(this, loadedImage);
        }
    }
}
