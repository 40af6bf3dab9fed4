/*
 * Runs queries and updates against the app's contacts content provider off the main thread through
 * a lazily created singleton. Each method fills a ParameterStorage with URI, projection,
 * selection, arguments and sort, adds a listener where a result is needed, and starts a worker
 * AsyncTask. The listener forwards the result to the caller's DBResultReceiver or triggers the
 * next step. markPhoneAsPrimary chains two steps: a lookup returns the owning raw contact id, then
 * applyPrimaryPhone writes a three-operation batch and requests a sync.
 */
package com.jalbetor.data;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.data.model.BatchParameterStorage;
import com.jalbetor.data.model.BatchResultList;
import com.jalbetor.data.model.ContactHeaderResult;
import com.jalbetor.data.model.DBResultReceiver;
import com.jalbetor.data.model.ParameterStorage;
import com.jalbetor.data.model.PictureHolder;
import com.jalbetor.data.model.PictureResultList;
import com.jalbetor.data.model.StringResult;
import com.jalbetor.data.queries.JalbetorQueries;
import com.jalbetor.data.queries.ImageDownloaderQueries;
import com.jalbetor.data.worker.AsyncDBBatchApplier;
import com.jalbetor.data.worker.AsyncDBUpdater;
import com.jalbetor.data.worker.implementation.ContactPicturesDBQuerier;
import com.jalbetor.data.worker.implementation.SearchContactDBQuerier;
import com.jalbetor.data.worker.implementation.SearchPhoneDBQuerier;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.DataUtils;
import com.jalbetor.util.Lists;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SyncUtils;
import com.jalbetor.util.Utils;

import java.util.ArrayList;

