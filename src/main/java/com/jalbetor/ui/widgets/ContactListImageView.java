package com.jalbetor.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.util.Utils;

/**
 * Contact picture of the lists: a photo, or the contact's initials on the colour that the contact
 * id picks.
 */
public class ContactListImageView extends InitialsImageView {

    private long mItemId;

    public ContactListImageView(Context context) {
        super(context);
    }

    public ContactListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String initials) {
        setInitials(initials);
    }

    public String getTextInitial() {
        return getInitials();
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    /**
     * Back to the initials block, for a contact without a photo or whose photo failed.
     */
    public void restart() {
        setImageDrawable(null);
        setBackgroundColor(getResources().getColor(Utils.getInitialsBackgroundColorResourceId(mItemId)));
    }
}
