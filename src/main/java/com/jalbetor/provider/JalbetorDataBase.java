/*
 * Defines and upgrades the SQLite schema for contacts, raw contacts, their data rows, sources and
 * their packages, phone lookups, call logs, likes, merge operations, spam numbers and images.
 * SQLiteOpenHelper opens the file lazily. For a new file it calls onCreate, which creates the
 * current tables and then their indexes through createIndexes. For a file stored at a lower
 * version it calls onUpgrade, which runs cumulative version steps. Those steps mix SQL on the
 * given db with flags written through JalbetorCentral and work handed to Migrations. The Tables
 * interface keeps table names and join fragments as raw SQL text, so its column names must keep
 * matching the schema built here.
 */
package com.jalbetor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.util.DataType;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.Migrations;

/**
 * Helper that owns one database file. The constructor only records the name and version. The file
 * is opened, and created or upgraded, on the first getReadableDatabase or getWritableDatabase
 * call, not when the object is built.
 */
public class JalbetorDataBase extends SQLiteOpenHelper {

    /**
     * Log tag for the LOGW calls in onUpgrade, built once from the class.
     */
    public static final String TAG = LogUtils
            .makeLogTag(JalbetorDataBase.class);

    /**
     * File name shared by the helper and deleteDatabase. Changing it makes the helper open a
     * separate new file through onCreate and leaves the old file on disk untouched.
     */
    public static final String DATABASE_NAME = "jalbetor_V2.db";
    /**
     * Stored in the file after onCreate or onUpgrade finishes. Raising it makes SQLiteOpenHelper
     * call onUpgrade with the stored value as oldVersion. A file stored above this value goes to
     * onDowngrade, which this class does not override, so the SQLiteOpenHelper default throws.
     */
    public static final int DATABASE_VERSION = 35;

    /**
     * Clause text appended after a column type in onCreate. For example, "jalbetor_contact_id
     * INTEGER " + CONTACT_ID gives "jalbetor_contact_id INTEGER REFERENCES contacts(_id)".
     */
    protected interface References {
        /**
         * Points at jalbetor_source_id, which the sources table declares UNIQUE, rather than at
         * sources._id.
         */
        String SOURCE_ID = "REFERENCES sources(jalbetor_source_id)";
        String CONTACT_ID = "REFERENCES contacts(_id)";
        String DATA_ID = "REFERENCES contacts(_id)";
        String RAWCONTACT_ID = "REFERENCES raw_contacts(_id)";
    }

    /**
     * Passes a null CursorFactory, so default cursors are used; no file is opened or checked here.
     */
    public JalbetorDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Removes the file named DATABASE_NAME through the Context and discards the boolean result, so
     * a file that was not there goes unreported. The next open through a helper finds no file and
     * runs onCreate again.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Runs only when no file exists. "UNIQUE (_id) ON CONFLICT REPLACE" means inserting an
     * existing _id replaces the old row instead of failing. In sources the same rule is on
     * jalbetor_source_id, so storing a source id again replaces that source's row. Columns
     * marked DEFAULT -1 use -1 for "not set", so joins and lookups on them must skip -1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Contacts table
        db.execSQL("CREATE TABLE contacts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "jalbetor_contact_itemid INTEGER DEFAULT -1,"
                + "jalbetor_contact_local_id INTEGER DEFAULT -1,"
                + "jalbetor_contact_deleted INTEGER DEFAULT 0,"
                + "jalbetor_contact_displayname TEXT ,"
                + "jalbetor_contact_displayname_alt TEXT ,"
                + "jalbetor_contact_phone TEXT ,"
                + "jalbetor_contact_phone_formatted TEXT ,"
                + "jalbetor_contact_has_phone INTEGER DEFAULT 0,"
                + "jalbetor_contact_photo_uri_low TEXT, "
                + "jalbetor_contact_photo_uri_high TEXT, "
                + "jalbetor_sources TEXT, "
                + "jalbetor_contact_confidence_set INTEGER DEFAULT 1,"
                + "jalbetor_contact_is_favorite INTEGER DEFAULT 0,"
                + "jalbetor_contact_favorite_deleted INTEGER DEFAULT 0,"
                + "jalbetor_contact_flags INTEGER DEFAULT 0,"
                + "UNIQUE (_id) ON CONFLICT REPLACE)");

        // RawContacts table
        db.execSQL("CREATE TABLE raw_contacts ("
                // Jalbetor ID
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                // last sync status
                + "sync_status INTEGER DEFAULT 0,"
                // contact id
                + "jalbetor_contact_id INTEGER " + References.CONTACT_ID + ","
                // jalbetor id
                + "jalbetor_rawcontact_item_id INTEGER DEFAULT -1,"
                // name
                + "jalbetor_rawcontact_origin_name TEXT, "
                // account
                + "jalbetor_rawcontac_origin_account TEXT,"
                // account id
                + "jalbetor_rawcontact_origin_item_id TEXT, "
                // account version
                + "jalbetor_rawcontact_origin_version TEXT, "
                // Local ID
                + "jalbetor_rawcontact_local_id INTEGER DEFAULT -1,"
                // Local Lookup
                + "jalbetor_rawcontact_local_lookup TEXT,"
                // devices
                + "jalbetor_rawcontact_devices TEXT  DEFAULT '[]',"
                // Owner ID
                + "jalbetor_rawcontact_ownerId INTEGER DEFAULT 0,"
                // time created
                + "jalbetor_rawcontact_created INTEGER DEFAULT 0,"
                // time uploaded
                + "jalbetor_rawcontact_uploaded INTEGER DEFAULT 0,"
                // time modified
                + "jalbetor_rawcontact_modified INTEGER DEFAULT 0,"
                // time deleted
                + "jalbetor_rawcontact_deleted INTEGER DEFAULT 0,"
                // version
                + "jalbetor_rawcontact_revision INTEGER DEFAULT 0, "
                // generic sync fields
                + "sync1 TEXT, "
                + "sync2 TEXT, "
                + "sync3 TEXT, "
                + "sync4 TEXT, "
                // attribution html
                + "jalbetor_rawcontact_origin_attribution_html TEXT, "
                // contact url
                + "jalbetor_rawcontact_origin_item_url TEXT, "
                // is muted
                + "jalbetor_rawcontact_muted INTEGER DEFAULT 0, "
                // raw type
                + "jalbetor_rawcontact_type TEXT, "
                // has relations
                + "jalbetor_rawcontact_has_relations INTEGER DEFAULT 0, "

                + "UNIQUE (_id) ON CONFLICT REPLACE)");

