/*
 * Fills a contact picture view in one of two ways: it loads an image from a URI supplied by the
 * subclass, or when there is none it draws initials from the title. The image loader is shared by
 * all instances, while display options are held per instance. A failed load restarts the view, the
 * same last step as the initials path.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.jalbetor.ui.widgets.ContactListImageView;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public abstract class ContactEntryPresenter extends BaseEntryPresenter {

    private final static ImageLoader mImageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions mOptions = ImageUtils.generateDisplayImageOptions(false, ImageScaleType.IN_SAMPLE_POWER_OF_2);

    protected abstract String getImageUri(Context context);

    public void displayImage(Context context, final ContactListImageView image) {

        String imageUrl = getImageUri(context);

        if (!TextUtils.isEmpty(imageUrl)) {
            // Each occurrence of "id" in the URL is replaced by the payload's string form, e.g.
            // ".../id/pic" with payload 42 becomes ".../42/pic"; a null payload gives "null".
            imageUrl = imageUrl.replace("id", String.valueOf(getPayload()));
            image.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(imageUrl, image, mOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String url, View view) {
                }

                @Override
                public void onLoadingFailed(String url, View view,
                                            FailReason failReason) {
                    displayDefaultPicture(view);
                }

                @Override
                public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String url, View view) {
                }
            });
        } else {
            // Initials are taken from the title, and the item id is set from the current time, so
            // each call gives the view a new id before it restarts.
            image.setText(Utils.getInitials(getTitle(context)));
            image.setItemId(System.currentTimeMillis());
            image.restart();

        }
    }

    private void displayDefaultPicture(View profilePicture) {
        ((ContactListImageView) profilePicture).restart();
    }

}
