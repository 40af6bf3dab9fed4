package com.jalbetor.profile.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.loader.GenericAsyncTaskLoader;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.profile.PDContact;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract.JalbetorContacts;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.PhoneUtils;

import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Loads the contact that a profile or a call shows. A contact URI with an id (content://com.jalbetor/contacts/id)
 * loads that stored contact. Id 0 or -1 looks the number up among the stored phones, then in the
 * backend's public directory. A company URI (companies/key or companies/itemId/originName) looks
 * for the stored company of that key or origin, then asks the directory. A private number, or
 * nothing found, gives a not-found contact; a failed request an error one. The target names the
 * lookup for the directory (e.g. "Incoming_Call_User").
 */
public class ContactLoader extends GenericAsyncTaskLoader<FullContact> {

    private final Uri mUri;
    private final String mPhoneNumber;
    private final String mTarget;
    private final ContactLoaderListener mListener;
    private ForceLoadContentObserver mObserver;

    public ContactLoader(Context context, Uri uri, String phoneNumber, String target, ContactLoaderListener listener) {
        super(context);
        mUri = uri;
        mPhoneNumber = phoneNumber;
        mTarget = target;
        mListener = listener;
    }

    /**
     * While started, what is announced on the contacts URI (the profile's notes, favourite,
     * confidence and names, the syncs) loads the contact again.
     */
    @Override
    protected void onStartLoading() {
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(JalbetorContacts.CONTENT_URI, false, mObserver);
        }
        super.onStartLoading();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    public FullContact loadInBackground() {
        try {
            if (JalbetorContacts.isCompany(mUri)) {
                return loadCompany();
            }
            String contactId = JalbetorContacts.getContactId(mUri);
            String normalized = PhoneUtils.normalized(getContext(), mPhoneNumber);
            FullContact contact;
            if (!"0".equals(contactId) && !"-1".equals(contactId)) {
                contact = loadStored(contactId);
                if (contact == null) {
                    return FullContact.forNotFound(mUri, mPhoneNumber);
                }
            } else if (Phone.isPrivate(mPhoneNumber)) {
                return FullContact.forNotFound(mUri, mPhoneNumber);
            } else {
                contact = loadStored(getContext().getContentResolver().query(JalbetorContacts.CONTENT_URI_WITH_LOOKUP,
                        ContactQueries.ExistContactByPhoneNumberQuery.PROJECTION, ContactQueries.ExistContactByPhoneNumberQuery.SEARCH,
                        new String[]{String.valueOf(normalized.hashCode()), "1"}, ContactQueries.ExistContactByPhoneNumberQuery.SORT));
            }
            if (contact == null) {
                String e164 = PhoneUtils.getFormattedPhoneE164(getContext(), normalized);
                if (TextUtils.isEmpty(e164)) {
                    return FullContact.forNotFound(mUri, mPhoneNumber);
                }
                mListener.onShowProgress(View.VISIBLE);
                try {
                    return fromDirectory(getInterface().getGlobalDirectoryByKey(e164, mTarget, "1",
                            ABTestManager.getInstance(getContext()).isTestEnabled("Boating", false)).getData());
                } finally {
                    mListener.onShowProgress(View.GONE);
                }
            }
            return new FullContact(contact.getRequestedUri(), mPhoneNumber, contact);
        } catch (BackendException e) {
            return FullContact.forError(mUri, mPhoneNumber, new Exception(e.getBackendMessage(), e));
        } catch (RetrofitError e) {
            return FullContact.forError(mUri, mPhoneNumber, e);
        }
    }

    private FullContact loadCompany() throws BackendException {
        String key = JalbetorContacts.getContactId(mUri);
        boolean byOrigin = mUri.getPathSegments().size() > 2;
        Cursor cursor = getContext().getContentResolver().query(JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS,
                ContactQueries.ExistContactByCompanyKeyQuery.PROJECTION,
                byOrigin ? ContactQueries.ExistContactByCompanyKeyQuery.SEARCH_BY_ID : ContactQueries.ExistContactByCompanyKeyQuery.SEARCH,
                byOrigin ? new String[]{key, JalbetorContacts.getContactItemId(mUri), "1"} : new String[]{key, "1"},
                ContactQueries.ExistContactByCompanyKeyQuery.SORT);
        FullContact contact = loadStored(cursor);
        if (contact != null) {
            return contact;
        }
        mListener.onShowProgress(View.VISIBLE);
        try {
            if (byOrigin) {
                return fromDirectory(Collections.singletonList(
                        getInterface().getGlobalDirectoryByOrigin(key, JalbetorContacts.getContactItemId(mUri)).getData()));
            }
            return fromDirectory(getInterface().getGlobalDirectoryByKey(key, mTarget, "1", false).getData());
        } finally {
            mListener.onShowProgress(View.GONE);
        }
    }

    /**
     * The first match of a directory answer, or a not-found contact.
     */
    private FullContact fromDirectory(List<PDContact> found) {
        PDContact first = found == null || found.isEmpty() ? null : found.get(0);
        return first == null || first.origins == null ? FullContact.forNotFound(mUri, mPhoneNumber)
                : new FullContact(mPhoneNumber, first);
    }

    /**
     * The stored contact whose id is in the first row of the cursor, which is closed; null when
     * the cursor has no row.
     */
    private FullContact loadStored(Cursor cursor) {
        String contactId = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(0);
            }
            cursor.close();
        }
        return contactId != null ? loadStored(contactId) : null;
    }

    private FullContact loadStored(String contactId) {
        FullContact contact = null;
        Cursor cursor = getContext().getContentResolver().query(JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES,
                ContactQueries.FullContactQuery.PROJECTION, ContactQueries.FullContactQuery.SEARCH,
                new String[]{contactId, "1", "0"}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contact = new FullContact(JalbetorContacts.buildContactUri(contactId), cursor);
            }
            cursor.close();
        }
        return contact;
    }

    private JalbetorRestInterface getInterface() {
        return JalbetorApplication.getInterface();
    }
}