/**
 * Manager that controls the Background Queries and operations
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DBManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static DBManager manager;

    /**
     * Private, so instances come only from getInstance.
     */
    private DBManager() {}

    /**
     * get the DBManager instance
     *
     * @return the shared instance
     */
    public static DBManager getInstance() {
        if (manager == null) {
            manager = new DBManager();
        }
        return manager;
    }

    /**
     * Matches rows whose min-match column equals the hash of the normalized number, ignoring
     * deleted contacts. The normalized value must be non-null because its hashCode is taken. The
     * receiver gets TRUE for any non-null result from the querier and FALSE otherwise.
     */
    public void isLocalContact(String phoneNumber, Context ctx ,final DBResultReceiver result) {

        final ParameterStorage parameterStorage = new ParameterStorage(JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_LOOKUP);
        parameterStorage.projection = DataUtils.SimpleSearchContactByPhoneLookupQuery.PROJECTION;
        parameterStorage.selection = "jalbetor_phone_lookup_min_match =? AND jalbetor_contact_deleted =?";
        parameterStorage.selectionArgs = new String[] {String.valueOf(PhoneUtils.normalized(ctx, phoneNumber).hashCode()), String.valueOf(0)};
        parameterStorage.sort = "jalbetor_contact_displayname  COLLATE LOCALIZED ASC";
        parameterStorage.listener = new ParameterStorage.ResultDeliverer<StringResult>() {
            @Override
            public void onResult(StringResult resultString) {
                if (resultString != null) {
                    result.onReceiveResult(Boolean.TRUE);
                } else {
                    result.onReceiveResult(Boolean.FALSE);
                }
            }
        };

        // From Honeycomb on, plain execute() runs AsyncTasks one at a time. THREAD_POOL_EXECUTOR
        // lets this query run alongside other tasks.
        if (Utils.hasHoneycomb()) {
            new SearchPhoneDBQuerier(parameterStorage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            new SearchPhoneDBQuerier(parameterStorage).execute();
        }

    }

    /**
     * Finds non-deleted contacts whose raw contact has this origin name and item id. The querier's
     * ContactHeaderResult, possibly null, is passed on unchanged.
     */
    public void getContactBySource(String sourceName, String sourceId, Context ctx ,final DBResultReceiver result) {

        final ParameterStorage parameterStorage = new ParameterStorage(JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS);
        parameterStorage.projection = JalbetorQueries.SearchContacts.PROJECTION;
        parameterStorage.selection = "jalbetor_contact_deleted!=? AND " +
                "jalbetor_rawcontact_origin_name=? AND " +
                "jalbetor_rawcontact_origin_item_id=? ";
        parameterStorage.selectionArgs = new String[] {String.valueOf(1), sourceName, sourceId};
        parameterStorage.sort = "jalbetor_contact_displayname  COLLATE LOCALIZED ASC";
        parameterStorage.listener = new ParameterStorage.ResultDeliverer<ContactHeaderResult>() {
            @Override
            public void onResult(ContactHeaderResult resultObject) {
                result.onReceiveResult(resultObject);
            }
        };

        if (Utils.hasHoneycomb()) {
            new SearchContactDBQuerier(parameterStorage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SearchContactDBQuerier(parameterStorage).execute();
        }

    }

    /**
     * Merges the contact's weighted pictures with rows from the images table and delivers one
     * list. A database picture newer than every pin time seen so far moves to the front.
     * getWeightPictures must return a non-null list.
     */
    public void getPicturesFromContact(final FullContact contact,
                                       final DBResultReceiver result) {

        final ParameterStorage parameterStorage = new ParameterStorage(JalbetorContract.JalbetorImages.CONTENT_URI_RAWCONTACT);
        parameterStorage.projection = ImageDownloaderQueries.ImagesQuery.PROJECTION;
        parameterStorage.selection = "jalbetor_contact_id =? ";
        parameterStorage.selectionArgs = new String[] {String.valueOf(contact.getContactId())};
        parameterStorage.sort = "jalbetor_images_contact_primary DESC";
        parameterStorage.listener = new ParameterStorage.ResultDeliverer<PictureResultList>() {
            @Override
            public void onResult(PictureResultList resultList) {

                // pinTime starts from the first weighted picture, or 0 when there are none.
                ArrayList<Picture> aPictures = contact.getWeightPictures();
                long pinTime = 0;
                if (aPictures.size() > 0) {
                    pinTime = aPictures.get(0).pinTime;
                }

                ArrayList<PictureHolder> holderList = resultList.getPictureList();
                // Checking correct date for primary options
                for (PictureHolder holder: holderList) {
                    // aAux is the same list object as aPictures, not a copy. Any entry whose
                    // smallUrl matches the holder's cloud URL, ignoring case, is removed. The i--
                    // keeps the index on the element that shifted into the removed slot.
                    ArrayList<Picture> aAux = aPictures;
                    for(int i =0 ; i<aAux.size() ; i++)
                    {
                        if(aAux.get(i).smallUrl.equalsIgnoreCase(holder.cloud))
                            aPictures.remove(i--);
                    }
                    // Example with a starting pinTime of 100 and holders stamped 150, 120 and 200.
                    // 150 goes to the front with pinTime 150, 120 is appended, then 200 goes to
                    // the front with pinTime 200. The result is [200, 150, …, 120].
                    if (holder.timeStamp > pinTime) {
                        pinTime = holder.timeStamp;
                        holder.picture.pinTime = holder.timeStamp;
                        aPictures.add(0, holder.picture);
                    } else {
                        aPictures.add(holder.picture);
                    }
                }
                result.onReceiveResult(aPictures);
                // The storage is cleared only after the receiver has the list.
                parameterStorage.clear();
            }
        };

        if (Utils.hasHoneycomb()) {
            new ContactPicturesDBQuerier(parameterStorage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ContactPicturesDBQuerier(parameterStorage).execute();
        }

    }

    /**
     * Looks up the raw contact that owns this contact's "phone" data row with data2 equal to
     * phone. The id string, or null when nothing matches, goes to applyPrimaryPhone.
     */
    public void markPhoneAsPrimary(final long contactId, final String phone) {
        final ParameterStorage parameterStorage = new ParameterStorage(JalbetorContract.JalbetorDatas.CONTENT_URI);
        parameterStorage.selection = "jalbetor_data_contact_id" + "=? AND "+
                "jalbetor_data_type_id" + "=? AND " +
                "data2" + "=? ";
        parameterStorage.selectionArgs = new String[] { String.valueOf(contactId),
                "phone",
                phone };
        parameterStorage.projection = new String[] {"jalbetor_data_rawcontact_id"};
        parameterStorage.listener = new ParameterStorage.ResultDeliverer<StringResult>() {
            @Override
            public void onResult(StringResult result) {
                DBManager.this.applyPrimaryPhone(result != null ? result.getString() : null, contactId, phone);
                parameterStorage.clear();
            }
        };
        if (Utils.hasHoneycomb()) {
            new SearchPhoneDBQuerier(parameterStorage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SearchPhoneDBQuerier(parameterStorage).execute();
        }
    }


    /**
     * Sets the muted flag to 1 or 0 on every raw contact of the contact. No listener is set, so
     * the caller gets no result.
     */
    public void muteRawContact(long contactId, boolean mute) {
        final ParameterStorage parameterStorage = new ParameterStorage(JalbetorContract.JalbetorRawContacts.CONTENT_URI);
        parameterStorage.selection = "jalbetor_contact_id" + "=?";
        parameterStorage.selectionArgs = new String[] {String.valueOf(contactId)};
        parameterStorage.contentValues = new ContentValues();
        parameterStorage.contentValues.put("jalbetor_rawcontact_muted", mute?1:0);
        parameterStorage.projection = null;
        if (Utils.hasHoneycomb()) {
            new AsyncDBUpdater(parameterStorage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new AsyncDBUpdater(parameterStorage).execute();
        }
    }

    /**
     * Does nothing when no raw contact was found. Otherwise it builds three updates applied
     * together in one batch: the contact's phone and formatted phone, the matching data row's pin
     * time, and the raw contact's sync_status.
     */
    private void applyPrimaryPhone(final String rawContactId, final long contactId, final String phone) {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        if (rawContactId != null) {

           final Context context = JalbetorApplication.getAppContext();

            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorContacts.CONTENT_URI);
            builder.withSelection("contacts._id=?", new String[]{String.valueOf(contactId)});
            builder.withValue("jalbetor_contact_phone", phone);
            builder.withValue("jalbetor_contact_phone_formatted",
                    PhoneUtils.formatNumber(context, phone));
            batch.add(builder.build());

            builder = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorDatas.CONTENT_URI);
            builder.withSelection("jalbetor_data_contact_id=?" +
                    " AND " +
                    "jalbetor_data_type_id" + "=? AND " +
                    "data2" + "=? ", new String[]{String.valueOf(contactId),
                    "phone",
                    phone});
            // The current time becomes the pin time of this phone data row.
            builder.withValue("jalbetor_data_pintime", System.currentTimeMillis());
            batch.add(builder.build());

            builder = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorRawContacts.CONTENT_URI);
            builder.withSelection("_id"+"=?",new String[]{rawContactId});
            // Only the raw contact that owns the phone row gets sync_status reset to 0.
            builder.withValue("sync_status",0);
            batch.add(builder.build());

            BatchParameterStorage params = new BatchParameterStorage(JalbetorContract.CONTENT_AUTHORITY, batch, new ParameterStorage.ResultDeliverer<BatchResultList>() {
                @Override
                public void onResult(BatchResultList result) {
                    // After the batch, observers of the contacts URI are notified with
                    // syncToNetwork set to true, then the sync provider is initialized.
                    context.getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, true);
                    SyncUtils.initSyncProvider(context);
                }
            });
            if (Utils.hasHoneycomb()) {
                new AsyncDBBatchApplier(params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new AsyncDBBatchApplier(params).execute();
            }
        }

    }

}
