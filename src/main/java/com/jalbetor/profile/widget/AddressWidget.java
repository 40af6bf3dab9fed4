/*
 * Shows at most one address row for a contact and opens it in a map-viewing activity when it is
 * clicked. The address comes from the contact or, if there is none, from PhoneUtils applied to the
 * default phone number. An A/B test flag read at construction decides whether the row is enabled
 * and is also handed to the presenter. addAddresses skips the Address instance already shown, and
 * resetCache clears that memory.
 */
package com.jalbetor.profile.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalbetor.io.model.contact.contact.Address;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.entries.ImageEntryView;
import com.jalbetor.profile.widget.presenters.AddressEntryPresenter;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.PhoneUtils;

public class AddressWidget extends SectionWidget {

    private Address cached;
    private boolean showGoogleMaps = true;
    private android.content.Context mContext;

    public AddressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // In a layout preview isInEditMode is true, so ABTestManager is never consulted and maps
        // stay on.
        if (!isInEditMode()) {
            showGoogleMaps = ABTestManager.getInstance(context).isTestEnabled(
                    "Display_Google_Maps",
                    true);
        }
    }

    public void resetCache(){
        cached = null;
    }

    public void addAddresses(FullContact contact) {
        Address address = contact.getAddress();
        // generate pseudo address for entries without address but with phone
        if (address == null && contact.getDefaultPhone() != null) {
            String phoneNumber = contact.getDefaultPhone().original;
            String displayAddress = PhoneUtils.getAddressFromPhoneNumber(mContext, phoneNumber);
            // If no address can be derived from the phone, address stays null, nothing is added
            // and the current row is kept.
            if (!TextUtils.isEmpty(displayAddress)) {
                address = new Address();
                address.address1 = displayAddress;
            }
        }

        // The check is by reference, so only a repeat of the same Address instance is skipped;
        // another one replaces the row shown. resetCache lets the next call add it again.
        if (address != null && address != cached) {
            cached = address;
            removeContent();
            ImageEntryView view = new ImageEntryView(getContext(), new AddressEntryPresenter(
                    address, showGoogleMaps));
            // The same flag enables the row and is passed to its presenter.
            view.setEnabled(showGoogleMaps);
            addContent(view);
        }
    }

    @Override
    protected void onViewClicked(Object view) {
        // The clicked object is cast to the Address itself; a null map string leaves nothing to
        // open.
        String map = ((Address) view).getAddressForMap();
        if (map == null) return;
        try{
            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(map));
            // Starting an activity from a Context that is not an Activity needs NEW_TASK, and
            // mContext is typed only as Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app available to show the address
        }
    }
}
