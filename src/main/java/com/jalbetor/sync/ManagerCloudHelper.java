/*
 * Applies contact records received from a sync server (RawContact) to the local contact tables.
 * executeRevisionResponseContact finds the local raw contact for an item, by the item's source ids
 * or by its server item id. It then updates that raw contact when the server revision is newer, or
 * inserts a new one under the contact whose item id equals the item's group id. updateData queues
 * deletion of every data and phone lookup row of that raw contact, then queues one insert per
 * field. It also records each processed RawContact per contact id in oMatrixTemp. updateContact
 * reads the contact back, adds those cached records and queues an update of the contact's summary
 * columns. All queued operations go into a caller-owned batch that this class appends to but does
 * not apply.
 */
package com.jalbetor.sync;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalbetor.io.internal.Source;
import com.jalbetor.io.model.contact.contact.Action;
import com.jalbetor.io.model.contact.contact.Address;
import com.jalbetor.io.model.contact.contact.Education;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Event;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Note;
import com.jalbetor.io.model.contact.contact.Opportunity;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.io.model.contact.types.InstitutionType;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.profile.loader.ContactQueries;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.DataType;
import com.jalbetor.util.KeypadConverterHelper;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SourcesCloudHelper;
import com.jalbetor.util.Utils;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Instances keep state across calls: oMatrixTemp gathers every RawContact handled per contact id
 * until clearMatrix runs, so one instance can serve a whole run of server responses.
 */
public class ManagerCloudHelper {
    private static final String TAG = LogUtils.makeLogTag(ManagerCloudHelper.class);
    /**
     * Shared libphonenumber instance that updateData uses to validate and split each phone number,
     * with sCountry as the default region.
     */
    private final PhoneNumberUtil oPhoneNumberUtil;
    private final Context mContext;
    /**
     * Region code passed to the phone number parser, so numbers written without an international
     * prefix are read as local to this region.
     */
    private final String sCountry;
    /**
     * Serialises lists and nested objects (devices, work manager and company info, rating reviews,
     * business info lists, contact sources) into JSON text columns.
     */
    private final Gson gson = new Gson();
    /**
     * Stores sources information
     */
    private final SparseArray<Source> oSources;
    /**
     * Maps a contact id, as a string, to the RawContacts updateData has processed for it.
     * updateContact adds these to the contact it reads back. This is needed because the data
     * inserts for those records are still only queued in the batch when the read happens. Only
     * clearMatrix empties it.
     */
    private final HashMap<String, ArrayList<RawContact>> oMatrixTemp = new HashMap<>();

    /**
     * Reads the cloud source list, the device country and the phone parser once, so each later
     * call reuses them.
     */
    public ManagerCloudHelper(Context context) {
        mContext = context;
        this.oSources = SourcesCloudHelper.getInstance().getSourcesCloud();
        this.sCountry = Utils.getCountry(mContext);
        this.oPhoneNumberUtil = PhoneNumberUtil.getInstance();
    }

    /**
     * Projection and column indexes used to look up the local contact and raw contact of a synced item.
     */
    private interface SyncContactsQuery {
        int _TOKEN = 1;

        /**
         * Rows join a raw contact with its parent contact, so one row yields both the raw
         * contact's revision and the contact's item id, photos and favorite flags. The index
         * constants below must match these positions.
         */
        String[] PROJECTION = {"contacts._id", // 0
                                   "jalbetor_contact_itemid", // 1
                                   "jalbetor_contact_local_id", // 2
                                   "raw_contacts._id", // 3
                                   "jalbetor_rawcontact_revision", // 4
                                   "jalbetor_contact_photo_uri_low", // 5
                                   "jalbetor_contact_photo_uri_high", // 6
                                   "jalbetor_contact_is_favorite", // 7
                                   "jalbetor_contact_favorite_deleted" // 8
            };

        /**
         * Column positions in PROJECTION. Any reorder of PROJECTION must be mirrored here, because
         * the cursors read by index.
         */
        int CONTACT_ID = 0;
        int CONTACT_ITEM_ID = 1;
        int CONTACT_LOCAL_ID = 2;
        int RAWCONTACT_ID = 3;
        int RAWCONTACT_REVISION = 4;
        int RAWCONTACT_PHOTO_LOW = 5;
        int RAWCONTACT_PHOTO_HIGH = 6;
        int CONTACT_IS_FAVORITE = 7;
        int CONTACT_FAVORITE_DELETED = 8;
    }

