/*
 * Collects the SQL parts passed to the app's content provider: each nested interface pairs a
 * content URI with a column list, a selection with ? placeholders and, for some, a sort order,
 * selection arguments and a query token. The int constants give the cursor position of a projected
 * column, so reordering a PROJECTION means renumbering its constants. Several selections splice
 * GROUP BY, HAVING or LIMIT text into the selection or sort string. That only forms valid SQL when
 * the provider puts the selection inside parentheses and appends the sort after ORDER BY.
 */
package com.jalbetor.data.queries;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.DataType;

public class JalbetorQueries {

    public interface LastCallLogs {

        Uri URI = JalbetorContract.JalbetorCallLog.CONTENT_URI;

        /**
         * Reads the row id followed by repeated copies of the number column; VALUES fills the
         * single placeholder of SEARCH, so only entries of log type call_log_type_call match, and
         * SORT puts the latest date first.
         */
        String[] PROJECTION = new String[] {
                        "call_logs._id",
                        "jalbetor_call_log_number",
                        "jalbetor_call_log_number",
                        "jalbetor_call_log_number",
                        "jalbetor_call_log_number",
                        "jalbetor_call_log_number"};

        String SEARCH = "jalbetor_call_log_type=? ";

        String SORT = "jalbetor_call_log_date DESC ";

        String[] VALUES = {"call_log_type_call"};

        /**
         * Differs from TOKEN_FAVORITES (0) and TOKEN_T9SEARCH (1), so a caller keying results on
         * the token can tell these queries apart.
         */
        int TOKEN_LASTCALL = 120;
    }

    public interface WhatsAppUsers {

        Uri URI = JalbetorContract.JalbetorRawContacts.CONTENT_URI_WITH_DATAS;

        String[] PROJECTION = new String[] {"jalbetor_rawcontact_item_id"};

        /**
         * No VALUES are given here, so callers bind two arguments in order: the data type id, then
         * the origin item id; rows whose item id is -1 never match.
         */
        String SEARCH = "jalbetor_rawcontact_item_id" + "!=-1 AND " + "jalbetor_data_type_id"
                        + "=? AND " + "jalbetor_rawcontact_origin_item_id" + "=?";

    }

    public interface SearchContactFromSource {
        int CONTACT_ID = 0;
        int CONTACT_NAME = 1;
        int CONTACT_PHOTO_URI_HIGH = 2;

        Uri URI = JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS;

        /**
         * DISTINCT collapses rows that the raw contact join repeats for one contact; SEARCH binds
         * the origin name first and the origin item id second, and the three constants above
         * follow this column order.
         */
        String[] PROJECTION = new String[] {"DISTINCT jalbetor_contact_id", "jalbetor_contact_displayname",
                "jalbetor_contact_photo_uri_high"};

        String SEARCH = "jalbetor_rawcontact_origin_name" + "=?"+" AND "+"jalbetor_rawcontact_origin_item_id"+"=?";
    }

    public interface AndroidUsersQuery {
        Uri URI = JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS;

        String[] PROJECTION = new String[] {"DISTINCT contacts._id"};

        /**
         * Binds a contact id and a deleted value to exclude; the LIKE pattern matches android
         * anywhere in the devices text, and SQLite's LIKE ignores ASCII case, so Android or
         * ANDROID also match.
         */
        String SEARCH = "contacts._id=? AND "+"jalbetor_contact_deleted" + "!=? AND "
                        + "jalbetor_rawcontact_devices" + " LIKE '%android%' ";

    }

    public interface SearchContactsPhones {
        Uri URI = JalbetorContract.JalbetorContacts.CONTENT_URI;

        /**
         * COLLATE LOCALIZED uses Android's SQLite collation for the current locale, so names sort
         * in the user's language order; the same clause recurs in the other name sorts below.
         */
        String SORT = "jalbetor_contact_displayname" + "  COLLATE LOCALIZED ASC";

        /**
         * No selection is defined here, so callers pass their own; DISTINCT drops repeated id and
         * phone pairs.
         */
        String[] PROJECTION = new String[] {"DISTINCT contacts._id",
                "jalbetor_contact_phone"};
    }