        // Data table
        db.execSQL("CREATE TABLE data_contacts ("
                // Jalbetor ID
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                // contact id
                + "jalbetor_data_contact_id INTEGER " + References.CONTACT_ID + ","
                // raw_contact id
                + "jalbetor_data_rawcontact_id INTEGER " + References.RAWCONTACT_ID + ","
                // type
                + "jalbetor_data_type_id TEXT, "
                + "jalbetor_data_weight INTEGER, "
                // generic values
                + "data1 TEXT, "
                + "data2 TEXT, "
                + "data3 TEXT, "
                + "data4 TEXT, "
                + "data5 TEXT, "
                + "data6 TEXT, "
                + "data7 TEXT, "
                + "data8 TEXT, "
                + "data9 TEXT, "
                + "data10 TEXT, "
                + "data11 TEXT, "
                + "data12 TEXT, "
                + "data13 TEXT, "
                // time deleted
                + "jalbetor_data_deleted INTEGER DEFAULT 0,"
                // pin time
                + "jalbetor_data_pintime INTEGER DEFAULT -1,"
                + "UNIQUE (_id) ON CONFLICT REPLACE)");

        // Sources table
        db.execSQL("CREATE TABLE sources ("
                // Jalbetor ID
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                // Source ID
                + "jalbetor_source_id TEXT NOT NULL,"
                // is synchable
                + "jalbetor_source_syncable INTEGER DEFAULT 0,"
                // is global
                + "jalbetor_source_global INTEGER DEFAULT 0,"
                // is universal
                + "jalbetor_source_universal INTEGER DEFAULT 0,"
                // is visible
                + "jalbetor_source_visible INTEGER DEFAULT 0,"
                // source about weight
                + "jalbetor_source_about_weight INTEGER DEFAULT 0,"
                // source address weight
                + "jalbetor_source_address_weight INTEGER DEFAULT 0,"
                // source event weight
                + "jalbetor_source_event_weight INTEGER DEFAULT 0,"
                // source education weight
                + "jalbetor_source_education_weight INTEGER DEFAULT 0,"
                // source email weight
                + "jalbetor_source_email_weight INTEGER DEFAULT 0,"
                // source mutualcontacts weight
                + "jalbetor_source_mutualcontacts_weight INTEGER DEFAULT 0,"
                // source name weight
                + "jalbetor_source_name_weight INTEGER DEFAULT 0,"
                // source phone weight
                + "jalbetor_source_phone_weight INTEGER DEFAULT 0,"
                // source picture weight
                + "jalbetor_source_picture_weight INTEGER DEFAULT 0,"
                // source status weight
                + "jalbetor_source_status_weight INTEGER DEFAULT 0,"
                // source url weight
                + "jalbetor_source_url_weight INTEGER DEFAULT 0,"
                // source work weight
                + "jalbetor_source_work_weight INTEGER DEFAULT 0,"
                // primary package
                + "jalbetor_source_primary TEXT, "
                + "UNIQUE (jalbetor_source_id) ON CONFLICT REPLACE)");

        // Sources-Packages table
        db.execSQL("CREATE TABLE sources_packages ("
                // Source ID
                + "jalbetor_source_id TEXT " + References.SOURCE_ID
                        + ","
                // Package
                + "jalbetor_source_package TEXT )");

        // PhoneLookups table
        db.execSQL("CREATE TABLE phone_lookups ("
                // dataId
                + "jalbetor_phone_lookup_data_id INTEGER " + References.DATA_ID + ","
                // contactId
                + "jalbetor_phone_lookup_contact_id INTEGER " + References.CONTACT_ID + ","
                // rawcontact id
                + "jalbetor_phone_lookup_raw_contact_id INTEGER " + References.RAWCONTACT_ID
                        + ","
                // Normalize number
                + "jalbetor_phone_lookup_normalized_number INTEGER,"
                // Min match
                + "jalbetor_phone_lookup_min_match INTEGER )");

        // CallLogs table
        db.execSQL("CREATE TABLE call_logs ("
                // Jalbetor ID
                + "_id INTEGER PRIMARY KEY,"
                // Phone number
                + "jalbetor_call_log_number TEXT,"
                // Thread ID
                + "jalbetor_call_log_thread_id INTEGER,"
                // Min match
                + "jalbetor_call_log_min_match INTEGER,"
                // Call Log type (incoming, outgoing, missed call)
                + "jalbetor_call_log_call_type INTEGER,"
                // Call Log content type (text messages or call)
                + "jalbetor_call_log_type TEXT,"
                // Call Log content (text sms, call duration...)
                + "jalbetor_call_log_content TEXT,"
                // Call Log duration
                + "jalbetor_call_log_duration INTEGER,"
                // Timestamp
                + "jalbetor_call_log_date DATE,"
                // Message viewed
                + "jalbetor_call_log_viewed INTEGER DEFAULT 1)");

