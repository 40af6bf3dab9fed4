package com.jalbetor.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalbetor.data.cursors.BasicCallLogCursor;
import com.jalbetor.data.cursors.BasicContactCursor;
import com.jalbetor.data.cursors.CallLogCursor;
import com.jalbetor.data.cursors.PackageSourceCursor;
import com.jalbetor.data.cursors.StringCursor;
import com.jalbetor.data.cursors.UpdateCursor;
import com.jalbetor.data.queries.JalbetorQueries;
import com.jalbetor.data.queries.PackageSourceQueries;
import com.jalbetor.io.model.contact.types.EventType;
import com.jalbetor.io.model.interfaces.BasicCallLog;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.io.model.interfaces.CallLog;
import com.jalbetor.io.model.interfaces.PackageSource;
import com.jalbetor.io.model.interfaces.Update;
import com.jalbetor.profile.loader.ContactQueries;
import com.jalbetor.profile.loader.SpamLoader;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.DataType;
import com.jalbetor.util.PhoneUtils;

import java.util.Calendar;
import java.util.Collections;

/**
 * Data API that loads rows from the content resolver.
 *
 * Each query is wrapped in a {@link DataApiResult}, which converts the rows returned
 * by the content resolver into typed objects through the associated {@link ObjectCursor}.
 * See {@link JalbetorContract} for the content URIs.
 */
public class DataApi {

    private final Context mContext;

    public DataApi(Context ctx) {
        super();
        mContext = ctx;
    }

    public Context getCoreContext() {
        return mContext;
    }