    public interface SearchContactByPhoneNumber {

        /**
         * Positions 0-7 follow PROJECTION; CONTACT_DELETED (4) reads the contacts-qualified
         * deleted column and DELETED (7) the same name unqualified.
         */
        int CONTACT_ID = 0;
        int DISPLAY_NAME = 1;
        int CONTACT_PHOTO_LOW = 2;
        int CONTACT_SOURCES = 3;
        int CONTACT_DELETED = 4;
        int CONTACT_PHONELOOKUP_NORMALIZED = 5;
        int CONTACT_CONTACT_ITEM_ID = 6;
        int DELETED = 7;

        Uri URI = JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_LOOKUP;

        String[] PROJECTION = new String[] {
                        "contacts." + BaseColumns._ID, "contacts.jalbetor_contact_displayname",
                        "contacts.jalbetor_contact_photo_uri_low",
                        "contacts.jalbetor_sources",
                        "contacts.jalbetor_contact_deleted",
                        "jalbetor_phone_lookup_normalized_number", "jalbetor_contact_itemid", "jalbetor_contact_deleted",
                        "jalbetor_contact_phone","jalbetor_contact_phone_formatted"};

        /**
         * Binds the number's min-match key and a deleted value to exclude; SORT returns the
         * highest lookup data id first, so a caller reading only the first row gets that match.
         */
        String SEARCH = "jalbetor_phone_lookup_min_match"+"=?"+ " AND "+"jalbetor_contact_deleted" + "!=? ";

        String SORT = "jalbetor_phone_lookup_data_id" + " DESC";
    }

    public interface SearchContacts {

        int ID = 0;
        int DISPLAYNAME = 1;
        int PHONE = 2;
        int PHOTOURL = 3;

        Uri URI = JalbetorContract.JalbetorContacts.CONTENT_URI;

        /**
         * Rows are made distinct across all eight columns; ID, DISPLAYNAME, PHONE and PHOTOURL
         * (0-3) apply to both this list and PROJECTION_BY_NAME, whose first eight columns are the
         * same.
         */
        String[] PROJECTION = new String[] {
                        "DISTINCT contacts._id",
                        "jalbetor_contact_displayname",
                        "jalbetor_contact_phone",
                        "jalbetor_contact_photo_uri_low",
                        "jalbetor_sources",
                        "jalbetor_contact_has_phone",
                        "jalbetor_contact_local_id",
                        "jalbetor_contact_phone_formatted"};

        /**
         * Drops DISTINCT and adds data1 at position 8, which has no constant here.
         */
        String[] PROJECTION_BY_NAME = new String[] {
                        "contacts._id",
                        "jalbetor_contact_displayname",
                        "jalbetor_contact_phone",
                        "jalbetor_contact_photo_uri_low",
                        "jalbetor_sources",
                        "jalbetor_contact_has_phone",
                        "jalbetor_contact_local_id",
                        "jalbetor_contact_phone_formatted",
                        "data1"};


        String SEARCH = "jalbetor_contact_deleted" + "=?" + " AND "
                + "jalbetor_contact_has_phone" + "=?" ;

        String SORT = "jalbetor_contact_displayname" + "  COLLATE LOCALIZED ASC";

        /**
         * Fills SEARCH in order, deleted = 0 and has_phone = 1, so only non-deleted contacts with
         * a phone match.
         */
        String[] VALUES = new String[] { String.valueOf(0), String.valueOf(1) };
    }

    public interface HeaderContacts {

        /**
         * Positions shared with Favorites, which extends this interface and lists its columns in
         * this order; CONTACT_DELETED and CONTACT_TYPE_PHONE both resolve to 5, the deleted column
         * in Favorites.PROJECTION.
         */
        int CONTACT_ID = 0;
        int CONTACT_DISPLAYNAME = 1;
        int CONTACT_PHONE = 2;
        int CONTACT_PHONE_FORMATTED = 3;
        int CONTACT_PHOTO_URI = 4;
        int CONTACT_DELETED = 5;
        int CONTACT_TYPE_PHONE = 5;
    }

