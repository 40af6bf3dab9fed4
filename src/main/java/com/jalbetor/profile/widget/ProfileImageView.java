/*
 * Shows a contact picture through Universal Image Loader, using a memory-cached small image as an
 * instant preview while the large one loads. setPicture picks the URLs and options, loadPicture
 * records the request in the Capsulate fields, and capsuplateCall replays those fields so every
 * retry repeats the same request. The loading listener drives the optional progress bar. On
 * failure it either retries once with "/high" removed (when there is no reload view) or shows the
 * reload view, whose tap reports the failure once per view and retries after a second. setGroup
 * must run before that tap for the report to go out.
 */
package com.jalbetor.profile.widget;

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

public class ProfileImageView extends ImageView {
	
	private static final String TAG = LogUtils.makeLogTag(ProfileImageView.class);

	private ProgressBar mProgress;
	private ImageView mReload;

    /**
     * Sent with the failure report; while it is empty or unset, no report goes out.
     */
    private String groupId;

    /**
     * These fields hold the latest request, so posted retries can replay it without the original
     * arguments.
     */
    private String uriCapsulate;

    private DisplayImageOptions optionsCapsulate;

    private boolean showSpinnerCapsulate;

    /**
     * Never reset, so a view reports at most one failure in its lifetime.
     */
    private boolean photoFailedApiCallSent = false;

    /**
     * Marks that the automatic fallback has run; setPicture resets it, so each new picture gets
     * one fallback.
     */
    private boolean bTryInFail = false;

    /**
     * True when the stored load shows a cached preview.
     */
    private boolean previewCapsulate = false;

	public ProfileImageView(Context context) {
		super(context);
	}

	public ProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Rebuilt by each setPicture; it is also the option set the automatic fallback loads with.
     */
    private DisplayImageOptions mDisplayImageOptions = null;

	public void setPicture(Picture picture, ProgressBar progress,
			ImageView reload, ImageView attribution, int defaultPicture) {
		mProgress = progress;
		mReload = reload;
		bTryInFail = false;

        // With a reload view, the fail image is the loading placeholder, so a failure keeps the
        // loading look while the reload view appears; without one, it is the broken-picture image.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.item_contact_picture_portrait)
                .showImageOnLoading(R.drawable.item_contact_loading)
                .showImageOnFail(reload == null ? R.drawable.item_contact_broken : R.drawable.item_contact_loading)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new SimpleBitmapDisplayer())
                .build();

