/*
 * Supplies one swipeable page per contact Picture, each a freshly inflated image view with an
 * optional source logo. instantiateItem shows the picture itself. For an empty picture it falls
 * back to a map of the contact's default address, then a map of the area derived from the default
 * phone number, then a placeholder portrait. Each page's key object is its own view, which
 * isViewFromObject compares and destroyItem removes from the container.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.ui.widgets.JalbetorProfileImageView;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;

import java.util.List;

public class ProfilePicturePagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<Picture> pictures;
    private final FullContact contact;
    private final ImageView.ScaleType scaleType;
    private LayoutInflater inflater;
    /**
     * A quarter of the screen width in pixels, used as the size of address map pictures; it stays
     * 0 when the adapter is built with a null context.
     */
    private int pictureSize;

    public ProfilePicturePagerAdapter(Context context, FullContact contact, List<Picture> pictures, ImageView.ScaleType scaleType) {
        mContext = context;
        this.contact = contact;
        this.pictures = pictures;
        this.scaleType = scaleType;
        if(mContext != null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.
                    WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            int width;
            // getSize is used when Utils.hasHoneycombMR2() reports true, otherwise the older
            // Display.getWidth; e.g. a screen 1080 pixels wide gives a pictureSize of 270.
            if (Utils.hasHoneycombMR2()) {
                display.getSize(size);
                width = size.x;
            } else {
                width = display.getWidth();
            }
            pictureSize = width / 4;
        }
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Picture picture = pictures.get(position);
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View profilePictureView = LayoutInflater.from(mContext).inflate(
                R.layout.profile_picture_with_attribution, container, false);

        JalbetorProfileImageView pic = (JalbetorProfileImageView) profilePictureView
                .findViewById(R.id.profile_picture);
        ImageView attributionImage = (ImageView) profilePictureView
                .findViewById(R.id.profile_origin_logo);

        if (picture.isEmpty()) {
            // A map of the default address at pictureSize takes precedence over the phone-number
            // lookup.
            if (contact.getAddresses().size() > 0) {
                // set the image as the contact's map
                pic.setGoogleMapPicture(mContext, contact.getDefaultAddress(), pictureSize);

            } else {
                // set the image as the map of the area from the phone number
                Phone phone = contact.getDefaultPhone();

                // A null or empty original number skips the lookup and shows the placeholder
                // directly.
                if (phone != null && phone.original != null
                        && !phone.original.equals("")) {
                    setAddressFromPhoneNumber(phone.original, pic, false);
                } else {
                    pic.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.item_contact_picture_portrait));
                }
            }
        } else {
            pic.setPicture(picture);
        }
        pic.setScaleType(scaleType);
        container.addView(profilePictureView);
        // The logo is only ever made visible here; otherwise it keeps the visibility the layout
        // gives it.
        if (picture.attributionHtml != null && !picture.attributionHtml.equals("")) {
            attributionImage.setVisibility(View.VISIBLE);
        }

        return profilePictureView;
    }


    /**
     * With hasProfilePictures false, as instantiateItem passes, a non-blank looked-up address
     * becomes an Address holding only address1, drawn as a map at the ringing-window photo size. A
     * null or blank result shows the placeholder, and a null number leaves the image untouched.
     */
    private void setAddressFromPhoneNumber(String phoneNumber, JalbetorProfileImageView pic, boolean hasProfilePictures) {
        if (phoneNumber != null){
            String address = PhoneUtils.getAddressFromPhoneNumber(mContext, phoneNumber);
            if (address != null && address.trim().length() > 0 && !hasProfilePictures) {
                //set the image as the map of the area from the phone number
                Address addressField = new Address();
                addressField.address1 = address;
                pic.setGoogleMapPicture(mContext, addressField, mContext.getResources().
                        getDimension(R.dimen.ringing_window_photo_size));
            } else {
                pic.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.item_contact_picture_portrait));
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed back here is the page view that instantiateItem returned, so it can be
        // removed directly.
        container.removeView((View) object);
    }
}
