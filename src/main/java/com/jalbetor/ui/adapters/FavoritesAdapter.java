/*
 * Shows contacts grouped under favourite and frequent section headers. Each row has a name, a
 * phone number, a profile picture, a call button and an add-contact button. Tapping the call
 * button starts a loader for the contact's full profile, and the adapter receives the result in
 * onLoadComplete and places the call there. Pictures come from the shared image loader when a
 * low-resolution photo address exists; otherwise the picture view draws its own default. The
 * add-contact button forwards to the listener inherited from BaseAdapterWithAddContact.
 */
package com.jalbetor.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.model.interfaces.HeaderContact;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.ui.widgets.ContactListImageView;
import com.jalbetor.ui.widgets.CustomFrameLayout;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * An adapter used to show favorites or frequent contacts.
 */

public class FavoritesAdapter extends BaseAdapterWithAddContact implements
        Loader.OnLoadCompleteListener<ObjectCursor<FullContact>> {

    /**
     * The id under which the adapter registers on the full-profile loader. onLoadComplete ignores
     * results that carry any other id.
     */
    private static final int FULL_PROFILE_QUERY_ID = 1;

    private ArrayList<HeaderContact> mFavorites;
    private ImageLoader mImageLoader;
    private Activity mActivity;

    /**
     * Computed once in the constructor from PhoneUtils.shouldFormat and reused for every row.
     */
    private boolean bShouldFormat;

    /**
     * One set of display options, with in-sample power-of-two scaling, shared by every picture
     * request.
     */
    private final DisplayImageOptions mOptions = ImageUtils
            .generateDisplayImageOptions(false, ImageScaleType.IN_SAMPLE_POWER_OF_2);

    public FavoritesAdapter(Activity activity) {
        mActivity = activity;
        mImageLoader = ImageLoader.getInstance();
        mFavorites = new ArrayList<>();
        bShouldFormat = PhoneUtils.shouldFormat(mActivity);
    }

    public void setFavorites(ArrayList<HeaderContact> favorites) {
        mFavorites = favorites;
    }

    @Override
    public int getCount() {
        return mFavorites.size();
    }

    @Override
    public HeaderContact getItem(int position) {
        return mFavorites.get(position);
    }

    /**
     * Get the section title for a position; this determines whether should be drawn in the header.
     * If the return is null, no header will be drawn.
     *
     * @param position to do the operation
     * @return Section title to use (if needed) null otherwise.
     */
    private String getSectionTitle(int position) {
        String title;
        // Only favourite and most-frequent header types produce a title. Every other type returns
        // null, and getView then hides the section layout.
        switch (getItem(position).getHeaderType()) {
            case HeaderContact.TYPE_HEADER_FAVORITE:
                title = mActivity.getString(R.string.favorites_section_favorites).toUpperCase();
                break;
            case HeaderContact.TYPE_HEADER_MOST:
                title =  mActivity.getString(R.string.favorites_section_frequent).toUpperCase();
                break;
            default:
                title = null;
        }
        return title;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the contact id, not the position. It is the same value passed to the call
        // loader and to the add-contact listener.
        return getItem(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderContact contact = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_favorites, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String sectionTitle = getSectionTitle(position);
        // Rows that start a section get a white background under the header, while the others get
        // the divider drawable. Both branches run on every call because recycled views keep their
        // earlier settings.
        holder.sectionLayout.setVisibility(sectionTitle == null ? View.GONE : View.VISIBLE);
        if (sectionTitle == null) {
            holder.itemLayout.setBackgroundResource(R.drawable.list_section_divider_contact_inverse);
        } else {
            holder.itemLayout.setBackgroundResource(android.R.color.white);
        }
        holder.sectionTitle.setText(sectionTitle);
        final long itemId = contact.getID();
        final String displayName;
        // A missing name is shown as the unknown-caller string. However, contactName below still
        // passes the raw name, which may be null, to the add-contact listener.
        if (contact.getDisplayName() != null) {
            displayName = contact.getDisplayName();
        } else {
            displayName = mActivity.getString(R.string.call_logs_unknown);
        }
        holder.nameView.setText(displayName);
        String tmpNumber = contact.getPhone();
        // With formatting on, a stored formatted number is used, and the raw phone is formatted
        // only when none is stored. With formatting off, the raw number is shown unchanged.
        if (bShouldFormat) {
            if (TextUtils.isEmpty(contact.getFormattedPhone())){
                tmpNumber = PhoneUtils.formatNumberAlways(mActivity,tmpNumber);
            } else {
                tmpNumber = contact.getFormattedPhone();
            }
        }
        final String phoneNumber = tmpNumber;
        holder.numberView.setText(phoneNumber);

        // Load the profile picture
        holder.profilePicture.setVisibility(View.VISIBLE);
        // The contact id tag marks the view for displayDefaultPicture, which then has the view
        // redraw its own default picture.
        holder.profilePicture.setText(Utils.getInitials(contact.getDisplayName()));
        holder.profilePicture.setItemId(contact.getID());
        holder.profilePicture.setTag(Long.valueOf(contact.getID()));
        String photoUri = contact.getPhotoURILowRes();
        // Only a non-empty low-resolution photo address starts a download. A failed download also
        // falls back to the default picture.
        if (!TextUtils.isEmpty(photoUri)) {
            mImageLoader.displayImage(photoUri, holder.profilePicture, mOptions,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Nothing to do here.
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            displayDefaultPicture(view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // No need to do anything here.
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            // Nothing to do here.
                        }
                    });
        } else {
            displayDefaultPicture(holder.profilePicture);
        }

        holder.phoneIcon.setTag(Long.valueOf(itemId));
        holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new loader, registers this adapter as its listener and forces
                // a load. The call therefore happens later, in onLoadComplete.
                DataApi dataApi = new DataApi(mActivity);
                ObjectCursorLoader<FullContact> loader = dataApi.loadFullContactByContactId(String.valueOf(itemId))
                        .createLoader();
                loader.registerListener(FULL_PROFILE_QUERY_ID, FavoritesAdapter.this);
                loader.forceLoad();
            }
        });

        // The add-contact button and its separator appear for ids of zero or below and for hidden
        // contacts; all other rows hide them.
        if (itemId <= 0 || contact.isHidden()) {
            holder.addContactIcon.setVisibility(View.VISIBLE);
            holder.addContactSeparatorView.setVisibility(View.VISIBLE);
        } else {
            holder.addContactIcon.setVisibility(View.GONE);
            holder.addContactSeparatorView.setVisibility(View.GONE);
        }

        final String contactName = contact.getDisplayName();
        holder.addContactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddContactClickListener != null) {
                    onAddContactClickListener.onAddContactClick(itemId, contactName, phoneNumber);
                }
            }
        });

        return convertView;
    }

    @Override
    public void onLoadComplete(Loader<ObjectCursor<FullContact>> loader,
            ObjectCursor<FullContact> data) {
        // Results from other loaders and null cursors are ignored. Only the first row is used to
        // place the call, and the finally block closes the cursor even if the call throws.
        if (loader.getId() == FULL_PROFILE_QUERY_ID && data != null) {
            try {
                if (data.moveToFirst()) {
                    FullContact contact = data.fetch();
                    PhoneUtils.makePhoneCallWithDialogIfNecessary(mActivity, contact, PhoneUtils.FROM_FAVORITES);
                }
            } finally {
                data.close();
            }
        }
    }

    private void displayDefaultPicture(View profilePicture) {
        // Views tagged with a contact id redraw their own default picture;
        // the others get the image loader's default image.
        if (profilePicture.getTag() != null) {
            ((ContactListImageView) profilePicture).restart();
        } else {
            mImageLoader.displayImage("", (ImageView) profilePicture, mOptions);
        }
    }

    /**
     * Caches the row's child views on the row through setTag, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        LinearLayout sectionLayout;
        RelativeLayout itemLayout;
        TextView sectionTitle;
        TextView nameView;
        TextView numberView;
        ContactListImageView profilePicture;
        CustomFrameLayout phoneIcon;
        CustomFrameLayout addContactIcon;
        View addContactSeparatorView;

        public ViewHolder(View view) {
            sectionLayout = (LinearLayout) view.findViewById(R.id.favorites_section_title);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            sectionTitle = (TextView) view.findViewById(R.id.favorites_header_text_view);
            nameView = (TextView) view.findViewById(R.id.contact_name);
            numberView = (TextView) view.findViewById(R.id.contact_number);
            profilePicture = (ContactListImageView) view.findViewById(R.id.contact_profile_picture);
            phoneIcon = (CustomFrameLayout) view.findViewById(R.id.call_type_icon);
            addContactIcon = (CustomFrameLayout) view.findViewById(R.id.add_contact_icon);
            addContactSeparatorView = view.findViewById(R.id.contact_vertical_separator_add);
        }
    }
}