		try {
			String sPreload = "";
			String sUriPicture = "";

			if (picture != null) {

				// largeUrl is preferred, and smallUrl becomes the preview only when both exist;
				// with only smallUrl, it is the main URL and there is no preview.
				if (!TextUtils.isEmpty(picture.largeUrl)) {

					sUriPicture = picture.largeUrl;

					if (!TextUtils.isEmpty(picture.smallUrl)) {
						sPreload = picture.smallUrl;
					}

				} else {
					if (!TextUtils.isEmpty(picture.smallUrl)) {
						sUriPicture = picture.smallUrl;
					}
				}

                // Traced: if the large image is already cached, or there is no preview, it loads
                // without a preview. Otherwise a cached small URL is shown first; otherwise it is
                // a plain load. The third test holds in every case the first two leave, so exactly
                // one load starts.
                if ((!TextUtils.isEmpty(sUriPicture) && isInCache(sUriPicture))
                        || TextUtils.isEmpty(sPreload)) { //largeUrl exists in cache, or there is no preload
					loadPicture(sUriPicture, null, mDisplayImageOptions);
				}
                else if (!TextUtils.isEmpty(sPreload) && isInCache(sPreload)) { //Small url exists in cache.
					loadPicture(sUriPicture, sPreload, mDisplayImageOptions);
				}
                else if (TextUtils.isEmpty(sPreload) || (!TextUtils.isEmpty(sPreload) && !isInCache(sPreload))) { // none of them exist in cache.
					loadPicture(sUriPicture, null, mDisplayImageOptions);
				}


                // Attribution is only ever made visible here, never hidden.
                if (attribution != null
                        && !TextUtils.isEmpty(picture.attributionHtml)) {
                    attribution.setVisibility(View.VISIBLE);
				}

			} else {
                // With no picture the loader is not used, so the spinner and reload view are left
                // untouched.
                setImageResource(defaultPicture);
			}
		} catch (OutOfMemoryError err) {
			// An OutOfMemoryError while loading is logged, and the view keeps what it showed.
			LogUtils.LOGE(TAG, "Error", err);
		}
	}

    public void setGroup( String group )
    {
        groupId = group;
    }

	private void loadPicture(String uri, String preload, DisplayImageOptions options) {
        boolean bShouldShowSpinner = true;
        if ( !TextUtils.isEmpty( preload ) )
        {

			// Any cached bitmap for the preview URI, in whatever size, is shown at once.
			ArrayList<Bitmap> bitmaps = (ArrayList<Bitmap>) MemoryCacheUtil
					.findCachedBitmapsForImageUri(preload, ImageLoader
							.getInstance().getMemoryCache());
			if (bitmaps != null && bitmaps.size() > 0) {
                setImageBitmap( bitmaps.get( 0 ) );
                // These options carry no placeholders, so with resetViewBeforeLoading false the
                // preview stays on screen until the large image replaces it.
                options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(false)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .displayer(new SimpleBitmapDisplayer())
                        .build();
                bShouldShowSpinner = false;
            }
        }

        uriCapsulate = uri;
        // Without a reload view, the first attempt uses plain options with no placeholders. The
        // fallback then switches to mDisplayImageOptions in capsuplateCall, whose fail image is
        // the broken picture.
        if (mReload != null || bTryInFail) {
            optionsCapsulate = options;
        }
        else {
            optionsCapsulate = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        }
        // The spinner shows only when a progress bar was given and no preview is on screen.
        showSpinnerCapsulate = (mProgress != null && bShouldShowSpinner);
        previewCapsulate = !bShouldShowSpinner;

        capsuplateCall();
    }

    private void capsuplateCall() {
        if (mReload == null && bTryInFail)
            optionsCapsulate = mDisplayImageOptions;


        ImageLoader.getInstance().displayImage(uriCapsulate, this,
            optionsCapsulate,
            new JalbetorImageLoadingListener(showSpinnerCapsulate));
    }

	private boolean isInCache(String uri) {
		// True when the memory cache holds the URI in any size; the disk cache is not checked.
		return MemoryCacheUtil
				.findCachedBitmapsForImageUri(uri,
						ImageLoader.getInstance().getMemoryCache()).size() > 0;
	}

	class JalbetorImageLoadingListener extends SimpleImageLoadingListener {

		/**
		 * Fixed when the request starts, so later field changes do not affect how this listener
		 * handles the spinner; true also means mProgress was non-null then.
		 */
		private boolean bFinalShouldShowSpinner;

		public JalbetorImageLoadingListener(boolean bPassedShouldShowSpinner) {
			super();
			bFinalShouldShowSpinner = bPassedShouldShowSpinner;
		}

        @Override
        public void onLoadingStarted( String imageUri, View view )
        {
            if ( bFinalShouldShowSpinner )
            {
                mProgress.setVisibility( View.VISIBLE );
            }
        }

		@Override
        public void onLoadingFailed( String imageUri, View view,
									 FailReason failReason )
        {
            if ( bFinalShouldShowSpinner )
            {
                mProgress.setVisibility( View.GONE );
            }
            // The automatic fallback runs only without a reload button. With a reload button and a
            // preview showing, a failure changes nothing and the preview stays.
            if ( mReload == null || previewCapsulate)
            {
                // here is the fallback
                if (mReload == null && !bTryInFail) {
                    // Every "/high" is removed from the URI. A failure of this retry does nothing
                    // further, because bTryInFail stays true until the next setPicture.
                    bTryInFail = true;
                    uriCapsulate = uriCapsulate.replace( "/high", "" );

                    // Posting defers the retry until this callback has returned, instead of
                    // starting a new load from inside it.
                    new Handler().post( new Runnable() {
                        @Override
                        public void run() {
                            capsuplateCall();
                        }
                    } );
                }
            }
            else
            {

                // The reload view hides itself on tap, so each failure allows one manual retry.
                mReload.setVisibility( View.VISIBLE );
                mReload.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View view )
                    {
                        mReload.setVisibility( View.GONE );
                        // The ProgressBar is optional.
                        if ( mProgress != null )
                        {
                            mProgress.setVisibility( View.VISIBLE );
                        }
                        // The response is ignored: both callbacks are empty.
                        if ( !photoFailedApiCallSent && !TextUtils.isEmpty( groupId ) )
                        {
                            photoFailedApiCallSent = true;
                            JalbetorApplication.getInterface().sendPhotoLoadFailed(
                                    JalbetorCentral.getInstance().getCurrentUser().userId, groupId,
                                    new Callback<BackendResponse<ArrayList<RawContact>>>()
                            {
                                @Override
                                public void success( BackendResponse<ArrayList<RawContact>> stringBackendResponse,
                                                     Response response )
                                {
                                }

                                @Override
                                public void failure( RetrofitError retrofitError )
                                {
                                }
                            } );
                        }

                        // After one second, the stored request is replayed with a fresh listener.
                        new Handler().postDelayed( new Runnable()
                        {
							@Override
							public void run()
                            {
                                capsuplateCall();
							}
						}, 1000 );
					}
				} );

			}
		}

        @Override
        public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage )
        {
            if ( bFinalShouldShowSpinner )
            {
                mProgress.setVisibility( View.GONE );
            }
        }
	}
}
