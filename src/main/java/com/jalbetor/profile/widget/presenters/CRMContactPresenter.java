/*
 * Presents a CRM contact header with the name as title, the phone number as body and the header's
 * picture as image URI.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

import com.jalbetor.data.model.ContactHeaderResult;

public class CRMContactPresenter extends ContactEntryPresenter {

    private ContactHeaderResult mHeader;

    public CRMContactPresenter(ContactHeaderResult header) {
        mHeader = header;
    }

    @Override
    public String getTitle(Context context) {
        return mHeader.name;
    }

    @Override
    public CharSequence getBody(Context context) {
        return mHeader.phone;
    }

    @Override
    public String getAnnotation(Context context) {
        return null;
    }

    @Override
    public Object getPayload() {
        // ContactEntryPresenter puts this id in place of "id" in the picture URL, so the id and
        // the picture must belong to the same contact.
        return mHeader.id;
    }

    @Override
    protected String getImageUri(Context context) {
        return mHeader.picture;
    }
}