    public interface Favorites extends HeaderContacts {

        Uri URI = JalbetorContract.JalbetorContacts.CONTENT_URI;


        String[] PROJECTION = new String[] {
                        "DISTINCT contacts._id",
                        "jalbetor_contact_displayname",
                        "jalbetor_contact_phone",
                        "jalbetor_contact_phone_formatted",
                        "jalbetor_contact_photo_uri_low",
                        "jalbetor_contact_deleted"};


        String SORT = "jalbetor_contact_displayname" + "  COLLATE LOCALIZED ASC";

        String SEARCH = "jalbetor_contact_has_phone"+ " =? AND "
                        + "jalbetor_contact_is_favorite" + " =? AND "
                        + "jalbetor_contact_deleted"+ " =?";

        /**
         * Binds SEARCH in order: has_phone = 1, is_favorite = 1, deleted = 0, so non-deleted
         * favorites with a phone are returned, sorted by name.
         */
        String[] VALUES = {"1","1","0"};

        int TOKEN_FAVORITES = 0;
    }

    public interface T9SearchContacts {

        Uri URI = JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_DATAS;

        /**
         * Reads through the data_contacts and internal_c table aliases, which must exist in the
         * join behind CONTENT_URI_WITH_DATAS; data2 sits at both 2 and 3, so those positions carry
         * the same value.
         */
        String[] PROJECTION = new String[] {
                        "data_contacts." + "jalbetor_data_contact_id",
                        "internal_c" + "." + "data1",
                        "data_contacts." + "data2",
                        "data_contacts." + "data2",
                        "jalbetor_contact_photo_uri_low",
                        "data_contacts." + "data5"};

        /**
         * Same six-position layout without aliases, with DISTINCT collapsing repeated rows per
         * contact.
         */
        String[] PROJECTION_PHONE = new String[] {
                        "DISTINCT contacts._id",
                        "jalbetor_contact_displayname",
                        "data2",
                        "data2",
                        "jalbetor_contact_photo_uri_low",
                        "data5"};


        String SEARCH =
                        "jalbetor_contact_deleted" + "=? AND "
                                        + "jalbetor_contact_has_phone" + "=? ";

        /**
         * Starts with AND and is appended to SEARCH, so its placeholder is bound after the two
         * VALUES; wildcards go in the argument, e.g. '555%' matches data3 values beginning with
         * 555. The country variant matches on data4 followed by data3: data4 '12' and data3 '3456'
         * give '123456', matched by '1234%'.
         */
        String SEARCH_PHONE = " AND " + "jalbetor_data_type_id" + "='phone' AND " +
                "data3" + " LIKE ? ";

        // Matches the number prefixed with its country code, skipping entries without one
        String SEARCH_PHONE_WITH_COUNTRY = " AND " + "jalbetor_data_type_id" + "='phone' AND "
                        + "data4" + " != '0' AND "
                        + "("+ "data4" +"||"
                        + "data3" + ") LIKE ? ";

        /**
         * References the internal_c alias, so it only sorts queries whose join defines that alias,
         * such as one using PROJECTION.
         */
        String SORT_BY_NAME = "internal_c" + "." + "data1" +
                                 "  COLLATE LOCALIZED ASC";

        String SORT = "jalbetor_contact_displayname" + "  COLLATE LOCALIZED ASC";

        String[] VALUES = new String[] { String.valueOf(0), String.valueOf(1) };

        int TOKEN_T9SEARCH = 1;

    }

    public interface CallLogs {

        /**
         * Position 9 (has_phone) has no constant, so CONTACT_LOCAL_ID starts at 10; each constant
         * must track PROJECTION order.
         */
        int LOG_CONTACT_ID = 0;
        int CALL_LOG_NUMBER = 1;
        int CALL_LOG_DATE = 2;
        int JALBETOR_CALL_LOG_CALL_TYPE = 3;
        int DATA_PHONE_NUMBER = 4 ;
        int DISPLAY_NAME = 5;
        int CONTACT_PHOTO = 6;
        int CONTACT_PHONE = 7;
        int CONTACT_SOURCES = 8;
        int CONTACT_LOCAL_ID = 10;
        int CONTACT_STATE = 11;
        int CONTACT_IS_SPAMMER = 12;