    /**
     * Queues the operations that bring one server item into the local tables and returns the id of
     * the contact it ends up under. It returns null when the query fails, or when a matching local
     * raw contact already has a revision equal to or above item.revision; nothing is queued in
     * either case. Brand-new contact and raw contact rows are inserted at once, because later
     * operations need their generated ids. Data and summary changes go into batch.
     */
    public String executeRevisionResponseContact(ArrayList<ContentProviderOperation> batch, RawContact item,
                                                 long sourceId, boolean isHidden, boolean isNameConfirmedByUser, boolean isForcedFavorite,
                                                 String token) {
        // Largest numeric sourceItemId among the item's sources for sourceId, or -1 when none
        // parse. Example: ids "12", "abc" and "40" all become candidates, and mMaxLocalId ends as
        // 40.
        long mMaxLocalId = -1;
        ArrayList<String> idsCandidates = new ArrayList<>();

        // With null sources there are no candidates, so the lookup below falls back to the server
        // item id alone.
        if (item.sources != null) {
            for (int i = 0; i < item.sources.length; i++) {
                if (item.sources[i].sourceId == sourceId) {
                    idsCandidates.add(item.sources[i].sourceItemId);
                    long temp = -1;
                    try {
                        // A non-numeric id is still kept as an IN candidate. Only its effect on
                        // the maximum is skipped, by the empty catch.
                        temp = Long.parseLong(item.sources[i].sourceItemId);
                        if (mMaxLocalId < temp) {
                            mMaxLocalId = temp;
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }


        Cursor cursorRevisionRaw;
        // With candidates, a row matches when its raw contact local id is one of them or its item
        // id equals item.itemId. The bound arguments fill only the generated placeholders.
        if (idsCandidates.size() > 0) {
            String[] sArgs = new String[idsCandidates.size()];
            String[] argsArray = idsCandidates.toArray(sArgs);
            cursorRevisionRaw = mContext.getContentResolver()
                                    .query(JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS, SyncContactsQuery.PROJECTION,
                                           "raw_contacts.jalbetor_rawcontact_local_id IN ( " + makePlaceholders(argsArray.length)
                                           + " ) OR jalbetor_rawcontact_item_id = " + item.itemId, argsArray, null);
        } else {
            // With no source ids for this sourceId, only the server item id can identify an
            // existing raw contact.
            cursorRevisionRaw = mContext.getContentResolver()
                                    .query(JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS, SyncContactsQuery.PROJECTION,
                                           "jalbetor_rawcontact_item_id =? ",
                                           new String[]{String.valueOf(item.itemId)}, null);
        }
        // Stays null unless one of the two branches below assigns a contact id.
        String sContactId = null;
        if (cursorRevisionRaw != null) {
            try {
            // Only the first row is read, even when several raw contacts match. getCount guards
            // the reads on an empty result.
            cursorRevisionRaw.moveToFirst();
            if (cursorRevisionRaw.getCount() > 0) {
                // Si tengo elemento local se agrega RAW_NATIVE e item id
                if (cursorRevisionRaw.getLong(SyncContactsQuery.RAWCONTACT_REVISION) < item.revision) {
                    sContactId = cursorRevisionRaw.getString(SyncContactsQuery.CONTACT_ID);
                    String sUrlPhotoImage = null;
                    String sLocalId = null;

                    // Favorite state comes from the current contact row. isForcedFavorite can set
                    // it to true but never clears it.
                    boolean isFavorite = cursorRevisionRaw.getInt(SyncContactsQuery.CONTACT_IS_FAVORITE) == 1;
                    if (isForcedFavorite) {
                        isFavorite = true;
                    }
                    boolean isFavoritedeleted = cursorRevisionRaw.getInt(SyncContactsQuery.CONTACT_FAVORITE_DELETED) == 1;
                    // Low-resolution photo URI of the current contact, passed on to updateContact
                    // as urlPhotoLow.
                    sUrlPhotoImage = cursorRevisionRaw.getString(SyncContactsQuery.RAWCONTACT_PHOTO_LOW);
                    // Si no es igual al local se realiza nuevo merge.
                    String sValue = cursorRevisionRaw.getString(SyncContactsQuery.CONTACT_ITEM_ID);
                    // Group id as text, compared below against the item id stored on the raw
                    // contact's current contact.
                    String sG = String.valueOf(item.groupId);

                    // A differing group id means the raw contact now belongs to another contact.
                    // It is re-homed under the contact whose item id equals groupId, and that
                    // contact is created when missing. Example: current contact item id "7",
                    // groupId 9 selects the contact with item id "9".
                    if (sValue != null && sG != null && !sValue.equalsIgnoreCase(sG)) {
                        // sLocalId is set only on this path. Without a group change it stays null
                        // and updateContact leaves the contact's local id alone.
                        sLocalId = cursorRevisionRaw.getString(SyncContactsQuery.CONTACT_LOCAL_ID);
                        Cursor cursorContact = mContext.getContentResolver()
                                                   .query(JalbetorContract.JalbetorContacts.CONTENT_URI,
                                                          new String[]{"_id", "jalbetor_contact_itemid",
                                                                       "jalbetor_contact_photo_uri_high",
                                                                       "jalbetor_contact_photo_uri_low"},
                                                          "jalbetor_contact_itemid=?",
                                                          new String[]{String.valueOf(item.groupId)}, null);
                        if (cursorContact != null) {
                            cursorContact.moveToFirst();
                            if (cursorContact.getCount() > 0) {
                                // An existing target contact is reused as is; its photo and
                                // favorite columns are not touched here.
                                sContactId = cursorContact.getString(0);
                            } else {
                                // The new contact is inserted immediately rather than batched,
                                // because its generated id is needed by the raw contact update and
                                // data operations that follow.
                                ContentValues values = new ContentValues();
                                values.put("jalbetor_contact_itemid", String.valueOf(item.groupId));
                                if (sLocalId != null) {
                                    values.put("jalbetor_contact_local_id", sLocalId);
                                }
                                // Indexes 5 and 6 are RAWCONTACT_PHOTO_LOW and
                                // RAWCONTACT_PHOTO_HIGH, so the new contact starts with the old
                                // contact's photos.
                                values.put("jalbetor_contact_photo_uri_low", cursorRevisionRaw.getString(5));
                                values.put("jalbetor_contact_photo_uri_high", cursorRevisionRaw.getString(6));
                                // Favorite columns are copied only when either flag is set, so a
                                // contact that never was a favorite keeps the table defaults.
                                if (isFavorite || isFavoritedeleted) {
                                    values.put("jalbetor_contact_is_favorite",
                                               cursorRevisionRaw.getInt(SyncContactsQuery.CONTACT_IS_FAVORITE));
                                    values.put("jalbetor_contact_favorite_deleted",
                                               cursorRevisionRaw.getInt(SyncContactsQuery.CONTACT_FAVORITE_DELETED));
                                }
                                Uri contactUri = mContext.getContentResolver().insert(JalbetorContract.JalbetorContacts.CONTENT_URI, values);
                                sContactId = String.valueOf(ContentUris.parseId(contactUri));
                            }
                            cursorContact.close();
                        }
                    }

                    // IMPORTANT Updates raw contact with item id from response
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                                          JalbetorContract.JalbetorRawContacts.buildRawContactUri(cursorRevisionRaw.getString(SyncContactsQuery.RAWCONTACT_ID)))
                                          .withValue("sync_status", JalbetorContract.SYNCED)
                                          .withValue("jalbetor_rawcontact_item_id", item.itemId)
                                          .withValue("jalbetor_rawcontact_deleted", item.deleted ? 1 : 0)
                                          .withValue("jalbetor_rawcontact_modified", item.modified)
                                          .withValue("jalbetor_rawcontact_uploaded", item.uploaded)
                                          .withValue("jalbetor_rawcontact_revision", item.revision)
                                          .withValue("jalbetor_rawcontact_devices", gson.toJson(item.devices))
                                          .withValue("jalbetor_rawcontact_ownerId", item.ownerId)
                                          .withValue("jalbetor_rawcontact_origin_version", item.originVersion)
                                          .withValue("jalbetor_rawcontact_origin_attribution_html", item.originAttributionHtml)
                                          .withValue("jalbetor_rawcontact_origin_item_id", item.originItemId)
                                          .withValue("jalbetor_rawcontact_origin_name", item.originName)
                                          .withValue("jalbetor_rawcontac_origin_account", item.originAccount)
                                          .withValue("jalbetor_rawcontact_origin_item_url", item.originItemUrl)
                                          .withValue("jalbetor_rawcontact_type", item.contactType)
                                          .withValue("jalbetor_rawcontact_has_relations", item.hasSourceRelations ? 1 : 0);
                    // The local id is written only when a numeric source id was found, so an
                    // existing value is otherwise preserved.
                    if (mMaxLocalId != -1) {
                        builder = builder.withValue("jalbetor_rawcontact_local_id", mMaxLocalId);
                    }
                    batch.add(builder.build());

                    // IMPORTANT Update rows in tables with current contact_id and not synced.
                    batch.add(ContentProviderOperation.newUpdate(JalbetorContract.JalbetorRawContacts.CONTENT_URI)
                                  .withSelection(
                                      "jalbetor_contact_id =? AND (sync_status =-1 OR jalbetor_rawcontact_item_id=?) ",
                                      new String[]{cursorRevisionRaw.getString(SyncContactsQuery.CONTACT_ID),
                                                   String.valueOf(item.itemId)})
                                  .withValue("jalbetor_contact_id", sContactId).build());

                    // IMPORTANT ADD ELEMENT already in database
                    updateData(item, batch, sContactId, cursorRevisionRaw.getString(SyncContactsQuery.RAWCONTACT_ID), item.originName);

                    // Recomputes the contact's summary with the new data and carries over its
                    // favorite state and current low photo URI.
                    updateContact(batch, sContactId, cursorRevisionRaw.getString(SyncContactsQuery.RAWCONTACT_ID), sLocalId, true, isHidden,
                                  isNameConfirmedByUser, isFavorite, isFavoritedeleted, sUrlPhotoImage);
                }
            } else {
                // No local raw contact matched, so the item is attached to the contact whose item
                // id equals groupId, and that contact is created when it does not exist.
                String sLocalId = null;
                // Check if exist group
                Cursor cursorContact = mContext.getContentResolver().query(JalbetorContract.JalbetorContacts.CONTENT_URI,
                                       new String[]{"_id", "jalbetor_contact_itemid",
                                                    "jalbetor_contact_photo_uri_high", "jalbetor_contact_photo_uri_low",
                                                    "jalbetor_contact_local_id"}, "jalbetor_contact_itemid=?",
                                       new String[]{String.valueOf(item.groupId)}, null);
                if (cursorContact != null) {
                    cursorContact.moveToFirst();
                    if (cursorContact.getCount() > 0) {
                        // Column 4 is the local id. An empty value or "-1" is treated as having no
                        // local id.
                        if (!TextUtils.isEmpty(cursorContact.getString(4)) && !cursorContact.getString(4).equalsIgnoreCase("-1")) {
                            sLocalId = cursorContact.getString(4);
                        }
                        sContactId = cursorContact.getString(0);
                    } else {
                        // A newly created group contact gets only its item id. Display name, phone
                        // and photo are filled in later by updateContact.
                        ContentValues values = new ContentValues();
                        values.put("jalbetor_contact_itemid", String.valueOf(item.groupId));
                        Uri contactUri = mContext.getContentResolver().insert(JalbetorContract.JalbetorContacts.CONTENT_URI, values);
                        sContactId = String.valueOf(ContentUris.parseId(contactUri));
                    }
                    cursorContact.close();
                }

                // Unlike the update path, the insert also sets the parent contact id and the
                // created time. A null origin account is stored as an empty string.
                ContentValues values = new ContentValues();
                values.put("sync_status", JalbetorContract.SYNCED);
                values.put("jalbetor_contact_id", sContactId);
                values.put("jalbetor_rawcontact_item_id", item.itemId);
                values.put("jalbetor_rawcontact_created", item.created);
                values.put("jalbetor_rawcontact_deleted", item.deleted ? 1 : 0);
                values.put("jalbetor_rawcontact_modified", item.modified);
                values.put("jalbetor_rawcontact_uploaded", item.uploaded);
                values.put("jalbetor_rawcontact_revision", item.revision);
                values.put("jalbetor_rawcontact_devices", gson.toJson(item.devices));
                values.put("jalbetor_rawcontact_origin_version", item.originVersion);
                values.put("jalbetor_rawcontact_origin_item_id", item.originItemId);
                values.put("jalbetor_rawcontac_origin_account", item.originAccount == null ? "" : item.originAccount);
                values.put("jalbetor_rawcontact_origin_name", item.originName);
                values.put("jalbetor_rawcontact_origin_item_url", item.originItemUrl);
                values.put("jalbetor_rawcontact_origin_attribution_html", item.originAttributionHtml);
                values.put("jalbetor_rawcontact_ownerId", item.ownerId);
                values.put("jalbetor_rawcontact_type", item.contactType);
                values.put("jalbetor_rawcontact_has_relations", item.hasSourceRelations ? 1 : 0);

                if (mMaxLocalId != -1) {
                    values.put("jalbetor_rawcontact_local_id", mMaxLocalId);
                }

                // The raw contact is inserted immediately, because its generated id keys every
                // data row and phone lookup queued by updateData.
                Uri rawContactUri = mContext.getContentResolver().insert(JalbetorContract.JalbetorRawContacts.CONTENT_URI, values);

                updateData(item, batch, sContactId, String.valueOf(ContentUris.parseId(rawContactUri)), item.originName);
                // A new raw contact has no stored favorite state, so only isForcedFavorite decides
                // favorite. The favorite-deleted flag is false and no photo URI is passed.
                updateContact(batch, sContactId, String.valueOf(ContentUris.parseId(rawContactUri)), sLocalId, true, isHidden,
                              isNameConfirmedByUser, isForcedFavorite, false, null);

            }
            } finally {
                // The revision cursor is closed on every exit from the block, including when a
                // query or insert inside it throws.
                cursorRevisionRaw.close();
            }
        }
        // Null also results when the contact query returns no cursor in the insert path.
        return sContactId;
    }


    /**
     * Accessor for flushing contact cache.
     */
    public void clearMatrix() {
        // Without this call, each later updateContact for the same contact id would merge
        // RawContacts from every earlier call as well.
        oMatrixTemp.clear();
    }

    /**
     * Builds a comma-separated list of len "?" markers for a SQL IN clause. Example: len 3 gives a
     * capacity of 5 and the text "?,?,?". The only caller passes a size above zero.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            return "";
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Replaces all data rows of raw contact idRawNative with the fields of item, tagged with
     * contact id idNative. The deletes are queued ahead of the inserts, so applying the batch
     * removes old rows before adding new ones. The item is then cached for updateContact. The
     * source argument is not read here.
     */
    private void updateData(RawContact item, ArrayList<ContentProviderOperation> batch, String idNative, String idRawNative, String source) {

        // Starts from the list already cached for this contact, so several raw contacts of one
        // contact accumulate within a run.
        ArrayList<RawContact> contactSorted = new ArrayList<>();
        if (oMatrixTemp.containsKey(idNative)) {
            contactSorted = oMatrixTemp.get(idNative);
        }

        // IMPORTANT DELETE ALL DATA FROM RAW CONTACT
        batch.add(ContentProviderOperation.newDelete(JalbetorContract.JalbetorDatas.CONTENT_URI)
                      .withSelection("jalbetor_data_rawcontact_id =? ", new String[]{idRawNative}).build());

        // IMPORTANT DELETE PHONE LOOKUP
        batch.add(ContentProviderOperation.newDelete(JalbetorContract.JalbetorPhoneLookup.CONTENT_URI)
                      .withSelection("jalbetor_phone_lookup_raw_contact_id =? ", new String[]{idRawNative}).build());

        // A deleted item gets no inserts, so its raw contact is left with no data rows. It is
        // still cached below.
        if (!item.deleted) {
            // NAME
            if (item.name != null) {
                // Name row holding the name parts plus derived search columns.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                builder.withValue("jalbetor_data_contact_id", idNative);
                builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                builder.withValue("jalbetor_data_type_id", "name");
                // Pin time is written only when positive. Otherwise the column keeps its table
                // default.
                if (item.name.pinTime > 0) {
                    builder.withValue("jalbetor_data_pintime", item.name.pinTime);
                }
                builder.withValue(DataType.Name.FIRST_NAME, item.name.firstName);
                builder.withValue(DataType.Name.LAST_NAME, item.name.lastName);
                builder.withValue(DataType.Name.MIDDLE_NAME, item.name.middleName);
                builder.withValue(DataType.Name.SUFFIX, item.name.suffix);
                builder.withValue(DataType.Name.PREFIX, item.name.prefix);
                builder.withValue(DataType.Name.DISPLAY_NAME, item.name.getDisplayName());
                // Search columns hold the accent-stripped full name and last name, and their
                // keypad digit forms from KeypadConverterHelper.
                builder.withValue(DataType.Name.NORMALICED_NAME,
                                  KeypadConverterHelper.getInstance().stripAccents(item.name.getNameComplete()));
                builder.withValue(DataType.Name.NORMALICED_LASTNAME,
                                  KeypadConverterHelper.getInstance().stripAccents(item.name.lastName));
                // NUMERIC KEYPAD
                builder.withValue(DataType.Name.KEYPAD_NAME,
                                  KeypadConverterHelper.getInstance().convertToKeypadNumber(mContext, item.name.getNameComplete()));
                builder.withValue(DataType.Name.KEYPAD_LASTNAME,
                                  KeypadConverterHelper.getInstance().convertToKeypadNumber(mContext, item.name.lastName));
                // Marks this operation as a point where the provider may yield its transaction
                // while applying the batch.
                builder.withYieldAllowed(true);
                // The name row is queued only when the display name is not blank. A name with only
                // whitespace parts produces no row.
                if (item.name.getDisplayName().trim().length() > 0) {
                    batch.add(builder.build());
                }
            }
            // EMAIL
            if (item.email != null) {
                for (Email email : item.email) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builder.withValue("jalbetor_data_contact_id", idNative);
                    builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                    builder.withValue("jalbetor_data_type_id", "email");
                    // A null address leaves the column out of the insert instead of writing null
                    // explicitly.
                    if (email.email != null) {
                        builder.withValue(DataType.Email.ADDRESS, email.email);
                    }
                    builder.withValue(DataType.Email.TYPE, String.valueOf(email.type));
                    batch.add(builder.build());
                }
            }

            // PHONE
            if (item.phone != null) {
                for (Phone phone : item.phone) {

                    // Phones with an empty original string get neither a data row nor a lookup
                    // row.
                    if (!TextUtils.isEmpty(phone.original)) {

                        try {
                        // For a possible number, parsing gives the country code and the national
                        // number. A number without a plus prefix is read in the sCountry region.
                        if (oPhoneNumberUtil.isPossibleNumber(phone.original, sCountry)) {
                            try {
                                Phonenumber.PhoneNumber phoneParsed = oPhoneNumberUtil.parse(phone.original, sCountry);
                                phone.countryCode = phoneParsed.getCountryCode();
                                phone.normalized = phoneParsed.getNationalNumber();
                            } catch (NumberParseException e) {
                                // When parsing fails, the normalized value falls back to all
                                // digits of the original and the country code to 0.
                                phone.normalized = Long.parseLong(PhoneNumberUtil.normalizeDigitsOnly(phone.original));
                                phone.countryCode = 0;
                            }
                        } else {
                            phone.normalized = Long.parseLong(PhoneNumberUtil.normalizeDigitsOnly(phone.original));
                            phone.countryCode = 0;
                        }
                        } catch (NumberFormatException e) {
                            phone.countryCode = 0;
                        }

                        // Lookup key: the hash code, as text, of the number normalized by
                        // PhoneUtils. It is stored as the min match value.
                        final String finalNumber = String.valueOf(PhoneUtils.normalized(mContext, phone.original).hashCode());

                        // Index of the data insert, referenced by the phone lookup insert below
                        int iNumberOperationInsertPhone = batch.size();

                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                        builder.withValue("jalbetor_data_contact_id", idNative);
                        builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                        builder.withValue("jalbetor_data_type_id", "phone");
                        if (phone.pinTime > 0) {
                            builder.withValue("jalbetor_data_pintime", phone.pinTime);
                        }
                        builder.withValue(DataType.Phone.ORIGINAL, phone.original);
                        builder.withValue(DataType.Phone.COUNTRY_CODE, phone.countryCode);
                        builder.withValue(DataType.Phone.NORMALIZED, phone.normalized);
                        builder.withValue(DataType.Phone.TYPE, String.valueOf(phone.type));
                        batch.add(builder.build());

                        // Each phone lookup row points at its data row through the back reference
                        // and repeats the contact and raw contact ids.
                        ContentProviderOperation.Builder builderPhone = ContentProviderOperation.newInsert(JalbetorContract.JalbetorPhoneLookup.CONTENT_URI);
                        builderPhone.withValueBackReference("jalbetor_phone_lookup_data_id",
                                                            iNumberOperationInsertPhone);
                        builderPhone.withValue("jalbetor_phone_lookup_contact_id", idNative);
                        builderPhone.withValue("jalbetor_phone_lookup_raw_contact_id", idRawNative);
                        builderPhone.withValue("jalbetor_phone_lookup_min_match", finalNumber);
                        // Digits-only form of the original number, the same text the fallback
                        // above parses.
                        builderPhone.withValue("jalbetor_phone_lookup_normalized_number",
                                               PhoneNumberUtil.normalizeDigitsOnly(phone.original));

                        batch.add(builderPhone.build());
                    }
                }
            }

            // EVENT
            if (item.event != null) {
                for (Event event : item.event) {
                    // Day of year is computed in the current year with a 0-based Calendar month,
                    // and month 0 or below maps to January. Example: month 3, day 15 gives
                    // 31+28+15 = 74 in a non-leap year, or 75 in a leap year.
                    Calendar cal = Calendar.getInstance();
                    cal.set(cal.get(Calendar.YEAR), event.month > 0 ? event.month - 1 : 0, event.day);
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builder.withValue("jalbetor_data_contact_id", idNative);
                    builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                    builder.withValue("jalbetor_data_type_id", "event");
                    if (event.pinTime > 0) {
                        builder.withValue("jalbetor_data_pintime", event.pinTime);
                    }
                    builder.withValue(DataType.Event.DAY, event.day);
                    builder.withValue(DataType.Event.MONTH, event.month);
                    // The stored year is the event's own, even though day-of-year was computed in
                    // the current year.
                    builder.withValue(DataType.Event.YEAR, event.year);
                    builder.withValue(DataType.Event.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                    builder.withValue(DataType.Event.TYPE, String.valueOf(event.type));
                    builder.withValue(DataType.Event.DESCRIPTION, event.description);
                    batch.add(builder.build());
                }
            }
            // PICTURE
            if (item.picture != null) {
                // One row per picture, with both URL sizes and the attribution.
                for (Picture picture : item.picture) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builder.withValue("jalbetor_data_contact_id", idNative);
                    builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                    builder.withValue("jalbetor_data_type_id", "picture");
                    if (picture.pinTime > 0) {
                        builder.withValue("jalbetor_data_pintime", picture.pinTime);
                    }
                    builder.withValue(DataType.Photo.PHOTO_SMALL, picture.smallUrl);
                    builder.withValue(DataType.Photo.PHOTO_LARGE, picture.largeUrl);
                    builder.withValue(DataType.Photo.ATTRIBUTION_HTML, picture.attributionHtml);
                    batch.add(builder.build());
                }
            }
            // WORK
            if (item.work != null) {
                // Manager, subordinate and company info are nested values stored as JSON text.
                // active is stored as 1 or 0.
                for (Work work : item.work) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builder.withValue("jalbetor_data_contact_id", idNative);
                    builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                    builder.withValue("jalbetor_data_type_id", "work");
                    builder.withValue(DataType.Work.COMPANY, work.company);
                    builder.withValue(DataType.Work.TITLE, work.position);
                    builder.withValue(DataType.Work.STARTED, work.started);
                    builder.withValue(DataType.Work.FINISHED, work.finished);
                    builder.withValue(DataType.Work.MANAGER, gson.toJson(work.manager));
                    builder.withValue(DataType.Work.SUBORDINATE, gson.toJson(work.subordinate));
                    builder.withValue(DataType.Work.DEPARTMENT, work.department);
                    builder.withValue(DataType.Work.DIVISION, work.division);
                    builder.withValue(DataType.Work.ALIAS, work.alias);
                    builder.withValue(DataType.Work.COMPANY_INFO, gson.toJson(work.companyInfo));
                    builder.withValue(DataType.Work.ACTIVE, work.active ? 1 : 0);
                    builder.withValue(DataType.Work.ORIGIN_FIELD_URL, work.originFieldUrl);
                    builder.withValue(DataType.Work.ORIGIN_FIELD_ID, work.originFieldId);
                    batch.add(builder.build());
                }
            }

            // EDUCATION
            if (item.education != null) {
                for (Education education : item.education) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builder.withValue("jalbetor_data_contact_id", idNative);
                    builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                    builder.withValue("jalbetor_data_type_id", "education");
                    if (education.pinTime > 0) {
                        builder.withValue("jalbetor_data_pintime", education.pinTime);
                    }
                    builder.withValue(DataType.Education.INSTITUTION, education.institution);
                    builder.withValue(DataType.Education.DEGREE, education.degree);
                    builder.withValue(DataType.Education.STARTED, education.started);
                    builder.withValue(DataType.Education.FINISHED, education.finished);
                    batch.add(builder.build());
                }
            }

            // ADDRESS
            if (item.address != null) {
                for (Address address : item.address) {

                    // An address is kept only when at least one of address1, city, country or
                    // state is non-null. An address with only address2 or zip is dropped.
                    if (address.address1 != null || address.city != null || address.country != null || address.state != null) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                        builder.withValue("jalbetor_data_contact_id", idNative);
                        builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                        builder.withValue("jalbetor_data_type_id", "address");
                        if (address.pinTime > 0) {
                            builder.withValue("jalbetor_data_pintime", address.pinTime);
                        }
                        builder.withValue(DataType.Address.ADDRESS1, address.address1);
                        builder.withValue(DataType.Address.ADDRESS2, address.address2);
                        builder.withValue(DataType.Address.STATE, address.state);
                        builder.withValue(DataType.Address.COUNTRY, address.country);
                        builder.withValue(DataType.Address.CITY, address.city);
                        builder.withValue(DataType.Address.ZIP, address.zip);
                        builder.withValue(DataType.Address.LONGITUDE, address.longitude);
                        builder.withValue(DataType.Address.LATITUDE, address.latitude);
                        builder.withValue(DataType.Address.TYPE, String.valueOf(address.type));
                        // Joins the non-null parts, each followed by a space. Example: address1
                        // "Main St", city null, state null and country "US" give "Main St US "
                        // with a trailing space.
                        builder.withValue(DataType.Address.COMPLETE, (address.address1 != null ? address.address1 + " " : "")
                                                                + (address.city != null ? address.city + " " : "")
                                                                + (address.state != null ? address.state + " " : "")
                                                                + (address.country != null ? address.country + " " : ""));
                        batch.add(builder.build());
                    }
                }
            }
            // NICKNAME
            if (item.nickname != null) {
                // One row per nickname. Empty strings are built but not queued.
                for (String nickname : item.nickname) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builder.withValue("jalbetor_data_contact_id", idNative);
                    builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                    builder.withValue("jalbetor_data_type_id", "nickname");
                    builder.withValue(DataType.Nickname.NAME, nickname);
                    if (nickname.length() > 0) {
                        batch.add(builder.build());
                    }
                }
            }
            // ABOUT
            if (item.about != null) {
                // An empty about text is built but not queued.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                builder.withValue("jalbetor_data_contact_id", idNative);
                builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                builder.withValue("jalbetor_data_type_id", "about");
                builder.withValue(DataType.About.ABOUT, item.about);
                if (item.about.length() > 0) {
                    batch.add(builder.build());
                }
            }
            // STATUSUPDATE
            if (item.statusUpdate != null) {
                // A single status row holding the message, its link and the media fields.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                builder.withValue("jalbetor_data_contact_id", idNative);
                builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                builder.withValue("jalbetor_data_type_id", "statusUpdate");
                builder.withValue(DataType.StatusUpdate.MESSAGE, item.statusUpdate.message);
                builder.withValue(DataType.StatusUpdate.STATUSID, item.statusUpdate.statusId);
                builder.withValue(DataType.StatusUpdate.TIME, item.statusUpdate.time);
                builder.withValue(DataType.StatusUpdate.STATUS_URL, item.statusUpdate.statusUrl);
                builder.withValue(DataType.StatusUpdate.PREVIEW_PICTURE_URL, item.statusUpdate.previewPictureUrl);
                builder.withValue(DataType.StatusUpdate.MEDIA_URL, item.statusUpdate.mediaUrl);
                builder.withValue(DataType.StatusUpdate.MEDIA_CONTENT_TYPE, item.statusUpdate.mediaContentType);
                builder.withValue(DataType.StatusUpdate.MEDIA_DESCRIPTION, item.statusUpdate.mediaDescription);
                batch.add(builder.build());
            }
            // MUTUALCONTACTS
            if (item.mutualContacts != null) {
                // A single row holding the mutual contacts value.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                builder.withValue("jalbetor_data_contact_id", idNative);
                builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                builder.withValue("jalbetor_data_type_id", "mutualContact");
                builder.withValue(DataType.MutualContacts.NUMBER, item.mutualContacts);
                batch.add(builder.build());
            }
            // RATING
            if (item.rating != null) {
                // The latest reviews are stored as JSON next to the rating, image URL and review
                // count.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                builder.withValue("jalbetor_data_contact_id", idNative);
                builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                builder.withValue("jalbetor_data_type_id", "rating");
                builder.withValue(DataType.Rating.RATING, item.rating.rating);
                builder.withValue(DataType.Rating.IMAGE_URL, item.rating.ratingImgUrl);
                builder.withValue(DataType.Rating.REVIEW_COUNT, item.rating.reviewCount);
                builder.withValue(DataType.Rating.REVIEWS, gson.toJson(item.rating.latestReviews));
                batch.add(builder.build());
            }

