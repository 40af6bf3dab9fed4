/*
 * A contact row whose layout comes from the overridden inflate hook and whose picture view is
 * handed to the CRM contact presenter to fill.
 */
package com.jalbetor.profile.widget.entries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.jalbetor.R;
import com.jalbetor.profile.widget.presenters.CRMContactPresenter;
import com.jalbetor.ui.widgets.ContactListImageView;

public class ContactEntryView extends BaseEntryView {

    public ContactEntryView(Context context, CRMContactPresenter presenter) {
        this(context, presenter, null);

    }

    public ContactEntryView(Context context, CRMContactPresenter presenter, AttributeSet attrs) {
        super(context, presenter, attrs);
        // The layout must already be in place when super returns, since the picture is looked up
        // right after.
        ContactListImageView image = (ContactListImageView) findViewById(R.id.contact_profile_picture);
        // The presenter chooses between a loaded image and initials, so this view holds no picture
        // logic.
        presenter.displayImage(context, image);

    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.contact_profile_entry, this, true);
    }
}
