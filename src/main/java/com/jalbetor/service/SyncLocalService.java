/*
 * Copies the device's contacts into the app's own contact tables, doing only the work needed since
 * the last pass. generateDiffNative pages through aggregate contacts twenty at a time in
 * display-name order. It splits each contact's lookup key into raw contacts, classifies each raw
 * contact's source from the device accounts and the cloud source maps, and compares it with a
 * snapshot of the app's raw contacts loaded once by getSnapShotJalbetor. New or changed raw
 * contacts and their data rows become ContentProviderOperations, applied as one batch per page,
 * while unchanged ones produce no operations. After the last page, raw contacts that vanished from
 * the device are flagged deleted and the provider is notified.
 */
package com.jalbetor.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentUris;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.data.queries.SyncLocalQueries;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.model.contact.contact.Address;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Event;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.io.model.profile.WeightedFieldSet;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.DataType;
import com.jalbetor.util.IdGeneratorByRandom;
import com.jalbetor.util.KeypadConverterHelper;
import com.jalbetor.util.Lists;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.LookupUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SourcesCloudHelper;
import com.jalbetor.util.SyncUtils;
import com.jalbetor.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Runs on the IntentService worker thread, so intents are handled one after another, and a request
 * queued during a pass starts another full pass once the current one ends. The snapshot map, the
 * fingerprint map and the cloud maps live only inside one pass and are rebuilt on the next.
 */
public class SyncLocalService extends IntentService {

    /**
     * Intent action qualified by the provider authority. onHandleIntent never reads the action, so
     * any non-null intent starts the same full pass.
     */
    public static final String ACTION_SYNC_NATIVE = JalbetorContract.CONTENT_AUTHORITY + ".ACTION_SYNC_NATIVE";
    private static final String TAG = LogUtils.makeLogTag(SyncLocalService.class);
    /**
     * Page size for the contacts query, used both as the LIMIT of each page and as the step added
     * to the offset. A page returning fewer rows than this ends the loop and triggers the deletion
     * pass.
     */
    private static final int BATCH_LENGTH = 20;

    /**
     * Format template for the large picture URL of a raw contact whose source is "facebook"; %1$s
     * takes the lookup segment key and the request asks for a 500 pixel square.
     */
    private static final String FACEBOOK_URL_USER_IMAGE = "https://graph.facebook.com/%1$s/picture?type=square&width=500&height=500";
    /**
     * Same template at 100 pixels, stored as the picture's small URL.
     */
    private static final String FACEBOOK_URL_USER_IMAGE_MINI = "https://graph.facebook.com/%1$s/picture?type=square&width=100&height=100";

    /**
     * Synthetic account type that readAccounts registers beside every "com.google" account, so
     * lookup segments carrying this type still find an Account by hash.
     */
    private static final String GOOGLE_PLUS = "com.google/plus";
    /**
     * Normalized source name, as returned by the cloud package map, for which the first two
     * characters of the key are dropped, both on the lookup segment key and on the raw contact's
     * source id.
     */
    private static final String GOOGLE_PLUS_NORMALICE = "googlePlus";

    public SyncLocalService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With redelivery off, an intent lost when the process dies is not delivered again.
        // Nothing is lost by that, because every pass recomputes the whole diff from the snapshot
        // on the next start.
        this.setIntentRedelivery(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing. Its action and extras are never read, so every delivered
        // intent runs the same pass.
        if (intent != null) {
            try {
                // Any exception, including the RuntimeException wrapping a failed applyBatch, ends
                // the pass here and is logged and reported. Batches of earlier pages have already
                // been applied and stay applied.
                generateDiffNative();
            } catch (Exception e) {
                showAndSendError(e);
            }
        }
    }

