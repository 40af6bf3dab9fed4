/*
 * Holds the fixed query pieces that the contact profile loaders pass to the content resolver:
 * content URIs, projections, selection strings, sort orders, loader tokens and column indexes.
 * Each nested interface groups what one query needs. The integer constants in FullContactQuery and
 * CallLogsQuery are positions in the matching PROJECTION array, so both must change together.
 * Selections use ? placeholders whose arguments the caller supplies in order, and SpamQuery.SEARCH
 * is a format string whose placeholder list is filled in before use, as SpamLoader does.
 */
package com.jalbetor.profile.loader;

import android.net.Uri;

import com.jalbetor.provider.JalbetorContract;

public class ContactQueries {

    /**
     * SEARCH binds the origin account, then the deleted value to exclude. SEARCH_BY_ID binds the
     * origin item id, the origin name, then the deleted value to exclude. Only contacts._id is
     * returned, with the highest id first.
     */
    public interface ExistContactByCompanyKeyQuery {

        /**
         * Query uri.
         */
        Uri URI = JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS;

        /**
         * Projection.
         */
        String[] PROJECTION = {
                "contacts._id",
        };

        /**
         * Search.
         */
        String SEARCH = "jalbetor_rawcontac_origin_account =? AND jalbetor_contact_deleted !=? ";

        /**
         * Search.
         */
        String SEARCH_BY_ID = "jalbetor_rawcontact_origin_item_id =? AND jalbetor_rawcontact_origin_name =? AND "
                + "jalbetor_contact_deleted !=? ";

        /**
         * Sort.
         */
        String SORT = "contacts._id DESC";
    }

    /**
     * Declares no URI, so the caller supplies the table. SEARCH binds a phone min-match key, then
     * the deleted value to exclude, and rows come back with the highest data id first, holding
     * only the contact id.
     */
    public interface ExistContactByPhoneNumberQuery {

        /**
         * Projection.
         */
        String[] PROJECTION = {
                "jalbetor_phone_lookup_contact_id",
        };

        /**
         * Search.
         */
        String SEARCH = "jalbetor_phone_lookup_min_match =? AND jalbetor_contact_deleted !=? ";

        /**
         * Sort.
         */
        String SORT = "jalbetor_phone_lookup_data_id DESC";
    }

    /**
     * SEARCH binds three arguments in order: the contact id, the contact deleted value to exclude,
     * and the raw contact deleted value that rows must equal. The tokens 0x64 to 0x67 in this
     * class are all distinct values.
     */
    public interface FullContactQuery {

        /**
         * Token.
         */
        int TOKEN_FULLCONTACT = 0x64;

        /**
         * Projection.
         */
        String[] PROJECTION = {
                "contacts._id",
                "jalbetor_contact_itemid",
                "jalbetor_contact_local_id",
                "jalbetor_contact_displayname",
                "jalbetor_contact_phone",
                "jalbetor_contact_photo_uri_low",
                "jalbetor_contact_photo_uri_high",
                "jalbetor_sources",
                "jalbetor_contact_deleted",
                "jalbetor_contact_confidence_set",
                "jalbetor_contact_is_favorite",
                "jalbetor_contact_favorite_deleted",
                "jalbetor_contact_flags",
                "raw_contacts._id",
                "jalbetor_rawcontact_item_id",
                "jalbetor_rawcontact_local_id",
                "jalbetor_rawcontact_local_lookup",
                "jalbetor_rawcontact_origin_name",
                "jalbetor_rawcontac_origin_account",
                "jalbetor_rawcontact_origin_item_id",
                "jalbetor_rawcontact_origin_item_url",
                "jalbetor_rawcontact_origin_attribution_html",
                "jalbetor_rawcontact_revision",
                "sync_status",
                "jalbetor_rawcontact_muted",
                "jalbetor_rawcontact_type",
                "jalbetor_rawcontact_has_relations",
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
                "data12",
                "data13",
                "jalbetor_data_type_id",
                "jalbetor_data_pintime"

        };

        /**
         * Search.
         */
        String SEARCH = "contacts._id=? " + "AND " + "jalbetor_contact_deleted" + "!=? " +
                "AND " + "jalbetor_rawcontact_deleted" + "=? ";

