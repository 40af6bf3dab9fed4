/*
 * Runs one-off data migrations over the app's content provider and shared preferences. They
 * recompute min-match hashes for call-log and phone-lookup rows, fill formatted phone numbers and
 * missing lookup data ids, reconcile image rows with device contact photos, rebuild normalized and
 * keypad name columns, and copy old preference keys to new ones. Each provider migration reads
 * rows through a query and turns each qualifying row into a ContentProviderOperation. It then
 * applies the collected list with applyBatch on JalbetorContract.CONTENT_AUTHORITY. Some entry
 * points do this on the caller's thread, while others start an AsyncTask or a loader and return
 * before the work is done.
 */
package com.jalbetor.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.data.queries.SyncLocalQueries;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.provider.JalbetorContract.JalbetorCallLog;
import com.jalbetor.provider.JalbetorContract.JalbetorContacts;
import com.jalbetor.provider.JalbetorContract.JalbetorDatas;
import com.jalbetor.provider.JalbetorContract.JalbetorImages;
import com.jalbetor.provider.JalbetorContract.JalbetorPhoneLookup;

import java.util.ArrayList;

import static com.jalbetor.util.LogUtils.LOGE;

/**
 * Declares only static members, so no state carries over from one migration call to the next.
 */
public class Migrations {

    /**
     * Log tag passed to every LOGE call when a migration's batch or query fails.
     */
    private static final String TAG = LogUtils.makeLogTag(Migrations.class);


    /**
     * Runs the call-log rewrite first, then the phone-lookup rewrite, synchronously on the
     * caller's thread. Both helpers catch and log their own exceptions, so this line sets the
     * "phone_lookup_migrations_done" flag to false even when a batch failed.
     */
    public static void fixMinMatchError(Context context){
        fixMinMatchInCallLogsTable(context);
        fixMinMatchInPhoneLookupTable(context);
        JalbetorCentral.putBoolean("phone_lookup_migrations_done", false);
    }

    /**
     * Rewrites jalbetor_call_log_min_match for every call-log row with a number. Rows with a
     * null or empty number are skipped and keep their old value. All updates go in one batch,
     * which is applied even when it holds no operations.
     */
    private static void fixMinMatchInCallLogsTable(Context context){
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        // Rows come back ordered by _id ascending, so operations are queued in id order.
        Cursor cursor = context.getContentResolver().query(JalbetorCallLog.CONTENT_URI,
                CallLogsQuery.PROJECTION, null, null, CallLogsQuery.SORT_ORDER);
        // On an empty result moveToFirst returns false, no operation is queued, and the empty
        // batch is still applied below.
        if(cursor!=null && cursor.moveToFirst()) {
            do{
                String number = cursor.getString(CallLogsQuery.LOG_NUMBER);
                String id = cursor.getString(CallLogsQuery.ID);
                if(!TextUtils.isEmpty(number)){
                    // The min-match value is the decimal string of the normalized number's String
                    // hashCode. For example, a normalized "12" hashes to 49*31+50 = 1569 and is
                    // stored as "1569", so numbers that normalize the same get the same value.
                    String minMatch = String.valueOf(PhoneUtils.normalized(context, number).hashCode());
                    batch.add(ContentProviderOperation.newUpdate(JalbetorContract.JalbetorCallLog.buildCallLogUri(id))
                            .withValue("jalbetor_call_log_min_match", minMatch)
                            .build());
                }
            }while (cursor.moveToNext());
        }
        // Closed before the batch runs, since every needed value is already copied into the queued
        // operations.
        if(cursor!=null) cursor.close();
        try {
            context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
        } catch (Exception ex) {
            LOGE(TAG, "Error migration ",ex);
        }
    }

