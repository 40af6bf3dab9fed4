/*
 * Refreshes one contact from the backend on a background thread and hands the result to a
 * ContactLoaderListener. An address-book contact is re-fetched by its contact group id. Each
 * returned raw contact that has no synced local match, or is newer by revision, is queued into one
 * ContentProvider batch and applied. Any other contact is looked up by its E164 phone number, and
 * its origins are rewritten in local storage. doInBackground returns a FullContact built from the
 * fetched list, a not-found FullContact on missing data or any caught failure, or the input itself
 * when the phone number can't be formatted. onPostExecute forwards only results that are neither
 * not-found nor error.
 */
package com.jalbetor.profile.loader;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.contact.contact.Contact;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.profile.PDContact;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.sync.ManagerCloudHelper;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.Lists;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.PhoneUtils;

import java.util.ArrayList;

import retrofit.RetrofitError;

/**
 * Only params[0] is read, so the task expects exactly one FullContact per execute call.
 */
public class ContactPostAsyncTask extends AsyncTask<FullContact, Void, FullContact> {
    private static final String TAG = LogUtils.makeLogTag(ContactPostAsyncTask.class);

    /**
     * The REST interface is taken from the application when the task is constructed and is used
     * only in doInBackground.
     */
    private JalbetorRestInterface mRestService = JalbetorApplication.getInterface();
    private ContactLoaderListener mListener;
    private Context mContext;

    public ContactPostAsyncTask(Context context, ContactLoaderListener listener) {
        mListener = listener;
        mContext = context;
    }

    @Override
    protected FullContact doInBackground(FullContact... params) {
        // Chooses between a contact-group refresh for address-book contacts and a phone-number
        // lookup for all others.
        if (params[0].isInAddressBook()) {
            try {
                // A BackendException or RetrofitError thrown here falls to the outer catches and
                // ends in the not-found return at the bottom.
                BackendResponse<Contact> response = mRestService.refreshContact(JalbetorCentral.getInstance().getCurrentUser().userId,
                        params[0].getContactGroupId(), false);

                final Contact globalContactsInfo = response.getData();

                // A response without data or without a contacts list yields a not-found result
                // instead of a refreshed contact.
                if (globalContactsInfo != null && globalContactsInfo.contacts != null) {
                    try {
                        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
                        final ManagerCloudHelper mch = new ManagerCloudHelper(mContext);
                        long sourceId = JalbetorCentral.getInstance().getMySourceId();
                        boolean bFound;
                        RawContact mRefresh;
                        RawContact mOriginal;
                        // A refreshed raw contact is queued only if no SYNCED local copy has the
                        // same itemId or the backend revision is higher. Example: local revision 3
                        // and backend revision 5 queue an update, while equal revisions 4 and 4
                        // set bFound and queue nothing.
                        for (int i = 0; i < globalContactsInfo.contacts.size(); i++) {
                            mRefresh = globalContactsInfo.contacts.get(i);
                            bFound = false;
                            for (int j = 0; j < params[0].getRawContacts().size(); j++) {
                                mOriginal = params[0].getRawContacts().get(j);
                                // status 2: raw contact already synchronized with the backend
                                if (mRefresh.itemId == mOriginal.itemId && mOriginal.status == JalbetorContract.SYNCED && !mRefresh.deleted) {
                                    bFound = true;
                                    if (mRefresh.revision > mOriginal.revision) {
                                        mch.executeRevisionResponseContact(batch, mRefresh, sourceId, false, true, false, null);
                                        // Stops scanning once an update is queued, so the same
                                        // refreshed raw contact is not queued twice from this
                                        // loop.
                                        break;
                                    }
                                }
                            }
                            if (!bFound) {
                                mch.executeRevisionResponseContact(batch, mRefresh, sourceId, false, true, false, null);
                            }
                        }

                        // All queued operations go out in one applyBatch call, even when the batch
                        // is empty. A failure here is only logged, and the refreshed FullContact
                        // is still returned.
                        mContext.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);


                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Error in insert", e);
                    }

                    return new FullContact(params[0], globalContactsInfo.contacts);
                } else {
                    return FullContact.forNotFound(params[0].getRequestedUri(), params[0].getRequestedPhoneNumber());
                }
            } catch (BackendException e) {
                // Each caught failure is logged, and control then reaches the not-found return at
                // the end of the method.
                LogUtils.LOGE(TAG, "Error response Backend STATUS : " + e.getBackendStatus() + " REASON : " + e.getBackendMessage() + " ");
            } catch (RetrofitError error) {
                LogUtils.LOGE(TAG, "Network error HTTP ", error);
            } catch (Exception error) {
                LogUtils.LOGE(TAG, "Unknown error ", error);
            }
        } else {
            // Without raw contacts the phone lookup is skipped, and the method goes straight to
            // the not-found return.
            if (params[0].getRawContacts() != null) {
                String phoneNumber = PhoneUtils.getFormattedPhoneE164(mContext, PhoneUtils.normalized(JalbetorApplication.getAppContext(), params[0].getRequestedPhoneNumber()));
                try {
                    // An unformattable number returns the input unchanged rather than a not-found
                    // result, so onPostExecute may still pass it to the listener.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        return params[0];
                    }
                    BackendResponse<PDContact> response = mRestService.refreshNonContact(phoneNumber);

                    final PDContact globalContactsInfo = response.getData();
                    if (globalContactsInfo != null && globalContactsInfo.origins != null) {
                        // needsConfirmation stays true only if every origin needs confirmation.
                        // Example: origins flagged true, false, true give false, so each origin is
                        // stored with the flag true.
                        boolean needsConfirmation = true;
                        for (int i = 0; i < globalContactsInfo.origins.size(); i++) {
                            if (!globalContactsInfo.origins.get(i).needsConfirmation) {
                                needsConfirmation = false;
                            }
                        }
                        for (int i = 0; i < globalContactsInfo.origins.size(); i++) {
                            // Each origin's row for this contact id is deleted and then stored
                            // again, with the group id and the shared confirmation flag.
                            ContactUtils.deleteRawContact(mContext, globalContactsInfo.origins.get(i), String.valueOf(params[0].getContactId()));
                            ContactUtils.storeRawContact(mContext, phoneNumber, params[0].getContactGroupId(), globalContactsInfo.origins.get(i), !needsConfirmation);
                        }
                        return new FullContact(params[0], globalContactsInfo.origins);
                    }

                } catch (BackendException e) {
                    LogUtils.LOGE(TAG, "Error response Backend STATUS : " + e.getBackendStatus() + " REASON : " + e.getBackendMessage() + " ");
                } catch (RetrofitError error) {
                    LogUtils.LOGE(TAG, "Network error HTTP ", error);
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Unknown error ", error);
                }
            }
        }
        // Reached after every caught failure and when the phone-lookup branch finds no raw
        // contacts or no origins.
        return FullContact.forNotFound(params[0].getRequestedUri(), params[0].getRequestedPhoneNumber());
    }

    @Override
    protected void onPostExecute(FullContact fullContact) {
        // For not-found and error results the listener is not called at all.
        if (!fullContact.isNotFound() && !fullContact.isError()) {
            mListener.onRefreshedComplete(fullContact);
        }
    }
}
