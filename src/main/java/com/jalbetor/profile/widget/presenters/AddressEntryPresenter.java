/*
 * Presents a postal address as a one-line body with an optional map picture. The image URI is
 * built from the screen width and the address, and is null when maps are off. displayImage shows a
 * cached map at once through the parent presenter. Otherwise it first checks in the background
 * whether the address resolves, and only on success hands off to the parent. An unresolvable
 * address leaves the image as it was.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalbetor.io.loader.GoogleMapsAddressChecker;
import com.jalbetor.io.model.contact.contact.Address;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.PhoneUtils;

public class AddressEntryPresenter extends ImageEntryPresenter {

    private Address mAddress;
    private boolean bShowMaps;


    public AddressEntryPresenter(Address address, boolean showmaps) {
        mAddress = address;
        bShowMaps = showmaps;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public String getBody(Context context) {
        return mAddress.getFormattedAddressOneLine();
    }

    @Override
    public String getAnnotation(Context context) {
        return null;
    }

    @Override
    public Object getPayload() {
        return mAddress;
    }

    @Override
    protected String getImageUri(Context context) {

        // With maps off, no display metrics are read and no map picture is built.
        if(!bShowMaps)
            return null;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // The map is square at 70% of the screen width, e.g. 1080 px wide gives 1080*70/100 = 756
        // px per side; multiplying before dividing keeps integer rounding to a single step.
        int maxWidth = (metrics.widthPixels * 70) / 100;

        Picture googlePic = PhoneUtils.getGoogleMapPicture(mAddress, maxWidth, maxWidth, metrics);
        return googlePic.largeUrl;
    }

    @Override
    public void displayImage(Context context, ImageView imageView, ProgressBar loadingIndicator) {

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String imageUri = getImageUri(context);
        // A null URI never counts as cached, so it takes the address-check path.
        if (imageUri != null && (ImageUtils.isPictureInMemoryCache(imageUri) || ImageUtils.isPictureInDiscCache(imageUri))) {
            super.displayImage(context, imageView, loadingIndicator);
        } else {
            // If the picture is not cached, check the address off the main thread before loading
            // anything.
            CheckAddressAsyncTask checkAddressAsyncTask = new CheckAddressAsyncTask(context, imageView, loadingIndicator);
            checkAddressAsyncTask.execute();
        }
    }

    private class CheckAddressAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private ImageView imageView;
        private ProgressBar loadingIndicator;
        private Context context;

        private CheckAddressAsyncTask(Context context, ImageView imageView, ProgressBar loadingIndicator) {
            this.imageView = imageView;
            this.loadingIndicator = loadingIndicator;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            GoogleMapsAddressChecker checker = new GoogleMapsAddressChecker(context, mAddress);
            return checker.checkAddress();
        }

        @Override
        protected void onPostExecute(Boolean addressCanBeResolved) {
            // Runs on the main thread, so the views may be touched here; if the address does not
            // resolve, nothing further happens.
            if (addressCanBeResolved) {
                // The qualified super call reaches the parent's displayImage rather than this
                // class's override, which would start another address check.
                AddressEntryPresenter.super.displayImage(context, imageView, loadingIndicator);
            }
        }
    }

}
