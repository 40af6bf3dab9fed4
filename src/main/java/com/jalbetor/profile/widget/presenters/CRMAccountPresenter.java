/*
 * Presents a CRM account. Its company name is the title and the account object the payload; body,
 * annotation and image URI are null.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

import com.jalbetor.io.model.contact.contact.Work;

public class CRMAccountPresenter extends ContactEntryPresenter {

    private Work mAccount;

    public CRMAccountPresenter(Work account) {
        mAccount = account;
    }

    @Override
    public String getTitle(Context context) {
        return mAccount.company;
    }

    @Override
    public CharSequence getBody(Context context) {
        return null;
    }

    @Override
    public String getAnnotation(Context context) {
        return null;
    }

    @Override
    public Object getPayload() {
        return mAccount;
    }

    @Override
    protected String getImageUri(Context context) {
        // With no URI, ContactEntryPresenter falls back to initials taken from the company name.
        return null;
    }
}