    /**
     * Builds and applies the diff page by page. For each aggregate contact it fills rawcontacts, a
     * map from lookup key text to SnapshotRawcontactNative, in three steps: lookup key segments
     * give candidate entries, the raw contacts query classifies them and drops unchanged ones, and
     * the data query fills their fields. The remaining entries are then written out. Back
     * references inside a page's batch use operation indexes, so a contact's operations must be
     * queued in order: header first, then each raw contact followed by its data rows.
     */
    private void generateDiffNative() {
        // The user id is used only as input to the item id generated for new contact headers.
        String uid = Utils.getUID(this);
        // Offset of the current page. It grows by BATCH_LENGTH after every page, including pages
        // where some contacts failed.
        long lOffSet = 0;
        PhoneNumberUtil oPhoneNumberUtil = PhoneNumberUtil.getInstance();
        // Rows read on the current page; the do-while keeps going while a page comes back full.
        int iRows = 0;
        // Total operations applied across all pages. Any non-zero value forces the final
        // notification.
        int iAccumulated = 0;
        // Device accounts keyed by LookupUtils.getAccountHashCode, which matches the
        // accountHashCode carried by each lookup segment.
        SparseArray<Account> oAccounts = readAccounts();
        // Cloud map from account type hash to normalized source name. A miss is detected at each
        // use by passing "error" as the default value.
        SparseArray<String> oPackagesSourcesCloud = SourcesCloudHelper.getInstance().getSourcesByPackageCloud();
        // Cloud source definitions keyed by source name hash. They supply picture weights, primary
        // id columns, visibility and syncability.
        SparseArray<Source> oSources = SourcesCloudHelper.getInstance().getSourcesCloud();
		
        // Snapshot of the app's raw contacts keyed by native raw contact id. It is read once per
        // pass and extended when raw contacts are attached to an existing header. For every raw
        // contact it decides between insert, update and skip, and it drives the deletion pass.
        LongSparseArray<SnapShotJalbetor> newMatrixLocal = getSnapShotJalbetor();
        // Stored photo fingerprints keyed by native raw contact id. Entries are added as image
        // inserts are queued, so a later photo row of the same raw contact is compared instead of
        // being inserted again.
        LongSparseArray<String> oLocalPictures = getFingerPrints();
        Gson oMyGson = new Gson();
        // Contacts without phone numbers are read at most once a day, and only after the sync
        // notification flag is set. Example: flag true and the last check 25 hours ago gives an
        // email pass and stamps the current time. A check 23 hours ago, or flag false, keeps the
        // phone-only filter.
        boolean importWithEmails = JalbetorCentral.getBoolean("has_sync_notification_appeared", false);
        long isLastProcess = JalbetorCentral.getLong("last_email_check", 0);
        if (importWithEmails && System.currentTimeMillis() - isLastProcess > 24 * 60 * 60 * 1000) {
            // The timestamp is written before the pages run, so a pass that fails still waits a
            // full day before the next email pass.
            JalbetorCentral.putLong("last_email_check", System.currentTimeMillis());
        } else {
            importWithEmails = false;
        }
        do {
            // A fresh batch per page, applied when the page ends. Operations never span pages, so
            // back reference indexes are local to the page.
            ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
            iRows = 0;
            // Paging goes through the sort clause, with LIMIT and OFFSET appended to the ORDER BY
            // text. Example: the third page reads rows 40 to 59 with OFFSET 40. Without the email
            // pass only contacts whose HAS_PHONE_NUMBER is 1 are read.
            Cursor oContacts = getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, Utils.hasHoneycomb() ? SyncLocalQueries.ContactsQuery11.PROJECTION : SyncLocalQueries.ContactsQuery.PROJECTION,
                    importWithEmails ? null : ContactsContract.Contacts.HAS_PHONE_NUMBER + "=? ",
                    importWithEmails ? null : new String[]{"1"},
                    ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC LIMIT " + BATCH_LENGTH + " OFFSET " + lOffSet);            
            try {
                // An empty page skips straight to closing the cursor. iRows then stays 0, which
                // ends the loop after the deletion pass.
                if (oContacts != null && oContacts.getCount() > 0 && oContacts.isBeforeFirst()) {
                    while (oContacts.moveToNext()) {
                        iRows++;
                        // Batch size before this contact, kept so the per-contact catch can drop
                        // only this contact's operations.
                        int iBatchStart = batch.size();
                        try {
                            // Collects this contact's phones, emails and pictures across all its
                            // raw contacts. It also remembers the app-side contact id once any raw
                            // contact is found in the snapshot.
                            ProfileContact oProfileContact = new ProfileContact();

                            // Column 1 of the contacts projection is parsed as a lookup key. Each
                            // segment becomes at most one entry in rawcontacts, keyed by the
                            // segment's original text.
                            ArrayList<LookupUtils.LookupKeySegment> segments = LookupUtils.parse(oContacts.getString(1));
                            HashMap<String, SnapshotRawcontactNative> rawcontacts = new HashMap<String, SnapshotRawcontactNative>();
                            for (LookupUtils.LookupKeySegment segment : segments) {
                                // Set only for segments identified by a source id, whose native id
                                // below is provisional.
                                boolean bAutogenerated = false;
                                SnapshotRawcontactNative srcn = new SnapshotRawcontactNative();
                                switch (segment.lookupType) {
                                    case LookupUtils.LOOKUP_TYPE_SOURCE_ID:
                                        bAutogenerated = true;
                                        // A source-id segment carries no raw contact id, so a
                                        // provisional id is made from the account hash plus the
                                        // key's hash. It is replaced by the real raw contact id
                                        // once the raw contacts query matches the entry.
                                        srcn.rawcontact_native_id = segment.accountHashCode + segment.key.hashCode();
                                        break;
                                    default:
                                        // Other segments carry the raw contact id directly. Their
                                        // original text is cut just after the first hyphen, e.g.
                                        // "7-xyz" becomes "7-". That text is the map key, later
                                        // compared with the text appendToLookupKey builds from the
                                        // raw contact row; an entry whose key differs is never
                                        // classified.
                                        srcn.rawcontact_native_id = Long.valueOf(segment.rawContactId);
                                        if (segment.original != null && segment.original.length() > 1 && segment.original.indexOf("-") > 0) {
                                            segment.original = segment.original.substring(0, segment.original.indexOf("-") + 1);
                                        }
                                }
                                // Only segments whose account exists on the device get a source
                                // here. Others keep a null source unless the raw contacts query
                                // classifies them.
                                if (oAccounts.get(segment.accountHashCode) != null) {
                                    Account account = oAccounts.get(segment.accountHashCode);
                                    // A miss in the cloud package map returns the "error" default,
                                    // so an unmapped account type falls back to the raw type
                                    // string.
                                    if (!oPackagesSourcesCloud.get(account.type.hashCode(), "error").equalsIgnoreCase("error")) {
                                        srcn.rawcontact_source_android = oPackagesSourcesCloud.get(account.type.hashCode());
                                        // For the GOOGLE_PLUS_NORMALICE source the first two key
                                        // characters are dropped, e.g. "abc123" becomes "c123".
                                        // Keys of two characters or fewer are left as they are.
                                        if (segment.key != null && segment.key.length() > 2 && srcn.rawcontact_source_android.equalsIgnoreCase(GOOGLE_PLUS_NORMALICE)) {
                                            segment.key = segment.key.substring(2, segment.key.length());
                                        }
                                    } else {
                                        srcn.rawcontact_source_android = account.type;
                                    }
                                    srcn.rawcontact_source_account_name = account.name;
                                    // Raw contacts of the "facebook" source get a picture built
                                    // from the segment key, weighted by that source's picture
                                    // weight. addPicture keeps one picture per account name.
                                    if (srcn.rawcontact_source_android.equalsIgnoreCase("facebook")) {
                                        Picture picture = new Picture();
                                        picture.largeUrl = String.format(FACEBOOK_URL_USER_IMAGE, segment.key);
                                        picture.smallUrl = String.format(FACEBOOK_URL_USER_IMAGE_MINI, segment.key);
                                        oProfileContact.addPicture(srcn.rawcontact_source_account_name, oSources.get("facebook".hashCode()).getWeight().getPicture(), picture);
                                    }
                                }
                                // These are provisional values, which the raw contacts query
                                // overwrites for the entries it matches. Version "0" cannot come
                                // from that query, because it excludes version 0.
                                srcn.rawcontact_source_contact_id = segment.key;
                                srcn.rawcontact_source_version = "0"; //Creation
                                // A source-id segment whose provisional id is already in the
                                // snapshot is skipped entirely and never enters rawcontacts.
                                if (newMatrixLocal.indexOfKey(srcn.rawcontact_native_id) >= 0 && bAutogenerated) {
                                    continue;
                                }
                                // Two segments with the same original text collapse into one
                                // entry, and the later one wins.
                                rawcontacts.put(segment.original, srcn);
                            }
                            // Becomes true once this contact is known to have an app-side header,
                            // either from a snapshot hit or from an earlier raw contact. It
                            // prevents a second header insert.
                            boolean bNoCreateHeader = false;
                            // Reads only live raw contacts of this aggregate with a non-zero
                            // version. Column 0 of the contacts projection is the aggregate
                            // contact id.
                            Cursor oRawContacts = getContentResolver().query(
                                    ContactsContract.RawContacts.CONTENT_URI, Utils.hasICS() ? SyncLocalQueries.RawContactsQueryApi14.PROJECTION : SyncLocalQueries.RawContactsQuery.PROJECTION,
                                    ContactsContract.RawContacts.DELETED + "=? AND " + ContactsContract.RawContacts.CONTACT_ID + "=? AND " + ContactsContract.RawContacts.VERSION + " !=?",
                                    new String[]{"0", oContacts.getString(0), "0"}, null);
                            try {
                                if (oRawContacts != null && oRawContacts.isBeforeFirst()) {
                                    while (oRawContacts.moveToNext()) {
                                        String sType;
                                        if (Utils.hasICS()) {
                                            // On API 14 and above the data set (column 10) is
                                            // appended as "type/dataSet". This is how a plus raw
                                            // contact yields the GOOGLE_PLUS type registered in
                                            // readAccounts. A null type (the device's own book)
                                            // stays null.
                                            sType = oRawContacts.getString(2) == null ? null : oRawContacts.getString(2) + (oRawContacts.getString(10) != null ? "/" + oRawContacts.getString(10) : "");
                                        } else {
                                            sType = oRawContacts.getString(2);
                                        }
                                        // Rebuilds the lookup key text for this raw contact from
                                        // its type, its account name in column 1, its raw id in
                                        // column 0 and its source id in column 4. The result is
                                        // matched against the entries made from the contact's
                                        // lookup key.
                                        StringBuilder st = new StringBuilder();
                                        LookupUtils.appendToLookupKey(st, sType, oRawContacts.getString(1), oRawContacts.getLong(0), oRawContacts.getString(4), "");

                                        // A raw contact whose rebuilt key matches no entry is
                                        // ignored.
                                        if (rawcontacts.containsKey(st.toString())) {
                                            SnapshotRawcontactNative srcn = rawcontacts.get(st.toString());
                                            // The rebuilt key is parsed again only to learn its
                                            // lookup type. That type chooses how the source name,
                                            // account name and source contact id are derived.
                                            ArrayList<LookupUtils.LookupKeySegment> segmen = LookupUtils.parse(st.toString());
                                            switch (segmen.get(0).lookupType) {
                                                case LookupUtils.LOOKUP_TYPE_SOURCE_ID:
                                                    // A source-id raw contact without an account type
                                                    // belongs to the device book: the source becomes
                                                    // "phone", the account becomes the client id, and
                                                    // the contact id becomes the raw contact id.
                                                    if (sType == null) {
                                                        srcn.rawcontact_source_android = "phone";
                                                        srcn.rawcontact_source_account_name = JalbetorCentral.getInstance().getClientID();
                                                        srcn.rawcontact_source_contact_id = String.valueOf(oRawContacts.getLong(0));
                                                    } else {
                                                        // Account types mapped to "sim" are handled like the
                                                        // device book, but under the "sim" source.
                                                        if (oPackagesSourcesCloud.get(sType.hashCode()) != null && oPackagesSourcesCloud.get(sType.hashCode()).equals("sim")) {
                                                            srcn.rawcontact_source_android = "sim";
                                                            srcn.rawcontact_source_account_name = JalbetorCentral.getInstance().getClientID();
                                                            srcn.rawcontact_source_contact_id = String.valueOf(oRawContacts.getLong(0));
                                                        } else {
                                                            // Otherwise the row's account name and source id are
                                                            // kept, then adjusted according to the mapped source
                                                            // name.
                                                            srcn.rawcontact_source_account_name = oRawContacts.getString(1);
                                                            srcn.rawcontact_source_contact_id = oRawContacts.getString(4);
                                                            if (!oPackagesSourcesCloud.get(sType.hashCode(), "error").equalsIgnoreCase("error")) {
                                                                srcn.rawcontact_source_android = oPackagesSourcesCloud.get(sType.hashCode());
                                                                // For the plus source the first two characters of
                                                                // the source id are dropped and the account name is
                                                                // blanked. Example: "ab12345" becomes "12345" with
                                                                // account "".
                                                                if (srcn.rawcontact_source_contact_id != null && srcn.rawcontact_source_contact_id.length() > 2 && srcn.rawcontact_source_android.equalsIgnoreCase(GOOGLE_PLUS_NORMALICE)) {
                                                                    srcn.rawcontact_source_contact_id = srcn.rawcontact_source_contact_id.substring(2, srcn.rawcontact_source_contact_id.length());
                                                                    srcn.rawcontact_source_account_name = "";
                                                                } else if (srcn.rawcontact_source_contact_id != null && srcn.rawcontact_source_android.equalsIgnoreCase("exchange")) {
                                                                    srcn.rawcontact_source_account_name = JalbetorCentral.getInstance().getClientID();
                                                                    srcn.rawcontact_source_contact_id = String.valueOf(oRawContacts.getLong(0));
                                                                }
                                                            } else {
                                                                // Unmapped types keep the raw type string as their
                                                                // source name.
                                                                srcn.rawcontact_source_android = sType;
                                                            }
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    // Raw-id lookups default to the client id as account
                                                    // and the raw contact id as source contact id,
                                                    // before the source refines them.
                                                    srcn.rawcontact_source_account_name = JalbetorCentral.getInstance().getClientID();
                                                    srcn.rawcontact_source_contact_id = String.valueOf(oRawContacts.getLong(0));
                                                    if (sType == null) {
                                                        srcn.rawcontact_source_android = "phone";
                                                    } else if (sType != null && !oPackagesSourcesCloud.get(sType.hashCode(), "error").equalsIgnoreCase("error")) {
                                                        srcn.rawcontact_source_android = oPackagesSourcesCloud.get(sType.hashCode());
                                                        // A known cloud source can name a primary column.
                                                        // Its value, found by name in the raw contacts
                                                        // projection, replaces the source contact id.
                                                        if (oSources.get(srcn.rawcontact_source_android.hashCode()) != null) {
                                                            Source source = oSources.get(srcn.rawcontact_source_android.hashCode());
                                                            if (source.getPrimary() != null) {
                                                                srcn.rawcontact_source_contact_id = oRawContacts.getString(oRawContacts.getColumnIndex(source.getPrimary()));
                                                            }
                                                            // A source that is not global and whose visible
                                                            // value is not 1 gets a blank account name.
                                                            if (!source.isGlobal() & source.getVisible() != 1) {
                                                                srcn.rawcontact_source_account_name = "";
                                                            }
                                                        }
                                                    } else {
                                                        srcn.rawcontact_source_android = sType;
                                                    }
                                                    break;

                                            }

                                            // Real ids and sync columns are taken for every
                                            // matched entry. This overwrites the provisional id of
                                            // source-id segments, so data rows can be matched to
                                            // the entry by raw contact id.
                                            srcn.rawcontact_native_id = oRawContacts.getLong(0);
                                            srcn.rawcontact_source_version = oRawContacts.getString(5);
                                            srcn.rawcontact_sync1 = oRawContacts.getString(6);
                                            srcn.rawcontact_sync2 = oRawContacts.getString(7);
                                            srcn.rawcontact_sync3 = oRawContacts.getString(8);
                                            srcn.rawcontact_sync4 = oRawContacts.getString(9);

                                            if (srcn.rawcontact_source_android != null) {
                                                rawcontacts.put(st.toString(), srcn);
                                            }
                                            // Snapshot hit: the contact already has an app-side
                                            // header, and its id is adopted for all raw contacts
                                            // of this contact.
                                            if (newMatrixLocal.indexOfKey(srcn.rawcontact_native_id) >= 0) {
                                                bNoCreateHeader = true;
                                                oProfileContact.setContactId(newMatrixLocal.get(srcn.rawcontact_native_id).rawcontact_contact_id);
                                                // Same version and same account means nothing
                                                // changed, so the entry is removed and produces no
                                                // rows. Example: snapshot version "5" with account
                                                // "a" against row version "5" with account "a" is
                                                // removed. Row version "6" is rewritten.
                                                if (newMatrixLocal.get(srcn.rawcontact_native_id).rawcontact_version.equals(srcn.rawcontact_source_version) && newMatrixLocal.get(srcn.rawcontact_native_id).rawcontact_account.equals(srcn.rawcontact_source_account_name)) {
                                                    rawcontacts.remove(st.toString());
                                                } else {
                                                    // Any difference first updates the stored version
                                                    // and account on the app's raw contact row, selected
                                                    // by its app-side id.
                                                    Builder builderUpdate = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorRawContacts.CONTENT_URI);
                                                    builderUpdate.withSelection("_id=?", new String[]{String.valueOf(newMatrixLocal.get(srcn.rawcontact_native_id).rawcontact_id)});
                                                    builderUpdate.withValue("jalbetor_rawcontact_origin_version", srcn.rawcontact_source_version);
                                                    builderUpdate.withValue("jalbetor_rawcontac_origin_account", srcn.rawcontact_source_account_name);
                                                    batch.add(builderUpdate.build());

                                                    // A version change deletes the raw contact's data
                                                    // rows and phone lookup rows. The entry stays in
                                                    // rawcontacts, so its fields are inserted again
                                                    // further down under the snapshot ids. An
                                                    // account-only change needs no new data, so the
                                                    // entry is removed after the update.
                                                    if (!newMatrixLocal.get(srcn.rawcontact_native_id).rawcontact_version.equals(srcn.rawcontact_source_version)) {
                                                        builderUpdate = ContentProviderOperation.newDelete(JalbetorContract.JalbetorDatas.CONTENT_URI);
                                                        builderUpdate.withSelection("jalbetor_data_rawcontact_id=?", new String[]{String.valueOf(newMatrixLocal.get(srcn.rawcontact_native_id).rawcontact_id)});
                                                        batch.add(builderUpdate.build());
                                                        builderUpdate = ContentProviderOperation.newDelete(JalbetorContract.JalbetorPhoneLookup.CONTENT_URI);
                                                        builderUpdate.withSelection("jalbetor_phone_lookup_raw_contact_id=?", new String[]{String.valueOf(newMatrixLocal.get(srcn.rawcontact_native_id).rawcontact_id)});
                                                        batch.add(builderUpdate.build());
                                                    } else {
                                                        rawcontacts.remove(st.toString());
                                                    }
                                                }
                                            } else {
                                                // The raw contact is not in the snapshot, but a
                                                // sibling raw contact already supplied the header
                                                // id, so it is attached to that header instead of
                                                // creating a new one.
                                                if (oProfileContact.getContactId() != -1) {
                                                    bNoCreateHeader = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                // Closes the cursor on any failure and rethrows, so an exception
                                // from one row reaches the per-contact catch with the cursor
                                // released.
                                if (oRawContacts != null) {
                                    oRawContacts.close();
                                }
                                throw e;
                            }
                            if (oRawContacts != null) {
                                oRawContacts.close();
                            }
                            // Reads all data rows of the aggregate, ordered by raw contact id.
                            // Column 1 is the raw contact id and column 3 the mimetype.
                            Cursor oData = getContentResolver().query(ContactsContract.Data.CONTENT_URI, SyncLocalQueries.DataQuery.PROJECTION,
                                    ContactsContract.Data.CONTACT_ID + "=? ",
                                    new String[]{oContacts.getString(0)},
                                    ContactsContract.Data.RAW_CONTACT_ID + " ASC");
                            try {
                                if (oData != null && oData.isBeforeFirst()) {
                                    while (oData.moveToNext()) {
                                        // Each row is matched to an entry by native id with a
                                        // linear scan. Rows of removed, unchanged raw contacts
                                        // find no entry and are ignored.
                                        for (Map.Entry<String, SnapshotRawcontactNative> rawcontact : rawcontacts.entrySet()) {
                                            if (rawcontact.getValue().rawcontact_native_id == oData.getLong(1)) {
                                                SnapshotRawcontactNative srcn = rawcontact.getValue();
                                                String mimeType = oData.getString(3);
                                                // Name parts come from fixed projection columns. A
                                                // later name row for the same raw contact replaces
                                                // the earlier one.
                                                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                    Name name = new Name();
                                                    name.firstName = oData.getString(6);
                                                    name.middleName = oData.getString(7);
                                                    name.lastName = oData.getString(8);
                                                    name.prefix = oData.getString(10);
                                                    name.suffix = oData.getString(9);
                                                    srcn.name = name;
                                                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                    // A phone is kept only when its digits parse into a
                                                    // long. An empty digit string, or one too long for a
                                                    // long, throws and the row is dropped without a log.
                                                    // Example: "(555) 123-4567" normalizes to
                                                    // 5551234567.
                                                    try {
                                                        Phone phone = new Phone();
                                                        phone.original = oData.getString(12);
                                                        phone.normalized = Long.parseLong(PhoneNumberUtil.normalizeDigitsOnly(phone.original));
                                                        phone.type = DataType.convertPhoneType(oData.getInt(11));
                                                        // Every phone gets the same weight,
                                                        // Integer.MAX_VALUE, under the raw contact's source.
                                                        // The profile's phones decide whether the contact is
                                                        // written at all.
                                                        oProfileContact.addPhone(srcn.rawcontact_source_android, Integer.MAX_VALUE, phone);
                                                        if (srcn.phone == null) {
                                                            srcn.phone = new ArrayList<Phone>();
                                                        }
                                                        srcn.phone.add(phone);
                                                    } catch (Exception e) { //Invalid phone
                                                    }
                                                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                    Email email = new Email();
                                                    email.email = oData.getString(13);
                                                    // An email is kept only when it is non-empty and
                                                    // accepted by Utils.validateEmail. Kept emails count
                                                    // toward the write decision in the same way as
                                                    // phones.
                                                    if (!TextUtils.isEmpty(email.email) && Utils.validateEmail(email.email)) {
                                                        email.type = DataType.convertEmailType(oData.getInt(14));
                                                        oProfileContact.addEmail(srcn.rawcontact_source_android, Integer.MAX_VALUE, email);
                                                        if (srcn.email == null) {
                                                            srcn.email = new ArrayList<Email>();
                                                        }
                                                        srcn.email.add(email);
                                                    }
                                                } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                    // Websites are kept as read, a null value included.
                                                    // They do not by themselves make the contact
                                                    // eligible for writing.
                                                    String url = oData.getString(21);
                                                    if (srcn.url == null) {
                                                        srcn.url = new ArrayList<String>();
                                                    }
                                                    srcn.url.add(url);
                                                } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                    Address address = new Address();
                                                    address.address1 = oData.getString(16);
                                                    address.city = oData.getString(17);
                                                    address.country = oData.getString(19);
                                                    address.zip = oData.getString(20);
                                                    address.state = oData.getString(18);

                                                    // Addresses whose formatted text is blank after
                                                    // trimming are dropped.
                                                    if (address.getFormattedAddress().trim().length() > 0) {
                                                        if (srcn.address == null) {
                                                            srcn.address = new ArrayList<Address>();
                                                        }
                                                        srcn.address.add(address);
                                                    }
                                                } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                    // Company and title are kept even when both are
                                                    // null.
                                                    Work work = new Work();
                                                    work.company = oData.getString(24);
                                                    work.position = oData.getString(25);
                                                    if (srcn.work == null) {
                                                        srcn.work = new ArrayList<Work>();
                                                    }
                                                    srcn.work.add(work);
                                                } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                    String about = oData.getString(28);
                                                    // Notes starting with "<HTCData" are not used as the
                                                    // about text. A later note replaces an earlier one.
                                                    if (!TextUtils.isEmpty(about) && !about.startsWith("<HTCData")) {
                                                        srcn.about = about;
                                                    }
                                                } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                    try {
                                                        // Event dates must match yyyy-MM-dd. Example:
                                                        // "1990-03-15" gives month 3 (Calendar months start
                                                        // at 0), day 15, year 1990 and day of year 74.
                                                        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                        Date date = dt.parse(oData.getString(26));
                                                        Calendar cal = Calendar.getInstance();
                                                        cal.setTime(date);
                                                        Event event = new Event();
                                                        event.month = cal.get(Calendar.MONTH) + 1;
                                                        event.day = cal.get(Calendar.DATE);
                                                        event.year = cal.get(Calendar.YEAR);
                                                        event.dayofyear = cal.get(Calendar.DAY_OF_YEAR);
                                                        event.type = DataType.convertEventType(oData.getInt(27));
                                                        if (srcn.event == null) {
                                                            srcn.event = new ArrayList<Event>();
                                                        }
                                                        srcn.event.add(event);
                                                    } catch (Exception e) {
                                                        // A date that does not parse drops only this event:
                                                        // the break leaves the entry scan and the next data
                                                        // row is read.
                                                        break;
                                                    }
                                                } else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                    // Compares the stored fingerprint of this raw
                                                    // contact with a SHA-1 of the photo, read through
                                                    // the data row whose id is in column 29.
                                                    String sFingerPrint = oLocalPictures.get(oData.getLong(1));
                                                    String sGeneratedFP = Utils.getSha1FromUri(this, ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, oData.getLong(29)));

                                                    if (!TextUtils.isEmpty(sFingerPrint)) {
                                                        if (!TextUtils.isEmpty(sGeneratedFP)) {
                                                            // Both fingerprints present and different: the image
                                                            // row is pointed at the new local photo, its cloud
                                                            // URL is cleared, and it is marked pending sync.
                                                            if (!sGeneratedFP.equalsIgnoreCase(sFingerPrint)) {
                                                                Builder builderImages = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorImages.CONTENT_URI);
                                                                builderImages.withValue("jalbetor_images_cloud_url", "");
                                                                builderImages.withValue("jalbetor_images_local_url", ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, oData.getLong(29)).toString());
                                                                builderImages.withValue("jalbetor_images_fingerprint", sGeneratedFP);
                                                                builderImages.withValue("sync_status", JalbetorContract.PENDING_SYNC);
                                                                builderImages.withSelection("jalbetor_images_rawcontact_local_id=?", new String[]{String.valueOf(oData.getLong(1))});
                                                                batch.add(builderImages.build());
                                                            }
                                                        } else {
                                                            // A stored fingerprint with no readable photo
                                                            // deletes the image rows carrying that fingerprint.
                                                            Builder builderImages = ContentProviderOperation.newDelete(JalbetorContract.JalbetorImages.CONTENT_URI);
                                                            builderImages.withSelection("jalbetor_images_fingerprint=?", new String[]{sFingerPrint});
                                                            batch.add(builderImages.build());
                                                        }
                                                    } else if (!TextUtils.isEmpty(sGeneratedFP)) {
                                                        // No stored fingerprint: a new image row is inserted
                                                        // and the map is updated, so another photo row of
                                                        // the same raw contact in this pass is compared
                                                        // against it rather than inserted a second time.
                                                        Builder builderImages = ContentProviderOperation.newInsert(JalbetorContract.JalbetorImages.CONTENT_URI);
                                                        builderImages.withValue("jalbetor_images_local_url", String.valueOf(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, oData.getLong(29))));
                                                        builderImages.withValue("jalbetor_images_fingerprint", sGeneratedFP);
                                                        builderImages.withValue("jalbetor_images_rawcontact_local_id", oData.getLong(1));
                                                        batch.add(builderImages.build());
                                                        oLocalPictures.put(oData.getLong(1), sGeneratedFP);
                                                    }

                                                }
                                                rawcontacts.put(rawcontact.getKey(), srcn);
                                                // The scan stops at the first matching entry,
                                                // because a data row belongs to a single raw
                                                // contact.
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                // Same close-and-rethrow pattern as for the raw contacts cursor.
                                if (oData != null) {
                                    oData.close();
                                }
                                throw e;
                            }
                            if (oData != null) {
                                oData.close();
                            }
                            // Only contacts whose remaining raw contacts gave at least one phone
                            // or valid email are written. When every raw contact was unchanged the
                            // profile holds none of them, so the contact produces no operations,
                            // photo updates included.
                            if (oProfileContact.getPhones().size() > 0 || oProfileContact.getEmails().size() > 0) {
                                // The distinct source names of the remaining raw contacts are
                                // stored as a JSON array on a new header. Example: one "phone" and
                                // one "sim" raw contact give a two-element array; the order is
                                // that of the HashSet and is not fixed.
                                Set<String> sources = new HashSet<String>();
                                Type setType = new TypeToken<Set<String>>() {
                                }.getType();
                                for (Map.Entry<String, SnapshotRawcontactNative> rawcontact : rawcontacts.entrySet()) {
                                    sources.add(rawcontact.getValue().rawcontact_source_android);
                                }
                                String myListSources = oMyGson.toJson(sources, setType);


                                //Check if there is at least one rawcontact with values
                                boolean isNotNull = false;
                                for (Map.Entry<String, SnapshotRawcontactNative> rawcontact : rawcontacts.entrySet()) {
                                    // Only entries with both an account name and a source contact
                                    // id can be written, so without one of them nothing for this
                                    // contact is queued.
                                    if (rawcontact.getValue().rawcontact_source_account_name != null && rawcontact.getValue().rawcontact_source_contact_id != null) {
                                        isNotNull = true;
                                    }
                                }
                                Uri photouri = null;
                                // Column 4 of the contacts row holds a photo data id. Image rows
                                // stored under that data URI are re-pointed at the URI returned by
                                // isValidContactPhoto and flagged primary, or deleted when that
                                // check returns null.
                                if (oContacts.getString(4) != null) {
                                    photouri = Utils.isValidContactPhoto(getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, oContacts.getLong(0)));
                                    String photo = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Long.parseLong(oContacts.getString(4))).toString();
                                    if (photouri != null) {
                                        Builder builderImages = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorImages.CONTENT_URI);
                                        builderImages.withValue("jalbetor_images_local_url", String.valueOf(photouri));
                                        builderImages.withValue("jalbetor_images_contact_primary", String.valueOf("1"));
                                        builderImages.withSelection("jalbetor_images_local_url=?", new String[]{String.valueOf(photo)});
                                        batch.add(builderImages.build());
                                    } else {
                                        Builder builderImages = ContentProviderOperation.newDelete(JalbetorContract.JalbetorImages.CONTENT_URI);
                                        builderImages.withSelection("jalbetor_images_local_url=?", new String[]{String.valueOf(photo)});
                                        batch.add(builderImages.build());
                                    }
                                }
                                if (isNotNull) {
                                    // Batch index of the header insert when one is queued. A value
                                    // of -1 means the header already exists and children write its
                                    // id directly.
                                    int iNumberOperationContact = -1;
                                    if (bNoCreateHeader) {
                                        // The header id is taken from any remaining raw contact
                                        // found in the snapshot, or else from the id a sibling raw
                                        // contact supplied.
                                        long lContactId = -1;
                                        for (Map.Entry<String, SnapshotRawcontactNative> rawcontact : rawcontacts.entrySet()) {
                                            if (newMatrixLocal.indexOfKey(rawcontact.getValue().rawcontact_native_id) >= 0) {
                                                lContactId = newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id;
                                                break;
                                            }
                                        }
                                        if (lContactId == -1) {
                                            lContactId = oProfileContact.getContactId();
                                        }
                                        // An existing header only gets its favourite flag from
                                        // column 3 and, with a valid photo, new photo URIs. Its
                                        // name and phone are not rewritten.
                                        if (lContactId != -1) {
                                            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorContacts.CONTENT_URI);
                                            builder.withSelection("_id =?", new String[]{String.valueOf(lContactId)});
                                            builder.withValue("jalbetor_contact_is_favorite", oContacts.getLong(3));
                                            if (photouri != null) {
                                                // The current time is appended as a path segment, so
                                                // the stored photo URI changes on every pass that
                                                // sees a valid photo.
                                                String valueUri = JalbetorContract.JalbetorImages.buildImagesUri("id").buildUpon().appendPath(String.valueOf(System.currentTimeMillis())).build().toString();
                                                builder.withValue("jalbetor_contact_photo_uri_low", valueUri);
                                                builder.withValue("jalbetor_contact_photo_uri_high", valueUri);
                                            }

                                            builder.withYieldAllowed(true);
                                            batch.add(builder.build());
                                        }
                                    } else {
                                        // On Honeycomb and later the alternative display name
                                        // comes from column 5. Earlier releases derive it by
                                        // parsing the display name in column 2, and keep "" when
                                        // that name is empty.
                                        String sNameAlt = "";
                                        if (Utils.hasHoneycomb()) {
                                            sNameAlt = oContacts.getString(5);
                                        } else {
                                            String sTempNameAlt = oContacts.getString(2);
                                            if (sTempNameAlt != null && sTempNameAlt.length() > 0) {
                                                sNameAlt = Name.parse(sTempNameAlt).getDisplayAltName();
                                            }
                                        }
                                        // The header's index is read before the header is added,
                                        // so it equals the position of the insert that children
                                        // back-reference.
                                        iNumberOperationContact = batch.size();
                                        Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorContacts.CONTENT_URI);
                                        builder.withValue("jalbetor_contact_local_id", oContacts.getLong(0));
                                        builder.withValue("jalbetor_contact_displayname", oContacts.getString(2));
                                        builder.withValue("jalbetor_contact_displayname_alt", sNameAlt);
                                        // Phone fields are filled from the profile's first phone.
                                        // A contact written only because of its emails gets no
                                        // phone values and no photo URIs.
                                        if (oProfileContact.getPhones().size() > 0) {
                                            builder.withValue("jalbetor_contact_has_phone", String.valueOf(1));
                                            builder.withValue("jalbetor_contact_phone", oProfileContact.getDefaultPhone().original);
                                            builder.withValue("jalbetor_contact_phone_formatted", PhoneUtils.formatNumberAlways(this, oProfileContact.getDefaultPhone().original));
                                            if (photouri != null) {
                                                String valueUri = JalbetorContract.JalbetorImages.buildImagesUri("id").buildUpon().appendPath(String.valueOf(System.currentTimeMillis())).build().toString();
                                                builder.withValue("jalbetor_contact_photo_uri_low", valueUri);
                                                builder.withValue("jalbetor_contact_photo_uri_high", valueUri);
                                            }
                                        }
                                        // Item id generated by IdGeneratorByRandom from the
                                        // current time and the user id.
                                        builder.withValue("jalbetor_contact_itemid", new IdGeneratorByRandom().generateHashedLongId(String.valueOf(System.currentTimeMillis()), uid));
                                        builder.withValue("jalbetor_contact_is_favorite", oContacts.getLong(3));
                                        builder.withValue("jalbetor_sources", myListSources);
                                        builder.withYieldAllowed(true);
                                        batch.add(builder.build());
                                    }
                                    for (Map.Entry<String, SnapshotRawcontactNative> rawcontact : rawcontacts.entrySet()) {
                                        if (rawcontact.getValue().rawcontact_source_account_name != null && rawcontact.getValue().rawcontact_source_contact_id != null) {
                                            // Raw contacts of an unknown or non-syncable source
                                            // are stored as NO_SYNCABLE. Only known syncable
                                            // sources are queued as PENDING_SYNC.
                                            int synceable = JalbetorContract.NO_SYNCABLE;
                                            if (oSources.get(rawcontact.getValue().rawcontact_source_android.hashCode()) != null) {
                                                if (oSources.get(rawcontact.getValue().rawcontact_source_android.hashCode()).isSyncable()) {
                                                    synceable = JalbetorContract.PENDING_SYNC;
                                                } else {
                                                    synceable = JalbetorContract.NO_SYNCABLE;
                                                }
                                            }
                                            // Index of this raw contact's operation. Its data rows
                                            // back-reference it when the operation is an insert.
                                            int iNumberOperationRawcontact = batch.size();
                                            boolean bUpdate = false;
                                            Builder builderRaw = ContentProviderOperation.newInsert(JalbetorContract.JalbetorRawContacts.CONTENT_URI);
                                            // Not in the snapshot, so the raw contact is inserted.
                                            // With an existing header the contact id is written
                                            // directly and the native id is registered in the
                                            // snapshot map, so later checks in this pass treat it
                                            // as known. With a new header the contact id is
                                            // back-referenced.
                                            if (newMatrixLocal.indexOfKey(rawcontact.getValue().rawcontact_native_id) < 0) {
                                                if (iNumberOperationContact == -1) {
                                                    builderRaw.withValue("jalbetor_contact_id", oProfileContact.getContactId());
                                                    SnapShotJalbetor oSSC = new SnapShotJalbetor();
                                                    oSSC.rawcontact_id = rawcontact.getValue().rawcontact_native_id;
                                                    oSSC.rawcontact_contact_id = oProfileContact.getContactId();
                                                    newMatrixLocal.put(rawcontact.getValue().rawcontact_native_id, oSSC);
                                                } else {
                                                    builderRaw.withValueBackReference("jalbetor_contact_id", iNumberOperationContact);
                                                }
                                                builderRaw.withYieldAllowed(true);
                                            } else {
                                                // In the snapshot, so the row matched by native id
                                                // is updated. Its data rows then take both ids from
                                                // the snapshot instead of back references.
                                                bUpdate = true;
                                                builderRaw = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorRawContacts.CONTENT_URI);
                                                builderRaw.withSelection("jalbetor_rawcontact_local_id=?", new String[]{String.valueOf(rawcontact.getValue().rawcontact_native_id)});
                                            }
                                            builderRaw.withValue("jalbetor_rawcontact_origin_item_id", rawcontact.getValue().rawcontact_source_contact_id);
                                            builderRaw.withValue("jalbetor_rawcontac_origin_account", rawcontact.getValue().rawcontact_source_account_name);
                                            builderRaw.withValue("jalbetor_rawcontact_origin_version", rawcontact.getValue().rawcontact_source_version);
                                            builderRaw.withValue("jalbetor_rawcontact_local_id", rawcontact.getValue().rawcontact_native_id);
                                            builderRaw.withValue("jalbetor_rawcontact_local_lookup", rawcontact.getKey());
                                            builderRaw.withValue("jalbetor_rawcontact_origin_name", rawcontact.getValue().rawcontact_source_android);
                                            builderRaw.withValue("sync1", rawcontact.getValue().rawcontact_sync1);
                                            builderRaw.withValue("sync2", rawcontact.getValue().rawcontact_sync2);
                                            builderRaw.withValue("sync3", rawcontact.getValue().rawcontact_sync3);
                                            builderRaw.withValue("sync4", rawcontact.getValue().rawcontact_sync4);
                                            // Revision is reset to 0 and the created time is set
                                            // on updates as well as inserts. The sync columns are
                                            // copied from the device row.
                                            builderRaw.withValue("jalbetor_rawcontact_revision", 0);
                                            builderRaw.withValue("sync_status", synceable);
                                            builderRaw.withValue("jalbetor_rawcontact_created", System.currentTimeMillis());
                                            batch.add(builderRaw.build());
                                            Builder builderData;
                                            // A "facebook" raw contact stores the profile's first
                                            // picture as a picture data row, provided the profile
                                            // has one.
                                            if ("facebook".equals(rawcontact.getValue().rawcontact_source_android)) {
                                                Picture picture = oProfileContact.getDefaultPicture();
                                                if (picture != null) {
                                                    builderData = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                                                    if (bUpdate) {
                                                        builderData.withValue("jalbetor_data_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id);
                                                        builderData.withValue("jalbetor_data_rawcontact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_id);
                                                    } else {
                                                        if (iNumberOperationContact == -1) {
                                                            builderData.withValue("jalbetor_data_contact_id", oProfileContact.getContactId());
                                                        } else {
                                                            builderData.withValueBackReference("jalbetor_data_contact_id", iNumberOperationContact);
                                                        }
                                                        builderData.withValueBackReference("jalbetor_data_rawcontact_id", iNumberOperationRawcontact);
                                                    }
                                                    builderData.withValue("jalbetor_data_type_id", "picture");
                                                    builderData.withValue(DataType.Photo.PHOTO_LARGE, picture.largeUrl);
                                                    builderData.withValue(DataType.Photo.PHOTO_SMALL, picture.smallUrl);
                                                    batch.add(builderData.build());
                                                }
                                            }
                                            // The name row stores display, accent-stripped and
                                            // keypad forms. stripAccents and convertToKeypadNumber
                                            // build the search forms from the complete name and
                                            // from the last name.
                                            if (rawcontact.getValue().name != null) {
                                                builderData = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                                                if (bUpdate) {
                                                    builderData.withValue("jalbetor_data_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id);
                                                    builderData.withValue("jalbetor_data_rawcontact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_id);
                                                } else {
                                                    if (iNumberOperationContact == -1) {
                                                        builderData.withValue("jalbetor_data_contact_id", oProfileContact.getContactId());
                                                    } else {
                                                        builderData.withValueBackReference("jalbetor_data_contact_id", iNumberOperationContact);
                                                    }
                                                    builderData.withValueBackReference("jalbetor_data_rawcontact_id", iNumberOperationRawcontact);
                                                }
                                                builderData.withValue("jalbetor_data_type_id", "name");
                                                builderData.withValue(DataType.Name.FIRST_NAME, rawcontact.getValue().name.firstName);
                                                builderData.withValue(DataType.Name.MIDDLE_NAME, rawcontact.getValue().name.middleName);
                                                builderData.withValue(DataType.Name.LAST_NAME, rawcontact.getValue().name.lastName);
                                                builderData.withValue(DataType.Name.DISPLAY_NAME, rawcontact.getValue().name.getDisplayName());
                                                builderData.withValue(DataType.Name.SUFFIX, rawcontact.getValue().name.suffix);
                                                builderData.withValue(DataType.Name.PREFIX, rawcontact.getValue().name.prefix);
                                                builderData.withValue(DataType.Name.NORMALICED_NAME,
                                                        KeypadConverterHelper.getInstance().stripAccents(rawcontact.getValue().name.getNameComplete()));
                                                builderData.withValue(DataType.Name.NORMALICED_LASTNAME,
                                                        KeypadConverterHelper.getInstance().stripAccents(rawcontact.getValue().name.lastName));
                                                builderData.withValue(DataType.Name.KEYPAD_NAME,
                                                        KeypadConverterHelper.getInstance().convertToKeypadNumber(this, rawcontact.getValue().name.getNameComplete()));
                                                builderData.withValue(DataType.Name.KEYPAD_LASTNAME,
                                                        KeypadConverterHelper.getInstance().convertToKeypadNumber(this, rawcontact.getValue().name.lastName));
                                                batch.add(builderData.build());
                                            }
                                            if (rawcontact.getValue().phone != null) {
                                                for (int i = 0; i < rawcontact.getValue().phone.size(); i++) {
                                                    // Each phone is normalized against the device
                                                    // country. A possible number is parsed for its
                                                    // country code and national number, e.g. "+34 600
                                                    // 123 456" with region ES gives 34 and 600123456.
                                                    // Anything else, or a parse failure, keeps all
                                                    // digits with country code 0. The digit parse cannot
                                                    // fail here, because the phone was kept only after
                                                    // its digits parsed.
                                                    if (oPhoneNumberUtil.isPossibleNumber(rawcontact.getValue().phone.get(i).original, Utils.getCountry(this))) {
                                                        try {
                                                            Phonenumber.PhoneNumber phoneParsed = oPhoneNumberUtil.parse(rawcontact.getValue().phone.get(i).original, Utils.getCountry(this).toUpperCase());
                                                            rawcontact.getValue().phone.get(i).countryCode = phoneParsed.getCountryCode();
                                                            rawcontact.getValue().phone.get(i).normalized = phoneParsed.getNationalNumber();
                                                        } catch (NumberParseException e) {
                                                            rawcontact.getValue().phone.get(i).normalized = Long.parseLong(PhoneNumberUtil.normalizeDigitsOnly(rawcontact.getValue().phone.get(i).original));
                                                            rawcontact.getValue().phone.get(i).countryCode = 0;
                                                        }
                                                    } else {
                                                        rawcontact.getValue().phone.get(i).normalized = Long.parseLong(PhoneNumberUtil.normalizeDigitsOnly(rawcontact.getValue().phone.get(i).original));
                                                        rawcontact.getValue().phone.get(i).countryCode = 0;
                                                    }
                                                    // The data insert's index is taken first, so the
                                                    // lookup row right after it can back-reference it.
                                                    int iNumberOperationData = batch.size();
                                                    builderData = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                                                    if (bUpdate) {
                                                        builderData.withValue("jalbetor_data_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id);
                                                        builderData.withValue("jalbetor_data_rawcontact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_id);
                                                    } else {
                                                        if (iNumberOperationContact == -1) {
                                                            builderData.withValue("jalbetor_data_contact_id", oProfileContact.getContactId());
                                                        } else {
                                                            builderData.withValueBackReference("jalbetor_data_contact_id", iNumberOperationContact);
                                                        }
                                                        builderData.withValueBackReference("jalbetor_data_rawcontact_id", iNumberOperationRawcontact);
                                                    }
                                                    builderData.withValue("jalbetor_data_type_id", "phone");
                                                    builderData.withValue(DataType.Phone.ORIGINAL, rawcontact.getValue().phone.get(i).original);
                                                    builderData.withValue(DataType.Phone.TYPE, String.valueOf(rawcontact.getValue().phone.get(i).type));
                                                    builderData.withValue(DataType.Phone.NORMALIZED, rawcontact.getValue().phone.get(i).normalized);
                                                    builderData.withValue(DataType.Phone.COUNTRY_CODE, rawcontact.getValue().phone.get(i).countryCode);
                                                    batch.add(builderData.build());

                                                    // Each phone also gets a lookup row holding the hash
                                                    // of PhoneUtils.normalized and its digits only. A
                                                    // version change deletes these rows together with
                                                    // the data rows.
                                                    builderData = ContentProviderOperation.newInsert(JalbetorContract.JalbetorPhoneLookup.CONTENT_URI);
                                                    builderData.withValueBackReference("jalbetor_phone_lookup_data_id", iNumberOperationData);
                                                    if (bUpdate) {
                                                        builderData.withValue("jalbetor_phone_lookup_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id);
                                                        builderData.withValue("jalbetor_phone_lookup_raw_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_id);
                                                    } else {
                                                        if (iNumberOperationContact == -1) {
                                                            builderData.withValue("jalbetor_phone_lookup_contact_id", oProfileContact.getContactId());
                                                        } else {
                                                            builderData.withValueBackReference("jalbetor_phone_lookup_contact_id", iNumberOperationContact);
                                                        }
                                                        builderData.withValueBackReference("jalbetor_phone_lookup_raw_contact_id", iNumberOperationRawcontact);
                                                    }
                                                    // The min-match value is the decimal string of the
                                                    // hash code, not the number itself.
                                                    String finalNumber = String.valueOf(PhoneUtils.normalized(this, rawcontact.getValue().phone.get(i).original).hashCode());
                                                    builderData.withValue("jalbetor_phone_lookup_min_match", finalNumber);
                                                    builderData.withValue("jalbetor_phone_lookup_normalized_number", PhoneNumberUtil.normalizeDigitsOnly(rawcontact.getValue().phone.get(i).original));
                                                    batch.add(builderData.build());
                                                }
                                            }
                                            if (rawcontact.getValue().email != null) {
                                                // One data row per email, with its converted type
                                                // written as a string.
                                                for (int i = 0; i < rawcontact.getValue().email.size(); i++) {
                                                    builderData = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                                                    if (bUpdate) {
                                                        builderData.withValue("jalbetor_data_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id);
                                                        builderData.withValue("jalbetor_data_rawcontact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_id);
                                                    } else {
                                                        if (iNumberOperationContact == -1) {
                                                            builderData.withValue("jalbetor_data_contact_id", oProfileContact.getContactId());
                                                        } else {
                                                            builderData.withValueBackReference("jalbetor_data_contact_id", iNumberOperationContact);
                                                        }
                                                        builderData.withValueBackReference("jalbetor_data_rawcontact_id", iNumberOperationRawcontact);
                                                    }
                                                    builderData.withValue("jalbetor_data_type_id", "email");
                                                    builderData.withValue(DataType.Email.ADDRESS, rawcontact.getValue().email.get(i).email);
                                                    builderData.withValue(DataType.Email.TYPE, String.valueOf(rawcontact.getValue().email.get(i).type));
                                                    batch.add(builderData.build());
                                                }
                                            }
                                            if (rawcontact.getValue().url != null) {
                                                // One data row per website, with the value passed
                                                // through String.valueOf.
                                                for (int i = 0; i < rawcontact.getValue().url.size(); i++) {
                                                    builderData = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                                                    if (bUpdate) {
                                                        builderData.withValue("jalbetor_data_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id);
                                                        builderData.withValue("jalbetor_data_rawcontact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_id);
                                                    } else {
                                                        if (iNumberOperationContact == -1) {
                                                            builderData.withValue("jalbetor_data_contact_id", oProfileContact.getContactId());
                                                        } else {
                                                            builderData.withValueBackReference("jalbetor_data_contact_id", iNumberOperationContact);
                                                        }
                                                        builderData.withValueBackReference("jalbetor_data_rawcontact_id", iNumberOperationRawcontact);
                                                    }
                                                    builderData.withValue("jalbetor_data_type_id", "url");
                                                    builderData.withValue(DataType.Website.URL, String.valueOf(rawcontact.getValue().url.get(i)));
                                                    batch.add(builderData.build());
                                                }
                                            }
                                            if (rawcontact.getValue().address != null) {
                                                for (int i = 0; i < rawcontact.getValue().address.size(); i++) {
                                                    builderData = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                                                    if (bUpdate) {
                                                        builderData.withValue("jalbetor_data_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id);
                                                        builderData.withValue("jalbetor_data_rawcontact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_id);
                                                    } else {
                                                        if (iNumberOperationContact == -1) {
                                                            builderData.withValue("jalbetor_data_contact_id", oProfileContact.getContactId());
                                                        } else {
                                                            builderData.withValueBackReference("jalbetor_data_contact_id", iNumberOperationContact);
                                                        }
                                                        builderData.withValueBackReference("jalbetor_data_rawcontact_id", iNumberOperationRawcontact);
                                                    }
                                                    builderData.withValue("jalbetor_data_type_id", "address");
                                                    // The structured fields and the COMPLETE text are
                                                    // set only when some field is non-null, but the row
                                                    // is inserted either way. COMPLETE joins address,
                                                    // city, state and country, each followed by a space,
                                                    // skipping nulls and leaving out the zip. Example:
                                                    // "1 Main St", city "Springfield", no state, country
                                                    // "US" gives "1 Main St Springfield US ".
                                                    if (
                                                            rawcontact.getValue().address.get(i).address1 != null ||
                                                                    rawcontact.getValue().address.get(i).country != null ||
                                                                    rawcontact.getValue().address.get(i).zip != null ||
                                                                    rawcontact.getValue().address.get(i).city != null ||
                                                                    rawcontact.getValue().address.get(i).state != null
                                                            ) {
                                                        builderData.withValue(DataType.Address.COMPLETE, (
                                                                (rawcontact.getValue().address.get(i).address1 != null ? rawcontact.getValue().address.get(i).address1 + " " : "") +
                                                                        (rawcontact.getValue().address.get(i).city != null ? rawcontact.getValue().address.get(i).city + " " : "") +
                                                                        (rawcontact.getValue().address.get(i).state != null ? rawcontact.getValue().address.get(i).state + " " : "") +
                                                                        (rawcontact.getValue().address.get(i).country != null ? rawcontact.getValue().address.get(i).country + " " : "")));
                                                        builderData.withValue(DataType.Address.ADDRESS1, rawcontact.getValue().address.get(i).address1);
                                                        builderData.withValue(DataType.Address.COUNTRY, rawcontact.getValue().address.get(i).country);
                                                        builderData.withValue(DataType.Address.ZIP, rawcontact.getValue().address.get(i).zip);
                                                        builderData.withValue(DataType.Address.CITY, rawcontact.getValue().address.get(i).city);
                                                        builderData.withValue(DataType.Address.STATE, rawcontact.getValue().address.get(i).state);
                                                    }
                                                    batch.add(builderData.build());

                                                }

                                            }
                                            if (rawcontact.getValue().work != null) {
                                                // One data row per organization entry, holding
                                                // company and title.
                                                for (int i = 0; i < rawcontact.getValue().work.size(); i++) {
                                                    builderData = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                                                    if (bUpdate) {
                                                        builderData.withValue("jalbetor_data_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id);
                                                        builderData.withValue("jalbetor_data_rawcontact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_id);
                                                    } else {
                                                        if (iNumberOperationContact == -1) {
                                                            builderData.withValue("jalbetor_data_contact_id", oProfileContact.getContactId());
                                                        } else {
                                                            builderData.withValueBackReference("jalbetor_data_contact_id", iNumberOperationContact);
                                                        }
                                                        builderData.withValueBackReference("jalbetor_data_rawcontact_id", iNumberOperationRawcontact);
                                                    }
                                                    builderData.withValue("jalbetor_data_type_id", "work");
                                                    builderData.withValue(DataType.Work.COMPANY, rawcontact.getValue().work.get(i).company);
                                                    builderData.withValue(DataType.Work.TITLE, rawcontact.getValue().work.get(i).position);
                                                    batch.add(builderData.build());
                                                }
                                            }
                                            // At most one about row per raw contact, since a later
                                            // note replaced an earlier one while reading.
                                            if (rawcontact.getValue().about != null) {
                                                builderData = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                                                if (bUpdate) {
                                                    builderData.withValue("jalbetor_data_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id);
                                                    builderData.withValue("jalbetor_data_rawcontact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_id);
                                                } else {
                                                    if (iNumberOperationContact == -1) {
                                                        builderData.withValue("jalbetor_data_contact_id", oProfileContact.getContactId());
                                                    } else {
                                                        builderData.withValueBackReference("jalbetor_data_contact_id", iNumberOperationContact);
                                                    }
                                                    builderData.withValueBackReference("jalbetor_data_rawcontact_id", iNumberOperationRawcontact);
                                                }
                                                builderData.withValue("jalbetor_data_type_id", "about");
                                                builderData.withValue(DataType.About.ABOUT, rawcontact.getValue().about);
                                                batch.add(builderData.build());
                                            }
                                            if (rawcontact.getValue().event != null) {
                                                // One row per parsed event, holding year, day,
                                                // month, day of year, and the converted type written
                                                // as a string.
                                                for (int i = 0; i < rawcontact.getValue().event.size(); i++) {
                                                    builderData = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                                                    if (bUpdate) {
                                                        builderData.withValue("jalbetor_data_contact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_contact_id);
                                                        builderData.withValue("jalbetor_data_rawcontact_id", newMatrixLocal.get(rawcontact.getValue().rawcontact_native_id).rawcontact_id);
                                                    } else {
                                                        if (iNumberOperationContact == -1) {
                                                            builderData.withValue("jalbetor_data_contact_id", oProfileContact.getContactId());
                                                        } else {
                                                            builderData.withValueBackReference("jalbetor_data_contact_id", iNumberOperationContact);
                                                        }
                                                        builderData.withValueBackReference("jalbetor_data_rawcontact_id", iNumberOperationRawcontact);
                                                    }
                                                    builderData.withValue("jalbetor_data_type_id", "event");
                                                    builderData.withValue(DataType.Event.YEAR, rawcontact.getValue().event.get(i).year);
                                                    builderData.withValue(DataType.Event.DAY, rawcontact.getValue().event.get(i).day);
                                                    builderData.withValue(DataType.Event.MONTH, rawcontact.getValue().event.get(i).month);
                                                    builderData.withValue(DataType.Event.DAY_OF_YEAR, rawcontact.getValue().event.get(i).dayofyear);
                                                    builderData.withValue(DataType.Event.TYPE, String.valueOf(rawcontact.getValue().event.get(i).type));
                                                    batch.add(builderData.build());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // One failing contact is logged and skipped. Operations it already
                            // appended to the batch are removed, so none of them is applied.
                            // Later back-reference indexes stay valid because they are taken
                            // from the batch size after the removal.
                            batch.subList(iBatchStart, batch.size()).clear();
                            LogUtils.LOGE(TAG, "Error importing contact", e);
                        }
                    }
                }
            } catch (Throwable e) {
                // Only failures outside the per-contact catch reach here, and they end the whole
                // pass.
                if (oContacts != null) {
                    oContacts.close();
                }
                throw e;
            }
            if (oContacts != null) {
                oContacts.close();
            }
            // The offset grows by a full page even when contacts were skipped, so paging follows
            // row position in name order.
            lOffSet += BATCH_LENGTH;
            // After the last page, the device's live raw contact ids are read whole (the pages
            // skip contacts without phones); a snapshot raw contact of the device not among them
            // was deleted there and is flagged deleted for the cloud sync to upload.
            if (iRows < BATCH_LENGTH) {
                // Example: 45 contacts give pages of 20, 20 and 5, and the deletion pass runs
                // after the third page. With exactly 40 contacts a fourth, empty page runs it.
                Set<Long> live = new HashSet<Long>();
                Cursor oLive = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                        ContactsContract.RawContacts.DELETED + "=?", new String[]{"0"}, null);
                while (oLive != null && oLive.moveToNext()) {
                    live.add(oLive.getLong(0));
                }
                if (oLive != null) {
                    oLive.close();
                }
                // Batch size before the deletion updates, used to tell whether any were added.
                int iDeletes = batch.size();
                for (int i = 0; i < newMatrixLocal.size(); i++) {
                    // Only snapshot rows flagged fromDevice are considered. The update matches
                    // only rows not yet deleted, so a row already flagged is not rewritten.
                    if (newMatrixLocal.valueAt(i).fromDevice && !live.contains(newMatrixLocal.keyAt(i))) {
                        batch.add(ContentProviderOperation.newUpdate(JalbetorContract.JalbetorRawContacts.CONTENT_URI)
                                .withSelection("jalbetor_rawcontact_local_id=? AND jalbetor_rawcontact_deleted=?", new String[]{String.valueOf(newMatrixLocal.keyAt(i)), "0"})
                                .withValue("jalbetor_rawcontact_deleted", 1).withValue("sync_status", JalbetorContract.PENDING_SYNC).build());
                    }
                }
                if (batch.size() > iDeletes) {
                    // Mark contacts whose raw contacts are all deleted, as SyncCloudHelper does
                    batch.add(ContentProviderOperation.newUpdate(JalbetorContract.JalbetorContacts.CONTENT_URI)
                            .withSelection("_id IN (SELECT jalbetor_contact_id FROM raw_contacts WHERE sync_status !=-1 GROUP BY jalbetor_contact_id HAVING MIN(jalbetor_rawcontact_deleted) = 1 ) ", null)
                            .withValue("jalbetor_contact_deleted", 1).build());
                }
            }
            try {
                if (batch.size() > 0) {
                    // One applyBatch per page. Yield points set on headers and inserted raw
                    // contacts let the provider yield its transaction between contacts.
                    getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
                    iAccumulated += batch.size();
                }
            } catch (RemoteException e) {
                // Both failures become a RuntimeException that ends the pass. The batches of
                // earlier pages stay applied.
                throw new RuntimeException("Problem applying batch operation", e);
            } catch (OperationApplicationException e) {
                throw new RuntimeException("Problem applying batch operation", e);
            }
        } while (iRows == BATCH_LENGTH);

        // Notify local provider of the change that will trigger the UI to reload
        if (iAccumulated > 0 || !JalbetorCentral.getBoolean("action_finish", false)) {
            // The flag makes the first completed pass notify even when nothing changed. Later
            // passes notify only after applying operations.
            JalbetorCentral.putBoolean("action_finish", true);
            getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, false);
            // SyncUtils.initSyncProvider runs under the same condition, right after the
            // notification.
            SyncUtils.initSyncProvider(this);
        }

    }

    /**
     * Logs the exception and reports its message as the "error_sync_local_process" analytics event
     * through MixPanelUtils. A failure while reporting is logged and swallowed, so nothing escapes
     * onHandleIntent.
     */
    private void showAndSendError(Exception e) {
        try {
            LogUtils.LOGE(TAG, "Sync local error", e);
            JSONObject prop = new JSONObject();
            if (e != null) {
                prop.put("error_message", e.getMessage());
            }
            MixPanelUtils.getInstance().trackMixPanelEvent("error_sync_local_process", prop);
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "Error sending Mixpanel Event", ex);
        }
    }

    /**
     * Maps device accounts by LookupUtils.getAccountHashCode of type and name, which is the key
     * that lookup segments carry. A null AccountManager leaves the map empty, so no segment finds
     * an account.
     */
    private SparseArray<Account> readAccounts() {
        SparseArray<Account> myAccounts = new SparseArray<Account>();
        AccountManager am = AccountManager.get(this);
        if (am != null) {
            Account[] accounts = am.getAccounts();
            for (Account account : accounts) {
                myAccounts.put(LookupUtils.getAccountHashCode(account.type, account.name), account);
                // Each "com.google" account is also registered under the GOOGLE_PLUS type with the
                // same name, so lookup segments of that type find an Account and a source mapping.
                if (account.type != null && account.type.equalsIgnoreCase("com.google")) {
                    Account newAccount = new Account(account.name, GOOGLE_PLUS);
                    myAccounts.put(LookupUtils.getAccountHashCode(GOOGLE_PLUS, account.name), newAccount);
                }
            }
        }
        return myAccounts;
    }

    /**
     * Loads stored photo fingerprints keyed by native raw contact id (column 0), with the
     * fingerprint in column 1. When two rows share a key, the last one read wins.
     */
    private LongSparseArray<String> getFingerPrints() {
        LongSparseArray<String> myMatrixLocal = new LongSparseArray<String>();
        Cursor oContacts = getContentResolver().query(
                JalbetorContract.JalbetorImages.CONTENT_URI, SyncLocalQueries.ImagesQuery.PROJECTION, null, null, null);
        // Closes the cursor on any failure and rethrows; on success it is closed after the loop.
        try {
            if (oContacts != null && oContacts.isBeforeFirst()) {
                while (oContacts.moveToNext()) {
                    myMatrixLocal.put(oContacts.getLong(0), oContacts.getString(1));
                }
            }
        } catch (Throwable e) {
        	if(oContacts != null) {
                oContacts.close();	
        	}
            throw e;
        }
        if (oContacts != null) {
            oContacts.close();	
    	}

        return myMatrixLocal;
    }
	
    /**
     * Loads the snapshot of the app's raw contacts joined to their contacts, keyed by native raw
     * contact id. This map is what generateDiffNative compares every device raw contact against.
     */
    private LongSparseArray<SnapShotJalbetor> getSnapShotJalbetor() {

        LongSparseArray<SnapShotJalbetor> myMatrixLocal = new LongSparseArray<SnapShotJalbetor>();
        LongSparseArray<String> myHeaders = new LongSparseArray<String>();
        // Load contacts details
        Cursor oContacts = getContentResolver().query(
                JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS, SyncLocalQueries.InternalContactsQuery.PROJECTION,
                "jalbetor_rawcontact_local_id!=?", new String[]{"-1"}, null);

        try {
            if (oContacts != null && oContacts.isBeforeFirst()) {
                while (oContacts.moveToNext()) {
                    SnapShotJalbetor oSSC = new SnapShotJalbetor();
                    // Column 1 is the app's raw contact row id and column 0 its contact header id.
                    // Column 2, the native raw contact id, is the map key.
                    oSSC.rawcontact_id = oContacts.getLong(1);
                    oSSC.rawcontact_contact_id = oContacts.getLong(0);
                    // Version and account are compared with the device row on each pass. A null
                    // account is stored as "" so the comparison has a non-null receiver.
                    oSSC.rawcontact_version = oContacts.getString(3);
                    oSSC.rawcontact_account = oContacts.getString(4) != null ? oContacts.getString(4) : "";
                    // fromDevice is true only when column 7 is 0 and the account is non-null.
                    oSSC.fromDevice = oContacts.getInt(7) == 0 && oContacts.getString(4) != null;
                    // Rows sharing a native id overwrite each other, and the last one read wins.
                    myMatrixLocal.put(oContacts.getLong(2), oSSC);
                    if (oContacts.getLong(5) != -1) {
                        myHeaders.put(oContacts.getLong(5), oContacts.getString(6));
                    }
                }
            }
        } catch (Throwable e) {
        	if(oContacts != null) {
                oContacts.close();	
        	}
            throw e;
        }
		if (oContacts != null) {
            oContacts.close();	
    	}

        return myMatrixLocal;
    }

    /**
     * Working state for one device raw contact during a pass: its source, its version and sync
     * columns, and the fields read from its data rows. Lists stay null until a first value
     * arrives, and the writers check for null before looping.
     */
    class SnapshotRawcontactNative {

        /**
         * Native raw contact id. For source-id segments it is provisional until the raw contacts
         * query matches the entry.
         */
        long rawcontact_native_id;

        /**
         * Normalized source name, such as "phone", "sim" or a cloud-mapped name. It selects the
         * cloud Source and is stored as the origin name.
         */
        String rawcontact_source_android;
        String rawcontact_source_account_name;
        String rawcontact_source_contact_id;
        /**
         * Version of the device row, compared with the snapshot version to decide whether data
         * rows are rewritten.
         */
        String rawcontact_source_version;

        String rawcontact_sync1;
        String rawcontact_sync2;
        String rawcontact_sync3;
        String rawcontact_sync4;

        Name name;
        ArrayList<Phone> phone;
        ArrayList<Email> email;
        ArrayList<String> url;
        ArrayList<Address> address;
        ArrayList<Work> work;
        String about;
        ArrayList<Event> event;
        ArrayList<Picture> pictures;
    }

    /**
     * One app raw contact as stored before the pass, held in the snapshot map under its native raw
     * contact id.
     */
    class SnapShotJalbetor {
        /**
         * Row id of the app-side raw contact, used as the selection and as
         * jalbetor_data_rawcontact_id when an existing raw contact is updated.
         */
        long rawcontact_id;
        /**
         * Id of the app-side contact header, which all raw contacts of the aggregate adopt.
         */
        long rawcontact_contact_id;
        String rawcontact_version;
        String rawcontact_account;
        // Live and copied from a device raw contact (LinkActivity's local raw contacts have no account).
        boolean fromDevice;
    }

    /**
     * Per-contact aggregate built while reading data rows. Its phones and emails decide whether
     * the contact is written, and its first phone and first picture fill the header and the
     * picture row. contactId stays -1 until a raw contact is found in the snapshot.
     */
    class ProfileContact {

        private long contactId = -1;
        private Set<WeightedField<Picture>> pictures = new WeightedFieldSet<WeightedField<Picture>>();
        private Set<WeightedField<Phone>> phones = new WeightedFieldSet<WeightedField<Phone>>();
        private Set<WeightedField<Email>> emails = new WeightedFieldSet<WeightedField<Email>>();

        /**
         * Keeps one picture per source. A second picture from the same source only fills in a
         * missing large URL. Example: an existing entry with an empty largeUrl takes the new URL,
         * while a non-empty one keeps its own and the new picture is dropped.
         */
        public void addPicture(String source, int weight, Picture picture) {
            boolean alreadyAdded = false;
            for (WeightedField<Picture> pic : pictures) {
                if (pic.getSource().equals(source)) {
                    alreadyAdded = true;
                    if ((pic.getValue().largeUrl == null || pic.getValue().largeUrl.equals("")) && picture.largeUrl != null && !picture.largeUrl.equals("")) {
                        pic.getValue().largeUrl = picture.largeUrl;
                    }
                    break;
                }
            }
            if (!alreadyAdded) {
                pictures.add(new WeightedField<Picture>(source, weight, picture));
            }
        }

        public void addPhone(String source, int weight, Phone phone) {
            phones.add(new WeightedField<Phone>(source, weight, phone));
        }

        public void addEmail(String source, int weight, Email email) {
            emails.add(new WeightedField<Email>(source, weight, email));
        }

        public Set<WeightedField<Picture>> getPictures() {
            return pictures;
        }

        public Set<WeightedField<Phone>> getPhones() {
            return phones;
        }

        public Set<WeightedField<Email>> getEmails() {
            return emails;
        }

        /**
         * First element in the set's iteration order, or null when the set is empty. Callers check
         * getPhones().size() before using it.
         */
        public Phone getDefaultPhone() {
            return phones.size() > 0 ? phones.iterator().next().getValue() : null;
        }

        /**
         * First picture in iteration order, or null when there is none; the picture branch checks
         * for null before writing.
         */
        public Picture getDefaultPicture() {
            return pictures.size() > 0 ? pictures.iterator().next().getValue() : null;
        }

        public void setContactId(long value) {
            contactId = value;
        }

        public long getContactId() {
            return contactId;
        }

    }
}
