/*
 * Fetches backend relations for a contact's institution-type raw contacts in the background and
 * passes the related raw contacts to a ContactLoaderListener. Only raw contacts with one fixed
 * origin name are queried, and only when their service from CapabilityManager is present and not
 * expired, each with the fixed arguments 0 and 30. onPostExecute flattens every relation's page
 * into one list and calls onShowRelations when at least one relation was fetched.
 */
package com.jalbetor.profile.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.relations.Relation;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.util.LogUtils;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class RelationPostAsyncTask extends AsyncTask<FullContact, Void, ArrayList<Relation>> {
    private static final String TAG = LogUtils.makeLogTag(ContactPostAsyncTask.class);

    private JalbetorRestInterface mRestService = JalbetorApplication.getInterface();
    private ContactLoaderListener mListener;
    private Context mContext;

    public RelationPostAsyncTask(Context context, ContactLoaderListener listener) {
        mListener = listener;
        mContext = context;
    }

    @Override
    protected ArrayList<Relation> doInBackground(FullContact... params) {
        // Holds one entry per successful request. A failed request adds nothing, and only
        // unexpected exceptions are logged.
        ArrayList<Relation> mRelations = new ArrayList<>();
        // A null contact or a null raw-contact list yields an empty result, which onPostExecute
        // ignores.
        if (params[0] != null && params[0].getRawContacts() != null) {
            for (RawContact rawContact : params[0].getRawContacts()) {
                if ("salesforce".equals(rawContact.originName) && params[0].isInstitutionType(rawContact)) {
                    ServicePresenter sSP = CapabilityManager.getInstance().getServiceAvailablesBySanitizeName(rawContact.originName);
                    // Skips the request when the origin's service is unknown, has no service
                    // object, or has expired.
                    if (sSP != null && sSP.getService() != null && !sSP.getService().isExpired()) {
                        try {
                            BackendResponse<Relation> response = mRestService.getRelations(JalbetorCentral.getInstance().getCurrentUser().userId, rawContact.originName, rawContact.originItemId, 0L, 30L);
                            mRelations.add(response.getData());
                        } catch (BackendException e) {
                        } catch (RetrofitError error) {
                        } catch (Exception error) {
                            LogUtils.LOGE(TAG, "Unknown error ", error);
                        }
                    }
                }
            }
        }

        return mRelations;
    }

    @Override
    protected void onPostExecute(ArrayList<Relation> relations) {
        // When relations exist, the listener is called even if every page is empty, and it then
        // receives an empty list.
        if (relations.size() > 0) {
            ArrayList<RawContact> rawContacts = new ArrayList<>();
            for (Relation relation : relations) {
                // Null or empty pages are skipped, and the others are appended in relation order.
                if (relation.page != null && relation.page.size() > 0) {
                    rawContacts.addAll(relation.page);
                }
            }
            mListener.onShowRelations(rawContacts);
        }
    }
}