        Uri URI = JalbetorContract.JalbetorCallLog.CONTENT_URI_WITH_PHONE_LOOKUP_AND_DATA;


        /**
         * The last column evaluates to 1 when the joined spam number is non-null and 0 otherwise,
         * and is read at CONTACT_IS_SPAMMER.
         */
        String[] PROJECTION = new String[] {
                        "contacts._id",
                        "jalbetor_call_log_number",
                        "jalbetor_call_log_date",
                        "jalbetor_call_log_call_type",
                        DataType.Phone.ORIGINAL,
                        "jalbetor_contact_displayname",
                        "jalbetor_contact_photo_uri_low",
                        "jalbetor_contact_phone",
                        "jalbetor_sources",
                        "jalbetor_contact_has_phone",
                        "jalbetor_contact_local_id",
                        "jalbetor_contact_deleted",
                        "jalbetor_spam_normalized_number" + " IS NOT NULL AS 'jalbetor_is_spammer'"
                        };

        /**
         * Binds the log type call_log_type_call and the deleted value 1 to exclude.
         */
        String[] VALUES = {"call_log_type_call",String.valueOf(1)};

        // Closes the selection's parenthesis and appends the grouping; the trailing "(1=1" is closed by the provider
        String groupByMinMatch = " ) GROUP BY "+ "call_logs" + "."+ "_id"+","+
                        "phone_lookups" + "." +"jalbetor_phone_lookup_min_match"
                        +" OR "+"(1=1";

        /**
         * Trace with VALUES: a call entry whose contact has deleted = 1 is dropped, while one with
         * no matched contact passes through the IS NULL branch; everything after groupByMinMatch
         * lands outside the WHERE condition.
         */
        String SEARCH = "jalbetor_call_log_type" + "=? "+ " AND "
                        + "(("
                        + "jalbetor_contact_deleted" + " !=? " + ")"
                        +"  OR "+
                        "contacts._id" + " IS NULL) "+
                        groupByMinMatch;

        /**
         * LIMIT rides on the sort text, which is appended after ORDER BY, capping results at the
         * 100 latest entries.
         */
        String SORT = "jalbetor_call_log_date DESC LIMIT 100";
    }

    public interface RecentCallLogsQuery {

        /**
         * No selection arguments are set; a caller picks SEARCH_BY_CONTACT_ID or SEARCH_BY_NUMBER
         * and binds one value, a contact id or a call log min-match key.
         */
        int LOG_ID = 0;
        int CALL_LOG_NUMBER = 1;
        int CALL_LOG_DATE = 2;
        int CALL_LOG_TYPE = 3;
        int CALL_LOG_CONTENT = 4;
        int CALL_LOG_THREAD_ID = 5;

        Uri URI = JalbetorContract.JalbetorCallLog.CONTENT_URI_WITH_PHONE_LOOKUP_AND_DATA;


        String[] PROJECTION = new String[] {
                        "contacts._id",
                        "jalbetor_call_log_number",
                        "jalbetor_call_log_date",
                        "jalbetor_call_log_type",
                        "jalbetor_call_log_content",
                        "jalbetor_call_log_thread_id"};

        String SORT = "jalbetor_call_log_date DESC LIMIT 100";

        String SEARCH_BY_CONTACT_ID = "contacts"+"." + BaseColumns._ID + "=?";
        String SEARCH_BY_NUMBER = "call_logs"+"." + "jalbetor_call_log_min_match" +"=?";
    }


    public interface MostCalledCallLogs {

        Uri URI = JalbetorContract.JalbetorCallLog.CONTENT_URI_MOST_CALLED;

