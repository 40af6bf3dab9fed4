/*
 * Builds the list of profile header pictures from a loaded contact and shows each one as a
 * center-cropped image page in a view pager. setValues rebuilds the list and tells the subclass
 * when the first picture changed, and a long press on a page reports its position through
 * onPicturePinned. Because getItemPosition always returns POSITION_NONE, every data change
 * recreates all pages.
 */
package com.jalbetor.profile;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.ProfileImageView;

import java.util.ArrayList;

/**
 * The header pictures of a profile, one page each: the contact's own photo first, then the
 * pictures of its sources by weight. A long press on a page pins that picture.
 */
public abstract class ProfilePhotoPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final ArrayList<Picture> mPictures = new ArrayList<>();

    public ProfilePhotoPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * The user asked to make the picture at this position the contact's own.
     */
    public abstract void onPicturePinned(int position);

    /**
     * The first picture changed to a new one.
     */
    public abstract void onNewHeaderPictureLoaded();

    /**
     * The old first picture is saved before the list is cleared. onNewHeaderPictureLoaded then
     * fires only when the rebuilt list is non-empty and its first picture does not equal the saved
     * one.
     */
    public void setValues(FullContact contact) {
        Picture header = mPictures.isEmpty() ? null : mPictures.get(0);
        mPictures.clear();
        if (!TextUtils.isEmpty(contact.getPhotoUriHigh())) {
            Picture photo = new Picture();
            photo.largeUrl = contact.getPhotoUriHigh();
            photo.smallUrl = contact.getPhotoUriLow();
            mPictures.add(photo);
        }
        // Source pictures follow the contact's own photo in the order getWeightPictures returns
        // them. Empty pictures, and pictures already in the list by equals, are skipped.
        for (Picture picture : contact.getWeightPictures()) {
            if (!picture.isEmpty() && !mPictures.contains(picture)) {
                mPictures.add(picture);
            }
        }
        notifyDataSetChanged();
        if (!mPictures.isEmpty() && !mPictures.get(0).equals(header)) {
            onNewHeaderPictureLoaded();
        }
    }

    public ArrayList<Picture> getPictures() {
        return mPictures;
    }

    public void resetCache() {
        mPictures.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild each page on notifyDataSetChanged,
        // because the list may shift after setValues or resetCache.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ProfileImageView image = new ProfileImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPicture(mPictures.get(position), null, null, null, R.drawable.item_contact_picture_portrait);
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is captured when the page is created. It stays right because each
                // data change rebuilds every page.
                onPicturePinned(position);
                return true;
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
