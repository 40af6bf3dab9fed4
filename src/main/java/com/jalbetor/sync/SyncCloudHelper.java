/*
 * Runs one two-way contact synchronization between the local contacts provider and the backend
 * REST service, and records timing analytics about it. performSync first sends queued merge and
 * unmerge requests, then reads every raw contact marked pending, turns it into upload, update or
 * delete operations and sends them, writing the resulting sync statuses back in provider batches.
 * It then pages forward through the backend revision list from the revision stored in shared
 * preferences, applying each page locally and running cleanup statements after it. Progress goes
 * out through the application status, a broadcast and an optional notification, and a crawl that
 * reaches the end triggers a database integrity pass and a picture check service.
 */
package com.jalbetor.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.SparseArray;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.model.Rating;
import com.jalbetor.io.model.Revision;
import com.jalbetor.io.model.Upload;
import com.jalbetor.io.model.Uploads;
import com.jalbetor.io.model.contact.contact.Action;
import com.jalbetor.io.model.contact.contact.Address;
import com.jalbetor.io.model.contact.contact.Education;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Employee;
import com.jalbetor.io.model.contact.contact.Event;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Note;
import com.jalbetor.io.model.contact.contact.Opportunity;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.StatusUpdate;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.receiver.WhatsAppPhotoScanner;
import com.jalbetor.service.SyncImageService;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.DataType;
import com.jalbetor.util.Lists;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelConstants;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.OtherNotificationUtil;
import com.jalbetor.util.SourcesCloudHelper;
import com.jalbetor.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Holds one sync session's collaborators plus the few values that outlive a single performSync
 * call on the same instance: the stop-crawling timestamp and the A/B test flags cached at
 * construction. State that must survive between runs lives in the private "jalbetor_sync_v2"
 * preferences rather than in fields.
 */
public class SyncCloudHelper {

    private static final String TAG = LogUtils.makeLogTag(SyncCloudHelper.class);

    /**
     * Static, so it is one monitor for every instance; it wraps the writes of the first-sync
     * analytics flag and the notification-shown flag. Reads of those flags happen outside it.
     */
    private static final Object LOCK = new Object();

    /**
     * Serves three roles: the page size asked of the revision listing, the largest number of new
     * contacts packed into one upload operation, and, plus one, the distance the revision cursor
     * jumps when a page fails. Example: 65 new contacts go out as uploads of 30, 30 and 5.
     */
    private static final int BATCH_LENGTH = 30;

    /**
     * Type codes stored in Operation.iTypeOperation; markedRaw and executeDomesticOperation switch
     * on them. A delete or update carries one Upload, while an upload carries a list of them.
     */
    private static final int OPERATION_DELETE = 1;

    private static final int OPERATION_UPDATE = 2;

    private static final int OPERATION_UPLOAD = 3;

    private Context mContext = null;

    private ContentResolver oContentResolver;

    private MixPanelUtils mMixPanel = null;

    private ManagerCloudHelper mCloudHelper;

    /**
     * Preferences file that carries sync state between runs: the last applied revision
     * (local_revision_v2), the last published progress (progress_sync_text), the last integrity
     * run time (last_integrity_db_v2) and the first-sync analytics flags.
     */
    private SharedPreferences mShared = null;

    /**
     * Time the crawl last stopped; set at construction, whenever a crawl stops short of the end,
     * and when a change-free finish is reported. A crawl that ends with no moved contacts
     * broadcasts "finish_sync" only when the run started more than 60 s after this value.
     */
    private long lTimeStopCrawling;

    /**
     * Read once in the constructor, so a change of test assignment only takes effect for a new
     * instance; it gates the progress notification in updateSyncProgress.
     */
    private boolean bShouldShowProgressBar = false;

    /**
     * Also read once at construction; it is sent as filteredConfidence on uploads and as the flag
     * argument of updateContact.
     */
    private boolean bBoating = false;

    private Gson gson;

    /**
     * REST client taken from the application when the instance is built; every merge, upload,
     * update, delete and revision call in this class goes through it.
     */
    private JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();


    /**
     * Opens the sync preferences and reads both A/B flags once, then starts lTimeStopCrawling at
     * construction time, so the first performSync on a fresh instance measures its 60 s gap from
     * here.
     */
    public SyncCloudHelper(Context context) {
        super();

        this.mContext = context;
        this.mMixPanel = MixPanelUtils.getInstance(context);
        this.mShared = context.getSharedPreferences("jalbetor_sync_v2", Context.MODE_PRIVATE);
        this.mCloudHelper = new ManagerCloudHelper(mContext);
        oContentResolver = context.getContentResolver();
        gson = new Gson();
        bShouldShowProgressBar = ABTestManager.getInstance(mContext).isTestEnabled("show_progressbar_actionbar", false);
        bBoating = ABTestManager.getInstance(mContext).isTestEnabled("Boating", false);

        lTimeStopCrawling = System.currentTimeMillis();
    }