        /**
         * MAX over the lookup contact id yields one id per group, aliased _id; the empty-string
         * column at 3 keeps the six-position layout of HeaderContacts, so photo sits at 4 and
         * deleted at 5.
         */
        String[] PROJECTION = new String[] {
                        " MAX ( "+"jalbetor_phone_lookup_contact_id" + ") AS " + BaseColumns._ID,
                        "jalbetor_contact_displayname",
                        "data2",
                        "''",
                        "jalbetor_contact_photo_uri_low",
                        "jalbetor_contact_deleted"};

        /**
         * Binds in order: log type call_log_type_call, call type 2, and deleted value 1 to
         * exclude.
         */
        String[] VALUES = {"call_log_type_call",String.valueOf(2),String.valueOf(1)};

        /**
         * Java allows the qualified MostCalledCallLogs.groupByMinMatch before its declaration
         * because it is a compile-time constant. The text ends with an open HAVING parenthesis,
         * and countCalls, absent from PROJECTION, has to come from the query behind
         * CONTENT_URI_MOST_CALLED.
         */
        String SEARCH = "jalbetor_call_log_type" + "=? "+" AND "+"jalbetor_call_log_call_type" + "=?"+" AND "+"(("+"jalbetor_contact_deleted" + " !=? "+" OR "+ "contacts._id" + " IS NULL) " + MostCalledCallLogs.groupByMinMatch
                +")" +" HAVING (" + "countCalls>1";

        String groupByMinMatch = " ) GROUP BY ("+"phone_lookups.jalbetor_phone_lookup_min_match";
        /**
         * Same text as the HAVING tail already built into SEARCH.
         */
        String havingClause=" HAVING (" + "countCalls>1";

        /**
         * Numbers with the most calls come first; groups with a single call were already removed
         * by countCalls>1.
         */
        String SORT = "countCalls DESC";

    }

    public interface MissedCalls {

        Uri URI = JalbetorContract.JalbetorCallLog.CONTENT_URI;

        String[] PROJECTION = new String[] {
                        "jalbetor_call_log_type",
                        "jalbetor_call_log_date",
                        "jalbetor_call_log_call_type",
                        "jalbetor_call_log_number",
                        "jalbetor_call_log_viewed"};

        /**
         * IN ( ? ) holds exactly one bound value, so it acts as equality with that argument; the
         * log type is written as a literal instead of a placeholder.
         */
        String SEARCH = "jalbetor_call_log_type" + " = 'call_log_type_call'"+" AND "+"jalbetor_call_log_min_match"
                +" IN ( ? ) ";

        String SORT = "jalbetor_call_log_date DESC ";

    }

    public interface SpamQuery {

        Uri URI = JalbetorContract.JalbetorSpamNumbers.CONTENT_URI;

        String[] PROJECTION = {"jalbetor_spam_normalized_number"
        };

        /**
         * Same single-placeholder IN form, so each query checks one normalized number.
         */
        String SEARCH = "jalbetor_spam_normalized_number" + " IN ( ? )";
    }

    public interface Updates {

        Uri URI = JalbetorContract.JalbetorDatas.CONTENT_URI_EVENTS;

        String[] PROJECTION = new String[] {
                        "contacts._id",
                        "jalbetor_contact_displayname",
                        "jalbetor_contact_photo_uri_high",
                        DataType.Event.DAY,
                        DataType.Event.MONTH,
                        DataType.Event.TYPE,
                        "jalbetor_contact_local_id"};

        /**
         * Positions follow PROJECTION, which Birthdays inherits unchanged.
         */
        int CONTACT_ID = 0;
        int CONTACT_NAME = 1;
        int CONTACT_PHOTO = 2;
        int EVENT_DAY = 3;
        int EVENT_MONTH = 4;
        int EVENT_TYPE = 5;
        int CONTACT_LOCAL_ID = 6;

