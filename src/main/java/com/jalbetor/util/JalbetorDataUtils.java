/*
 * Queries the app's contact provider and the backend by phone number. The local lookups match on
 * the hash of the number's caller ID min-match. isContactFromPhoneNumber then confirms each
 * candidate with a full number comparison and closes its cursor, while the other cursor-returning
 * methods leave closing to the caller. loadGlobalContactInfoSync makes a blocking backend call and
 * returns directory origins sorted by confidence. The nested interfaces pair each projection with
 * index constants, so a column's position in PROJECTION and its constant must change together.
 */
package com.jalbetor.util;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.GlobalContact;
import com.jalbetor.io.model.PublicDirectoryContact;
import com.jalbetor.provider.JalbetorContract;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.RetrofitError;

public class JalbetorDataUtils {

    private static JalbetorDataUtils instance = new JalbetorDataUtils();

    private static String TAG = LogUtils.makeLogTag(JalbetorDataUtils.class);

    public static JalbetorDataUtils getInstance(){
        return instance;
    }

    /**
     * Excludes rows whose deleted flag equals 1 and sorts by display name. The cursor may be null
     * and is not closed here.
     */
    public Cursor getContactFromPhoneNumber(Context context, String phoneNumber){
        // Matches on the hash of the caller ID min-match of the number, skipping deleted contacts
        Cursor phnLookupCursor = context.getContentResolver().query(
                JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_LOOKUP,
                SearchContactByPhoneLookupQuery.PROJECTION,
                "jalbetor_phone_lookup_min_match =? AND jalbetor_contact_deleted !=?",
                new String[]{String.valueOf(PhoneNumberUtils.toCallerIDMinMatch(phoneNumber)
                        .hashCode()),String.valueOf(1)},
                "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
        return phnLookupCursor;
    }

    /**
     * A min-match hash can match more than one number, so each candidate's normalized number is
     * compared again, and the result is true if any row matches. A null number returns false
     * without querying.
     */
    public boolean isContactFromPhoneNumber(Context context, String phoneNumber){
        if(phoneNumber == null) return false;
        boolean isContactMatches = false;
        // This query keeps only rows whose deleted flag is exactly 0, whereas
        // getContactFromPhoneNumber keeps every value except 1.
        Cursor phnLookupCursor = context.getContentResolver().query(
                JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_LOOKUP,
                SimpleSearchContactByPhoneLookupQuery.PROJECTION,
                "jalbetor_phone_lookup_min_match =? AND jalbetor_contact_deleted =?",
                new String[]{String.valueOf(PhoneNumberUtils.toCallerIDMinMatch(phoneNumber)
                        .hashCode()),String.valueOf(0)},
                "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
        // An empty result makes moveToFirst return false, so the loop is skipped and the result
        // stays false.
        if (phnLookupCursor != null && phnLookupCursor.moveToFirst()) {
           do{
                // Column 0 is the contact ID and column 1 the normalized lookup number, following
                // SimpleSearchContactByPhoneLookupQuery. Rows without an ID are skipped.
                if(phnLookupCursor.getString(0)!=null){
                    if (PhoneNumberUtils.compare(phoneNumber, phnLookupCursor.getString(1))){
                        isContactMatches = true;
                    }
                }

            }while (phnLookupCursor.moveToNext());
        }
        if (phnLookupCursor != null) {
            phnLookupCursor.close();
        }
       return isContactMatches;
    }

    /**
     * The second argument "1" fills the deleted-flag test in SearchContactsQuery.SELECTION, so
     * deleted contacts are excluded. Rows are read with SearchContactsQuery's indexes, and the
     * caller closes the cursor.
     */
    public Cursor loadRawContactsFromContactID(Context context, String contactId) {
        Cursor cursor = context.getContentResolver().query(
                JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES,
                SearchContactsQuery.PROJECTION,
                SearchContactsQuery.SELECTION,
                new String[]{contactId, "1"},null);
        return cursor;
    }

    /**
     * Blocks the calling thread for the network request. Returns null when the number cannot be
     * formatted, when the directory has no entry, or after a caught error; other exceptions
     * propagate.
     */
    public List<GlobalContact> loadGlobalContactInfoSync(Context context, String phoneNumber, String target) {
        List<GlobalContact> globalContacts = null;
        String sPhoneNumber= PhoneUtils.getFormattedPhone(context,phoneNumber);
        if(sPhoneNumber!=null) {
            JalbetorRestInterface cri = JalbetorApplication.getInterface();
            try {
                BackendResponse<List<PublicDirectoryContact>> publicDirectoryResponse = cri.getGlobalDirectoryByPhoneNumber(sPhoneNumber, target, "1");
                List<PublicDirectoryContact> globalContactsInfo = publicDirectoryResponse.getData();
                // No match yields null rather than an empty list.
                if (globalContactsInfo == null || globalContactsInfo.size() == 0) return null;
                globalContacts = globalContactsInfo.get(0).origins;

                // Sorts the response's own list in place by descending confidence, so [40, 90, 65]
                // becomes [90, 65, 40].
                Collections.sort(globalContacts, new Comparator<GlobalContact>() {
                    @Override
                    public int compare(GlobalContact lhs, GlobalContact rhs) {
                        return rhs.confidence - lhs.confidence;
                    }
                });

            } catch (BackendException e) {
                // Each caught error is logged, and globalContacts is still null at that point, so
                // null is returned.
                LogUtils.LOGE(TAG, "Error response Backend STATUS : " + e.getBackendStatus() + " REASON : " + e.getBackendMessage() + " ");
            } catch (RetrofitError error) {
                LogUtils.LOGE(TAG, "Network error HTTP ", error);
            } catch (UnknownError error) {
                LogUtils.LOGE(TAG, "Unknown error ", error);
            }
        }

        return globalContacts;

    }

    /**
     * Tells whether any of the given global contacts has at least one picture
     *
     * @param globalContactInfo the global contacts to check
     * @return true if a picture was found
     */
    public static boolean globalContactHasPicture(List<GlobalContact> globalContactInfo) {

        // An empty list returns false, and entries with a null picture list are skipped.
        for (GlobalContact contact : globalContactInfo) {
            if (contact.picture != null && contact.picture.size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * SEARCH_BY_NUMBER expects the call log's min-match value as its argument. The index constants
     * follow the PROJECTION order.
     */
    public interface LocalCallLogsQuery {
        public static final String SEARCH_BY_CONTACT_ID = "contacts._id=?";
        public static final String SEARCH_BY_NUMBER = "call_logs.jalbetor_call_log_min_match=?";
        public static final String[] PROJECTION = {
                "contacts._id",
                "jalbetor_call_log_number",
                "jalbetor_call_log_date",
                "jalbetor_call_log_type",
                "jalbetor_call_log_content",
                "jalbetor_call_log_thread_id"
        };

        public static final int LOG_ID = 0;
        public static final int CALL_LOG_NUMBER = 1;
        public static final int CALL_LOG_DATE = 2;
        public static final int CALL_LOG_TYPE = 3;
        public static final int CALL_LOG_CONTENT = 4;
        public static final int CALL_LOG_THREAD_ID = 5;
        public static final int _TOKEN = 2;
    }


    /**
     * DISTINCT applies to the whole selected row in SQL. A contact with two different matching
     * lookup numbers can therefore still appear twice.
     */
    public interface SearchContactByPhoneLookupQuery {
        public static final String[] PROJECTION = {
                "DISTINCT contacts._id",
                "contacts.jalbetor_contact_displayname",
                "contacts.jalbetor_contact_photo_uri_high",
                "contacts.jalbetor_contact_photo_uri_low",
                "contacts.jalbetor_sources",
                "contacts.jalbetor_contact_deleted",
                "jalbetor_phone_lookup_normalized_number",
        };

        public static final int CONTACT_ID = 0;
        public static final int DISPLAY_NAME = 1;
        public static final int CONTACT_PHOTO_HIGH = 2;
        public static final int CONTACT_PHOTO_LOW = 3;
        public static final int CONTACT_SOURCES = 4;
        public static final int CONTACT_DELETED = 5;
        public static final int CONTACT_PHONELOOKUP_NORMALIZED = 6;
        public static final int _TOKEN = 1;
    }

    /**
     * The same lookup as SearchContactByPhoneLookupQuery, cut down to the two columns
     * isContactFromPhoneNumber reads.
     */
    public interface SimpleSearchContactByPhoneLookupQuery{
        public static final String[] PROJECTION = {
                "DISTINCT contacts._id",
                "jalbetor_phone_lookup_normalized_number",
        };

        public static final int CONTACT_ID = 0;
        public static final int CONTACT_PHONELOOKUP_NORMALIZED = 1;
        public static final int _TOKEN = 1;
    }

    public interface SearchContactsQuery {
        /**
         * Takes two arguments: the contact ID and the deleted-flag value to exclude.
         */
        public static final String SELECTION = "contacts._id=? AND jalbetor_contact_deleted!=?";

        /**
         * jalbetor_sources appears twice, at 3 and 5. data1..data10 take indexes 7 to 16, so the
         * raw-contact columns start at 17.
         */
        public static final String[] PROJECTION = {
                "contacts._id",
                "contacts.jalbetor_contact_displayname",
                "contacts.jalbetor_contact_phone",
                "contacts.jalbetor_sources",
                "contacts.jalbetor_contact_deleted",
                "contacts.jalbetor_sources",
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

                "jalbetor_rawcontact_origin_name",
                "jalbetor_rawcontact_local_lookup",
                "jalbetor_rawcontact_origin_item_id",
        };


        public static final int CONTACT_ID = 0;
        public static final int DISPLAY_NAME = 1;
        public static final int CONTACT_PHONE = 2;
        public static final int CONTACT_SOURCES = 3;
        public static final int CONTACT_DELETED = 4;
        public static final int CONTACT_SOURCEs = 5;
        public static final int DATA_TYPE_ID = 6;


        /**
         * The data columns have no index constants here. A caller pairs them with JalbetorDataType
         * names, for example Address.CITY is data4, which is read at index 10.
         */
        public static final int RAW_CONTACT_ORIGIN = 17;
        public static final int RAW_CONTACT_LOCAL_LOOKUP = 18;
        public static final int RAW_CONTACT_ITEM_ID = 19;
        public static final int _TOKEN = 1;
    }
}