    /**
     * Rewrites jalbetor_phone_lookup_min_match for every lookup row with a non-empty normalized
     * number, in the same way as the call-log version. Each update targets the uri built from the
     * row's data id (column 0), not from a row _id. Failures are logged and not rethrown.
     */
    private static void fixMinMatchInPhoneLookupTable(Context context){
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        Cursor cursor = context.getContentResolver().query(
                JalbetorPhoneLookup.CONTENT_URI, PhoneLookupQuery.PROJECTION, null, null, PhoneLookupQuery.SORT_ORDER);
        if(cursor!=null && cursor.moveToFirst()) {
            do{
                String number = cursor.getString(PhoneLookupQuery.LOG_NUMBER);
                // This is the data id from column 0 of PhoneLookupQuery, which
                // fixDataInPhoneLookupTable fills for rows where it was null.
                String dataId = cursor.getString(PhoneLookupQuery.ID);
                if(!TextUtils.isEmpty(number)){
                    String minMatch = String.valueOf(PhoneUtils.normalized(context, number).hashCode());
                    batch.add(ContentProviderOperation.newUpdate(JalbetorPhoneLookup.buildPhoneLookupUriByDataId(dataId))
                            .withValue("jalbetor_phone_lookup_min_match", minMatch)
                            .build());
                }
            }while (cursor.moveToNext());
        }
        if(cursor!=null) cursor.close();
        try {
            context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
        } catch (Exception ex) {
            LOGE(TAG, "Error migration ",ex);
        }
    }


