/*
 * Serves contacts, raw contacts, phone lookups, contact data, sources, call logs, likes, merge
 * operations, spam numbers and images from one SQLite database through content URIs. A static
 * UriMatcher turns each URI into an integer code. query passes that code to
 * buildExpandedSelection, which may name a join and bind an id taken from the URI, then adds the
 * caller's selection and, for a few codes, a GROUP BY. insert picks its table straight from the
 * code, while update and delete go through buildSimpleSelection, which gives one target table per
 * code and expresses any link to other tables as a subquery filter, since SQLite updates and
 * deletes one table at a time. applyBatch runs a list of operations inside one transaction on the
 * same helper, and deleting the base URI discards the database and builds a fresh helper.
 */
package com.jalbetor.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalbetor.provider.JalbetorContract.JalbetorCallLog;
import com.jalbetor.provider.JalbetorContract.JalbetorCompanies;
import com.jalbetor.provider.JalbetorContract.JalbetorContacts;
import com.jalbetor.provider.JalbetorContract.JalbetorDatas;
import com.jalbetor.provider.JalbetorContract.JalbetorImages;
import com.jalbetor.provider.JalbetorContract.JalbetorLikes;
import com.jalbetor.provider.JalbetorContract.JalbetorMergeOperations;
import com.jalbetor.provider.JalbetorContract.JalbetorPhoneLookup;
import com.jalbetor.provider.JalbetorContract.JalbetorRawContacts;
import com.jalbetor.provider.JalbetorContract.JalbetorSourcePackages;
import com.jalbetor.provider.JalbetorContract.JalbetorSources;
import com.jalbetor.provider.JalbetorContract.JalbetorSpamNumbers;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.SelectionBuilder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One helper per provider instance carries every read and write, including the nested insert,
 * update and delete calls made by operations inside applyBatch.
 */
public class JalbetorProvider extends ContentProvider {

  /**
   * Tag for the verbose logs written by query, insert, update and delete.
   */
  private static final String TAG = LogUtils.makeLogTag(JalbetorProvider.class);

  /**
   * Built once when the class loads and shared by every instance. Each code it returns must be
   * distinct across resources, because every switch in this class dispatches on these codes alone.
   */
  private static final UriMatcher sUriMatcher = buildUriMatcher();

  /**
   * Reassigned by deleteDatabase, so each method reads the field at call time instead of keeping a
   * database reference between calls.
   */
  private JalbetorDataBase mOpenHelper;
  /**
   * Match codes are grouped by hundreds per resource, and only their distinctness matters. Codes
   * 150 to 157 have cases in getType and buildExpandedSelection but none in buildSimpleSelection,
   * so they can be read but update or delete on them throws UnsupportedOperationException.
   */
  private static final int CONTACTS = 100;
  private static final int CONTACTS_ID = 101;
  private static final int CONTACTS_ITEM_ID = 102;
  private static final int COMPANIES_ID = 1300;

  // join method
  private static final int CONTACTS_JOIN_RAWCONTACTS = 150;
  private static final int CONTACTS_JOIN_LOOKUP = 151;
  private static final int CONTACTS_JOIN_DATAS = 152;
  private static final int CONTACTS_JOIN_RAW_CONTACTS_JOIN_DATA_JOIN_LIKES = 153;
  private static final int CONTACTS_JOIN_LIKES = 154;
  private static final int CONTACTS_INVITES = 155;
  private static final int CONTACTS_JOIN_LOOKUP_GROUP_BY_ID_AND_PHONE = 156;
  private static  final int CONTACTS_GROUPED_BY_DISPLAY_NAME = 157;

  private static final int RAW_CONTACTS = 200;
  private static final int RAW_CONTACTS_ID = 201;
  private static final int RAW_CONTACTS_BY_CONTACT_ID = 202;
  private static final int RAW_CONTACTS_JOIN_DATA = 203;

  private static final int PHONE_LOOKUP = 300;
  private static final int PHONE_LOOKUP_BY_MIN_MATCH = 301;
  private static final int PHONE_LOOKUP_BY_ID = 302;
  private static final int PHONE_LOOKUP_T9 = 303;

  private static final int DATA_CONTACTS = 400;
  private static final int DATA_CONTACTS_ID = 401;
  private static final int DATA_CONTACTS_EVENTS = 402;

  private static final int SOURCES = 500;
  private static final int SOURCES_ID = 501;
  private static final int SOURCES_JOIN_PACKAGES = 502;

  private static final int SOURCES_PACKAGES = 600;

  private static final int CALL_LOGS = 700;
  private static final int CALL_LOGS_ID = 701;
  private static final int CALL_LOGS_JOIN_PHONE_LOOKUP_JOIN_DATAS = 702;
  private static final int CALL_LOGS_JOIN_CONTACT_JOIN_DATAS = 703;
  private static final int CALL_LOGS_MOST_CALLED = 704;

  private static final int LIKES = 800;
  private static final int LIKES_ID = 801;
  private static final int LIKES_JOIN_CONTACTS = 802;

  private static final int MERGEOPERATIONS = 1000;
  private static final int MERGEOPERATIONS_ID = 1001;

  private static final int SPAM_NUMBERS = 1100;
  private static final int SPAM_NUMBERS_ID = 1101;

  private static final int IMAGES = 1200;
  private static final int IMAGES_ID = 1201;
  private static final int IMAGES_RAWCONTACTS = 1202;