            // ACTIONS
            if (item.actions != null) {
                // One row per action, with its title, URL and optional pin time.
                for (Action action : item.actions) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builder.withValue("jalbetor_data_contact_id", idNative);
                    builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                    builder.withValue("jalbetor_data_type_id", "action");
                    if (action.pinTime > 0) {
                        builder.withValue("jalbetor_data_pintime", action.pinTime);
                    }
                    builder.withValue(DataType.Actions.TITLE, action.title);
                    builder.withValue(DataType.Actions.URL, action.url);
                    batch.add(builder.build());
                }
            }

            // OPPORTUNITIES
            if (item.opportunity != null) {
                // One row per opportunity. Every field is copied as received.
                for (Opportunity opportunity : item.opportunity) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builder.withValue("jalbetor_data_contact_id", idNative);
                    builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                    builder.withValue("jalbetor_data_type_id", "opportunity");
                    builder.withValue(DataType.Opportunity.ORIGIN_FIELD_ID, opportunity.originFieldId);
                    builder.withValue(DataType.Opportunity.NAME, opportunity.name);
                    builder.withValue(DataType.Opportunity.CLOSE_DATE, opportunity.closeDate);
                    builder.withValue(DataType.Opportunity.AMOUNT, opportunity.amount);
                    builder.withValue(DataType.Opportunity.CURRENCY, opportunity.currency);
                    builder.withValue(DataType.Opportunity.STAGE, opportunity.stage);
                    builder.withValue(DataType.Opportunity.PROBABILITY, opportunity.probability);
                    builder.withValue(DataType.Opportunity.ORIGIN_FIELD_URL, opportunity.originFieldUrl);
                    batch.add(builder.build());
                }
            }

            // NOTES
            if (item.note != null) {
                // One row per note, with its origin field, title, body and creation date.
                for (Note note : item.note) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builder.withValue("jalbetor_data_contact_id", idNative);
                    builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                    builder.withValue("jalbetor_data_type_id", "note");
                    builder.withValue(DataType.Note.ORIGIN_FIELD_ID, note.originFieldId);
                    builder.withValue(DataType.Note.ORIGIN_FIELD_URL, note.originFieldUrl);
                    builder.withValue(DataType.Note.TITLE, note.title);
                    builder.withValue(DataType.Note.BODY, note.body);
                    builder.withValue(DataType.Note.CREATION_DATE, note.creationDate);
                    batch.add(builder.build());
                }
            }

            // URL
            if (item.url != null) {
                // Every URL is queued, empty or not. Unlike nicknames, no length check applies.
                for (String url : item.url) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builder.withValue("jalbetor_data_contact_id", idNative);
                    builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                    builder.withValue("jalbetor_data_type_id", "url");
                    builder.withValue(DataType.Website.URL, url);
                    batch.add(builder.build());
                }
            }

            // BUSINESSSINFO
            if (item.businessInfo != null) {
                // List fields are stored as JSON. A null institution type is stored as the text of
                // InstitutionType.other.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                builder.withValue("jalbetor_data_contact_id", idNative);
                builder.withValue("jalbetor_data_rawcontact_id", idRawNative);
                builder.withValue("jalbetor_data_type_id", "businessInfo");
                builder.withValue(DataType.BusinessInfo.EMAIL_DOMAINS, gson.toJson(item.businessInfo.emailDomains));
                builder.withValue(DataType.BusinessInfo.PEOPLE, item.businessInfo.peopleCount);
                builder.withValue(DataType.BusinessInfo.INDUSTRIES, gson.toJson(item.businessInfo.industries));
                builder.withValue(DataType.BusinessInfo.INSTITUTION_TYPE,
                                  String.valueOf(item.businessInfo.institutionType == null ? InstitutionType.other
                                                 : item.businessInfo.institutionType));
                builder.withValue(DataType.BusinessInfo.TICKERS, gson.toJson(item.businessInfo.tickers));
                builder.withValue(DataType.BusinessInfo.SPECIALTIES, gson.toJson(item.businessInfo.specialties));
                builder.withValue(DataType.BusinessInfo.OPENING_TIMES, gson.toJson(item.businessInfo.openingTimes));
                batch.add(builder.build());
            }
        }
        // The item is appended even when deleted, so updateContact still merges it into the
        // contact.
        contactSorted.add(item);
        // The put is needed when contactSorted was created above rather than taken from the map.
        oMatrixTemp.put(idNative, contactSorted);
    }

    /**
     * Updates all required data on the merge operation.
     */
    private void updateContact(ArrayList<ContentProviderOperation> batch, String idNative, String idRawNative, String idLocalId,
                               boolean useCache, boolean isHidden, boolean isNameConfirmedByUser, boolean isFavorite, boolean isFavoritedeleted, String urlPhotoLow) {

        // Reads the contact with its raw contacts, data and likes, skipping contact rows with
        // deleted 1 and deleted raw contacts. The read sees the database before this batch is
        // applied, so newly received fields arrive through oMatrixTemp.
        Cursor cursor = mContext.getContentResolver().query(JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES,
                            ContactQueries.FullContactQuery.PROJECTION,
                            "contacts._id=? AND jalbetor_contact_deleted!=? AND jalbetor_rawcontact_deleted=? ",
                            new String[]{idNative, "1", "0"}, null);

        FullContact contact = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // FullContact is built from the cursor while it is positioned on the first row;
                // the cursor is closed right after.
                contact = new FullContact(JalbetorContract.JalbetorContacts.buildContactUri(idNative), cursor);
            }
            cursor.close();
        }

        // When no row qualifies, an empty FullContact for this contact URI is used, so the summary
        // comes from cached raw contacts alone.
        if (contact == null) {
            // Creando nuevo
            contact = FullContact.forNotFound(JalbetorContract.JalbetorContacts.buildContactUri(idNative), null);
        }

        // Both callers pass useCache true. The cached list includes items added by updateData in
        // earlier calls of the same run.
        if (oMatrixTemp.containsKey(idNative) && useCache) {
            ArrayList<RawContact> rawContacts = oMatrixTemp.get(idNative);
            if (rawContacts != null) {
                for (RawContact raw : rawContacts) {
                    contact.addRawContact(raw);
                }
            }
        }

        // displayName stays null and the alternate name empty unless a name or a fallback below
        // supplies one.
        String displayName = null, sDisplayName_alt = "";
        boolean has_phone = false;
        String phone_number = null;
        // Name
        Name name = contact.getWeightName(true);
        if (name != null) {
            displayName = name.getDisplayName();
            sDisplayName_alt = name.getDisplayAltName();
        }
        // Phones
        Set<WeightedField<Phone>> phones = contact.getPhones();
        // Only the first phone in the set's iteration order becomes the contact's summary phone.
        if ((phones != null) && (phones.size() > 0)) {
            Iterator<WeightedField<Phone>> phoneIterator = phones.iterator();
            if (phoneIterator.hasNext()) {
                WeightedField<Phone> phone = phoneIterator.next();
                phone_number = phone.getValue().original;
                has_phone = true;
            }
        }

        // Pictures
        int hash = -1;
        // hash stays -1 when there is no picture. Otherwise it sums the URL hash codes of the
        // first picture. Example: an empty small URL with a large URL hashing to 100 gives -1 +
        // 100 = 99.
        ArrayList<Picture> pictures = contact.getPicturesFromContact(this.mContext);
        if (pictures != null && pictures.size() > 0) {
            Picture picture = pictures.get(0);
            if (!TextUtils.isEmpty(picture.smallUrl)) {
                hash = picture.smallUrl.hashCode();
            }
            if (!TextUtils.isEmpty(picture.largeUrl)) {
                hash += picture.largeUrl.hashCode();
            }
        }

        // Non-hidden contacts without a name use the first work's company, or else the first
        // phone, or else an empty string. Hidden contacts keep a null name.
        if (TextUtils.isEmpty(displayName) && !isHidden) {
            displayName = "";

            ArrayList<Work> works = contact.getWorks();
            if (works != null && works.size() > 0) {
                displayName = works.get(0).company;
                sDisplayName_alt = works.get(0).company;
            } else if (has_phone) {
                displayName = phone_number;
                sDisplayName_alt = phone_number;
            }
        }

        // Sources of all merged raw contacts, stored as JSON on the contact row.
        String myListSources = gson.toJson(contact.getSources());

        // One update per call, selected by the contact id, writes every summary column computed
        // above.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorContacts.CONTENT_URI);
        builder.withSelection("_id =? ", new String[]{idNative});
        builder.withValue("jalbetor_contact_displayname", displayName);
        builder.withValue("jalbetor_contact_displayname_alt", sDisplayName_alt);
        builder.withValue("jalbetor_sources", myListSources);

        builder.withValue("jalbetor_contact_phone", phone_number);
        // Both the raw and the formatted form of the summary phone are stored. They are null-based
        // when there is no phone.
        builder.withValue("jalbetor_contact_phone_formatted", PhoneUtils.formatNumberAlways(mContext, phone_number));
        builder.withValue("jalbetor_contact_has_phone", has_phone ? 1 : 0);
        // The local id is overwritten only when the caller resolved one.
        if (idLocalId != null) {
            builder.withValue("jalbetor_contact_local_id", idLocalId);
        }
        // Favorite columns are written only when a flag is set. When both are false, the stored
        // values stay as they are instead of being cleared.
        if (isFavorite || isFavoritedeleted) {
            builder.withValue("jalbetor_contact_is_favorite", isFavorite ? 1 : 0);
            builder.withValue("jalbetor_contact_favorite_deleted", isFavoritedeleted ? 1 : 0);
        }

        // The photo URI is the images URI for "id" plus the hash as a path segment. The same URI
        // goes into both the high and the low column.
        if (hash != -1) {
            String valueUri = JalbetorContract.JalbetorImages.buildImagesUri("id").buildUpon().appendPath(String.valueOf(hash)).build()
                                  .toString();
            builder.withValue("jalbetor_contact_photo_uri_high", valueUri);
            builder.withValue("jalbetor_contact_photo_uri_low", valueUri);
        }

        // Hidden contacts get deleted value 2 and the user confirmation flag. The query above
        // excludes only deleted value 1, so such contacts still read back on later merges.
        if (isHidden) {
            builder.withValue("jalbetor_contact_confidence_set", isNameConfirmedByUser ? 1 : 0);
            builder.withValue("jalbetor_contact_deleted", 2);
        }
        // Appended after the data operations queued by updateData for the same contact.
        batch.add(builder.build());
    }
}