    /**
     * Starts an asynchronous pass that writes a formatted phone number into each contact row
     * returned by getAllContactPhones. The method returns right after requesting the load, and the
     * updates happen later in the load-complete callback.
     */
    public static void addFormattedPhoneNumbers(final Activity context){
        // Final so the anonymous listener can capture it; the listener appends to this one list
        // and applies it.
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        DataApi data = new DataApi(context);
        ObjectCursorLoader<BasicContact> loader = data.getAllContactPhones().createLoaderForUI(context);
        // The listener is attached before forceLoad, so the loaded cursor is delivered to
        // onLoadComplete.
        loader.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<BasicContact>>() {
            @Override
            public void onLoadComplete(Loader<ObjectCursor<BasicContact>> objectCursorLoader, ObjectCursor<BasicContact> objectCursor) {
                // Each BasicContact yields one update, keyed by its ID and holding the phone
                // formatted by PhoneUtils.formatNumber.
                for(BasicContact basicContact : objectCursor){
                    String formattedPhone = PhoneUtils.formatNumber(context, basicContact.getPhone());

                    batch.add(ContentProviderOperation.newUpdate(JalbetorContacts.buildContactUri(String.valueOf(basicContact.getID())))
                            .withValue("jalbetor_contact_phone_formatted", formattedPhone)
                            .build());
                }
                try {
                    context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                    // The flag is cleared only after applyBatch returns without an exception; on
                    // failure it stays set and the error is logged.
                    JalbetorCentral.putBoolean("should_perform_format_phone_migrations", false);
                } catch (Exception ex) {
                    LOGE(TAG, "Error migration ",ex);
                }
            }
        });
        // Requests the load directly; the result arrives through the listener registered above
        // with id 1.
        loader.forceLoad();
    }

    /**
     * Fills jalbetor_phone_lookup_data_id for lookup rows where it is null. It finds the phone
     * data row with the same contact id, raw contact id and number. Columns 3, 4 and 1 follow
     * PhoneLookupQuery: contact id, raw contact id and normalized number.
     */
    public static void fixDataInPhoneLookupTable(Context context){
        //data_id NULL fix---
        try{
            ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
            // Only lookup rows whose data id is still null are selected.
            Cursor cursor = context.getContentResolver().query(
                    JalbetorPhoneLookup.CONTENT_URI, PhoneLookupQuery.PROJECTION, "jalbetor_phone_lookup_data_id IS NULL", null, PhoneLookupQuery.SORT_ORDER);
            if(cursor!=null && cursor.moveToFirst()) {
                do{
                    // A second query runs for each lookup row, looking for a phone data row with
                    // the same contact id, raw contact id and number (data1).
                    Cursor cursorData = context.getContentResolver().query(
                            JalbetorDatas.CONTENT_URI, DataQuery.PROJECTION,
                            "jalbetor_data_contact_id =? AND jalbetor_data_rawcontact_id =? AND jalbetor_data_type_id" +
                                    " LIKE 'phone' AND data1 LIKE ? "
                            , new String[]{cursor.getString(3), cursor.getString(4), cursor.getString(1)}, null);
                    // When several data rows match, only the first row's _id is used.
                    if(cursorData!=null && cursorData.moveToFirst()){
                        // The update uses a selection on the same three values, not a row uri, so
                        // every lookup row sharing them receives the data id.
                        batch.add(ContentProviderOperation.newUpdate(JalbetorContract.JalbetorPhoneLookup.CONTENT_URI)
                                .withSelection("jalbetor_phone_lookup_contact_id =? AND jalbetor_phone_lookup_raw_contact_id =? AND " +
                                        "jalbetor_phone_lookup_normalized_number LIKE ? ", new String[]{cursor.getString(3), cursor.getString(4), cursor.getString(1)})
                                .withValue("jalbetor_phone_lookup_data_id", cursorData.getString(0))
                                .build());
                    }
                    // The inner cursor is closed on every iteration, whether or not it matched.
                    if(cursorData!=null) cursorData.close();


                }while (cursor.moveToNext());
            }
            if(cursor!=null) cursor.close();

            // All found ids are written in a single batch. An exception from any query or from
            // this call skips the flag reset below.
            context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
        }catch (Exception ex){
            LOGE(TAG, "Error migration ",ex);
            return;
        }

        // Cleared only when the lookup fix above completes without an exception.
        JalbetorCentral.putBoolean("phone_need_recreate_lookup", false);
        //end data_id NULL fix---
    }

    /**
     * Starts FixMinMatchFormatted, which recomputes lookup min-match hashes off the caller's
     * thread; AsyncTask.execute has to be called from the main thread. It returns at once and
     * changes no flag.
     */
    public static void fixMinMatchInPhoneLookupTableV2(){

        FixMinMatchFormatted task = new FixMinMatchFormatted();
        task.execute(new String[][]{});
    }

    /**
     * Starts FixMinMatchPhoneLookup, the variant that normalizes each number before its emptiness
     * check, and returns without waiting.
     */
    public static void fixMinMatchPhoneLookup(){
        FixMinMatchPhoneLookup task = new FixMinMatchPhoneLookup();
        task.execute(new String[][]{});
    }

    /**
     * Starts FixT9Data to rebuild the normalized and keypad name columns in the background, and
     * returns at once.
     */
    public static void fixT9DataTable(){
        FixT9Data task = new FixT9Data();
        task.execute();
    }

    /**
     * Starts FixMinMatchFormattedCalls for the call-log table in the background and returns at
     * once.
     */
    public static void fixMinMatchInCallLogsTableV2(){

        FixMinMatchFormattedCalls task = new FixMinMatchFormattedCalls();
        task.execute(new String[][]{});
    }

    /**
     * Starts FixMinMatchCallLogs, which runs the same call-log rewrite as the V2 task.
     */
    public static void fixMinMatchInCallLogsTableV3(){

        FixMinMatchCallLogs task = new FixMinMatchCallLogs();
        task.execute(new String[][]{});
    }

    /**
     * Starts FixMigrationImagesOldUser, which reconciles image rows with device contact photos in
     * the background.
     */
    public static void fixMigrationImagesOldUser(){
        FixMigrationImagesOldUser task = new FixMigrationImagesOldUser();
        task.execute(new String[][]{});
    }

    /**
     * Copies seven settings from prefixed old keys to MixPanelConstants keys in the
     * "jalbetor_sync_v2" preferences file. A missing old key writes its default (-1, -1L or true),
     * so running this on a fresh install stores those defaults. The old keys are left in place.
     */
    public static void fixCoreSettingsMigration() {
        // Old key names are this prefix plus a suffix, such as the prefix followed by
        // "INSTALL_DATE".
        final String PRE_ROOT_PREFIX = JalbetorContract.CONTENT_AUTHORITY +
                ".util.MixPanelConstants.";
        SharedPreferences mSharedPreferences = JalbetorApplication.getAppContext().getSharedPreferences("jalbetor_sync_v2", Context.MODE_PRIVATE);

        // migrate old settings to core settings
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();

        mEditor.putLong(MixPanelConstants.SETTING_INSTALL_DATE, mSharedPreferences.getLong(PRE_ROOT_PREFIX + "INSTALL_DATE", -1L));
        mEditor.putLong(MixPanelConstants.SETTING_LAST_UPDATED, mSharedPreferences.getLong(PRE_ROOT_PREFIX + "LAST_UPDATED", -1L));
        mEditor.putLong(MixPanelConstants.SETTING_LAST_ON_PAUSE, mSharedPreferences.getLong(PRE_ROOT_PREFIX + "LAST_ON_PAUSE", -1L));
        mEditor.putInt(MixPanelConstants.SETTING_LAST_APP_VERSION_CODE, mSharedPreferences.getInt(PRE_ROOT_PREFIX + "LAST_APP_VERSION_CODE", -1));
        // The old key carries a "LAST_" prefix that the new first-sync setting does not, so the
        // names do not map one to one.
        mEditor.putBoolean(MixPanelConstants.SETTING_IS_FIRST_SYNC, mSharedPreferences.getBoolean(PRE_ROOT_PREFIX + "LAST_IS_FIRST_SYNC", true));
        mEditor.putBoolean(MixPanelConstants.SETTING_IS_FIRST_SYNC_START, mSharedPreferences.getBoolean(PRE_ROOT_PREFIX + "LAST_IS_FIRST_SYNC_START", true));
        mEditor.putLong(MixPanelConstants.SETTING_LAST_INTERNAL_CALL_INTENT_TIME, mSharedPreferences.getLong(PRE_ROOT_PREFIX + "LAST_INTERNAL_CALL_INTENT_TIME", -1L));

        // commit writes synchronously on the calling thread; its boolean result is not checked.
        mEditor.commit();
    }

    /**
     * Works in two passes, each applying its own batch. The first reads device Photo data rows,
     * fingerprints each with SHA-1, and inserts, updates or deletes JalbetorImages rows. The
     * second reads device contacts and rewrites image local urls and the contact photo uris. A
     * RemoteException or OperationApplicationException from applyBatch is rethrown as a
     * RuntimeException after the cursor is closed.
     */
    private static class FixMigrationImagesOldUser extends AsyncTask<String[], Void, Boolean> {
        @Override
        protected Boolean doInBackground(String[]... params) {
            Context mContext = JalbetorApplication.getAppContext();

            /*
            Map <rawcontact local id, image fingerprint> of local images handled so far
              */
            LongSparseArray<String> oLocalPictures = new LongSparseArray<>();

            Cursor cPictures = mContext.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    ImageDataQuery.PROJECTION,
                    ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE},
                    ContactsContract.Data.RAW_CONTACT_ID + " ASC");

            ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

            try {
                String sGeneratedFP;
                if (cPictures != null && cPictures.isBeforeFirst()) {
                    while (cPictures.moveToNext()) {
                        String mimetype = cPictures.getString(ImageDataQuery.DATA_MIMETYPE);
                        if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            String sFingerPrint = oLocalPictures.get(cPictures.getLong(ImageDataQuery.DATA_RAW_CONTACT_ID));
                            // The fingerprint is computed from the photo's Data row uri for every
                            // row, before the branch is chosen.
                            sGeneratedFP = Utils.getSha1FromUri(mContext,
                                    ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, cPictures.getLong(ImageDataQuery.ID)));

                            // For example, if raw contact 7 has photo rows A then B, A finds no
                            // entry, inserts a row with fp(A), and stores 7 to fp(A). B then
                            // compares against fp(A): an empty fp(B) deletes by fp(A), a different
                            // one updates, and an equal one does nothing.
                            if (!TextUtils.isEmpty(sFingerPrint)) { //local image already known
                                if (!TextUtils.isEmpty(sGeneratedFP)) {//image still exists
                                    if (!sGeneratedFP.equalsIgnoreCase(sFingerPrint)) { //image changed

                                        // Every image row for this raw contact gets B's url and
                                        // fingerprint, an emptied cloud url and sync_status 0.
                                        ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(JalbetorImages.CONTENT_URI);
                                        //update
                                        op.withValue("jalbetor_images_cloud_url", "");
                                        op.withValue("jalbetor_images_local_url", ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, cPictures.getLong(ImageDataQuery.ID)).toString());
                                        op.withValue("jalbetor_images_fingerprint", sGeneratedFP);
                                        op.withValue("sync_status", 0);
                                        op.withSelection("jalbetor_images_rawcontact_local_id=?", new String[]{String.valueOf(cPictures.getLong(ImageDataQuery.DATA_RAW_CONTACT_ID))});
                                        batch.add(op.build());
                                    }
                                    continue;
                                } else {//image no longer exists
                                    //delete
                                    ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(JalbetorImages.CONTENT_URI);
                                    // Rows are deleted by the known fingerprint, which also
                                    // removes any other image row with that same fingerprint.
                                    op.withSelection("jalbetor_images_fingerprint=?", new String[]{sFingerPrint});
                                    batch.add(op.build());
                                    continue;
                                }
                            } else {
                                // An empty fingerprint for a first-seen raw contact queues nothing
                                // and leaves the map unchanged.
                                if (!TextUtils.isEmpty(sGeneratedFP)) {
                                    ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(JalbetorImages.CONTENT_URI);
                                    op.withValue("jalbetor_images_local_url", String.valueOf(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, cPictures.getLong(ImageDataQuery.ID))));
                                    op.withValue("jalbetor_images_fingerprint", sGeneratedFP);
                                    op.withValue("jalbetor_images_rawcontact_local_id", cPictures.getLong(ImageDataQuery.DATA_RAW_CONTACT_ID));
                                    batch.add(op.build());

                                    oLocalPictures.put(cPictures.getLong(ImageDataQuery.DATA_RAW_CONTACT_ID), sGeneratedFP);
                                }
                            }
                        }
                    }
                }
                // Unlike the min-match migrations, an empty batch is not applied.
                if (batch.size() > 0) {
                    mContext.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                }

            } catch (RemoteException e) {
                throw new RuntimeException("Problem applying batch operation", e);
            } catch (OperationApplicationException e) {
                throw new RuntimeException("Problem applying batch operation", e);
            } finally {
                if (cPictures != null) {
                    cPictures.close();
                }
            }

            // The list is reused for the second pass; the first batch has already been applied.
            batch.clear();
            // The projection depends on Utils.hasHoneycomb; the code reads column 0 as the contact
            // id and column 4 as the photo id.
            Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, Utils.hasHoneycomb() ? SyncLocalQueries.ContactsQuery11.PROJECTION : SyncLocalQueries.ContactsQuery.PROJECTION, null, null, null);
            try {

                if (cursor != null && cursor.isBeforeFirst()) {
                    while (cursor.moveToNext()) {
                        // column 0: contact id, column 4: photo id
                        if(cursor.getString(4)!=null) {
                            Uri photouri = Utils.isValidContactPhoto(mContext.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0)));
                            // The photo id must parse as a long. The resulting Data uri string is
                            // the key used to match image rows by their stored local url.
                            String photo = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Long.parseLong(cursor.getString(4))).toString();
                            // Utils.isValidContactPhoto returns a uri or null; null leads to the
                            // delete branch below.
                            if (photouri != null) {
                                //UPDATE CLOUD IMAGE uri WITH NEW CONTACT PHOTO
                                ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorImages.CONTENT_URI);

                                op.withValue("jalbetor_images_local_url", String.valueOf(photouri));
                                op.withValue("jalbetor_images_contact_primary", String.valueOf("1"));
                                // Image rows stored under the Data uri form are rewritten to
                                // photouri and marked primary with the string "1".
                                op.withSelection("jalbetor_images_local_url=?", new String[]{String.valueOf(photo)});
                                batch.add(op.build());




                                // A fresh timestamp segment is appended to the uri from
                                // buildImagesUri("id") each time, so the stored value differs on
                                // every run. The same value goes into both the low and high
                                // columns.
                                String valueUri = JalbetorContract.JalbetorImages.buildImagesUri("id").buildUpon().appendPath(String.valueOf(System.currentTimeMillis())).build().toString();
                                op = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorContacts.CONTENT_URI);
                                // The app's contact row is matched by _id equal to the device
                                // contact id from column 0.
                                op.withSelection("_id =?", new String[]{cursor.getString(0)});
                                op.withValue("jalbetor_contact_photo_uri_low", valueUri);
                                op.withValue("jalbetor_contact_photo_uri_high", valueUri);
                                batch.add(op.build());
                            } else {
                                // Image rows for a photo that isValidContactPhoto rejected are
                                // deleted by their local url.
                                ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(JalbetorContract.JalbetorImages.CONTENT_URI);
                                op.withSelection("jalbetor_images_local_url=?", new String[]{String.valueOf(photo)});
                                batch.add(op.build());
                            }
                        }
                    }
                }
                if (batch.size() > 0) {
                    mContext.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                }

            } catch (RemoteException e) {
                throw new RuntimeException("Problem applying batch operation", e);
            } catch (OperationApplicationException e) {
                throw new RuntimeException("Problem applying batch operation", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Always false; the task defines no onPostExecute, so the value is not read here.
            return false;
        }
    }
    /**
     * The index constants follow the projection order. The two RawContactsEntity constants are
     * inherited from the shared data columns, so they name the same columns the Data table
     * exposes.
     */
    private interface ImageDataQuery {
        String[] PROJECTION = new String[]{
                ContactsContract.Data._ID,//0
                ContactsContract.RawContactsEntity.RAW_CONTACT_ID,//1
                ContactsContract.RawContactsEntity.MIMETYPE, //2
        };

        int ID = 0;
        int DATA_RAW_CONTACT_ID = 1;
        int DATA_MIMETYPE = 2;
    }


    /**
     * Projection for the per-row data lookup in fixDataInPhoneLookupTable, which reads only column
     * 0 (_id). The index constants follow the array order.
     */
    public interface DataQuery{
        String[] PROJECTION = {
                "_id",//0
                "jalbetor_data_contact_id",//1
                "jalbetor_data_rawcontact_id", //2
                "jalbetor_data_type_id",//3
                "data1",//4
        };

        int ID = 0;
        int CONTACT_ID = 1;
        int RAWCONTACT_ID = 2;
        int DATA_TYPE = 3;
        int DATA_DATA1 = 4;
    }

    /**
     * Projection shared by every phone-lookup migration. ID is the data id in column 0, not a row
     * _id, and LOG_NUMBER is the normalized number in column 1.
     */
    public interface PhoneLookupQuery {
        String[] PROJECTION = {
                "jalbetor_phone_lookup_data_id",//0
                "jalbetor_phone_lookup_normalized_number",//1
                "jalbetor_phone_lookup_min_match",//2
                "jalbetor_phone_lookup_contact_id",//3
                "jalbetor_phone_lookup_raw_contact_id",//4
        };

        /**
         * Ordering by data id places rows whose data id is null together at one end.
         */
        String SORT_ORDER = "jalbetor_phone_lookup_data_id ASC";

        int ID = 0;
        int LOG_NUMBER = 1;
        int LOG_CONTACT_ID = 3;
        int LOG_RAWCONTACT_ID = 4;
    }

    /**
     * Projection for call-log min-match migrations; ID is the row _id passed to buildCallLogUri.
     */
    public interface CallLogsQuery {

        String[] PROJECTION = {
                "_id",//0
                "jalbetor_call_log_number",//1
                "jalbetor_call_log_min_match",//2
        };

        /**
         * Used by fixMinMatchInCallLogsTable only; the call-log tasks below query with no
         * ordering.
         */
        String SORT_ORDER = "_id ASC";

        int ID = 0;
        int LOG_NUMBER = 1;
    }


    /**
     * Runs the same lookup min-match rewrite as fixMinMatchInPhoneLookupTable, but on an AsyncTask
     * thread using the application context. It returns true only when the batch applies, and a
     * fresh cursor with moveToNext also handles an empty result.
     */
    private static class FixMinMatchFormatted extends AsyncTask<String[], Void, Boolean> {


        @Override
        protected Boolean doInBackground(String[]... params) {
            ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
            Context context = JalbetorApplication.getAppContext();
            Cursor cursor = JalbetorApplication.getAppContext().getContentResolver().query(
                    JalbetorPhoneLookup.CONTENT_URI, PhoneLookupQuery.PROJECTION, null, null, PhoneLookupQuery.SORT_ORDER);
            if(cursor!=null ) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(PhoneLookupQuery.LOG_NUMBER);
                    String dataId = cursor.getString(PhoneLookupQuery.ID);
                    if(!TextUtils.isEmpty(number)){
                        String minMatch = String.valueOf(PhoneUtils.normalized(context, number).hashCode());
                        batch.add(ContentProviderOperation.newUpdate(JalbetorPhoneLookup.buildPhoneLookupUriByDataId(dataId))
                                .withValue("jalbetor_phone_lookup_min_match", minMatch)
                                .build());
                    }
                }
                cursor.close();
            }
            try {
                context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                // Observers of the contacts uri are notified, not observers of the lookup uri, and
                // the change is not flagged for network sync.
                context.getContentResolver().notifyChange(JalbetorContacts.CONTENT_URI, null, false);
                return true;
            } catch (Exception ex) {
                LOGE(TAG, "Error migration ", ex);
            }
            return false;
        }

    }

    /**
     * Differs from FixMinMatchFormatted in that the number is normalized before the emptiness
     * check. A number that normalizes to empty is therefore skipped, and the hash is taken of the
     * number normalized a second time.
     */
    private static class FixMinMatchPhoneLookup extends AsyncTask<String[], Void, Boolean> {


        @Override
        protected Boolean doInBackground(String[]... params) {
            ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
            Context context = JalbetorApplication.getAppContext();
            Cursor cursor = context.getContentResolver().query(
                    JalbetorPhoneLookup.CONTENT_URI, PhoneLookupQuery.PROJECTION, null, null, PhoneLookupQuery.SORT_ORDER);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    String oldNumber = cursor.getString(PhoneLookupQuery.LOG_NUMBER);
                    String number = PhoneUtils.normalized(context, oldNumber);
                    String dataId = cursor.getString(PhoneLookupQuery.ID);

                    if(!TextUtils.isEmpty(number)){
                        String minMatch = String.valueOf(PhoneUtils.normalized(context, number).hashCode());
                        batch.add(ContentProviderOperation.newUpdate(JalbetorPhoneLookup.buildPhoneLookupUriByDataId(dataId))
                                .withValue("jalbetor_phone_lookup_min_match", minMatch)
                                .build());
                    }
                }
                cursor.close();
            }
            try {
                context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                context.getContentResolver().notifyChange(JalbetorContacts.CONTENT_URI, null, false);
                return true;
            } catch (Exception ex) {
                LOGE(TAG, "Error migration ", ex);
            }
            return false;
        }

    }

    /**
     * Rewrites call-log min-match hashes in the background, rows with an empty number being
     * skipped. It notifies the contacts uri and returns true when the batch applies, or false
     * after logging a failure.
     */
    private static class FixMinMatchFormattedCalls extends AsyncTask<String[], Void, Boolean> {


        @Override
        protected Boolean doInBackground(String[]... params) {
            ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
            Context context = JalbetorApplication.getAppContext();
            Cursor cursor = JalbetorApplication.getAppContext().getContentResolver().query(
                    JalbetorCallLog.CONTENT_URI, CallLogsQuery.PROJECTION, null, null, null);
            if(cursor!=null ) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(CallLogsQuery.LOG_NUMBER);
                    // Despite its name, this holds the call-log row _id from column 0.
                    String dataId = cursor.getString(CallLogsQuery.ID);
                    if(!TextUtils.isEmpty(number)){
                        String minMatch = String.valueOf(PhoneUtils.normalized(context, number).hashCode());
                        batch.add(ContentProviderOperation.newUpdate(JalbetorCallLog.buildCallLogUri(dataId))
                                .withValue("jalbetor_call_log_min_match", minMatch)
                                .build());
                    }
                }
                cursor.close();
            }
            try {
                context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                context.getContentResolver().notifyChange(JalbetorContacts.CONTENT_URI, null, false);
                return true;
            } catch (Exception ex) {
                LOGE(TAG, "Error migration ", ex);
            }
            return false;
        }

    }

    /**
     * Runs the same query, hashing, batch and notification steps as FixMinMatchFormattedCalls.
     */
    private static class FixMinMatchCallLogs extends AsyncTask<String[], Void, Boolean> {


        @Override
        protected Boolean doInBackground(String[]... params) {
            ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
            Context context = JalbetorApplication.getAppContext();
            Cursor cursor = JalbetorApplication.getAppContext().getContentResolver().query(
                    JalbetorCallLog.CONTENT_URI, CallLogsQuery.PROJECTION, null, null, null);
            if(cursor!=null ) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(CallLogsQuery.LOG_NUMBER);
                    String dataId = cursor.getString(CallLogsQuery.ID);
                    if(!TextUtils.isEmpty(number)){
                        String minMatch = String.valueOf(PhoneUtils.normalized(context, number).hashCode());
                        batch.add(ContentProviderOperation.newUpdate(JalbetorCallLog.buildCallLogUri(dataId))
                                .withValue("jalbetor_call_log_min_match", minMatch)
                                .build());
                    }
                }
                cursor.close();
            }
            try {
                context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                context.getContentResolver().notifyChange(JalbetorContacts.CONTENT_URI, null, false);
                return true;
            } catch (Exception ex) {
                LOGE(TAG, "Error migration ", ex);
            }
            return false;
        }

    }

    /**
     * Recomputes four name columns for every name data row: the accent-stripped and keypad-digit
     * forms of the complete name and of the last name. The update operations are applied in chunks
     * while iterating, then once more for the remainder.
     */
    private static class FixT9Data extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... aVoid) {

            ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
            Context context = JalbetorApplication.getAppContext();

            // data2: first name, data4: middle name, data3: last name
            Cursor cursor = context.getContentResolver().query(JalbetorDatas.CONTENT_URI, new String []{"_id", "data2", "data4", "data3"}, "jalbetor_data_type_id='name'", null, null);

            if(cursor!=null){
                int count = 0;

                KeypadConverterHelper kch = KeypadConverterHelper.getInstance();

                while (cursor.moveToNext()){
                    String id = cursor.getString(0);
                    Name mName = new Name();
                    mName.firstName = cursor.getString(1);
                    mName.middleName = cursor.getString(2);
                    mName.lastName = cursor.getString(3);


                    // Empty strings are written when the complete name is empty, so earlier values
                    // are overwritten rather than kept.
                    String normalized_name = "";
                    String keypad_name    = "";
                    if(!TextUtils.isEmpty(mName.getNameComplete())) {
                        normalized_name = kch.stripAccents(mName.getNameComplete());
                        keypad_name = kch.convertToKeypadNumber(context, mName.getNameComplete());
                    }

                    String normalized_lastname = "";
                    String keypad_lastname    = "";
                    if(!TextUtils.isEmpty(mName.lastName)) {
                        normalized_lastname = kch.stripAccents(mName.lastName);
                        keypad_lastname = kch.convertToKeypadNumber(context, mName.lastName);
                    }

                    batch.add(ContentProviderOperation.newUpdate(JalbetorDatas.buildDataUri(id))
                            .withValue(DataType.Name.NORMALICED_NAME, normalized_name)
                            .withValue(DataType.Name.NORMALICED_LASTNAME, normalized_lastname)
                            .withValue(DataType.Name.KEYPAD_NAME, keypad_name)
                            .withValue(DataType.Name.KEYPAD_LASTNAME, keypad_lastname)
                            .build());

                    // The post-increment compares the old count, so the first flush happens after
                    // 52 operations and then every 52 after the reset. A failed flush keeps both
                    // the batch and the count, so the next row tries again with the larger list.
                    if(count++>50) {
                        try {
                            context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                            context.getContentResolver().notifyChange(JalbetorContacts.CONTENT_URI, null, false);
                            count = 0;
                            batch.clear();
                        } catch (Exception ex) {
                            LOGE(TAG, "Error migration ", ex);
                        }

                    }

                }
                // Closed before the final apply, which runs even when the cursor was null or the
                // batch is empty.
                cursor.close();
            }

            try {
                // Applies whatever is left after the last chunk, which is fewer than 52 operations
                // when every flush succeeded.
                context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                context.getContentResolver().notifyChange(JalbetorContacts.CONTENT_URI, null, false);
            } catch (Exception ex) {
                LOGE(TAG, "Error migration ", ex);
            }
            return null;
        }
    }
}