        /**
         * Each index equals the position of its column in PROJECTION. Example: RAWCONTACT_ID is 13
         * because raw_contacts._id is the fourteenth entry. Inserting a column shifts every later
         * index.
         */
        final static int CONTACT_ID = 0;
        final static int CONTACT_ITEM_ID = 1;
        final static int CONTACT_LOCAL_ID = 2;
        final static int CONTACT_DISPLAYNAME = 3;
        final static int CONTACT_PHONE = 4;
        final static int CONTACT_PHOTO_URI_LOW = 5;
        final static int CONTACT_PHOTO_URI_HIGH = 6;
        final static int CONTACT_SOURCES = 7;
        final static int CONTACT_DELETED = 8;
        final static int CONTACT_CONFIDENCE_SET_BY_USER = 9;
        final static int CONTACT_IS_FAVORITE = 10;
        final static int CONTACT_FAVORITE_DELETED = 11;
        final static int CONTACT_FLAGS = 12;
        /**
         * Raw-contact columns start here, after the thirteen contact columns at positions 0 to 12.
         */
        final static int RAWCONTACT_ID = 13;
        final static int RAWCONTACT_ITEM_ID = 14;
        final static int RAWCONTACT_LOCAL_ID = 15;
        final static int RAWCONTACT_LOCAL_LOOKUP = 16;
        final static int RAWCONTACT_ORIGIN_NAME = 17;
        final static int RAWCONTACT_ORIGIN_ACCOUNT = 18;
        final static int RAWCONTACT_ORIGIN_ITEM_ID = 19;
        final static int RAWCONTACT_ORIGIN_ITEM_URL = 20;
        final static int RAWCONTACT_ORIGIN_ATTRIBUTION_HTML = 21;
        final static int RAWCONTACT_REVISION = 22;
        /**
         * Reads the sync_status column, which is compared against JalbetorContract sync states
         * such as SYNCED.
         */
        final static int RAWCONTACT_STATUS = 23;
        final static int RAWCONTACT_STATUS_MUTED = 24;
        final static int RAWCONTACT_TYPE = 25;
        final static int RAWCONTACT_HAS_RELATIONS = 26;
        /**
         * DATA1 to DATA13 map the generic data1 to data13 columns at positions 27 to 39.
         */
        final static int DATA1 = 27;
        final static int DATA2 = 28;
        final static int DATA3 = 29;
        final static int DATA4 = 30;
        final static int DATA5 = 31;
        final static int DATA6 = 32;
        final static int DATA7 = 33;
        final static int DATA8 = 34;
        final static int DATA9 = 35;
        final static int DATA10 = 36;
        final static int DATA11 = 37;
        final static int DATA12 = 38;
        final static int DATA13 = 39;
        /**
         * The last two indexes, 40 and 41, are the final projection entries, so PROJECTION holds
         * 42 columns in all.
         */
        final static int DATA_TYPE = 40;
        final static int DATA_PINTIME = 41;
    }

    /**
     * SORT appends LIMIT 1, so only the latest entry is returned. SEARCH ends with an open "IN (",
     * so the caller binds the log type first, then appends one placeholder per min-match key and
     * the closing parenthesis.
     */
    public interface CallLogsQuery {

        /**
         * Token.
         */
        int TOKEN_CALLLOGS_CALL = 0x65;
        /**
         * A separate token for the SMS variant, which shares this URI, projection and selection.
         */
        int TOKEN_CALLLOGS_SMS = 0x66;

        /**
         * Query uri.
         */
        Uri URI = JalbetorContract.JalbetorCallLog.CONTENT_URI;

        /**
         * Projection.
         */
        String[] PROJECTION = {
                "jalbetor_call_log_number",
                "jalbetor_call_log_date",
                "jalbetor_call_log_duration",
                "jalbetor_call_log_content",
                "jalbetor_call_log_call_type",
                "jalbetor_call_log_type",
        };

        /**
         * Sort.
         */
        String SORT = "jalbetor_call_log_date" + " DESC LIMIT 1";

        /**
         * Search.
         */
        String SEARCH = "jalbetor_call_log_type" + "=? AND " + "jalbetor_call_log_min_match" + " IN (";

        /**
         * The indexes follow PROJECTION order, from the number at 0 to the log type at 5.
         */
        final static int CALLLOG_PHONE = 0;
        final static int CALLLOG_DATE = 1;
        final static int CALLLOG_DURATION = 2;
        final static int CALLLOG_CONTENT = 3;
        final static int CALLLOG_CALL_TYPE = 4;
        final static int CALLLOG_TYPE = 5;

    }

    /**
     * SEARCH is filled with String.format, where %1$s receives one ? per number. Example: two
     * numbers give "?,?", making "jalbetor_spam_normalized_number IN ( ?,? )".
     */
    public interface SpamQuery {

        /**
         * Token.
         */
        int TOKEN_SPAM = 0x67;

        /**
         * Query uri.
         */
        Uri URI = JalbetorContract.JalbetorSpamNumbers.CONTENT_URI;

        /**
         * Projection.
         */
        String[] PROJECTION = {
                "jalbetor_spam_date",
        };

        /**
         * Search.
         */
        String SEARCH = "jalbetor_spam_normalized_number" + " IN ( %1$s )";

        /**
         * The only projected column. SpamLoader uses just the row count and does not read it.
         */
        final static int SPAM_DATE = 0;

    }

}