    private static String placeholders(int count) {
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    /**
     * Loads a list of contacts based on a search string
     * @param searchString the string to search the contacts
     */
    public DataApiResult<BasicContact> loadContactsBySearchString(final String searchString) {
        // Each call returns a new result object; no query runs until its object cursor is first
        // requested.
        return new DataApiResult<BasicContact>(mContext) {
            @Override
            protected ObjectCursor<BasicContact> createObjectCursor(Cursor plainCursor) {
                return new BasicContactCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {

                Cursor cursor;
                // A null or empty search string lists every contact that passes the SearchContacts
                // filter, ordered by display name with locale-aware collation.
                if (TextUtils.isEmpty(searchString)) {
                    cursor = mContext.getContentResolver().query(
                            JalbetorQueries.SearchContacts.URI,
                            JalbetorQueries.SearchContacts.PROJECTION,
                            "jalbetor_contact_deleted=? AND jalbetor_contact_has_phone=?",
                            JalbetorQueries.SearchContacts.VALUES,
                            "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
                } else {
                    // A non-empty string is a prefix match on the normalized first name, the last
                    // name or "first last". For example, "jo" is bound as "JO%", which matches
                    // "JOHN" and "JOAN SMITH". The selection closes the provider's parenthesis
                    // early to append GROUP BY contacts._id, so a contact with several matching
                    // name rows appears once. The first argument binds jalbetor_contact_deleted
                    // to 0.
                    cursor = mContext.getContentResolver().query(
                            JalbetorQueries.T9SearchContacts.URI,
                            JalbetorQueries.SearchContacts.PROJECTION_BY_NAME,
                            "jalbetor_contact_deleted=? AND jalbetor_data_type_id='name' AND "
                                    + "("
                                    + DataType.Name.NORMALICED_NAME + " LIKE ? OR " + DataType.Name.NORMALICED_LASTNAME
                                    + " LIKE ? OR " + DataType.Name.NORMALICED_NAME + "|| ' ' ||"
                                    + DataType.Name.NORMALICED_LASTNAME + " LIKE ? )"
                                    + "  ) GROUP BY ( contacts._id ",
                            new String[]{
                                    String.valueOf(0),
                                    searchString.toUpperCase() + "%",
                                    searchString.toUpperCase() + "%",
                                    searchString.toUpperCase() + "%",
                            },
                            "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
                }

                return cursor;
            }
        };
    }

    /**
     * Get a list of contacts by phone number
     * @param phoneNumber the phone number
     */
    public DataApiResult<BasicContact> loadContactByPhoneNumber(final String phoneNumber) {
        return new DataApiResult<BasicContact>(mContext) {
            @Override
            protected ObjectCursor<BasicContact> createObjectCursor(Cursor plainCursor) {
                return new BasicContactCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {
                // No query runs for a null or empty number; the plain cursor is then null.
                if (TextUtils.isEmpty(phoneNumber))
                    return null;

                // Numbers are matched through the hash of the normalized number stored as
                // min_match. Contacts whose deleted flag is "1" are left out, and the highest
                // lookup data id comes first.
                return mContext.getContentResolver().query(
                        JalbetorQueries.SearchContactByPhoneNumber.URI,
                        JalbetorQueries.SearchContactByPhoneNumber.PROJECTION,
                        "jalbetor_phone_lookup_min_match=? AND jalbetor_contact_deleted!=? ",
                        new String[]{
                                String.valueOf(PhoneUtils.normalized(mContext, phoneNumber).hashCode()),
                                "1"
                        },
                        "jalbetor_phone_lookup_data_id DESC");
            }
        };
    }

    /**
     * Loads the latest call logs
     */
    public DataApiResult<CallLog> loadCallLogs() {
        return new DataApiResult<CallLog>(mContext) {
            @Override
            protected ObjectCursor<CallLog> createObjectCursor(Cursor plainCursor) {
                return new CallLogCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {
                // The selection closes the provider's WHERE clause early to append a GROUP BY
                return mContext.getContentResolver().query(
                        JalbetorQueries.CallLogs.URI,
                        JalbetorQueries.CallLogs.PROJECTION,
                        "jalbetor_call_log_type=?  AND ((jalbetor_contact_deleted !=? )  OR contacts._id IS NULL)  ) GROUP BY call_logs._id,phone_lookups.jalbetor_phone_lookup_min_match OR (1=1",
                        JalbetorQueries.CallLogs.VALUES,
                        "jalbetor_call_log_date DESC LIMIT 100"
                );
            }
        };
    }

    /**
     * Loads the call logs matching the given phone numbers.
     * The newest entries come first
     * @param phones the phone numbers to match
     * @return cursor containing CallLog entries
     */
    public DataApiResult<CallLog> loadLatestMissedCalls(final String phones) {
        return new DataApiResult<CallLog>(mContext) {
            @Override
            protected ObjectCursor<CallLog> createObjectCursor(Cursor plainCursor) {
                return new CallLogCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {
                // Each comma-separated entry of phones fills its own placeholder of the IN list.
                String[] values = SpamLoader.splitPhones(phones);
                return mContext.getContentResolver().query(
                        JalbetorQueries.MissedCalls.URI,
                        JalbetorQueries.MissedCalls.PROJECTION,
                        "jalbetor_call_log_type = 'call_log_type_call' AND jalbetor_call_log_min_match IN ( "
                                + placeholders(values.length) + " ) ",
                        values,
                        "jalbetor_call_log_date DESC "
                );
            }
        };
    }

    /**
     * Loads upcoming events/updates e.g birthday, anniversary of contacts
     * Results are first sorted by position relative to the current day of the year
     */
    public DataApiResult<Update> loadUpdates(final int batchsize, final int currentOffset) {
        return new DataApiResult<Update>(mContext) {
            @Override
            protected ObjectCursor<Update> createObjectCursor(Cursor plainCursor) {
                return new UpdateCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {
                // Rows are ranked as today first, then later days of this year, then earlier days,
                // each group ascending by day of year. On day 100, events on days 20, 100 and 150
                // sort as 100, 150, 20. Paging uses LIMIT and OFFSET, so a batch size of 20 with
                // offset 40 returns the third page.
                String dayOfYearString = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                Calendar now = Calendar.getInstance();
                int currentYear = now.get(Calendar.YEAR);

                // These arguments must stay in the order of the placeholders in Updates.SEARCH. It
                // gets the previous and the current year.
                return mContext.getContentResolver().query(
                        JalbetorQueries.Updates.URI,
                        JalbetorQueries.Updates.PROJECTION,
                        JalbetorQueries.Updates.SEARCH,
                        new String[]{
                                "event",
                                String.valueOf(EventType.anniversary),
                                String.valueOf(EventType.birthday),
                                String.valueOf(currentYear - 1),
                                String.valueOf(currentYear),
                                String.valueOf(EventType.anniversary),
                                String.valueOf(EventType.birthday),
                        },
                        " CASE "
                                + " WHEN CAST(" + DataType.Event.DAY_OF_YEAR + " AS INTEGER) =" + dayOfYearString + " THEN 1 "
                                + " WHEN CAST(" + DataType.Event.DAY_OF_YEAR + " AS INTEGER) >" + dayOfYearString + " THEN 2 "
                                + " WHEN CAST(" + DataType.Event.DAY_OF_YEAR + " AS INTEGER) <" + dayOfYearString + " THEN 3 "
                                + " END,  CAST(" + DataType.Event.DAY_OF_YEAR + " AS INTEGER) ASC LIMIT " + batchsize + " OFFSET " + currentOffset
                );
            }
        };
    }

    /**
     * Loads the spam entries for the given normalized numbers
     */
    public DataApiResult<String> loadSpamCountFromNumbers(final String numbers) {
        return new DataApiResult<String>(mContext) {
            @Override
            protected ObjectCursor<String> createObjectCursor(Cursor plainCursor) {
                return new StringCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {
                // Each comma-separated entry of numbers fills its own IN placeholder; there is no
                // sort order.
                final String[] values = SpamLoader.splitPhones(numbers);
                return mContext.getContentResolver().query(
                        JalbetorQueries.SpamQuery.URI,
                        JalbetorQueries.SpamQuery.PROJECTION,
                        "jalbetor_spam_normalized_number IN ( " + placeholders(values.length) + " )",
                        values,
                        null);
            }
        };
    }

    /**
     * Loads all recent calls from a given contact
     * @param contactId the ID of the contact (internal)
     */
    public DataApiResult<BasicCallLog> loadRecentCallsFromContact(final String contactId) {
        return new DataApiResult<BasicCallLog>(mContext) {
            @Override
            protected ObjectCursor<BasicCallLog> createObjectCursor(Cursor plainCursor) {
                return new BasicCallLogCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {
                // Only calls linked to this contact id are returned, newest first, capped at 100
                // rows.
                return mContext.getContentResolver().query(
                        JalbetorQueries.RecentCallLogsQuery.URI,
                        JalbetorQueries.RecentCallLogsQuery.PROJECTION,
                        "contacts._id=?",
                        new String[]{contactId},
                        "jalbetor_call_log_date DESC LIMIT 100"
                );
            }
        };
    }

    /**
     * Loads all recent calls from a given phone number
     * @param phoneNumber the phone number
     */
    public DataApiResult<BasicCallLog> loadRecentCallsFromPhone(final String phoneNumber) {
        return new DataApiResult<BasicCallLog>(mContext) {
            @Override
            protected ObjectCursor<BasicCallLog> createObjectCursor(Cursor plainCursor) {
                return new BasicCallLogCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {
                // The key must be computed exactly as for stored call logs, as the hash of the
                // normalized number. This path has no empty-number guard, unlike
                // loadContactByPhoneNumber.
                int minMatch = PhoneUtils.normalized(mContext, phoneNumber).hashCode();
                return mContext.getContentResolver().query(
                        JalbetorQueries.RecentCallLogsQuery.URI,
                        JalbetorQueries.RecentCallLogsQuery.PROJECTION,
                        "call_logs.jalbetor_call_log_min_match=?",
                        new String[]{Integer.toString(minMatch)},
                        "jalbetor_call_log_date DESC LIMIT 100"
                );
            }
        };
    }

    /**
     * Loads packageSource rows
     * @return a PackageSource cursor
     */
    public DataApiResult<PackageSource> loadPackageSource() {
        return new DataApiResult<PackageSource>(mContext) {
            @Override
            protected ObjectCursor<PackageSource> createObjectCursor(Cursor plainCursor) {
                return new PackageSourceCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {
                // No selection or order is given, so every package source row comes back in
                // provider order.
                return mContext.getContentResolver().query(
                        PackageSourceQueries.PackagesSourceQuery.URI,
                        PackageSourceQueries.PackagesSourceQuery.PROJECTION,
                        null,
                        null,
                        null
                );
            }
        };
    }

    /**
     * Checks whether a given contact is an android user
     * @param contactId the contact to check
     * @return a result with rows if the contact is an android user, empty otherwise
     */
    public DataApiResult<String> doesContactUseAndroid(final String contactId) {
        return new DataApiResult<String>(mContext) {
            @Override
            protected ObjectCursor<String> createObjectCursor(Cursor plainCursor) {
                return new StringCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {

                // The device column is matched anywhere in its text, and deleted contacts are
                // excluded.
                return mContext.getContentResolver().query(
                        JalbetorQueries.AndroidUsersQuery.URI,
                        JalbetorQueries.AndroidUsersQuery.PROJECTION,
                        "contacts._id=? AND jalbetor_contact_deleted!=? AND jalbetor_rawcontact_devices LIKE '%android%' ",
                        new String[]{contactId, "1"},
                        null
                );
            }
        };
    }

    /**
     * Returns a list with all of the available phones of our contacts
     */
    public DataApiResult<BasicContact> getAllContactPhones() {
        return new DataApiResult<BasicContact>(mContext) {
            @Override
            protected ObjectCursor<BasicContact> createObjectCursor(Cursor plainCursor) {
                return new BasicContactCursor(plainCursor);
            }

            @Override
            protected Cursor createPlainCursor() {
                // No filter is applied; phones of all contacts come back sorted by display name.
                return mContext.getContentResolver().query(
                        JalbetorQueries.SearchContactsPhones.URI,
                        JalbetorQueries.SearchContactsPhones.PROJECTION,
                        null,
                        null,
                        "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
            }
        };
    }

    /**
     *
     * @param contactID needs an internal contactID
     * @return Contact Object - in case of not found based on contactID we still return a
     * not-found contact
     */
    public DataApiResult<FullContact> loadFullContactByContactId(final String contactID) {

        return new DataApiResult<FullContact>(getCoreContext()) {
            @Override
            protected Cursor createPlainCursor() {
                // The contact must not be deleted, and only raw contacts with a deleted flag of
                // "0" are joined.
                return getCoreContext().getContentResolver().query(
                        JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES,
                        ContactQueries.FullContactQuery.PROJECTION,
                        "contacts._id=? AND jalbetor_contact_deleted!=? AND jalbetor_rawcontact_deleted=? ",
                        new String[]{contactID, "1", "0"},
                        null);
            }

            @Override
            protected ObjectCursor<FullContact> createObjectCursor(Cursor plainCursor) {
                return new ObjectCursor<FullContact>(plainCursor) {
                    @Override
                    protected FullContact cursorToObject(Cursor cursor) {

                        FullContact fullContact;

                        // The wrapper's cursor is moved to its first row before FullContact reads
                        // it. A null cursor yields a not-found contact for the same contact URI.
                        if (cursor != null) {
                            moveToFirst();
                            fullContact
                                    = new FullContact(
                                    JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(contactID)),
                                    cursor);
                        } else {
                            fullContact
                                    = FullContact.forNotFound(
                                    JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(contactID)), null);
                        }


                        return fullContact;

                    }

                };
            }
        };

    }

}