  /**
   * UriMatcher compares a path segment by segment, and "*" stands for exactly one segment. Worked
   * example: rawcontacts/7 has two segments and matches RAW_CONTACTS_ID with id "7", while
   * rawcontacts/contact/7 has three and can only match RAW_CONTACTS_BY_CONTACT_ID. The bare path
   * rawcontacts/contact still matches RAW_CONTACTS_ID, with "contact" as the id.
   */
  private static UriMatcher buildUriMatcher() {
    // NO_MATCH is what match returns for the authority root and for unregistered paths, and no
    // case handles it, so such URIs reach the default branches that throw.
    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    final String authority = JalbetorContract.CONTENT_AUTHORITY;

    // contacts
    matcher.addURI(authority, "contacts", CONTACTS);
    matcher.addURI(authority, "contacts/*", CONTACTS_ID);
    matcher.addURI(authority, "contacts/" + JalbetorContract.APP + "/*", CONTACTS_ITEM_ID);

    // companies
    matcher.addURI(authority, "companies/*", COMPANIES_ID);
    // Both company shapes map to one code, so getType cannot tell them apart.
    matcher.addURI(authority, "companies/*/*", COMPANIES_ID);

    // contacts join
    matcher.addURI(authority, "contacts_rawcontacts", CONTACTS_JOIN_RAWCONTACTS);
    matcher.addURI(authority, "contacts_phoneslookup", CONTACTS_JOIN_LOOKUP);
    matcher.addURI(authority, "contacts_phoneslookup_group_by_id_and_phone", CONTACTS_JOIN_LOOKUP_GROUP_BY_ID_AND_PHONE);
    matcher.addURI(authority, "contacts_datas", CONTACTS_JOIN_DATAS);
    matcher.addURI(authority, "contacts_contacts_rawcontacts_data_likes", CONTACTS_JOIN_RAW_CONTACTS_JOIN_DATA_JOIN_LIKES);
    matcher.addURI(authority, "contacts_contacts_likes", CONTACTS_JOIN_LIKES);
    matcher.addURI(authority, "contacts_invites", CONTACTS_INVITES);
    matcher.addURI(authority, "contacts_grouped_by_displayname", CONTACTS_GROUPED_BY_DISPLAY_NAME);

    // raw contacts
    matcher.addURI(authority, "rawcontacts", RAW_CONTACTS);
    matcher.addURI(authority, "rawcontacts/*", RAW_CONTACTS_ID);
    matcher.addURI(authority, "rawcontacts/contact/*", RAW_CONTACTS_BY_CONTACT_ID);
    matcher.addURI(authority, "rawcontacts_datas", RAW_CONTACTS_JOIN_DATA);

    // phone lookup
    matcher.addURI(authority, "phoneslookup", PHONE_LOOKUP);
    matcher.addURI(authority, "phoneslookup/*", PHONE_LOOKUP_BY_ID);
    // phoneslookup/minmatch/x is three segments and lands here. phoneslookup/x is two and goes to
    // PHONE_LOOKUP_BY_ID.
    matcher.addURI(authority, "phoneslookup/minmatch/*", PHONE_LOOKUP_BY_MIN_MATCH);
    // The single trailing segment carries the T9 code that the selection builders splice into the
    // T9 table text.
    matcher.addURI(authority, "phoneslookup_phones_t9/*", PHONE_LOOKUP_T9);

    // data contacts
    matcher.addURI(authority, "datas", DATA_CONTACTS);
    matcher.addURI(authority, "datas/*", DATA_CONTACTS_ID);
    matcher.addURI(authority, "datas_events", DATA_CONTACTS_EVENTS);

    // sources
    matcher.addURI(authority, "sources", SOURCES);
    matcher.addURI(authority, "sources/*", SOURCES_ID);
    matcher.addURI(authority, "sources_sources_packages", SOURCES_JOIN_PACKAGES);

    // sources packages
    matcher.addURI(authority, "sources_packages", SOURCES_PACKAGES);

    // call_logs
    matcher.addURI(authority, "call_logs", CALL_LOGS);
    matcher.addURI(authority, "call_logs/*", CALL_LOGS_ID);
    matcher.addURI(authority, "call_logs_call_logs_phone_lookup_data", CALL_LOGS_JOIN_PHONE_LOOKUP_JOIN_DATAS);
    matcher.addURI(authority, "call_logs_call_logs_contact_and_data", CALL_LOGS_JOIN_CONTACT_JOIN_DATAS);
    matcher.addURI(authority, "call_logs_call_logs_most_called", CALL_LOGS_MOST_CALLED);

    // like
    matcher.addURI(authority, "call_likes", LIKES);
    matcher.addURI(authority, "call_likes/*", LIKES_ID);
    matcher.addURI(authority, "call_likes_call_likes_contacts", LIKES_JOIN_CONTACTS);

    // merge operations
    matcher.addURI(authority, "merge_operation", MERGEOPERATIONS);
    matcher.addURI(authority, "merge_operation/*", MERGEOPERATIONS_ID);

    // spam number
    matcher.addURI(authority, "spam_numbers", SPAM_NUMBERS);
    matcher.addURI(authority, "spam_numbers/*", SPAM_NUMBERS_ID);

    // images
    matcher.addURI(authority, "images", IMAGES);
    matcher.addURI(authority, "images/*", IMAGES_ID);
    matcher.addURI(authority, "images_rawcontacts", IMAGES_RAWCONTACTS);

    return matcher;
  }