        // Likes table
        db.execSQL("CREATE TABLE likes ("
                // Jalbetor ID
                + "_id INTEGER PRIMARY KEY,"
                // contact id
                + "jalbetor_like_contact_id INTEGER,"
                // from id
                + "jalbetor_like_from_id INTEGER,"
                // created
                + "jalbetor_created INTEGER,"
                // deleted
                + "jalbetor_like_deleted INTEGER DEFAULT 0 )");

        // Merge Operations table
        db.execSQL("CREATE TABLE merge_operations ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                // last sync status
                + "sync_status INTEGER DEFAULT 0,"
                // group id
                + "jalbetor_merge_operations_groupid INTEGER DEFAULT -1,"
                // merge id
                + "jalbetor_merge_operations_itemid INTEGER DEFAULT -1,"
                + "UNIQUE (_id) ON CONFLICT REPLACE)");

        // Spam table
        db.execSQL("CREATE TABLE spam_numbers ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                // phone number
                + "jalbetor_spam_normalized_number TEXT,"
                // timestamp
                + "jalbetor_spam_date INTEGER DEFAULT CURRENT_TIMESTAMP,"
                + "UNIQUE (_id) ON CONFLICT REPLACE)");

        // Images table
        db.execSQL("CREATE TABLE images ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                // last sync status
                + "sync_status INTEGER DEFAULT 0,"
                // raw contact local id
                + "jalbetor_images_rawcontact_local_id INTEGER DEFAULT -1,"
                // image is primary
                + "jalbetor_images_contact_primary INTEGER DEFAULT 0,"
                // image UID
                + "jalbetor_images_fingerprint TEXT,"
                // image local url
                + "jalbetor_images_local_url TEXT,"
                // image cloud url
                + "jalbetor_images_cloud_url TEXT,"
                + "UNIQUE (_id) ON CONFLICT REPLACE)");

