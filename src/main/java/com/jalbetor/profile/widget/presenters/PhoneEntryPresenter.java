/*
 * Wraps one Phone record as a profile entry. The raw number is the payload, and the body is either
 * that number or a formatted copy. The annotation is the phone type label plus a primary marker,
 * and the title is always null.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.util.DataType;
import com.jalbetor.util.PhoneUtils;

public class PhoneEntryPresenter extends BaseEntryPresenter {

    private Phone mPhone;
    private boolean bShouldFormat;
    private boolean isPrimary;

    public PhoneEntryPresenter(final Phone phone, final boolean shouldformat,
                               final boolean primary) {
        mPhone = phone;
        bShouldFormat = shouldformat;
        isPrimary = primary;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public String getBody(Context context) {
        String sPhoneNumber = mPhone.original;
        // Formatting goes through PhoneUtils with the application context rather than the passed
        // one. When formatting is off, the stored original string is returned unchanged.
        if(bShouldFormat)
            sPhoneNumber = PhoneUtils.formatNumber(JalbetorApplication.getAppContext(),
                    mPhone.original);
        return sPhoneNumber;
    }

    @Override
    public String getAnnotation(Context context) {
        // For a primary phone the type label is followed by a space and the primary string;
        // otherwise only the label is returned.
        StringBuilder sbReturn = new StringBuilder()
                .append(DataType.phoneTypeToString(context, mPhone.type))
                .append(isPrimary?" "+context.getString(R.string.phone_primary):"");

        return sbReturn.toString();
    }

    @Override
    public Object getPayload() {
        return mPhone.original;
    }
}