  @Override
  public boolean onCreate() {
    // Only the helper is constructed here. The database itself is fetched on each call through
    // getReadableDatabase or getWritableDatabase.
    mOpenHelper = new JalbetorDataBase(getContext());
    return true;
  }

  /**
   * Deletes the database.  Use with care!
   */
  private void deleteDatabase() {
    mOpenHelper.close();
    Context context = getContext();
    JalbetorDataBase.deleteDatabase(context);
    mOpenHelper = new JalbetorDataBase(getContext());
  }

  /** {@inheritDoc} */
  @Override
  public String getType(Uri uri) {
    // Directory-style codes return the resource's CONTENT_TYPE and single-row codes its
    // CONTENT_ITEM_TYPE. Every contacts join or grouping code reports the plain contacts list
    // type.
    final int match = sUriMatcher.match(uri);
    switch (match) {

      case CONTACTS: {
        return JalbetorContacts.CONTENT_TYPE;
      }
      case CONTACTS_ID: {
        return JalbetorContacts.CONTENT_ITEM_TYPE;
      }
      case CONTACTS_ITEM_ID: {
        return JalbetorContacts.CONTENT_ITEM_TYPE;
      }

      case CONTACTS_JOIN_RAWCONTACTS: {
        return JalbetorContacts.CONTENT_TYPE;
      }
      case CONTACTS_JOIN_LOOKUP: {
        return JalbetorContacts.CONTENT_TYPE;
      }
      case CONTACTS_JOIN_LOOKUP_GROUP_BY_ID_AND_PHONE: {
        return JalbetorContacts.CONTENT_TYPE;
      }
      case CONTACTS_JOIN_RAW_CONTACTS_JOIN_DATA_JOIN_LIKES: {
        return JalbetorContacts.CONTENT_TYPE;
      }
      case CONTACTS_JOIN_LIKES: {
        return JalbetorContacts.CONTENT_TYPE;
      }
      case CONTACTS_INVITES: {
        return JalbetorContacts.CONTENT_TYPE;
      }

      case CONTACTS_JOIN_DATAS: {
        return JalbetorContacts.CONTENT_TYPE;
      }

      case CONTACTS_GROUPED_BY_DISPLAY_NAME: {
        return JalbetorContacts.CONTENT_TYPE;
      }

      case RAW_CONTACTS: {
        return JalbetorRawContacts.CONTENT_TYPE;
      }
      case RAW_CONTACTS_ID: {
        return JalbetorRawContacts.CONTENT_ITEM_TYPE;
      }
      case RAW_CONTACTS_BY_CONTACT_ID: {
        return JalbetorRawContacts.CONTENT_ITEM_TYPE;
      }

      case RAW_CONTACTS_JOIN_DATA: {
        return JalbetorRawContacts.CONTENT_ITEM_TYPE;
      }

      case PHONE_LOOKUP: {
        return JalbetorPhoneLookup.CONTENT_TYPE;
      }
      case PHONE_LOOKUP_BY_MIN_MATCH: {
        return JalbetorPhoneLookup.CONTENT_ITEM_TYPE;
      }
      case PHONE_LOOKUP_BY_ID: {
        return JalbetorPhoneLookup.CONTENT_ITEM_TYPE;
      }
      case PHONE_LOOKUP_T9: {
        return JalbetorPhoneLookup.CONTENT_ITEM_TYPE;
      }

      case DATA_CONTACTS: {
        return JalbetorDatas.CONTENT_TYPE;
      }
      case DATA_CONTACTS_ID: {
        return JalbetorDatas.CONTENT_ITEM_TYPE;
      }
      case DATA_CONTACTS_EVENTS: {
        return JalbetorDatas.CONTENT_TYPE;
      }

      case SOURCES: {
        return JalbetorSources.CONTENT_TYPE;
      }
      case SOURCES_ID: {
        return JalbetorSources.CONTENT_ITEM_TYPE;
      }
      case SOURCES_JOIN_PACKAGES: {
        return JalbetorSources.CONTENT_TYPE;
      }

      case SOURCES_PACKAGES: {
        return JalbetorSourcePackages.CONTENT_TYPE;
      }

      case CALL_LOGS: {
        return JalbetorCallLog.CONTENT_TYPE;
      }
      case CALL_LOGS_ID: {
        return JalbetorCallLog.CONTENT_ITEM_TYPE;
      }

      case CALL_LOGS_JOIN_PHONE_LOOKUP_JOIN_DATAS: {
        return JalbetorCallLog.CONTENT_TYPE;
      }

      case CALL_LOGS_JOIN_CONTACT_JOIN_DATAS: {
        return JalbetorCallLog.CONTENT_TYPE;
      }

      case CALL_LOGS_MOST_CALLED: {
        return JalbetorCallLog.CONTENT_TYPE;
      }

      case LIKES:{
        return JalbetorLikes.CONTENT_TYPE;
      }

      case LIKES_ID:{
        return JalbetorLikes.CONTENT_ITEM_TYPE;
      }

      case LIKES_JOIN_CONTACTS:{
        return JalbetorLikes.CONTENT_TYPE;
      }

      case MERGEOPERATIONS:{
        return JalbetorMergeOperations.CONTENT_TYPE;
      }

      case MERGEOPERATIONS_ID:{
        return JalbetorMergeOperations.CONTENT_ITEM_TYPE;
      }

      case SPAM_NUMBERS:{
        return JalbetorSpamNumbers.CONTENT_TYPE;
      }

      case SPAM_NUMBERS_ID:{
        return JalbetorSpamNumbers.CONTENT_ITEM_TYPE;
      }

      case IMAGES:{
        return JalbetorImages.CONTENT_TYPE;
      }

      case IMAGES_ID:{
        return JalbetorImages.CONTENT_ITEM_TYPE;
      }

      case IMAGES_RAWCONTACTS:{
        return JalbetorImages.CONTENT_TYPE;
      }

      case COMPANIES_ID:{
        return JalbetorCompanies.CONTENT_ITEM_TYPE;
      }

      // Unmatched URIs, including the authority root, throw instead of returning null.
      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    LogUtils.LOGV(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection)
        + ", selection=" + selection + " selectionArgs=" + (selectionArgs == null ? "null"
        : Arrays.toString(selectionArgs)) + " sort=" + sortOrder);
    // A readable database is enough, since every branch below only selects.
    final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

    final int match = sUriMatcher.match(uri);
    Cursor c;
    // The builder is built before the switch, so an unknown URI throws
    // UnsupportedOperationException here and no SQL runs. The cases below only add filters and
    // grouping on top of the table the builder chose.
    SelectionBuilder builder = buildExpandedSelection(uri, match);

    switch (match) {

      case CONTACTS_JOIN_LOOKUP: {
        // This is a plain substring test, so any selection text containing "data1", even inside a
        // longer name such as "data10", skips the phone type filter. Otherwise only data rows
        // whose type is "phone" are kept. In both cases rows are grouped by
        // jalbetor_data_contact_id, so the phone lookup times data rows join collapses to one row
        // per contact.
        if(selection != null && selection.contains("data1"))
          c = builder.where(selection, selectionArgs).query(db, projection, "jalbetor_data_contact_id", null, sortOrder, null);
        else
          c = builder.where(selection, selectionArgs).where("jalbetor_data_type_id=?","phone").query(db, projection, "jalbetor_data_contact_id", null, sortOrder, null);
        break;
      }
      case CONTACTS_JOIN_LOOKUP_GROUP_BY_ID_AND_PHONE: {
        // Keeps pairs whose last nine characters agree. Example: normalized number "+34612345678"
        // and data3 "612345678" both end in "612345678" and match. Grouping by contact id plus
        // that nine-character tail gives one row per contact per distinct number.
        c = builder.where(selection, selectionArgs).where("jalbetor_data_type_id=? AND SUBSTR(jalbetor_phone_lookup_normalized_number,-9) = SUBSTR(data3,-9)","phone").query(db, projection, "jalbetor_data_contact_id, SUBSTR(jalbetor_phone_lookup_normalized_number,-9)", null, sortOrder, null);
        break;
      }
      case CONTACTS_GROUPED_BY_DISPLAY_NAME: {
        // The grouping column is not created here, so the caller's projection or the contacts
        // table must supply a column named trimed_contact_display_name, or SQLite rejects the
        // query.
        c = builder.where(selection, selectionArgs).query(db, projection, "trimed_contact_display_name", null, sortOrder, null);
        break;
      }
      case DATA_CONTACTS_EVENTS: {
        // The three-table join yields one row per data row, and grouping by contact id reduces
        // that to one row per contact.
        c = builder.where(selection, selectionArgs).query(db, projection, "jalbetor_data_contact_id", null, sortOrder, null);
        break;
      }

      case LIKES_JOIN_CONTACTS:{
        // Grouping by contacts._id folds the raw contact and like rows of a contact into one row.
        c = builder.where(selection, selectionArgs).query(db, projection, "contacts._id", null, sortOrder, null);
        break;
      }

      default:{
        // Every other code runs without grouping, so joins return one row per combination of
        // joined rows.
        c = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
      }
    }

    return c;
  }