        // Indexes come after every CREATE TABLE because each one names a table and column that
        // must already exist. SQLiteOpenHelper runs onCreate inside a transaction, so a failing
        // index also undoes the tables.
        createIndexes(db);

    }

    /**
     * Builds the index set for new files only. onUpgrade never calls it and creates the same-named
     * indexes one by one in its version steps. A new index therefore has to go both here and into
     * an upgrade step for files that already exist.
     */
    private void createIndexes(SQLiteDatabase db) {
        // Plain CREATE INDEX without IF NOT EXISTS: if an index of the same name is already in the
        // file, execSQL throws.
        db.execSQL("CREATE INDEX contacts_jalbetor_contact_itemid_idx ON contacts(jalbetor_contact_itemid)");
        db.execSQL("CREATE INDEX contacts_jalbetor_contact_local_id_idx ON contacts(jalbetor_contact_local_id)");
        // Composite index. By SQLite's leftmost-prefix rule it can serve a filter on deleted
        // alone, on deleted plus has_phone, or on both with display-name ordering, but not a
        // filter on has_phone alone.
        db.execSQL("CREATE INDEX contacts_contacts_lists_idx ON contacts("
                + "jalbetor_contact_deleted,"
                + "jalbetor_contact_has_phone,"
                + "jalbetor_contact_displayname"
                + ")");
        // Shares the leading pair with the previous index and ends with is_favorite, so a filter
        // on deleted, has_phone and is_favorite can use all three columns.
        db.execSQL("CREATE INDEX contacts_contacts_favorite_idx ON contacts("
                + "jalbetor_contact_deleted,"
                + "jalbetor_contact_has_phone,"
                + "jalbetor_contact_is_favorite"
                + ")");
        db.execSQL("CREATE INDEX raw_contacts_jalbetor_rawcontact_item_id_idx ON raw_contacts(jalbetor_rawcontact_item_id)");
        db.execSQL("CREATE INDEX raw_contacts_jalbetor_rawcontact_local_id_idx ON raw_contacts(jalbetor_rawcontact_local_id)");
        db.execSQL("CREATE INDEX raw_contacts_jalbetor_contact_id_idx ON raw_contacts(jalbetor_contact_id)");
        db.execSQL("CREATE INDEX data_contacts_jalbetor_data_type_id_idx ON data_contacts(jalbetor_data_type_id)");
        db.execSQL("CREATE INDEX data_contacts_data1_idx ON data_contacts(data1)");
        db.execSQL("CREATE INDEX data_contacts_data2_idx ON data_contacts(data2)");
        db.execSQL("CREATE INDEX data_contacts_jalbetor_data_contact_id_idx ON data_contacts(jalbetor_data_contact_id)");
        db.execSQL("CREATE INDEX data_contacts_jalbetor_data_rawcontact_id_idx ON data_contacts(jalbetor_data_rawcontact_id)");
        // min_match is the column that the call-log joins in Tables compare with
        // call_logs.jalbetor_call_log_min_match, so this index backs those joins.
        db.execSQL("CREATE INDEX phone_lookups_jalbetor_phone_lookup_min_match_idx ON phone_lookups(jalbetor_phone_lookup_min_match)");
        db.execSQL("CREATE INDEX phone_lookups_jalbetor_phone_lookup_normalized_number_idx ON phone_lookups(jalbetor_phone_lookup_normalized_number)");
        db.execSQL("CREATE INDEX phone_lookups_jalbetor_phone_lookup_contact_id_idx ON phone_lookups(jalbetor_phone_lookup_contact_id)");
        db.execSQL("CREATE INDEX phone_lookups_jalbetor_phone_lookup_raw_contact_id_idx ON phone_lookups(jalbetor_phone_lookup_raw_contact_id)");
        db.execSQL("CREATE INDEX sources_packages_jalbetor_source_package_idx ON sources_packages(jalbetor_source_package)");
        db.execSQL("CREATE INDEX likes_jalbetor_like_contact_id_idx ON likes(jalbetor_like_contact_id)");
        // These four indexes sit on data_contacts even though their names start with contacts_.
        // The version 18 step in onUpgrade creates the same four names, so the two lists must stay
        // in step.
        db.execSQL("CREATE INDEX contacts_contacts_name_formatted_idx ON data_contacts(data7)");
        db.execSQL("CREATE INDEX contacts_contacts_lastname_formatted_idx ON data_contacts(data8)");
        db.execSQL("CREATE INDEX contacts_contacts_name_keypad_idx ON data_contacts(data9)");
        db.execSQL("CREATE INDEX contacts_contacts_lastname_keypad_idx ON data_contacts(data10)");
        // Backs the IMAGES_RAWCONTACT join, which matches images by this local id.
        db.execSQL("CREATE INDEX images_contacts_images_rawcontact_local_idx ON images(jalbetor_images_rawcontact_local_id)");
    }

    /**
     * Each step tests oldVersion <= N, so a file at version k runs every step whose N is at least
     * k, in ascending order. For example, oldVersion 30 runs the 30, 31, 32, 33 and 34 steps and
     * skips the 23-to-29 step. ALTER TABLE ADD COLUMN, CREATE INDEX and plain CREATE TABLE all
     * throw if the target is already there. A step may therefore add only what every file at
     * versions up to N lacks.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged at warning level, with both version numbers, before any step runs.
        LogUtils.LOGW(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        // SQLiteOpenHelper runs this inside one transaction, so an exception rolls back the SQL
        // and the stored version stays old. Values written through JalbetorCentral and the
        // Migrations calls receive no db argument, so they are not part of that rollback unless
        // they join it themselves.
        if (oldVersion < 35) {
            // With DATABASE_VERSION at 35, SQLiteOpenHelper calls onUpgrade only for stored
            // versions 1 to 34, so this outer test passes on every call. A step for a version
            // above 34 would not run if placed inside it.
            LogUtils.LOGW(TAG, "Destroying old data during upgrade");

            // Only a file at version 1 rebuilds call_logs. The table is dropped with all its rows
            // and recreated without thread_id and viewed. Steps 7 and 14 below then add those two
            // columns, so a version-1 file ends with the same call_logs columns as onCreate, in a
            // different order.
            if (oldVersion == 1) {
                JalbetorCentral.putLong("current_call_log_id", 0L);
                JalbetorCentral.putBoolean("autopost_services_enabled_v2", false);
                JalbetorCentral.putBoolean("FINISH", true);
                // Drop new schema
                db.execSQL("DROP TABLE IF EXISTS call_logs");
                // Create old schema
                db.execSQL("CREATE TABLE call_logs ("
                        + "_id INTEGER PRIMARY KEY,"
                        // Phone number
                        + "jalbetor_call_log_number TEXT,"
                        // Min match
                        + "jalbetor_call_log_min_match INTEGER,"
                        // Call Log type (incoming, outgoing, missed call)
                        + "jalbetor_call_log_call_type INTEGER,"
                        // Call Log content type (text messages or call)
                        + "jalbetor_call_log_type TEXT,"
                        // Call Log content (text sms, call duration...)
                        + "jalbetor_call_log_content TEXT,"
                        // Call Log duration
                        + "jalbetor_call_log_duration INTEGER,"
                        // Timestamp
                        + "jalbetor_call_log_date DATE )");
            }
            // Files at version 2 or below get this flag stored as true; no later step in onUpgrade
            // reads it.
            if (oldVersion <= 2) {
                JalbetorCentral.putBoolean("phone_lookup_migrations_done", true);
            }
            // Runs for files at version 4 or below. createIndexes builds these same five names, so
            // upgraded and new files end with these indexes under the same names.
            if (oldVersion <= 4) {
                db.execSQL("CREATE INDEX raw_contacts_jalbetor_contact_id_idx ON raw_contacts(jalbetor_contact_id)");
                db.execSQL("CREATE INDEX data_contacts_jalbetor_data_contact_id_idx ON data_contacts(jalbetor_data_contact_id)");
                db.execSQL("CREATE INDEX data_contacts_jalbetor_data_rawcontact_id_idx ON data_contacts(jalbetor_data_rawcontact_id)");
                db.execSQL("CREATE INDEX phone_lookups_jalbetor_phone_lookup_contact_id_idx ON phone_lookups(jalbetor_phone_lookup_contact_id)");
                db.execSQL("CREATE INDEX phone_lookups_jalbetor_phone_lookup_raw_contact_id_idx ON phone_lookups(jalbetor_phone_lookup_raw_contact_id)");
            }
            // Files at version 5 or below get phone_need_recreate_lookup set true. onUpgrade reads
            // only the _v2 key, never this one.
            if (oldVersion <= 5) {
                JalbetorCentral.putBoolean("phone_need_recreate_lookup", true);
            }
            // AND binds tighter than OR, so a raw contact is deleted when any of three tests
            // holds. The first is a NULL origin name with origin_version equal to 0. The second is
            // a name matching the first LIKE pattern with version 0 or sync_status -1. The third
            // is a name matching the second pattern with the same version or status test. For
            // example, a row matching the first pattern with version 5 and sync_status -1 is
            // deleted, but with sync_status 0 it stays. SQLite's LIKE ignores case for ASCII
            // letters.
            if (oldVersion <= 6) {
                db.execSQL("DELETE FROM raw_contacts WHERE" +
                        " (jalbetor_rawcontact_origin_name IS NULL AND"
                        + " jalbetor_rawcontact_origin_version == 0 ) OR"
                        + " ("
                        + " jalbetor_rawcontact_origin_name"
                        + " LIKE '%whatsapp%' AND (jalbetor_rawcontact_origin_version"
                        + " == 0 OR sync_status"
                        + " == -1 ) OR"
                        + " ("
                        + " jalbetor_rawcontact_origin_name"
                        + " LIKE '%com.sgiggle.production%' AND (jalbetor_rawcontact_origin_version"
                        + " == 0 OR sync_status"
                        + " == -1 )))");
                // sources_revision_v2 goes back to 0 in the same step that removes those raw
                // contacts.
                JalbetorCentral.putLong("sources_revision_v2", 0L);
            }
            if (oldVersion <= 7) {
                // Added without a default, so call rows already in the table hold NULL thread ids.
                db.execSQL("ALTER TABLE call_logs ADD COLUMN "
                        + "jalbetor_call_log_thread_id INTEGER");

                // The type value is bound as an argument. Every row whose type equals
                // call_log_type_message is removed, call rows stay, and current_message_log_id is
                // then reset to -1.
                db.delete("call_logs", "jalbetor_call_log_type=?",
                        new String[] { "call_log_type_message" });
                JalbetorCentral.putLong("current_message_log_id", -1L);
                // SQLite fills the new column with '[]' for every existing raw contact, matching
                // the default that onCreate declares.
                db.execSQL("ALTER TABLE raw_contacts ADD COLUMN "
                        + "jalbetor_rawcontact_devices TEXT DEFAULT '[]'");
            }
            if (oldVersion <= 8) {
                // Plain CREATE TABLE, so this step throws if merge_operations already exists in a
                // file at version 8 or below. The definition repeats onCreate's text column for
                // column and has to change together with it.
                db.execSQL("CREATE TABLE merge_operations ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        // last sync status
                        + "sync_status INTEGER DEFAULT 0,"
                        // group id
                        + "jalbetor_merge_operations_groupid INTEGER DEFAULT -1,"
                        // merge id
                        + "jalbetor_merge_operations_itemid INTEGER DEFAULT -1,"
                        + "UNIQUE (_id) ON CONFLICT REPLACE)");

            }
            if (oldVersion <= 9) {
                // Added without a default, so existing raw contacts hold NULL attribution HTML.
                db.execSQL("ALTER TABLE raw_contacts ADD COLUMN "
                        + "jalbetor_rawcontact_origin_attribution_html TEXT ");
            }
            // The three columns must exist before the UPDATE in the same block sets is_favorite.
            // In the UPDATE, likes.jalbetor_like_contact_id is matched against raw_contacts._id,
            // and the contact that owns that raw contact is marked as a favourite.
            if (oldVersion <= 11) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN "
                        + "jalbetor_contact_confidence_set INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE contacts ADD COLUMN "
                        + "jalbetor_contact_is_favorite INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE contacts ADD COLUMN "
                        + "jalbetor_contact_favorite_deleted INTEGER DEFAULT 0");
                // Worked case: a like row with jalbetor_like_contact_id 7 selects raw contact 7.
                // If that row's jalbetor_contact_id is 3, contact 3 gets is_favorite 1. Contacts
                // with no liked raw contact keep the default 0 that the ALTER just filled in.
                db.execSQL("UPDATE contacts SET "
                        + "jalbetor_contact_is_favorite = 1"
                        + " WHERE contacts._id"
                        + " IN (SELECT jalbetor_contact_id FROM raw_contacts"
                        + " WHERE raw_contacts._id in "
                        + "( SELECT " + Tables.LIKES + ".jalbetor_like_contact_id FROM " +
                        Tables.LIKES + "))");
            }
            if (oldVersion <= 12) {
                // The new column starts NULL for every existing contact. This step does not fill
                // it; it only sets should_perform_format_phone_migrations to true.
                db.execSQL("ALTER TABLE contacts ADD COLUMN "
                        + "jalbetor_contact_phone_formatted TEXT ");
                JalbetorCentral.putBoolean("should_perform_format_phone_migrations", true);
            }
            if (oldVersion <= 13) {
                // Same name and columns as in createIndexes; runs for files at version 13 or
                // below.
                db.execSQL("CREATE INDEX contacts_contacts_lists_idx ON contacts("
                        + "jalbetor_contact_deleted,"
                        + "jalbetor_contact_has_phone,"
                        + "jalbetor_contact_displayname"
                        + ")");
            }
            if (oldVersion <= 14) {
                // The default 1 means that every call row present before the upgrade counts as
                // viewed.
                db.execSQL("ALTER TABLE call_logs ADD COLUMN "
                        + "jalbetor_call_log_viewed INTEGER DEFAULT 1");
            }
            if (oldVersion <= 15) {
                // Sets the flag that the next step reads. A file at version 15 or below therefore
                // always reaches the Migrations call in step 16.
                JalbetorCentral.putBoolean("phone_need_recreate_lookup_v2", true);
            }
            if (oldVersion <= 16) {
                // Trace: from version 10, step 15 has just stored true, so
                // fixMinMatchInPhoneLookupTableV2 runs. From version 16, step 15 is skipped and
                // the outcome depends on whatever value the key already held, with false when it
                // was never stored.
                if (JalbetorCentral.getBoolean(
                        "phone_need_recreate_lookup_v2", false)) {
                    Migrations.fixMinMatchInPhoneLookupTableV2();
                }
                // IF NOT EXISTS lets this step pass when spam_numbers is already present. The
                // other CREATE TABLE steps do not have that allowance.
                db.execSQL("CREATE TABLE IF NOT EXISTS spam_numbers ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        // phone number
                        + "jalbetor_spam_normalized_number TEXT,"
                        // timestamp
                        + "jalbetor_spam_date INTEGER DEFAULT CURRENT_TIMESTAMP,"
                        + "UNIQUE (_id) ON CONFLICT REPLACE)");
            }
            if (oldVersion <= 17) {
                Migrations.fixMinMatchInCallLogsTableV2();
            }
            if (oldVersion <= 18) {
                // The four keypad and formatted-name indexes are in place before fixT9DataTable
                // runs.
                db.execSQL("CREATE INDEX contacts_contacts_name_formatted_idx ON data_contacts(data7)");
                db.execSQL("CREATE INDEX contacts_contacts_lastname_formatted_idx ON data_contacts(data8)");
                db.execSQL("CREATE INDEX contacts_contacts_name_keypad_idx ON data_contacts(data9)");
                db.execSQL("CREATE INDEX contacts_contacts_lastname_keypad_idx ON data_contacts(data10)");
                Migrations.fixT9DataTable();
            }
            if (oldVersion <= 19) {
                db.execSQL("ALTER TABLE raw_contacts ADD COLUMN "
                        + "jalbetor_rawcontact_origin_item_url TEXT ");
            }
            if (oldVersion <= 20) {
                // Plain CREATE TABLE, followed by its index, and only then
                // fixMigrationImagesOldUser, so the table and index exist when that call starts.
                db.execSQL("CREATE TABLE images ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        // last sync status
                        + "sync_status INTEGER DEFAULT 0,"
                        // raw contact local id
                        + "jalbetor_images_rawcontact_local_id INTEGER DEFAULT -1,"
                        // image is primary
                        + "jalbetor_images_contact_primary INTEGER DEFAULT 0,"
                        // image UID
                        + "jalbetor_images_fingerprint TEXT,"
                        // image local url
                        + "jalbetor_images_local_url TEXT,"
                        // image cloud url
                        + "jalbetor_images_cloud_url TEXT,"
                        + "UNIQUE (_id) ON CONFLICT REPLACE)");

                db.execSQL("CREATE INDEX images_contacts_images_rawcontact_local_idx ON images(jalbetor_images_rawcontact_local_id)");
                Migrations.fixMigrationImagesOldUser();
            }
            if (oldVersion <= 21) {
                // Existing data rows receive -1 in pintime, the same value onCreate uses as the
                // default.
                db.execSQL("ALTER TABLE data_contacts ADD COLUMN "
                        + "jalbetor_data_pintime INTEGER DEFAULT -1 ");
            }
            if (oldVersion <= 22) {
                // Covers files at version 22 or below. Files at 23 to 29 get this column only
                // through the klink step further down.
                db.execSQL("ALTER TABLE contacts ADD COLUMN "
                        + "jalbetor_contact_flags INTEGER DEFAULT 0 ");
            }
            if (oldVersion <= 23) {
                // Two Migrations calls run in this order for files at version 23 or below, with no
                // SQL of their own in the step.
                Migrations.fixMinMatchPhoneLookup();
                Migrations.fixMinMatchInCallLogsTableV3();
            }
            // Runs only when JalbetorContract.APP equals "klink" and the file is at version 23
            // to 29. For any other value the block is skipped.
            if (oldVersion > 22 && oldVersion <= 29 && JalbetorContract.APP.equals("klink")) {
                LogUtils.LOGW(TAG, "Klink-only upgrade");
                // The lower bound of 22 keeps this ALTER from running on a file that step 22 has
                // just given the column, where a second ADD COLUMN would throw and roll the
                // upgrade back.
                db.execSQL("ALTER TABLE contacts ADD COLUMN "
                        + "jalbetor_contact_flags INTEGER DEFAULT 0 ");
            }
            if (oldVersion <= 30) {
                LogUtils.LOGW(TAG, "migrating sync settings");
                // Runs for files at version 30 or below; the step issues no SQL of its own.
                Migrations.fixCoreSettingsMigration();
            }
            if (oldVersion <= 31) {
                // Same definition as the favorite index in createIndexes; added for files at
                // version 31 or below.
                db.execSQL("CREATE INDEX contacts_contacts_favorite_idx ON contacts("
                        + "jalbetor_contact_deleted,"
                        + "jalbetor_contact_has_phone,"
                        + "jalbetor_contact_is_favorite"
                        + ")");
            }
            if (oldVersion <= 32) {
                // data11 starts NULL on existing data rows, while muted is filled with 0 for every
                // existing raw contact.
                db.execSQL("ALTER TABLE data_contacts ADD COLUMN "
                        + "data11 TEXT ");
                db.execSQL("ALTER TABLE raw_contacts ADD COLUMN "
                        + "jalbetor_rawcontact_muted INTEGER DEFAULT 0 ");
            }
            if (oldVersion <= 33) {
                // has_relations is filled with 0 for existing raw contacts, and the type column
                // added next starts NULL.
                db.execSQL("ALTER TABLE raw_contacts ADD COLUMN "
                        + "jalbetor_rawcontact_has_relations INTEGER DEFAULT 0 ");
                db.execSQL("ALTER TABLE raw_contacts ADD COLUMN "
                        + "jalbetor_rawcontact_type TEXT ");
            }
            if (oldVersion <= 34) {
                // Files that pass through steps 32 and 34 gain data11, data12 and data13, which
                // completes the data column list that onCreate declares.
                db.execSQL("ALTER TABLE data_contacts ADD COLUMN "
                        + "data12 TEXT ");
                db.execSQL("ALTER TABLE data_contacts ADD COLUMN "
                        + "data13 TEXT ");
            }
        }
    }

    /**
     * Table names and FROM-clause fragments kept as raw SQL text, so a column renamed in onCreate
     * must be renamed inside these strings as well. CALL_LOGS_MOST_CALLED keeps call rows of call
     * type 2 from the last 30 days, treating the stored date as milliseconds divided by 1000 for
     * 'unixepoch'. It counts them per min_match and keeps counts above 1. For example, three calls
     * give countCalls 3, while a single call drops out. The remaining numbers join lookups,
     * contacts and data, skip contacts marked deleted, and are sorted by countCalls descending.
     */
    public interface Tables {
        /**
         * Contacts joined with phone lookups and data
         */
        String CONTACTS_JOIN_LOOKUP = "contacts JOIN phone_lookups ON contacts._id=jalbetor_phone_lookup_contact_id" +
                " JOIN data_contacts ON contacts._id=jalbetor_data_contact_id";

        /** Contacts joined with data */
        String CONTACTS_JOIN_DATAS = "contacts JOIN data_contacts ON contacts._id=jalbetor_data_contact_id";

        /** Contacts left join likes */
        String CONTACTS_JOIN_LIKES = "contacts LEFT JOIN likes ON contacts._id=likes.jalbetor_like_contact_id";

        /** Contacts joined with raw contacts, left join likes */
        String LIKES_JOIN_CONTACTS = "contacts INNER JOIN raw_contacts ON " +
                "contacts._id=raw_contacts.jalbetor_contact_id" +
                " LEFT JOIN likes ON " +
                "raw_contacts._id=likes.jalbetor_like_contact_id";

        /** Raw contacts joined with data */
        String RAW_CONTACTS_JOIN_DATA = "raw_contacts INNER JOIN data_contacts ON " +
                "raw_contacts._id=data_contacts.jalbetor_data_rawcontact_id";

        /** Contacts joined with raw contacts */
        String CONTACTS_JOIN_RAW_CONTACTS = "contacts INNER JOIN raw_contacts ON " +
                "contacts._id=raw_contacts.jalbetor_contact_id";

        /** Contacts joined with raw contacts and data */
        String CONTACTS_JOIN_RAW_CONTACTS_JOIN_DATA_JOIN_LIKES = "contacts INNER JOIN raw_contacts ON " +
                "contacts._id=raw_contacts.jalbetor_contact_id" +
                " INNER JOIN data_contacts ON " +
                "raw_contacts._id=data_contacts.jalbetor_data_rawcontact_id";

        /** Call logs, Phone Lookups (see phone_lookups), Contact (see contacts), Data */
        String CALL_LOGS_JOIN_CONTACT_JOIN_DATAS = "call_logs LEFT JOIN "
                + "phone_lookups ON call_logs."
                + "jalbetor_call_log_min_match="
                + "phone_lookups.jalbetor_phone_lookup_min_match"
                + " LEFT JOIN contacts ON phone_lookups."
                + "jalbetor_phone_lookup_contact_id=contacts."
                + "_id"
                + " LEFT JOIN data_contacts ON contacts."
                + "_id=data_contacts."
                + "jalbetor_data_contact_id";

        /** Call logs, Phone Lookups (see phone_lookups), Data, Contact (see contacts), Spam numbers */
        String CALL_LOGS_JOIN_PHONE_LOOKUP_JOIN_DATA = "call_logs LEFT JOIN "
                + "phone_lookups ON call_logs."
                + "jalbetor_call_log_min_match="
                + "phone_lookups.jalbetor_phone_lookup_min_match"
                + " LEFT JOIN data_contacts ON phone_lookups."
                + "jalbetor_phone_lookup_data_id=data_contacts."
                + "_id"
                + " LEFT JOIN contacts ON data_contacts."
                + "jalbetor_data_contact_id=contacts."
                + "_id"
                + " LEFT JOIN spam_numbers ON "
                + "SUBSTR(jalbetor_call_log_number,-9) = "
                + "SUBSTR(jalbetor_spam_normalized_number,-9)";

        // call type 2 is an outgoing call
        String CALL_LOGS_MOST_CALLED = " ( SELECT "
                + "jalbetor_call_log_min_match"
                + ", COUNT (jalbetor_call_log_min_match) AS countCalls FROM "
                + "call_logs"
                + " WHERE jalbetor_call_log_type='"
                + "call_log_type_call' AND "
                + "jalbetor_call_log_call_type=2"
                + " AND date(jalbetor_call_log_date/1000, 'unixepoch') >= date('now','-30 day') "
                + " GROUP BY "
                + " ( jalbetor_call_log_min_match ) "
                + " HAVING (countCalls>1) ) , "
                + "phone_lookups,contacts,data_contacts"
                + " WHERE jalbetor_call_log_min_match="
                + "jalbetor_phone_lookup_min_match"
                + " AND jalbetor_phone_lookup_contact_id="
                + "contacts._id"
                + " AND jalbetor_phone_lookup_data_id="
                + "data_contacts._id"
                + " AND jalbetor_contact_deleted !=1 "
                + " GROUP BY "
                + " ( jalbetor_call_log_min_match ) "
                + " ORDER BY countCalls DESC ";

        /**
         * Keypad (T9) search over contacts joined with phone lookups; the
         * name and last name patterns are format arguments %1$s and %2$s
         */
        String T9_JOIN_LOOKUP = " ( SELECT "
                + "data_contacts.jalbetor_data_contact_id , "
                + "data1, "
                + "jalbetor_phone_lookup_data_id AS dataId, "
                        + "jalbetor_contact_photo_uri_low, "
                        + "jalbetor_contact_deleted"
                        + " FROM phone_lookups"
                        + " JOIN contacts ON contacts."
                                + "_id = jalbetor_phone_lookup_contact_id"
                        + " JOIN data_contacts ON contacts."
                                + "_id = jalbetor_data_contact_id"
                        + " WHERE (jalbetor_contact_deleted =0 AND "
                                + "jalbetor_contact_has_phone =1 "
                                + " AND "
                                + "jalbetor_data_type_id='"
                                + "name' AND ("
                                + DataType.Name.KEYPAD_NAME + " LIKE '%1$s' OR "
                                + DataType.Name.KEYPAD_LASTNAME + " LIKE '%2$s' ) "
                        + ")"
                        + " GROUP BY contacts._id,"
                        + "jalbetor_phone_lookup_min_match ) as internal_c JOIN "
                        + "data_contacts"
                        + " ON data_contacts._id = "
                        + "internal_c"
                        + ".dataId ";

        /**
         * Data referencing (used for linking a custom data name to a list of
         * contacts)
         */
        String DATA_RAWCONTACT = "data_contacts LEFT JOIN "
                + "raw_contacts ON data_contacts."
                + "jalbetor_data_rawcontact_id=raw_contacts._id";

        String LABELS_CONTACTS = "labels_contacts";
        String LABELS = "labels";
        /**
         * Matches the alias that T9_JOIN_LOOKUP gives its subquery, so its columns can be
         * qualified as internal_c.column. The template's two arguments go between quotes with no
         * wildcards added, so callers supply their own. For example, String.format(T9_JOIN_LOOKUP,
         * "527%", "527%") yields LIKE '527%'. The subquery keeps one row per contact and min_match
         * and exposes the lookup's data id as dataId. The outer join then returns that
         * data_contacts row.
         */
        String INTERNAL_C = "internal_c";

        // Tables
        String CALL_LOGS = "call_logs";
        /**
         * CONTACTS_JOIN_LIKES is a LEFT JOIN, so contacts without likes still appear, with NULL
         * like columns. CONTACTS_JOIN_DATAS is an inner join, so contacts without data rows drop
         * out.
         */
        String CONTACTS = "contacts";
        /**
         * CONTACTS_JOIN_LOOKUP inner-joins lookups and data on the contact id separately. A
         * contact with 2 lookup rows and 5 data rows therefore yields 10 rows.
         */
        String DATA_CONTACTS = "data_contacts";
        /**
         * RAW_CONTACTS_JOIN_DATA drops raw contacts that have no data rows. DATA_RAWCONTACT is a
         * LEFT JOIN from data, so a data row whose rawcontact id matches no raw contact still
         * appears, with NULL raw columns.
         */
        String RAW_CONTACTS = "raw_contacts";
        /**
         * Both call-log joins are LEFT JOINs on min_match, so every call row appears. A call with
         * no matching lookup appears once with NULL contact columns, while a call matching several
         * lookups or data rows appears once per combination.
         */
        String PHONE_LOOKUP_CONTACTS = "phone_lookups";
        /**
         * LIKES_JOIN_CONTACTS matches likes.jalbetor_like_contact_id against raw_contacts._id, as
         * the version 11 upgrade step does. Its inner join drops contacts that have no raw
         * contact.
         */
        String LIKES = "likes";
        String IMAGES = "images";
        /**
         * Both local id columns default to -1, so an image row still at -1 pairs with every raw
         * contact whose local id is also -1.
         */
        String IMAGES_RAWCONTACT = "images INNER JOIN raw_contacts ON " +
                "images.jalbetor_images_rawcontact_local_id=" +
                "raw_contacts.jalbetor_rawcontact_local_id";
        String MERGE_OPERATIONS = "merge_operations";
        String SOURCES = "sources";
        String SOURCES_PACKAGES = "sources_packages";
        /**
         * CALL_LOGS_JOIN_PHONE_LOOKUP_JOIN_DATA matches spam rows by the last nine characters of
         * each number. For example, "+15551234567" and "5551234567" both reduce to "551234567" and
         * match. Strings of nine characters or fewer are compared whole.
         */
        String SPAM_NUMBERS = "spam_numbers";
        /**
         * Inner join on the text source id, so a source gets one row per package and a source with
         * no packages does not appear.
         */
        String SOURCES_JOIN_PACKAGES = "sources INNER JOIN sources_packages ON sources"
                + ".jalbetor_source_id=sources_packages"
                + ".jalbetor_source_id";
    }
    public interface JalbetorLabelsContacts {
        String LABEL_ID = "label_id";
        String CONTACT_ID = "contact_id";
        String CONTACT_WAS_CREATED_MANUALLY = "contact_was_created_manually";
        String CONTACT_WAS_DELETED = "contact_was_deleted";
    }
}