    /**
     * Sync entries to and from the backend provider. Pushes merge operations, uploads actions
     * and new contacts, and downloads changes to contacts.
     */
    public void performSync(SyncResult syncResult, long sourceId, long userId, String token) throws
            IOException {

        // Start time anchors the analytics spans: upload time runs from here to lEndUploadTime,
        // and total time from here to lEndSync.
        final long lStartTime = System.currentTimeMillis();

        // Defaults to true, so Synchronization_Started is tracked only on the first performSync
        // ever run against this preferences file; the flag is committed to false right after
        // tracking.
        final boolean  isFirstSyncStart = mShared.getBoolean(MixPanelConstants.SETTING_IS_FIRST_SYNC_START, true);

        // First time that sync is not ended
        if (isFirstSyncStart) {
            // Send start time
            JSONObject properties = MixPanelUtils.appendTimeProperties("Synchronization Time", lStartTime, null);
            mMixPanel.trackMixPanelEvent("Synchronization_Started", properties);
            final SharedPreferences.Editor mEditor = mShared.edit();
            mEditor.putBoolean(MixPanelConstants.SETTING_IS_FIRST_SYNC_START, false);
            mEditor.commit();
        }

        // One Intent is reused for every progress update; only its EXTRA_TEXT is overwritten, so
        // each broadcast carries the latest status text.
        final Intent broadcast = new Intent(JalbetorConfig.HOME_BROADCAST_UPLOAD_INFO);

        // Push merge
        Cursor rawBatch = oContentResolver.query(
                JalbetorContract.JalbetorMergeOperations.CONTENT_URI,
                new String[]{
                        "sync_status",
                        "jalbetor_merge_operations_groupid",
                        "jalbetor_merge_operations_itemid",
                        "_id"},
                "sync_status!=?",
                new String[]{
                        String.valueOf(JalbetorContract.SYNCED)},
                null);

        // Column 0 of each merge row picks merge or unmerge, column 1 is the group id and column 2
        // the item id sent to the backend; the finally block closes the cursor on every path,
        // including the early return.
        try {
            if (rawBatch != null) {
                // The merge table is emptied only when at least one row was read. Backend errors
                // and other exceptions are logged and the loop moves on, so those rows are removed
                // with the rest by the delete below; a network RetrofitError returns from
                // performSync at once, leaving every row, including ones already sent, for the
                // next run.
                if (rawBatch.isBeforeFirst() && rawBatch.getCount() > 0) {
                    while (rawBatch.moveToNext()) {
                        try {
                            // Status values other than MERGE and UNMERGE match no case and are
                            // simply removed by the delete with the others.
                            switch (rawBatch.getInt(0)) {
                                case JalbetorContract.MERGE:
                                    // Merge
                                    jalbetorRestService.mergeRawContact(userId,
                                            rawBatch.getLong(1), rawBatch.getString(2)).getData();
                                    break;
                                case JalbetorContract.UNMERGE:
                                    // Un-merge
                                    jalbetorRestService.unmergeRawContact(userId,
                                            rawBatch.getLong(1), rawBatch.getString(2)).getData();
                                    break;
                            }
                        } catch (BackendException e) {
                            LogUtils.LOGE(TAG, "ERROR BACKE" + e.getBackendStatus(), e);
                        } catch (RetrofitError e) {
                            // A non-network RetrofitError falls through without logging, and its
                            // row is deleted with the rest after the loop.
                            if (e.isNetworkError()) {
                                // Without network the sync stops and the merge operations are kept
                                return;
                            }
                        } catch (Exception e) {
                            LogUtils.LOGE(TAG, "ERROR BACKE", e);
                        }
                    }
                    // Remove all data
                    oContentResolver.delete(JalbetorContract.JalbetorMergeOperations.CONTENT_URI, null, null);

                }
            }
        } finally {
            if (rawBatch != null) {
                rawBatch.close();
            }
        }

        // Built from every PENDING_SYNC raw contact; when it is empty the upload phase is skipped
        // and iProgressStep stays at 100, giving the whole bar to the crawl.
        ArrayList<Operation> oPendingDomesticOperations = readPendingDomesticOperations(userId);

        ArrayList<Operation> oRetryDomesticOperations;

        int lUploadedContacts = 0;
        // iProgressStep is the share of the 0-100 bar given to the crawl: it stays 100 when no
        // local batch was written and drops to 80 once one is, leaving 0-19 for the upload loop.
        // lProgress carries the latest value into the final save.
        int iProgressStep = 100;
        int lProgress = 0;

        // Execute domestic operations
        if (oPendingDomesticOperations.size() > 0) {
            // The loop runs at most two passes. Pass one, with bOneByOne false, sends every
            // operation and collects failures in oRetryDomesticOperations. Pass two resends those
            // same Operation objects unchanged with bOneByOne true, so a second failure is marked
            // ERROR_SYNC instead of queued. A network RetrofitError is neither queued nor marked
            // in either pass, so its raw contacts stay pending.
            oRetryDomesticOperations = new ArrayList<>();
            boolean bOneByOne = false;
            do {
                final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
                int i = 0;
                for (Operation oOperation : oPendingDomesticOperations) {

                    // Maps the position within this pass to 0-19 percent. Example: 5 operations
                    // give 0, 4, 8, 12 and 16; the value never reaches 20 because i stays below
                    // size.
                    lProgress = (i * 20) / oPendingDomesticOperations.size();

                    JalbetorApplication.setStatusSync(mContext.getString(R.string.synchronizing_contacts_3), lProgress,
                            1);
                    broadcast.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.synchronizing_contacts_3));
                    updateSyncProgress(broadcast);

                    // Each call may append contact rows and status updates to batch and returns
                    // the number of uploaded contacts, which only upload operations contribute.
                    lUploadedContacts += executeDomesticOperation(userId, jalbetorRestService, batch, oOperation,
                            oRetryDomesticOperations, bOneByOne, sourceId, token);
                    i++;
                }

                // All provider writes of a pass go in one applyBatch after the network calls; a
                // failing batch is logged and cleared rather than retried.
                if (batch.size() > 0) {
                    iProgressStep = 80;
                    try {
                        oContentResolver.applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Error in batch ", e);
                    }
                    batch.clear();
                }

                // After pass one this points the pending list at the retry list itself, so both
                // names share one list. Pass two adds nothing to it, and the clear below then
                // empties it, which ends the do-while.
                oPendingDomesticOperations = oRetryDomesticOperations;

                if (bOneByOne) {
                    oRetryDomesticOperations.clear();
                }
                bOneByOne = true;

            } while (oRetryDomesticOperations.size() != 0);
        }

        // Boundary between upload and crawl for the timing analytics: upload time ends here and
        // synchronization time starts here.
        final long lEndUploadTime = System.currentTimeMillis();

        long lBase;
        long lIncrement;

        long lUpdatedContacts = 0;

        // bError records a RetrofitError and bEnd an empty page; either one, or the cursor passing
        // the head revision, ends the crawl loop.
        boolean bError = false;
        boolean bEnd = false;

        long lHeadRevision = -1;

        // Last applied backend revision, -1 before any page has been applied; each request asks
        // for revisions after it. lBase keeps this starting point for the whole run so progress is
        // measured from it.
        long lDestinationRevision = mShared.getLong
                ("local_revision_v2", -1);

        lBase = lDestinationRevision;

        Revision oRevision;

        // Crawling, get revision list
        do {
            final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

            try {

                // Asks for up to 30 entries with revisions above the cursor, in ascending order.
                oRevision = jalbetorRestService.getContacts(userId,
                        lDestinationRevision + 1,
                        "asc",
                        BATCH_LENGTH).getData();

                // A null response or null item list skips ahead as a failed page would; an empty
                // list means nothing lies past the cursor and ends the crawl with bEnd.
                if (oRevision != null && oRevision.items != null) {

                    lUpdatedContacts += oRevision.items.size();
                    if (oRevision.items.size() > 0) {
                        // Progress compares the first item's distance from the run's base with the
                        // head's distance. Example: base 100, head 1100, first item 350, step 80:
                        // 80*250/1000 = 20, giving 100-80+20 = 40 unless the stored progress is
                        // already higher.
                        lIncrement = (oRevision.storage.headRevision - lBase);

                        lProgress = calculateProgress(mShared.getInt("progress_sync_text", 0),
                                iProgressStep, lIncrement, oRevision.items.get(0).revision - lBase);

                        JalbetorApplication.setStatusSync(mContext.getString(R.string.synchronizing_contacts_3), lProgress,
                                1);
                        broadcast.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.synchronizing_contacts_3));
                        updateSyncProgress(broadcast);
                        for (RawContact oRawContact : oRevision.items) {

                            // Set current source revision
                            if (lDestinationRevision <= oRawContact.revision) {
                                lDestinationRevision = oRawContact.revision;
                            }

                            //Update Contact
                            mCloudHelper.executeRevisionResponseContact(batch, oRawContact, sourceId, false, true,
                                    false, token);
                        }

                        // Update local revision
                        SharedPreferences.Editor  mEditor = mShared.edit();
                        // The new revision is committed before the batch below is applied, so if
                        // that batch throws, the next run still starts after these items.
                        mEditor.putLong("local_revision_v2", lDestinationRevision);
                        mEditor.commit();
                        // lHeadRevision starts at -1, so the loop can continue only once a page
                        // has been applied; a failed or null first page moves the cursor past -1
                        // and ends the crawl without bEnd. When the cursor equals the head, one
                        // more request runs and its empty page sets bEnd.
                        lHeadRevision = oRevision.storage.headRevision;

                        // Remove duplicated raw contacts
                        batch.add(ContentProviderOperation.newDelete(JalbetorContract.JalbetorRawContacts.CONTENT_URI)
                                .withSelection("_id IN (SELECT raw_contacts._id FROM raw_contacts  GROUP BY  jalbetor_rawcontac_origin_account, jalbetor_rawcontact_origin_name, jalbetor_rawcontact_origin_item_id HAVING COUNT(*) > 1 )  AND sync_status <= 0 ", null)
                                .build());

                        // Mark orphan contacts as deleted
                        batch.add(ContentProviderOperation.newUpdate(JalbetorContract.JalbetorContacts.CONTENT_URI)
                                .withSelection("_id IN (SELECT contacts._id FROM contacts LEFT JOIN raw_contacts ON contacts._id = jalbetor_contact_id WHERE jalbetor_contact_id IS NULL ) ", null)
                                .withValue("jalbetor_contact_deleted", String.valueOf(1))
                                .build());

                        // Mark contacts whose raw contacts are all deleted
                        batch.add(ContentProviderOperation.newUpdate(JalbetorContract.JalbetorContacts.CONTENT_URI)
                                .withSelection("_id IN (SELECT jalbetor_contact_id FROM raw_contacts WHERE sync_status !=-1 GROUP BY jalbetor_contact_id HAVING MIN(jalbetor_rawcontact_deleted) = 1 ) ", null)
                                .withValue("jalbetor_contact_deleted", String.valueOf(1))
                                .build());

                        // The three cleanup operations follow the page's contact rows in the same
                        // batch, so they see the rows just written. The duplicate delete takes one
                        // bare _id per group of rows sharing origin account, name and item id, so
                        // each page removes at most one row per duplicated group, and only if that
                        // row's sync_status is 0 or less. Any exception here is caught below and
                        // handled as a failed page.
                        oContentResolver.applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                        // syncToNetwork is false, so observers are told of the change without a
                        // new network sync being requested.
                        oContentResolver.notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, false);

                        mCloudHelper.clearMatrix();

                    } else {
                        // Head revision reached
                        bEnd = true;
                    }
                } else {
                    // Example: a cursor of 100 requested from 101; after this jump it is 131, so
                    // the next request starts at 132, while the stored revision stays where it
                    // was.
                    lDestinationRevision += (1 + BATCH_LENGTH);
                }
            } catch (BackendException e) {
                LogUtils.LOGE(TAG, "Error response Backend STATUS : " + e.getBackendStatus() +
                        " REASON : " + e.getBackendMessage() + " ");

                // Backend errors skip a page the same way; only a RetrofitError stops the crawl
                // outright.
                lDestinationRevision += (1 + BATCH_LENGTH);

            } catch (RetrofitError e) {
                // Any RetrofitError, network or not, ends the crawl for this run without bEnd, so
                // the finish broadcast, the integrity pass and the picture service at the end are
                // all skipped.
                bError = true;
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "General error ", e);
                lDestinationRevision += (1 + BATCH_LENGTH);
                // Besides skipping ahead, unexpected exceptions are reported as an analytics event
                // through onFail.
                onFail(e);
            }
        } while ((lDestinationRevision <= lHeadRevision) && !bError && !bEnd);

        // A crawl that reached the end resets the stored progress to 0 for the next run; otherwise
        // the last computed value is saved, and a 0, meaning no value was computed this run, falls
        // back to the stored one so the bar does not drop back.
        if (!bError && bEnd) {
            lProgress = 0;
        } else {
            if (lProgress == 0) {
               lProgress = mShared.getInt("progress_sync_text", 0);
            }
        }

        SharedPreferences.Editor mEdit = mShared.edit();
        mEdit.putInt("progress_sync_text", lProgress);
        mEdit.commit();

        // lEndSync closes the synchronization span started at lEndUploadTime and the total span
        // started at lStartTime.
        final long lEndSync = System.currentTimeMillis();
        final boolean  isFirstSync = mShared.getBoolean(MixPanelConstants.SETTING_IS_FIRST_SYNC, true);

        LogUtils.LOGD(TAG, "SYNCHRONIZATION_FINISHED->PRE-IF: " + (lUploadedContacts + lUpdatedContacts) + " | " + isFirstSync);
        // Tracked when more than 10 contacts moved in either direction, or on a first sync that
        // reached the end. Example: 4 uploaded and 8 updated is 12 and is tracked; 3 and 2 is
        // tracked only if this is a first sync that finished.
        if ((lUploadedContacts + lUpdatedContacts) > 10 || (isFirstSync && bEnd)) {
            LogUtils.LOGD(TAG, "SYNCHRONIZATION_FINISHED->IN");
            JSONObject jProperties = new JSONObject();
            try {
                jProperties.put("First Time", isFirstSync)
                        .put("Synchronization Count", lUpdatedContacts)
                        .put("Upload Count", lUploadedContacts)
                        .put("Total Count", lUploadedContacts + lUpdatedContacts);
                jProperties = MixPanelUtils.appendTimeProperties("Synchronization Time", lEndSync - lEndUploadTime, jProperties);
                jProperties = MixPanelUtils.appendTimeProperties("Upload Time", lEndUploadTime - lStartTime, jProperties);
                jProperties = MixPanelUtils.appendTimeProperties("Total Time", lEndSync - lStartTime, jProperties);
                // Each per-contact average is added only when its divisor is above zero; the long
                // division truncates, so 900 ms over 4 contacts gives 225 and 10 ms over 3 gives
                // 3.
                if (lUpdatedContacts > 0) {
                    jProperties = MixPanelUtils.appendTimeProperties("Synchronization Time/Contact", (lEndSync - lEndUploadTime) / lUpdatedContacts, jProperties);
                }
                if (lUploadedContacts > 0) {
                    jProperties = MixPanelUtils.appendTimeProperties("Upload Time/Contact", (lEndUploadTime - lStartTime) / lUploadedContacts, jProperties);
                }
                if ((lUploadedContacts + lUpdatedContacts) > 0)
                    jProperties = MixPanelUtils.appendTimeProperties("Total Time/Contact", (lEndSync - lStartTime) / (lUploadedContacts + lUpdatedContacts), jProperties);
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "Error in JSON", e);
            }
            LogUtils.LOGD(TAG, "SYNCHRONIZATION_FINISHED->Track");
            MixPanelUtils.getInstance(mContext).trackMixPanelEvent("Synchronization_Finished", jProperties);

            // The first-sync flag is cleared only after a crawl that reached the end, so an
            // interrupted first run is still reported as first the next time.
            if (isFirstSync && bEnd) {
                LogUtils.LOGD(TAG, "SYNCHRONIZATION_FINISHED->PREF: " + lUploadedContacts + "|" + lUpdatedContacts + " | " + isFirstSync);
                synchronized (LOCK) {
                    final SharedPreferences.Editor mEditor = mShared.edit();
                    mEditor.putBoolean(MixPanelConstants.SETTING_IS_FIRST_SYNC, false);
                    mEditor.commit();
                }
            }
            mMixPanel.flushAll();
        }

        if (bEnd) {
            // Any moved contacts report "finish_sync" at once. With none, it is sent only if this
            // is not the first sync and more than 60 s passed between the last crawl stop on this
            // instance and this run's start, after which the timer restarts. Example: a stop at t
            // and a change-free run starting at t+30 s sends nothing.
            if ((lUploadedContacts + lUpdatedContacts) > 0) {
                // End sync normally
                JalbetorApplication.setStatusSync("", -1, 0);

                broadcast.putExtra(Intent.EXTRA_TEXT, "finish_sync");
                updateSyncProgress(broadcast);
            } else {
                if (!isFirstSync && !bError && ((lStartTime - lTimeStopCrawling) > 60000L)) {
                    JalbetorApplication.setStatusSync("", -1, 0);
                    broadcast.putExtra(Intent.EXTRA_TEXT, "finish_sync");
                    updateSyncProgress(broadcast);
                    lTimeStopCrawling = System.currentTimeMillis();
                }
            }

            // The first time a crawl reaches the end with the flag unset, the notification is
            // shown, the flag is set and last_integrity_db_v2 is reset to 0, which makes the
            // dbIntegrity call below run its daily cleanup immediately. dbIntegrity runs before
            // the picture service, and its failure would keep that service from starting.
            if (!JalbetorCentral.getBoolean("has_sync_notification_appeared",false)) {
                // Notify the first finished sync
                OtherNotificationUtil.syncContactsFinishedNotification(mContext);
                synchronized (LOCK) {
                    JalbetorCentral.putBoolean("has_sync_notification_appeared", true);
                    final SharedPreferences.Editor mEditor = mShared.edit();
                    mEditor.putLong("last_integrity_db_v2", 0);
                    mEditor.commit();
                }
            }
            // Run integrity db
            dbIntegrity();

            // Check profile pictures
            SyncImageService.startServiceFromCurrentPackage(mContext);
        } else {
            // A crawl that stops short restarts the 60 s timer, so a later change-free finish on
            // this instance waits a full minute from here.
            lTimeStopCrawling = System.currentTimeMillis();
        }
    }

    /**
     * Always sends the broadcast. The progress notification is added only on ICS or later with the
     * A/B flag on, while the finished-sync notification has not yet appeared but the sync dialog
     * has, and while the status step is 1, which every setStatusSync call with progress in this
     * class sets.
     */
    private void updateSyncProgress(Intent broadcast) {
        if (Utils.hasICS() && bShouldShowProgressBar) {
            boolean hasSyncNotificationBeenShown = JalbetorCentral.getBoolean(
                    "has_sync_notification_appeared", false);
            boolean hasSyncDialogBeenShown = JalbetorCentral.getBoolean(
                    "has_sync_contacts_dialog_been_shown", false);

            if (!hasSyncNotificationBeenShown && hasSyncDialogBeenShown) {
                switch (JalbetorApplication.getStatusSyncStep()) {
                    case 1:
                        OtherNotificationUtil.syncContactsProgressNotification(mContext,
                                JalbetorApplication.getStatusSyncPercent());
                        break;
                    default:
                        break;
                }
            }
        }
        mContext.sendBroadcast(broadcast);
    }

    /**
     * Maps crawl progress onto the top iPreviousStep points of 0-100 and never returns less than
     * iPreviusProgress. base is the revision span of the run and progress the first item's offset
     * in it; a base of 0 or less returns the previous value unchanged. Example: step 100, base
     * 500, progress 125 gives partial 25 and a result of 25 if the previous value was lower;
     * results above 100 are capped.
     */
    private int calculateProgress(int iPreviusProgress, int iPreviousStep, long base, long progress) {
        int iProgressPartial;
        int iReturn = iPreviusProgress;

        if (base > 0) {
            iProgressPartial = (int) ((iPreviousStep * progress) / base);

            if (iPreviusProgress < (100 - iPreviousStep + iProgressPartial)) {
                iReturn = 100 - iPreviousStep + iProgressPartial;
            }

            if (iReturn > 100) {
                iReturn = 100;
            }
        }

        return iReturn;
    }

    /**
     * Integrity sqlite
     */
    private void dbIntegrity() {

        // Zero by default and after the first finished-sync notification, so the daily block below
        // runs on the first call.
        final long lLastCheckIntegrity = mShared.getLong("last_integrity_db_v2", 0);

        // The first two operations run on every call: raw contacts with item id -1 and sync status
        // 2 are flagged deleted, then contacts whose raw contacts, ignoring status -1, are all
        // flagged deleted are removed, which also covers rows flagged by the first step in this
        // same batch.
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        // Mark contact as deleted
        batch.add(ContentProviderOperation.newUpdate(JalbetorContract.JalbetorRawContacts.CONTENT_URI)
                .withSelection("jalbetor_rawcontact_item_id=? AND  sync_status=? ",
                        new String[]{
                                "-1",
                                "2"})
                .withValue("jalbetor_rawcontact_deleted", String.valueOf(1))
                .build());

        // Delete contacts whose raw contacts are all deleted
        batch.add(ContentProviderOperation.newDelete(JalbetorContract.JalbetorContacts.CONTENT_URI)
                .withSelection("_id IN (SELECT jalbetor_contact_id FROM raw_contacts WHERE sync_status !=-1 GROUP BY jalbetor_contact_id HAVING MIN(jalbetor_rawcontact_deleted) = 1 ) ", null)
                .build());

        // Runs at most once per 24 hours (86,400,000 ms). Resetting ERROR_SYNC to PENDING_SYNC
        // here lets raw contacts that failed both upload passes be sent again, so they are retried
        // at most daily. Contacts without raw contacts are deleted first, so the phone lookup and
        // data deletes that follow also remove rows tied to contacts removed earlier in this same
        // batch.
        if ((System.currentTimeMillis() - lLastCheckIntegrity) > 86400000L) {
            // Reset failed raw contacts to pending
            batch.add(ContentProviderOperation.newUpdate(JalbetorContract.JalbetorRawContacts.CONTENT_URI)
                    .withSelection("sync_status =? ", new String[]{
                            String.valueOf(JalbetorContract.ERROR_SYNC)})
                    .withValue("sync_status", JalbetorContract.PENDING_SYNC)
                    .withYieldAllowed(true)
                    .build());

            // Delete contacts without raw contacts
            batch.add(ContentProviderOperation.newDelete(JalbetorContract.JalbetorContacts.CONTENT_URI)
                    .withSelection
                            ("_id NOT IN (SELECT jalbetor_contact_id FROM raw_contacts ) ",
                                    null)
                    .build());

            // Deleted orphan phone lookup
            batch.add(ContentProviderOperation.newDelete(JalbetorContract.JalbetorPhoneLookup.CONTENT_URI)
                    .withSelection
                            ("jalbetor_phone_lookup_contact_id IN (SELECT phone_lookups.jalbetor_phone_lookup_contact_id FROM phone_lookups LEFT JOIN contacts ON contacts._id = phone_lookups.jalbetor_phone_lookup_contact_id WHERE contacts._id IS NULL ) ",
                                    null)
                    .build());

            // Deleted orphan data
            batch.add(ContentProviderOperation.newDelete(JalbetorContract.JalbetorDatas.CONTENT_URI)
                    .withSelection
                            ("jalbetor_data_contact_id IN (SELECT data_contacts.jalbetor_data_contact_id FROM data_contacts LEFT JOIN contacts ON contacts._id = data_contacts.jalbetor_data_contact_id WHERE contacts._id IS NULL ) ",
                                    null)
                    .build());

            // Delete orphans contacts
            batch.add(ContentProviderOperation.newDelete(JalbetorContract.JalbetorContacts.CONTENT_URI)
                    .withSelection
                            ("_id IN (SELECT contacts._id FROM contacts LEFT JOIN raw_contacts ON contacts._id = jalbetor_contact_id WHERE jalbetor_contact_id IS NULL ) ",
                                    null)
                    .build());

            // Delete orphans data contacts
            batch.add(ContentProviderOperation.newDelete(JalbetorContract.JalbetorDatas.CONTENT_URI)
                    .withSelection
                            ("_id IN (SELECT data_contacts._id FROM data_contacts LEFT JOIN raw_contacts ON data_contacts.jalbetor_data_rawcontact_id=raw_contacts._id WHERE raw_contacts._id IS NULL ) ",
                                    null)
                    .build());

            // The photo scan runs only on this daily schedule, not on every finished crawl.
            WhatsAppPhotoScanner.scanImages(mContext);

            // Remember the last integrity check
            final SharedPreferences.Editor mEditor = mShared.edit();
            // The timestamp is committed before the batch is applied, so even if the batch fails,
            // the next daily pass waits a full day.
            mEditor.putLong("last_integrity_db_v2",
                    System.currentTimeMillis());
            mEditor.commit();
        }

        try {
            // A failure of this batch is rethrown unchecked and leaves performSync after the
            // finish broadcast but before the picture service is started.
            mContext.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
            oContentResolver.notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, false);
        } catch (RemoteException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    /**
     * Marked raw with a new sync status
     */
    private void markedRaw(Operation oOperation, ArrayList<ContentProviderOperation> batch, int iStatus) {
        // Delete and update carry a single Upload, while upload carries the list, so one status
        // write is added per raw contact in it; unknown type codes add nothing.
        switch (oOperation.iTypeOperation) {
            case OPERATION_DELETE:
            case OPERATION_UPDATE: {
                long lInternalId = oOperation.oUpload.internalId;
                addToBach(lInternalId, batch, iStatus);
            }
            break;
            case OPERATION_UPLOAD: {
                for (Upload oUpload : oOperation.oUploadsBatch) {
                    long lInternalId = oUpload.internalId;
                    addToBach(lInternalId, batch, iStatus);
                }
            }
            break;
        }
    }

    /**
     * Each status write targets one raw contact by its local _id and marks a yield point, so a
     * long batch may let other database work run between operations.
     */
    private void addToBach(long lId, ArrayList<ContentProviderOperation> batch, int iStatus) {

        batch.add(ContentProviderOperation.newUpdate(JalbetorContract.JalbetorRawContacts.CONTENT_URI)
                .withSelection("_id =? ", new String[]{
                        String.valueOf(lId)})
                .withValue("sync_status", iStatus)
                .withYieldAllowed(true)
                .build());
    }

    /**
     * Executing domestic operation ( Locals to remote)
     *
     * @return number of uploaded contacts
     */
    private int executeDomesticOperation(long userId, JalbetorRestInterface jalbetorRestService,
                                         ArrayList<ContentProviderOperation> batch,
                                         Operation oOperation,
                                         ArrayList<Operation> oRetryDomesticOperations,
                                         boolean bOneByOne,
                                         long sourceId,
                                         String token) {
        BackendResponse<Boolean> oBackendDeleteResponse;
        BackendResponse<List<Upload>> oBackendUploadsResponse;
        BackendResponse<RawContact> oBackendUpdateResponse;

        int lUploadedContacts = 0;

        // Every failure path follows one rule: in pass one the operation is queued for retry, in
        // pass two its raw contacts are marked ERROR_SYNC. The one exception is a network
        // RetrofitError, which neither queues nor marks, so those raw contacts stay pending.
        try {
            switch (oOperation.iTypeOperation) {
                case OPERATION_UPLOAD: {
                    Uploads oUploads = new Uploads();
                    // The upload request carries the confidence flag and the batch built by
                    // readPendingDomesticOperations, at most 30 uploads.
                    oUploads.filteredConfidence = bBoating;
                    oUploads.uploads = oOperation.oUploadsBatch;

                    oBackendUploadsResponse = jalbetorRestService.uploadContacts(userId, oUploads);

                    List<Upload> uploadsresponse = oBackendUploadsResponse.getData();
                    if (uploadsresponse != null) {
                        // The count is the size of the backend's reply list, not of the request,
                        // and every raw contact in the operation is marked SYNCED whatever that
                        // size.
                        lUploadedContacts += uploadsresponse.size();
                        markedRaw(oOperation, batch, JalbetorContract.SYNCED);
                    } else {
                        if (bOneByOne) {
                            markedRaw(oOperation, batch, JalbetorContract.ERROR_SYNC);
                        } else {
                            oRetryDomesticOperations.add(oOperation);
                        }
                    }
                }
                break;
                case OPERATION_UPDATE: {
                    RawContact oRawContact;

                    // Updates address the contact by its backend item id and send the whole
                    // rebuilt RawContact.
                    oBackendUpdateResponse = jalbetorRestService.updateContact(userId,
                            oOperation.oUpload.item.itemId,
                            bBoating,
                            oOperation.oUpload.item);
                    if (oBackendUpdateResponse.getData() != null) {
                        // Update raw contact
                        oRawContact = oBackendUpdateResponse.getData();

                        // The returned contact is written locally before its SYNCED status, both
                        // in the same batch, so the status write follows the contact rows.
                        mCloudHelper.executeRevisionResponseContact(batch, oRawContact, sourceId, false, true, false, token);

                        // Update sync status
                        markedRaw(oOperation, batch, JalbetorContract.SYNCED);
                    } else {
                        if (bOneByOne) {
                            markedRaw(oOperation, batch, JalbetorContract.ERROR_SYNC);
                        } else {
                            oRetryDomesticOperations.add(oOperation);
                        }
                    }
                }
                break;
                case OPERATION_DELETE: {
                    oBackendDeleteResponse = jalbetorRestService.deleteContact(userId, oOperation.oUpload.item.itemId);
                    // getData() returns a Boolean that is unboxed here; a null would throw
                    // NullPointerException, which the general catch handles like a false reply.
                    if (oBackendDeleteResponse.getData()) {

                        // Update delete
                        markedRaw(oOperation, batch, JalbetorContract.SYNCED);
                    } else {
                        if (bOneByOne) {
                            markedRaw(oOperation, batch, JalbetorContract.ERROR_SYNC);
                        } else {
                            oRetryDomesticOperations.add(oOperation);
                        }
                    }
                }
                break;
            }
        } catch
                (BackendException e) {
            if (bOneByOne) {
                markedRaw(oOperation, batch, JalbetorContract.ERROR_SYNC);
            } else {
                oRetryDomesticOperations.add(oOperation);
            }

            LogUtils.LOGE(TAG, "Error response Backend STATUS : " + e.getBackendStatus() + " REASON : " + e.getBackendMessage() + " ");

        } catch (RetrofitError e) {
            // Only non-network transport errors are queued or marked; a network error is just
            // logged.
            if (!e.isNetworkError()) {

                if (bOneByOne) {
                    markedRaw(oOperation, batch, JalbetorContract.ERROR_SYNC);
                } else {
                    oRetryDomesticOperations.add(oOperation);
                }

                LogUtils.LOGE(TAG, "Unknown error ", e);
            } else {
                LogUtils.LOGE(TAG, "Network error HTTP ", e);
            }
        } catch (Exception e) {
            if (bOneByOne) {
                markedRaw(oOperation, batch, JalbetorContract.ERROR_SYNC);
            } else {
                oRetryDomesticOperations.add(oOperation);
            }
            LogUtils.LOGE(TAG, "General error ", e);
        }

        return lUploadedContacts;
    }

    /**
     * Read pending domestic operations to unsynchronized contacts
     *
     * @param userId User identifier
     * @return ArrayList of operations
     */
    private ArrayList<Operation> readPendingDomesticOperations(long userId) {
        // Cloud sources are keyed by the hash code of an origin name, which is how each raw
        // contact's origin is looked up below.
        ArrayList<Operation> oReturn;

        // Load cloud sources
        SparseArray<Source> oSources = SourcesCloudHelper.getInstance().getSourcesCloud();

        Cursor oCursor = null;
        Cursor oCursorData = null;
        RawContact oRawContact;
        Upload oUpload;
        ArrayList<Upload> oUploadList;

        oReturn = new ArrayList<>();

        try {
            String sQuery;

            // One row per PENDING_SYNC raw contact, from contacts joined with raw contacts, in
            // SORT order; that order decides which new contacts share an upload batch.
            oCursor = oContentResolver.query(JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS,
                    SyncContactsQuery.PROJECTION,
                    "sync_status=?",
                    new String[]{String.valueOf(JalbetorContract.PENDING_SYNC)}, SyncContactsQuery.SORT);

            if (oCursor != null) {
                if (oCursor.isBeforeFirst()) {

                    // New contacts accumulate here and are cut into upload Operations of
                    // BATCH_LENGTH entries.
                    oUploadList = new ArrayList<>();

                    while (oCursor.moveToNext()) {
                        // Any exception while building one raw contact is logged and that contact
                        // is skipped; nothing changes its status, so it stays pending for the next
                        // run.
                        try {
                            oUpload = new Upload();

                            oUpload.internalId = oCursor.getLong(SyncContactsQuery.RAWCONTACT_ID);
                            oUpload.sourceItemId = oCursor.getString(SyncContactsQuery.RAWCONTACT_RAW_LOCAL);


                            oRawContact = new RawContact();
                            oRawContact.originVersion = oCursor.getString(SyncContactsQuery.RAWCONTACT_SOURCE_VERSION);
                            oRawContact.originItemId = oCursor.getString(SyncContactsQuery.RAWCONTACT_SOURCE_CONTACT_ID);
                            oRawContact.originName = oCursor.getString(SyncContactsQuery.RAWCONTACT_SOURCE_ANDROID);
                            oRawContact.originItemUrl = oCursor.getString(SyncContactsQuery.RAWCONTACT_SOURCE_ITEM_ID);
                            // The origin account is filled only when the origin name matches a
                            // known cloud source that is not universal; unknown or universal
                            // origins leave it null.
                            if (oRawContact.originName != null) {
                                Source oSource = oSources.get(oRawContact.originName.hashCode());
                                if (oSource != null) {
                                    if (!oSource.isUniversal()) {
                                        oRawContact.originAccount = oCursor.getString(SyncContactsQuery.RAWCONTACT_SOURCE_ACCOUNT_NAME);
                                    }
                                }
                            }
                            // groupId takes the contact's backend item id, falling back to the
                            // local contact _id when that item id is -1.
                            oRawContact.groupId = (oCursor.getLong(SyncContactsQuery.CONTACT_ITEM_ID) == -1) ? oCursor.getLong(SyncContactsQuery.CONTACT_ID) : oCursor.getLong(SyncContactsQuery.CONTACT_ITEM_ID);
                            oRawContact.deleted = oCursor.getInt(SyncContactsQuery.RAWCONTACT_DELETED) != 0;
                            oRawContact.created = oCursor.getLong(SyncContactsQuery.RAWCONTACT_CREATED);
                            oRawContact.modified = oCursor.getLong(SyncContactsQuery.RAWCONTACT_MODIFIED);
                            oRawContact.uploaded = oCursor.getLong(SyncContactsQuery.RAWCONTACT_UPLOADED);
                            oRawContact.itemId = oCursor.getLong(SyncContactsQuery.RAWCONTACT_ITEMID);
                            oRawContact.ownerId = userId;

                            // One data query per raw contact, keyed by its local _id; values are
                            // read by column name through getColumnIndex, except the type at index
                            // 0.
                            oCursorData = oContentResolver.query(JalbetorContract.JalbetorDatas.CONTENT_URI,
                                    SyncDataQuery.PROJECTION,
                                    "jalbetor_data_rawcontact_id=?",
                                    new String[]{oCursor.getString(SyncContactsQuery.RAWCONTACT_ID)}, null);

                            if (oCursorData != null) {
                                try {
                                    if (oCursorData.isBeforeFirst()) {
                                        while (oCursorData.moveToNext()) {

                                            // Types compare case-insensitively and unknown types
                                            // are ignored. A null type throws here, and the outer
                                            // catch then skips the whole raw contact.
                                            sQuery = oCursorData.getString(SyncDataQuery.DATA_TYPE);
                                            if (sQuery.equalsIgnoreCase("name")) {
                                                Name oName = new Name();

                                                oName.firstName = oCursorData.getString(oCursorData.getColumnIndex(DataType.Name.FIRST_NAME));
                                                oName.lastName = oCursorData.getString(oCursorData.getColumnIndex(DataType.Name.LAST_NAME));
                                                oName.middleName = oCursorData.getString(oCursorData.getColumnIndex(DataType.Name.MIDDLE_NAME));
                                                oName.prefix = oCursorData.getString(oCursorData.getColumnIndex(DataType.Name.PREFIX));
                                                oName.suffix = oCursorData.getString(oCursorData.getColumnIndex(DataType.Name.SUFFIX));
                                                // name, about, mutualContact and rating hold a
                                                // single value, so a later row of that type replaces
                                                // an earlier one; the list types append to a list
                                                // created on first use, which stays null when the
                                                // contact has none.
                                                oRawContact.name = oName;

                                            } else if (sQuery.equalsIgnoreCase("phone")) {
                                                // Phones
                                                Phone oPhone = new Phone();
                                                oPhone.original = oCursorData.getString(oCursorData.getColumnIndex(DataType.Phone.ORIGINAL));
                                                oPhone.type = DataType.convertPhoneTypeFromString(oCursorData.getString(oCursorData.getColumnIndex(DataType.Phone.TYPE)));
                                                oPhone.normalized = oCursorData.getLong(oCursorData.getColumnIndex(DataType.Phone.NORMALIZED));
                                                oPhone.countryCode = oCursorData.getLong(oCursorData.getColumnIndex(DataType.Phone.COUNTRY_CODE));
                                                oPhone.pinTime = oCursorData.getLong(oCursorData.getColumnIndex("jalbetor_data_pintime"));

                                                if (oRawContact.phone == null) {
                                                    oRawContact.phone = new ArrayList<>();
                                                }
                                                oRawContact.phone.add(oPhone);
                                            } else if (sQuery.equalsIgnoreCase("email")) {
                                                // Emails
                                                Email oEmail = new Email();
                                                oEmail.email = oCursorData.getString(oCursorData.getColumnIndex(DataType.Email.ADDRESS));
                                                oEmail.type = DataType.convertEmailTypeFromString(oCursorData.getString(oCursorData.getColumnIndex(DataType.Email.TYPE)));

                                                if (oRawContact.email == null) {
                                                    oRawContact.email = new ArrayList<>();
                                                }
                                                oRawContact.email.add(oEmail);
                                            } else if (sQuery.equalsIgnoreCase("event")) {
                                                // Events
                                                Event oEvent = new Event();
                                                oEvent.day = oCursorData.getInt(oCursorData.getColumnIndex(DataType.Event.DAY));
                                                oEvent.month = oCursorData.getInt(oCursorData.getColumnIndex(DataType.Event.MONTH));
                                                oEvent.year = oCursorData.getInt(oCursorData.getColumnIndex(DataType.Event.YEAR));
                                                oEvent.type = DataType.convertEventTypeFromString(oCursorData.getString(oCursorData.getColumnIndex(DataType.Event.TYPE)));
                                                oEvent.description = oCursorData.getString(oCursorData.getColumnIndex(DataType.Event.DESCRIPTION));

                                                if (oRawContact.event == null) {
                                                    oRawContact.event = new ArrayList<>();
                                                }
                                                oRawContact.event.add(oEvent);
                                            } else if (sQuery.equalsIgnoreCase("about")) {
                                                // About
                                                oRawContact.about = oCursorData.getString(oCursorData.getColumnIndex(DataType.About.ABOUT));
                                            } else if (sQuery.equalsIgnoreCase("address")) {
                                                // Addresses
                                                Address oAddress = new Address();
                                                oAddress.address1 = oCursorData.getString(oCursorData.getColumnIndex(DataType.Address.ADDRESS1));
                                                oAddress.city = oCursorData.getString(oCursorData.getColumnIndex(DataType.Address.CITY));
                                                oAddress.country = oCursorData.getString(oCursorData.getColumnIndex(DataType.Address.COUNTRY));
                                                oAddress.state = oCursorData.getString(oCursorData.getColumnIndex(DataType.Address.STATE));
                                                oAddress.zip = oCursorData.getString(oCursorData.getColumnIndex(DataType.Address.ZIP));
                                                oAddress.address2 = oCursorData.getString(oCursorData.getColumnIndex(DataType.Address.ADDRESS2));
                                                oAddress.latitude = oCursorData.getFloat(oCursorData.getColumnIndex(DataType.Address.LATITUDE));
                                                oAddress.longitude = oCursorData.getFloat(oCursorData.getColumnIndex(DataType.Address.LONGITUDE));
                                                oAddress.zip = oCursorData.getString(oCursorData.getColumnIndex(DataType.Address.ZIP));
                                                oAddress.type = DataType.convertAddressTypeFromString(oCursorData.getString(oCursorData.getColumnIndex(DataType.Address.TYPE)));

                                                if (oRawContact.address == null) {
                                                    oRawContact.address = new ArrayList<>();
                                                }
                                                oRawContact.address.add(oAddress);
                                            } else if (sQuery.equalsIgnoreCase("url")) {
                                                // Websites
                                                if (oRawContact.url == null) {
                                                    oRawContact.url = new ArrayList<>();
                                                }
                                                oRawContact.url.add(oCursorData.getString(oCursorData.getColumnIndex(DataType.Website.URL)));
                                            } else if (sQuery.equalsIgnoreCase("nickname")) {
                                                // Nicknames
                                                if (oRawContact.nickname == null) {
                                                    oRawContact.nickname = new ArrayList<>();
                                                }
                                                oRawContact.nickname.add(oCursorData.getString(oCursorData.getColumnIndex(DataType.Nickname.NAME)));
                                            } else if (sQuery.equalsIgnoreCase("work")) {
                                                // Work
                                                Work oWork = new Work();
                                                oWork.position = oCursorData.getString(oCursorData.getColumnIndex(DataType.Work.TITLE));
                                                oWork.company = oCursorData.getString(oCursorData.getColumnIndex(DataType.Work.COMPANY));
                                                oWork.started = oCursorData.getLong(oCursorData.getColumnIndex(DataType.Work.STARTED));
                                                oWork.finished = oCursorData.getLong(oCursorData.getColumnIndex(DataType.Work.FINISHED));
                                                // manager and subordinate are JSON text columns
                                                // parsed with Gson into lists of Employee.
                                                oWork.manager = gson.fromJson(oCursorData.getString(oCursorData.getColumnIndex
                                                                (DataType.Work.MANAGER)),
                                                        new TypeToken<ArrayList<Employee>>() {
                                                        }.getType());

                                                oWork.subordinate = gson.fromJson(oCursorData.getString(oCursorData.getColumnIndex(DataType.Work.SUBORDINATE)),
                                                        new TypeToken<ArrayList<Employee>>() {
                                                        }.getType());


                                                oWork.division = oCursorData.getString(oCursorData.getColumnIndex(DataType.Work.DIVISION));
                                                oWork.department = oCursorData.getString(oCursorData.getColumnIndex(DataType.Work.DEPARTMENT));
                                                oWork.alias = oCursorData.getString(oCursorData.getColumnIndex(DataType.Work.ALIAS));
                                                oWork.originFieldUrl = oCursorData.getString(oCursorData.getColumnIndex(DataType.Work.ORIGIN_FIELD_URL));
                                                oWork.originFieldId = oCursorData.getString(oCursorData.getColumnIndex(DataType.Work.ORIGIN_FIELD_ID));

                                                if (oRawContact.work == null) {
                                                    oRawContact.work = new ArrayList<>();
                                                }
                                                oRawContact.work.add(oWork);
                                            } else if (sQuery.equalsIgnoreCase("picture")) {

                                                Picture oPicture = new Picture();

                                                oPicture.largeUrl = oCursorData.getString(oCursorData.getColumnIndex(DataType.Photo.PHOTO_LARGE));
                                                oPicture.smallUrl = oCursorData.getString(oCursorData.getColumnIndex(DataType.Photo.PHOTO_SMALL));
                                                oPicture.attributionHtml = oCursorData.getString(oCursorData.getColumnIndex(DataType.Photo.ATTRIBUTION_HTML));
                                                oPicture.pinTime = oCursorData.getLong(oCursorData.getColumnIndex("jalbetor_data_pintime"));

                                                if (oRawContact.picture == null) {
                                                    oRawContact.picture = new ArrayList<>();
                                                }
                                                oRawContact.picture.add(oPicture);

                                            } else if (sQuery.equalsIgnoreCase("education")) {

                                                Education oEducation = new Education();

                                                oEducation.institution = oCursorData.getString(oCursorData.getColumnIndex(DataType.Education.INSTITUTION));
                                                oEducation.degree = oCursorData.getString(oCursorData.getColumnIndex(DataType.Education.DEGREE));
                                                oEducation.started = oCursorData.getLong(oCursorData.getColumnIndex(DataType.Education.STARTED));
                                                oEducation.finished = oCursorData.getLong(oCursorData.getColumnIndex(DataType.Education.FINISHED));

                                                if (oRawContact.education == null) {
                                                    oRawContact.education = new ArrayList<>();
                                                }
                                                oRawContact.education.add(oEducation);

                                            } else if (sQuery.equalsIgnoreCase("mutualContact")) {
                                                oRawContact.mutualContacts = oCursorData.getInt(oCursorData.getColumnIndex(DataType.MutualContacts.NUMBER));
                                            } else if (sQuery.equalsIgnoreCase("statusUpdate")) {

                                                StatusUpdate oUpdate = new StatusUpdate();

                                                oUpdate.message = oCursorData.getString(oCursorData.getColumnIndex(DataType.StatusUpdate.MESSAGE));
                                                oUpdate.statusId = oCursorData.getString(oCursorData.getColumnIndex(DataType.StatusUpdate.STATUSID));
                                                oUpdate.time = oCursorData.getLong(oCursorData.getColumnIndex(DataType.StatusUpdate.TIME));
                                                oUpdate.statusUrl = oCursorData.getString(oCursorData.getColumnIndex(DataType.StatusUpdate.STATUS_URL));
                                                oUpdate.previewPictureUrl = oCursorData.getString(oCursorData.getColumnIndex(DataType.StatusUpdate.PREVIEW_PICTURE_URL));
                                                oUpdate.mediaUrl = oCursorData.getString(oCursorData.getColumnIndex(DataType.StatusUpdate.MEDIA_URL));
                                                oUpdate.mediaContentType = oCursorData.getString(oCursorData.getColumnIndex(DataType.StatusUpdate.MEDIA_CONTENT_TYPE));
                                                oUpdate.mediaDescription = oCursorData.getString(oCursorData.getColumnIndex(DataType.StatusUpdate.MEDIA_DESCRIPTION));

                                                // Single value; a later statusUpdate row replaces
                                                // this one.
                                                oRawContact.statusUpdate = oUpdate;


                                            } else if (sQuery.equalsIgnoreCase("rating")) {

                                                Rating oRating = new Rating();
                                                // Rating and review count are stored as text and
                                                // parsed here; a null or non-numeric value throws
                                                // and skips the raw contact. latestReviews is parsed
                                                // from JSON into a Set.
                                                oRating.rating = Float.valueOf(oCursorData.getString(oCursorData.getColumnIndex(DataType.Rating.RATING)));
                                                oRating.reviewCount = Integer.valueOf(oCursorData.getString(oCursorData.getColumnIndex(DataType.Rating.REVIEW_COUNT)));
                                                oRating.ratingImgUrl = oCursorData.getString(oCursorData.getColumnIndex(DataType.Rating.IMAGE_URL));
                                                oRating.latestReviews = gson.fromJson(oCursorData.getString(oCursorData.getColumnIndex
                                                                (DataType.Rating.REVIEWS)),
                                                        new TypeToken<Set<Rating>>() {
                                                        }.getType());

                                                oRawContact.rating = oRating;
                                            } else if (sQuery.equalsIgnoreCase("action")) {
                                                Action action = new Action();
                                                action.title = oCursorData.getString(oCursorData.getColumnIndex(DataType.Actions.TITLE));
                                                action.url = oCursorData.getString(oCursorData.getColumnIndex(DataType.Actions.URL));
                                                action.pinTime = oCursorData.getLong(oCursorData.getColumnIndex("jalbetor_data_pintime"));
                                                if (oRawContact.actions == null) {
                                                    oRawContact.actions = new ArrayList<>();
                                                }
                                                oRawContact.actions.add(action);
                                            } else if (sQuery.equalsIgnoreCase("opportunity")) {

                                                Opportunity opportunity = new Opportunity();
                                                opportunity.originFieldId =  oCursorData.getString(oCursorData.getColumnIndex(DataType.Opportunity.ORIGIN_FIELD_ID));
                                                opportunity.amount = oCursorData.getFloat(oCursorData.getColumnIndex(DataType.Opportunity.AMOUNT));
                                                opportunity.closeDate =  oCursorData.getLong(oCursorData.getColumnIndex(DataType.Opportunity.CLOSE_DATE));
                                                opportunity.name = oCursorData.getString(oCursorData.getColumnIndex(DataType.Opportunity.NAME));
                                                opportunity.probability= oCursorData.getInt(oCursorData.getColumnIndex(DataType.Opportunity.PROBABILITY));
                                                opportunity.stage = oCursorData.getString(oCursorData.getColumnIndex(DataType.Opportunity.STAGE));
                                                opportunity.currency = oCursorData.getString(oCursorData.getColumnIndex(DataType.Opportunity.CURRENCY));
                                                opportunity.originFieldUrl = oCursorData.getString(oCursorData.getColumnIndex(DataType.Opportunity.ORIGIN_FIELD_URL));

                                                if (oRawContact.opportunity == null) {
                                                    oRawContact.opportunity = new ArrayList<>();
                                                }
                                                oRawContact.opportunity.add(opportunity);

                                            } else if (sQuery.equalsIgnoreCase("note")) {
                                                Note note = new Note();
                                                note.originFieldId =  oCursorData.getString(oCursorData.getColumnIndex(DataType.Note.ORIGIN_FIELD_ID));
                                                note.originFieldUrl =oCursorData.getString(oCursorData.getColumnIndex(DataType.Note.ORIGIN_FIELD_URL));
                                                note.title = oCursorData.getString(oCursorData.getColumnIndex(DataType.Note.TITLE));
                                                note.body=  oCursorData.getString(oCursorData.getColumnIndex(DataType.Note.BODY));
                                                note.creationDate = oCursorData.getLong(oCursorData.getColumnIndex(DataType.Note.CREATION_DATE));

                                                if (oRawContact.note == null) {
                                                    oRawContact.note = new ArrayList<>();
                                                }
                                                oRawContact.note.add(note);
                                            }
                                        }
                                    }
                                } finally {
                                    // The data cursor is closed for each raw contact, even when
                                    // parsing one of its rows throws.
                                    if (oCursorData != null) {
                                        oCursorData.close();
                                    }
                                }
                            }
                            oUpload.item = oRawContact;

                            // itemId -1 is checked first, so a contact never uploaded goes out as
                            // an upload even when flagged deleted. The 30th new contact closes a
                            // batch, which enters the result at that point, and a fresh list
                            // starts.
                            if (oUpload.item.itemId == -1) {
                                // New contact
                                oUploadList.add(oUpload);
                                if (oUploadList.size() >= BATCH_LENGTH) {
                                    oReturn.add(new Operation(OPERATION_UPLOAD, oUploadList));
                                    oUploadList = new ArrayList<>();
                                }
                            } else if (oUpload.item.deleted) {
                                oReturn.add(new Operation(OPERATION_DELETE, oUpload));
                            } else {
                                oReturn.add(new Operation(OPERATION_UPDATE, oUpload));
                            }
                        } catch (Exception e) {
                            LogUtils.LOGE(TAG, "Error conversion", e);
                        }
                    }

                    // Upload Operations enter the result as their batches fill, so they interleave
                    // with delete and update Operations in cursor order; this final partial batch
                    // goes last.
                    if (oUploadList.size() > 0) {
                        oReturn.add(new Operation(OPERATION_UPLOAD, oUploadList));
                    }
                }
            }

        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }

        return oReturn;
    }

    /**
     * One unit of outbound work: oUpload is set for update and delete, oUploadsBatch for upload,
     * and the other field is null. Pass two of the upload loop reuses the same objects unchanged.
     */
    class Operation {
        int iTypeOperation;
        Upload oUpload;
        ArrayList<Upload> oUploadsBatch;

        Operation(int iTypeOperation, Upload oUpload) {
            this.iTypeOperation = iTypeOperation;
            this.oUpload = oUpload;
            this.oUploadsBatch = null;
        }

        Operation(int iTypeOperation, ArrayList<Upload> oUploadsBatch) {
            this.iTypeOperation = iTypeOperation;
            this.oUpload = null;
            this.oUploadsBatch = oUploadsBatch;
        }
    }

    /**
     * Column order for data rows; only the type is read by position through DATA_TYPE, every other
     * value by column name.
     */
    private interface SyncDataQuery {
        String[] PROJECTION = {
                "jalbetor_data_type_id",
                "data1",
                "data2",
                "data3",
                "data4",
                "data5",
                "data6",
                "data7",
                "data8",
                "data9",
                "data10",
                "data11",
                "jalbetor_data_pintime"
        };

        int DATA_TYPE = 0;
        int _TOKEN = 0x3;
    }

    /**
     * The index constants below must follow PROJECTION order; adding or moving a column shifts
     * them. Example: RAWCONTACT_RAW_LOCAL 15 reads jalbetor_rawcontact_local_id.
     */
    private interface SyncContactsQuery {
        String[] PROJECTION = {
                "contacts._id",
                "jalbetor_contact_itemid",
                "jalbetor_contact_local_id",
                "raw_contacts._id",
                "jalbetor_rawcontact_origin_name",
                "jalbetor_rawcontac_origin_account",
                "jalbetor_rawcontact_origin_item_id",
                "jalbetor_rawcontact_origin_version",
                "jalbetor_rawcontact_created",
                "jalbetor_rawcontact_modified",
                "jalbetor_rawcontact_uploaded",
                "jalbetor_rawcontact_deleted",
                "jalbetor_rawcontact_revision",
                "jalbetor_contact_photo_uri_low",
                "jalbetor_contact_photo_uri_high",
                "jalbetor_rawcontact_local_id",
                "jalbetor_rawcontact_item_id",
                "jalbetor_rawcontact_origin_item_url",
        };

        /**
         * Rows with the lower jalbetor_contact_is_favorite value come first, so they fill the
         * earliest upload batches and are sent first.
         */
        String SORT = "jalbetor_contact_is_favorite ASC";

        int CONTACT_ID = 0;
        /**
         * Read together with CONTACT_ID to choose the groupId of each raw contact.
         */
        int CONTACT_ITEM_ID = 1;
        int CONTACT_LOCAL_ID = 2;
        int RAWCONTACT_ID = 3;
        int RAWCONTACT_SOURCE_ANDROID = 4;
        int RAWCONTACT_SOURCE_ACCOUNT_NAME = 5;
        int RAWCONTACT_SOURCE_CONTACT_ID = 6;
        int RAWCONTACT_SOURCE_VERSION = 7;
        int RAWCONTACT_CREATED = 8;
        int RAWCONTACT_MODIFIED = 9;
        int RAWCONTACT_UPLOADED = 10;
        int RAWCONTACT_DELETED = 11;
        int RAWCONTACT_REVISION = 12;
        int RAWCONTACT_PHOTO_LOW = 13;
        int RAWCONTACT_PHOTO_HIGH = 14;
        int RAWCONTACT_RAW_LOCAL = 15;
        int RAWCONTACT_ITEMID = 16;
        int RAWCONTACT_SOURCE_ITEM_ID = 17;
        int _TOKEN = 0x1;
    }

    /**
     * Reports an unexpected crawl exception as the Sync_Unknow_Error event with its class name and
     * message; if building the properties fails, that is logged and the event is still sent with
     * whatever was added.
     */
    private void onFail(Exception t) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Fail_Error_Class", t.getClass().getName())
                    .put("Fail_Error_Message", t.getMessage());
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Error in properties", e);
        }
        MixPanelUtils.getInstance().trackMixPanelEvent("Sync_Unknow_Error", properties, false);
    }
}
