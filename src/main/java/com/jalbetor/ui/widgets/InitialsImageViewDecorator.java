package com.jalbetor.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Wraps an {@link InitialsImageView}: shows the photo when there is one, else a colour block with
 * the initials, which subclasses style in {@link #displayColorBlock(String, Long)}.
 */
public class InitialsImageViewDecorator {

    private final InitialsImageView mImageView;

    public InitialsImageViewDecorator(InitialsImageView imageView) {
        mImageView = imageView;
    }

    public Context getContext() {
        return mImageView.getContext();
    }

    public void setInitials(String initials) {
        mImageView.setInitials(initials);
    }

    public void setTextSize(int size) {
        mImageView.setTextSize(size);
    }

    public void setBackgroundColor(int color) {
        mImageView.setBackgroundColor(color);
    }

    /**
     * A photo that fails to load falls back to the colour block too.
     */
    public void displayImage(String photoUri, final String displayName, final long itemId) {
        if (TextUtils.isEmpty(photoUri)) {
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
            displayColorBlock(displayName, itemId);
            return;
        }
        ImageLoader.getInstance().displayImage(photoUri, mImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                displayColorBlock(displayName, itemId);
            }
        });
    }

    /**
     * Drops the picture, so the initials on the background colour show.
     */
    protected void displayColorBlock(String displayName, Long itemId) {
        mImageView.setImageDrawable(null);
    }
}