        /**
         * Takes seven arguments: data type, two types, the inclusive year range, then two more
         * types. A row whose type differs from both of the first pair must have its year in the
         * range. Otherwise it passes if its type differs from either of the last pair; a CASE with
         * no matching branch gives NULL, which drops the row. With types A and B in both pairs,
         * type C is year-checked and type A passes unchecked.
         */
        String SEARCH = "jalbetor_data_type_id" + "=?"
                        + " AND CASE WHEN "
                        + DataType.Event.TYPE + "!=? AND "
                        + DataType.Event.TYPE + "!=? THEN "
                        + DataType.Event.YEAR + " BETWEEN ? AND ?"
                        + " WHEN "
                        + DataType.Event.TYPE + "!=?"
                        + " OR " + DataType.Event.TYPE + "!=?"
                        + " THEN 1=1 END ";
    }

    public interface GetFullContact {
        Uri URI = JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES;

        String[] PROJECTION = new String[] {
                        "contacts._id",
                        "jalbetor_contact_displayname",
                        "jalbetor_contact_phone",
                        "jalbetor_sources",
                        "jalbetor_contact_photo_uri_low",
                        "jalbetor_contact_photo_uri_high",
                        "jalbetor_contact_itemid",
                        "jalbetor_contact_deleted",
                        "raw_contacts._id",
                        "jalbetor_rawcontact_origin_name",
                        "jalbetor_rawcontact_origin_item_id",
                        "jalbetor_rawcontact_local_lookup",
                        "jalbetor_rawcontac_origin_account",
                        "jalbetor_rawcontact_origin_attribution_html",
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
                        "jalbetor_like_contact_id",
                        "jalbetor_like_from_id",
                        "jalbetor_contact_is_favorite",
                        "jalbetor_contact_favorite_deleted",
                        "jalbetor_contact_confidence_set",
                        "jalbetor_contact_local_id",
                        "jalbetor_contact_itemid",
                        "jalbetor_rawcontact_origin_item_url",
                        "jalbetor_data_pintime",
                        "jalbetor_contact_flags",
                        "data11"};

        /**
         * Binds a contact id, a deleted value to exclude, then the raw contact and data deleted
         * values to match.
         */
        String SEARCH =
                        "contacts._id"+"=? AND "
                        +"jalbetor_contact_deleted"+"!=? AND "
                        + "jalbetor_rawcontact_deleted" +"=? AND "
                        + "jalbetor_data_deleted" +"=?";


        /**
         * jalbetor_contact_itemid appears at 6 and at 31, and CONTACT_ITEM_ID reads 31; data1 to
         * data10 (15-24), the like columns (25-26) and data11 (35) are read without constants
         * here.
         */
        int CONTACT_ID = 0;
        int CONTACT_NAME = 1;
        int CONTACT_PHONE = 2;
        int CONTACT_SOURCES = 3;
        int CONTACT_PHOTO_LOW = 4;
        int CONTACT_PHOTO_HIGH = 5;
        int CONTACT_DELETED = 7;
        int RAW_CONTACT_ID = 8;
        int RAW_CONTACT_SOURCE = 9;
        int RAW_CONTACT_SOURCE_ITEM_ID = 10;
        int RAW_CONTACT_LOCAL_LOOKUP = 11;
        int RAW_CONTACT_ORIGIN_ACCOUNT = 12;
        int RAW_CONTACT_ORIGIN_HTML = 13;
        int DATA_TYPE_ID = 14;
        int FAVORITE_DELETED = 28;

        int IS_FAVORITE = 27;

        int CONFIDENCE_SET_BY_USER = 29;

        int LOCAL_CONTACT_ID = 30;
        int CONTACT_ITEM_ID = 31;
        int RAW_CONTACT_ORIGIN_ITEM_URL = 32;
        int DATA_PINTIME = 33;
        int CONTACT_FLAGS = 34;

    }

    public interface Birthdays extends Updates {

        /**
         * Hides Updates.SEARCH, so Birthdays.SEARCH means this form, while URI, PROJECTION and the
         * positions come from Updates; it binds data type, month and day, all compared for
         * equality.
         */
        String SEARCH = "jalbetor_data_type_id" + "=? AND "
                        + DataType.Event.MONTH + "=? AND "
                        + DataType.Event.DAY + "=? ";

    }

}