  /** {@inheritDoc} */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // values must not be null, since its toString is called for the log line before any insert.
    LogUtils.LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString()
        + ")");
    final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    final int match = sUriMatcher.match(uri);
    Uri inserted;
    switch (match) {

      case CONTACTS: {
        // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is removed and the
        // new one is written in its place. insertWithOnConflict returns -1 on error, and that
        // number then ends up in the returned URI.
        long insertedId = db.insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        inserted = JalbetorContacts.buildContactUri(String.valueOf(insertedId));
        break;
      }
      case RAW_CONTACTS: {
        // insertOrThrow raises SQLException on a constraint failure instead of replacing, so a
        // duplicate raw contact surfaces as an exception.
        long insertedId = (db.insertOrThrow("raw_contacts", null, values));
        inserted = JalbetorRawContacts.buildRawContactUri(String.valueOf(insertedId));
        break;
      }
      case PHONE_LOOKUP: {
        // A failed insert throws, so the URI below is built only after a stored row.
        db.insertOrThrow("phone_lookups", null, values);
        // The returned URI is a contacts URI built from the jalbetor_phone_lookup_data_id value,
        // not from the new row id. If that value is absent, getAsString yields null.
        inserted = JalbetorContacts.buildContactUri(values.getAsString("jalbetor_phone_lookup_data_id"));
        break;
      }
      case DATA_CONTACTS: {
        // The new row id becomes the URI's last segment, which DATA_CONTACTS_ID later binds
        // against _id.
        long insertedId = db.insertOrThrow("data_contacts", null, values);
        inserted = JalbetorDatas.buildDataUri(String.valueOf(insertedId));
        break;
      }
      case SOURCES: {
        db.insertWithOnConflict("sources", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The returned URI comes from the jalbetor_source_id value in the input, so the caller
        // must supply it. The row id from the insert is discarded.
        inserted = JalbetorSources.buildSourceUri(values.getAsString("jalbetor_source_id"));
        break;
      }

      case SOURCES_PACKAGES: {
        db.insertWithOnConflict("sources_packages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // As with sources, the URI comes from the caller's jalbetor_source_id, not from the
        // inserted row id.
        inserted = JalbetorSourcePackages.buildSourcePackageUri(values.getAsString("jalbetor_source_id"));
        break;
      }

      case CALL_LOGS: {
        // Replace-on-conflict, so a call log that collides on a unique key overwrites the stored
        // one instead of failing.
        long insertedId = (db.insertWithOnConflict("call_logs", null, values, SQLiteDatabase.CONFLICT_REPLACE));
        inserted = JalbetorCallLog.buildCallLogUri(String.valueOf(insertedId));
        break;
      }

      case LIKES:{
        db.insertOrThrow("likes",null, values);
        // Returns a likes URI keyed by jalbetor_like_contact_id, the same column LIKES_ID
        // filters on, so the URI can be used directly for update or delete.
        inserted = JalbetorLikes.buildLikeUri(values.getAsString("jalbetor_like_contact_id"));
        break;
      }

      case MERGEOPERATIONS:{
        // The URI carries the row id, but MERGEOPERATIONS_ID selects by sync_status, so this URI
        // does not address the new row by id.
        long insertedId = (db.insertWithOnConflict("merge_operations", null, values, SQLiteDatabase.CONFLICT_REPLACE));
        inserted = JalbetorMergeOperations.buildMergeOperationUri(String.valueOf(insertedId));
        break;
      }

      case SPAM_NUMBERS:{
        // The URI carries the row id, while SPAM_NUMBERS_ID filters on the normalized number, so
        // the returned URI is not a lookup key for that case.
        long insertedId = (db.insertWithOnConflict("spam_numbers", null, values, SQLiteDatabase.CONFLICT_REPLACE));
        inserted = JalbetorSpamNumbers.buildSpamNumberUri(String.valueOf(insertedId));
        break;
      }

      case IMAGES:{
        // The returned id matches the _id filter that IMAGES_ID applies.
        long insertedId = (db.insertWithOnConflict("images", null, values, SQLiteDatabase.CONFLICT_REPLACE));
        inserted = JalbetorImages.buildImagesUri(String.valueOf(insertedId));
        break;
      }

      // Id URIs, join codes and the T9 code all land here, so rows can be inserted only through
      // the bare collection URIs listed above.
      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }

    return inserted;
  }

  /** {@inheritDoc} */
  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    LogUtils.LOGV(TAG, "update(uri=" + uri + ", values=" + values.toString()
        + ")");
    // buildSimpleSelection is used instead of the expanded builder because SQLite cannot update
    // through a join.
    final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    // The returned count comes from the builder's update and is the number of rows changed.
    SelectionBuilder builder = buildSimpleSelection(uri);
    // The caller's selection is ANDed onto any id condition the URI already implies. For example,
    // rawcontacts/contact/7 only touches rows with jalbetor_contact_id 7.
    return builder.where(selection, selectionArgs).update(db, values);
  }
  /** {@inheritDoc} */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");
    // The base URI skips the match entirely. It wipes the whole database and reports 1, not a row
    // count.
    if (uri == JalbetorContract.BASE_CONTENT_URI) {
      // Handle whole database deletes
      deleteDatabase();
      return 1;
    }
    final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    // URIs with no case in buildSimpleSelection, such as the contacts join codes, throw before
    // anything is deleted.
    SelectionBuilder builder = buildSimpleSelection(uri);
    return builder.where(selection, selectionArgs).delete(db);
  }

  /** {@inheritDoc} */
  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    // This is the same helper-backed database that the nested insert, update and delete calls
    // fetch, so their writes join the transaction opened on the next line.
    final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      final int numOperations = operations.size();
      final ContentProviderResult[] results = new ContentProviderResult[numOperations];
      // Each operation receives the results gathered so far and its own index, so it can take a
      // back-reference to an id produced earlier in the batch. If any operation throws, the loop
      // stops and setTransactionSuccessful is never reached.
      for (int i = 0; i < numOperations; i++) {
        results[i] = operations.get(i).apply(this, results, i);
      }
      db.setTransactionSuccessful();
      return results;
    } finally {
      // Ending the transaction commits only when it was marked successful. Otherwise every write
      // in the batch is rolled back.
      db.endTransaction();
    }
  }

  /**
   * Each code gets one target table, with any link to other tables written as an IN subquery,
   * because SQLite UPDATE and DELETE work on a single table. The id from the URI is bound through
   * "?" and never spliced into the SQL.
   */
  private SelectionBuilder buildSimpleSelection(Uri uri){
    final SelectionBuilder builder = new SelectionBuilder();
    final int match = sUriMatcher.match(uri);
    switch (match) {

      case CONTACTS: {
        return builder.table("contacts");
      }
      case CONTACTS_ID: {
        // The contact id comes from the URI path, and the caller's selection is later ANDed onto
        // this condition.
        String jalbetorId = JalbetorContacts.getContactId(uri);
        return builder.table("contacts").where("_id=?", jalbetorId);
      }
      case CONTACTS_ITEM_ID: {
        String jalbetorItemId = JalbetorContacts.getContactItemId(uri);
        return builder.table("contacts").where("jalbetor_contact_itemid=?", jalbetorItemId);
      }

      case RAW_CONTACTS: {
        return builder.table("raw_contacts");
      }

      case RAW_CONTACTS_ID: {
        String rawContactId = JalbetorRawContacts.getRawContactId(uri);
        return builder.table("raw_contacts").where(
                "_id=?", rawContactId);
      }
      case RAW_CONTACTS_BY_CONTACT_ID: {
        String contactId = JalbetorRawContacts.getContactId(uri);
        return builder.table("raw_contacts").where(
                "jalbetor_contact_id=?", contactId);
      }

      case PHONE_LOOKUP: {
        return builder.table("phone_lookups");
      }

      case PHONE_LOOKUP_BY_ID:{
        String id = JalbetorPhoneLookup.getDataId(uri);
        return builder.table("phone_lookups")
                .where("jalbetor_phone_lookup_data_id=?",id);
      }

      case PHONE_LOOKUP_BY_MIN_MATCH: {
        String phoneNumberNormalizedAndMinimized = JalbetorPhoneLookup.getPhoneNumber(uri);
        return builder.table("phone_lookups")
                .where("jalbetor_phone_lookup_min_match=?",phoneNumberNormalizedAndMinimized);
      }

      case PHONE_LOOKUP_T9:{
        // The T9 code is spliced into the table text instead of being bound, so single quotes are
        // doubled first. Each of the two placeholders receives the code with % appended, for
        // example "26" becomes "26%". A null segment stays null through escapeSqlLiteral, and
        // string concatenation then turns it into "null%".
        final String t9code = escapeSqlLiteral(JalbetorPhoneLookup.getDataId(uri));
        return builder.table(String.format(JalbetorDataBase.Tables.T9_JOIN_LOOKUP, t9code +"%",t9code+"%"));
      }

      case DATA_CONTACTS: {
        return builder.table("data_contacts");
      }

      case DATA_CONTACTS_ID: {
        String dataId = JalbetorDatas.getDataId(uri);
        return builder.table("data_contacts").where(
                "_id=?", dataId);
      }

      case SOURCES: {
        return builder.table("sources");
      }

      case SOURCES_ID: {
        String sSourceId = JalbetorSources.getSourceId(uri);
        return builder.table("sources").where(
                "jalbetor_source_id=?", sSourceId);
      }

      case CALL_LOGS: {
        return builder.table("call_logs");
      }

      case CALL_LOGS_ID: {
        String callLogId = JalbetorCallLog.getCallLogId(uri);
        return builder.table("call_logs").where(
                "_id =? ", callLogId);
      }

      case LIKES:{
        return builder.table("likes");
      }

      case LIKES_ID:{
        String sLikeId = JalbetorLikes.getLikeId(uri);
        return builder.table("likes").where(
                "jalbetor_like_contact_id=?", sLikeId);
      }

      case LIKES_JOIN_CONTACTS:{
        // Restricts writes to likes whose jalbetor_like_contact_id equals the _id of a raw contact
        // linked to a contact, which mirrors the join that the read side uses.
        return builder.table("likes").where(
                "jalbetor_like_contact_id IN (SELECT raw_contacts._id FROM contacts INNER JOIN raw_contacts ON contacts._id=raw_contacts.jalbetor_contact_id)");
      }

      case MERGEOPERATIONS:{
        return builder.table("merge_operations");
      }

      case MERGEOPERATIONS_ID:{
        String sMergeId = JalbetorMergeOperations.getMergeOperationId(uri);
        // The path segment is compared with sync_status, not _id. For example, merge_operation/0
        // updates or deletes every merge operation whose status is 0.
        return builder.table("merge_operations").where(
                "sync_status=?", sMergeId);
      }

      case SPAM_NUMBERS:{
        return builder.table("spam_numbers");
      }

      case SPAM_NUMBERS_ID:{
        String sSpamNumberId = JalbetorSpamNumbers.getSpamNumberId(uri);
        // This is an exact match on the full normalized number, unlike the nine-character tail
        // match used in the call-log join.
        return builder.table("spam_numbers").where(
                "jalbetor_spam_normalized_number=?", sSpamNumberId);
      }

      case IMAGES:{
        return builder.table("images");
      }

      case IMAGES_ID:{
        String sImagesId = JalbetorImages.getImagesId(uri);
        return builder.table("images").where(
                "_id=?", sImagesId);
      }

      case IMAGES_RAWCONTACTS:{
        // Only images whose local raw contact id still exists in raw_contacts are affected, so
        // orphaned images are left alone.
        return builder.table("images").where(
                "jalbetor_images_rawcontact_local_id IN (SELECT jalbetor_rawcontact_local_id FROM raw_contacts)");
      }

      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }
  }

  /**
   * Doubles every single quote so the value stays inside a quoted SQL literal. For example, ab'c
   * becomes ab''c. Null is returned unchanged.
   */
  private static String escapeSqlLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Takes the match code that query already computed instead of matching the URI again. Its case
   * list differs from buildSimpleSelection by adding the join codes, which read through join
   * expressions.
   */
  private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
    final SelectionBuilder builder = new SelectionBuilder();
    switch (match) {

      case CONTACTS: {
        return builder.table("contacts");
      }
      case CONTACTS_ID: {
        String jalbetorId = JalbetorContacts.getContactId(uri);
        return builder.table("contacts").where("_id=?", jalbetorId);
      }
      case CONTACTS_ITEM_ID: {
        String jalbetorItemId = JalbetorContacts.getContactItemId(uri);
        return builder.table("contacts").where("jalbetor_contact_itemid=?", jalbetorItemId);
      }

      case CONTACTS_JOIN_RAWCONTACTS: {
        // An inner join, so contacts that have no raw contact are left out, and a contact with
        // several raw contacts appears several times.
        return builder.table("contacts INNER JOIN raw_contacts ON contacts._id=raw_contacts.jalbetor_contact_id");
      }

      case CONTACTS_JOIN_LOOKUP: {
        // Every phone lookup row is paired with every data row of the same contact, and query
        // collapses the result with its GROUP BY.
        return builder.table("contacts JOIN phone_lookups ON contacts._id=jalbetor_phone_lookup_contact_id JOIN data_contacts ON contacts._id=jalbetor_data_contact_id");
      }

      case CONTACTS_JOIN_LOOKUP_GROUP_BY_ID_AND_PHONE: {
        return builder.table("contacts JOIN phone_lookups ON contacts._id=jalbetor_phone_lookup_contact_id JOIN data_contacts ON contacts._id=jalbetor_data_contact_id");
      }

      case CONTACTS_JOIN_DATAS: {
        // One row per data row of each contact. Contacts with no data rows are dropped by the
        // inner join.
        return builder.table("contacts JOIN data_contacts ON contacts._id=jalbetor_data_contact_id");
      }

      case CONTACTS_JOIN_RAW_CONTACTS_JOIN_DATA_JOIN_LIKES: {
        // Links data rows to contacts through raw contacts, so a row appears only when all three
        // tables match.
        return builder.table("contacts INNER JOIN raw_contacts ON contacts._id=raw_contacts.jalbetor_contact_id INNER JOIN data_contacts ON raw_contacts._id=data_contacts.jalbetor_data_rawcontact_id");
      }

      case CONTACTS_JOIN_LIKES: {
        // The LEFT JOIN keeps contacts that have no like row, and their like columns come back
        // null.
        return builder.table("contacts LEFT JOIN likes ON contacts._id=likes.jalbetor_like_contact_id");
      }

      case CONTACTS_INVITES: {
        // Uses the same three-table join as the raw contacts and data case, and query applies no
        // grouping to it.
        return builder.table("contacts INNER JOIN raw_contacts ON contacts._id=raw_contacts.jalbetor_contact_id INNER JOIN data_contacts ON raw_contacts._id=data_contacts.jalbetor_data_rawcontact_id");
      }

      case CONTACTS_GROUPED_BY_DISPLAY_NAME: {
        // The plain table, and query adds the display-name grouping.
        return builder.table("contacts");
      }

      case RAW_CONTACTS: {
        return builder.table("raw_contacts");
      }

      case RAW_CONTACTS_ID: {
        String rawContactId = JalbetorRawContacts.getRawContactId(uri);
        return builder.table("raw_contacts").where(
                "_id=?", rawContactId);
      }
      case RAW_CONTACTS_BY_CONTACT_ID: {
        String contactId = JalbetorRawContacts.getContactId(uri);
        return builder.table("raw_contacts").where(
                "jalbetor_contact_id=?", contactId);
      }

      case RAW_CONTACTS_JOIN_DATA: {
        // An inner join, so raw contacts without data rows are omitted.
        return builder.table("raw_contacts INNER JOIN data_contacts ON raw_contacts._id=data_contacts.jalbetor_data_rawcontact_id");
      }

      case PHONE_LOOKUP: {
        return builder.table("phone_lookups");
      }

      case PHONE_LOOKUP_BY_ID:{
        String id = JalbetorPhoneLookup.getDataId(uri);
        return builder.table("phone_lookups")
                .where("jalbetor_phone_lookup_data_id=?",id);
      }

      case PHONE_LOOKUP_BY_MIN_MATCH: {
        String phoneNumberNormalizedAndMinimized = JalbetorPhoneLookup.getPhoneNumber(uri);
        return builder.table("phone_lookups")
                .where("jalbetor_phone_lookup_min_match=?",phoneNumberNormalizedAndMinimized);
      }

      case PHONE_LOOKUP_T9:{
        final String t9code = escapeSqlLiteral(JalbetorPhoneLookup.getDataId(uri));
        return builder.table(String.format(JalbetorDataBase.Tables.T9_JOIN_LOOKUP, t9code +"%",t9code+"%"));
      }

      case DATA_CONTACTS: {
        return builder.table("data_contacts");
      }

      case DATA_CONTACTS_ID: {
        String dataId = JalbetorDatas.getDataId(uri);
        return builder.table("data_contacts").where(
                "_id=?", dataId);
      }

      case DATA_CONTACTS_EVENTS: {
        // Uses the same join as the invites case, but query groups it by contact id.
        return builder.table("contacts INNER JOIN raw_contacts ON contacts._id=raw_contacts.jalbetor_contact_id INNER JOIN data_contacts ON raw_contacts._id=data_contacts.jalbetor_data_rawcontact_id");
      }

      case SOURCES: {
        return builder.table("sources");
      }

      case SOURCES_ID: {
        String sSourceId = JalbetorSources.getSourceId(uri);
        return builder.table("sources").where(
                "jalbetor_source_id=?", sSourceId);
      }

      case SOURCES_JOIN_PACKAGES: {
        // Both tables have jalbetor_source_id. A projection naming that column must prefix it
        // with a table name, or SQLite reports an ambiguous column.
        return builder.table("sources INNER JOIN sources_packages ON sources.jalbetor_source_id=sources_packages.jalbetor_source_id");
      }

      case CALL_LOGS: {
        return builder.table("call_logs");
      }

      case CALL_LOGS_ID: {
        String callLogId = JalbetorCallLog.getCallLogId(uri);
        return builder.table("call_logs").where(
                "_id =? ", callLogId);
      }

      case CALL_LOGS_JOIN_PHONE_LOOKUP_JOIN_DATAS: {
        // The LEFT JOINs keep every call log even when no lookup, data row, contact or spam entry
        // matches, with those columns left null. Spam numbers match on the last nine characters of
        // each number, the same tail rule used for contact phone grouping.
        return builder.table("call_logs LEFT JOIN phone_lookups ON call_logs.jalbetor_call_log_min_match=phone_lookups.jalbetor_phone_lookup_min_match LEFT JOIN data_contacts ON phone_lookups.jalbetor_phone_lookup_data_id=data_contacts._id LEFT JOIN contacts ON data_contacts.jalbetor_data_contact_id=contacts._id LEFT JOIN spam_numbers ON SUBSTR(jalbetor_call_log_number,-9) = SUBSTR(jalbetor_spam_normalized_number,-9)");
      }

      case CALL_LOGS_JOIN_CONTACT_JOIN_DATAS: {
        // After the phone lookup, this joins all data rows of the matched contact, so one call log
        // can yield several rows.
        return builder.table("call_logs LEFT JOIN phone_lookups ON call_logs.jalbetor_call_log_min_match=phone_lookups.jalbetor_phone_lookup_min_match LEFT JOIN contacts ON phone_lookups.jalbetor_phone_lookup_contact_id=contacts._id LEFT JOIN data_contacts ON contacts._id=data_contacts.jalbetor_data_contact_id");
      }

      // The dates are millisecond timestamps, which is why they are divided by 1000 before date()
      // reads them as unixepoch seconds. The whole statement, including its WHERE, GROUP BY and
      // ORDER BY, is passed as the table text. The outer query keeps only contacts whose
      // jalbetor_contact_deleted is not 1.
      case CALL_LOGS_MOST_CALLED: {
        // outgoing numbers called more than once in the last 30 days, most called first
        return builder.table(" ( SELECT jalbetor_call_log_min_match, COUNT (jalbetor_call_log_min_match) AS countCalls FROM call_logs WHERE jalbetor_call_log_type='call_log_type_call' AND jalbetor_call_log_call_type=2 AND date(jalbetor_call_log_date/1000, 'unixepoch') >= date('now','-30 day')  GROUP BY ( jalbetor_call_log_min_match )  HAVING (countCalls>1) ) , phone_lookups,contacts,data_contacts WHERE jalbetor_call_log_min_match=jalbetor_phone_lookup_min_match AND jalbetor_phone_lookup_contact_id=contacts._id AND jalbetor_phone_lookup_data_id=data_contacts._id AND jalbetor_contact_deleted !=1  GROUP BY ( jalbetor_call_log_min_match ) ORDER BY countCalls DESC ");
      }

      case LIKES:{
        return builder.table("likes");
      }

      case LIKES_ID:{
        String sLikeId = JalbetorLikes.getLikeId(uri);
        return builder.table("likes").where(
                "jalbetor_like_contact_id=?", sLikeId);
      }

      case LIKES_JOIN_CONTACTS:{
        // Likes are joined on the raw contact _id, not the contact _id, and the LEFT JOIN keeps
        // raw contacts that have no like.
        return builder.table("contacts INNER JOIN raw_contacts ON contacts._id=raw_contacts.jalbetor_contact_id LEFT JOIN likes ON raw_contacts._id=likes.jalbetor_like_contact_id");
      }

      case MERGEOPERATIONS:{
        return builder.table("merge_operations");
      }

      case MERGEOPERATIONS_ID:{
        String sMergeId = JalbetorMergeOperations.getMergeOperationId(uri);
        return builder.table("merge_operations").where(
                "sync_status=?", sMergeId);
      }

      case SPAM_NUMBERS:{
        return builder.table("spam_numbers");
      }

      case SPAM_NUMBERS_ID:{
        String sSpamNumberId = JalbetorSpamNumbers.getSpamNumberId(uri);
        return builder.table("spam_numbers").where(
                "jalbetor_spam_normalized_number=?", sSpamNumberId);
      }

      case IMAGES:{
        return builder.table("images");
      }

      case IMAGES_ID:{
        String sImagesId = JalbetorImages.getImagesId(uri);
        return builder.table("images").where(
                "_id=?", sImagesId);
      }

      case IMAGES_RAWCONTACTS:{
        // Only images whose local raw contact id matches a row in raw_contacts are returned,
        // together with that raw contact's columns.
        return builder.table("images INNER JOIN raw_contacts ON images.jalbetor_images_rawcontact_local_id=raw_contacts.jalbetor_rawcontact_local_id");
      }

      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // Every URI, matched or not, falls to the default branch and throws.
    final int match = sUriMatcher.match(uri);

    switch (match) {
      default: {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
    }

  }

}
