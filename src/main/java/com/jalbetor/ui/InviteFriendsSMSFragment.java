/*
 * Builds the SMS invite list by chaining cursor loaders, each one started from the previous one's
 * onLoadFinished: favourites, contacts on android devices, mobile numbers, recent calls, then all
 * contacts. Each finished cursor is read into the shared mAdapter under a section title picked by
 * loader id. A row is added only if no contact with the same display name exists yet, so earlier
 * sections win. Recent calls come from the system call log when isFTUE is set and from the app's
 * own call log otherwise, and canUpdate decides whether any result is used at all.
 */
package com.jalbetor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.io.model.InviteDescriptor;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.InviteContactDescriptor;
import com.jalbetor.ui.adapters.InviteFriendsAdapter;
import com.jalbetor.util.PhoneUtils;

import java.util.Comparator;

public class InviteFriendsSMSFragment extends InviteFriendsFragment implements
        LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Passed to InviteFriendsAdapter as its second constructor argument in initAdapter.
     */
    private static final int PRESELECTED_CONTACTS = 10;

    /**
     * Orders each contact's phone strings by plain String.compareTo, which compares character
     * codes, so "+4420..." sorts before "0207..." because '+' precedes '0'.
     */
    private static Comparator<String> contactDataComparator = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    } ;
    /**
     * When false, onLoadFinished ignores every cursor, so a fragment that already holds a
     * selection keeps its list untouched.
     */
    private boolean canUpdate = true;


    public InviteFriendsSMSFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_invite_friends, container, false);

        setListView((ListView) result.findViewById(android.R.id.list));
        setSendInvitesButton((Button) result.findViewById(R.id.invite_friends_send));
        setSkipButton((Button) result.findViewById(R.id.invite_friends_skip));

        // Outside the first-time flow the skip button and its separator are set to GONE, so they
        // take no layout space.
        if (!isFTUE) {
            skipButton.setVisibility(View.GONE);
            result.findViewById(R.id.button_separator).setVisibility(View.GONE);
        }

        return result;
    }

    @Override
    protected InviteFriendsAdapter initAdapter() {
        return new InviteFriendsAdapter(getActivity(), PRESELECTED_CONTACTS);
    }


    @Override
    protected String getSectionTitleForLoaderId(int loaderId) {
        // An id outside the six query tokens returns this empty string; the local and first-time
        // call log loaders share the recent title, and loadCallLogs starts only one of them per
        // pass.
        String sectionTitle = "";

        switch (loaderId) {
            case PhoneContactsQuery._TOKEN:
                sectionTitle = getActivity().getString(R.string.invite_friends_all_section_title);
                break;
            case AndroidContactsQuery._TOKEN:
                sectionTitle = getActivity().getString(R.string.invite_friends_android_section_title);
                break;
            case FavoriteContactsQuery._TOKEN:
                sectionTitle = getActivity().getString(R.string.invite_friends_favourites_section_title);
                break;
            case MobileContactsQuery._TOKEN:
                sectionTitle = getActivity().getString(R.string.invite_friends_mobile_section_title);
                break;
            case LocalCallLogsQuery._TOKEN:
                sectionTitle = getActivity().getString(R.string.invite_friends_recent_section_title);
                break;
            case FirstTimeCallLogsQuery._TOKEN:
                sectionTitle = getActivity().getString(R.string.invite_friends_recent_section_title);
                break;

        }

        return sectionTitle;
    }

    @Override
    protected void startLoading() {
        // The cast requires the host activity to be a BaseActivity; the progress shown here stays
        // up until finishLoading runs after the last loader of the chain.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showLoadProgress("", getActivity().getString(R.string.invites_progress_text));
    }

    @Override
    protected void finishLoading() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.hideLoadProgress();
        // Reached only after the all-contacts cursor has been read, so the adapter is told once
        // per chain that the list is complete.
        mAdapter.finishLoad();
    }

    @Override
    public InviteDescriptor inviteMarkedFriends() {
        InviteDescriptor inviteDescriptor = getInviteMarkedFriendsDescriptor();

        BaseActivity baseActivity = (BaseActivity) getActivity();
        // The same descriptor is handed to the activity for sending in SMS mode, together with
        // isFTUE and the fixed "MIS" tag, and is also returned to the caller.
        baseActivity.inviteContacts(inviteDescriptor, InviteFriendsActivity.InviteMode.viaSms, isFTUE, "MIS");

        return inviteDescriptor;
    }



    /****************************************************************
     * The list is populated by chaining loaders in this order:
     *
     * 1) Favourite contacts
     * 2) Android contacts
     * 3) Mobile contacts
     * 4) Recently called contacts (device call log on first run)
     * 5) All contacts
     *
     * Note: show only contacts that have phone number.
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Check if this is a re-creation of the activity
        if (getLoaderManager().getLoader(FavoriteContactsQuery._TOKEN) == null) {
            // No favourites loader exists yet, so this is a first creation and initLoader starts
            // the chain from scratch.
            canUpdate = true;
            startLoading();
            // Must run before the chain reaches FirstTimeCallLogsQuery, whose selection depends on
            // hasLogTypeColumn.
            checkLogTypeColumn();
            getLoaderManager().initLoader(FavoriteContactsQuery._TOKEN, null, this);
        } else if (getSelectedFriends() == null) {
            // A recreated fragment, or one whose chain did not finish, loads again; a loaded list
            // keeps its contacts and selection.
            canUpdate = true;
            startLoading();
            checkLogTypeColumn();
            // restartLoader drops the old favourites loader and its data, forcing a fresh query
            // instead of redelivering a cached cursor.
            getLoaderManager().restartLoader(FavoriteContactsQuery._TOKEN, null, this);
        } else {
            // The loaded list stays as it is; any cursor the existing loaders deliver later is
            // ignored in onLoadFinished.
            canUpdate = false;
        }
    }

    // Detects whether the system call log exposes a "logtype" column
    private void checkLogTypeColumn() {
        try {
            // Asks for only the newest row, since "LIMIT 1" rides in the sort order, with just _id
            // and logtype, to learn from the cursor's columns whether logtype exists. Any
            // exception leaves hasLogTypeColumn at its previous value, which is false by default.
            Cursor cursor = getActivity().getContentResolver().query(
                    android.provider.CallLog.Calls.CONTENT_URI,
                    FirstTimeCallLogsQuery.LOGTYPE_PROJECTION, null, null, "_id DESC LIMIT 1");
            hasLogTypeColumn = cursor.getColumnIndex(FirstTimeCallLogsQuery.COLUMN_LOGTYPE) != -1;
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {

        }

    }

    /**
     * Read only by onCreateLoader for FirstTimeCallLogsQuery, so it must be set before that loader
     * is created.
     */
    private boolean hasLogTypeColumn = false;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        CursorLoader cl = null;

        if (id == PhoneContactsQuery._TOKEN) {

            // Binds deleted "0", has_phone "1" and data type "phone" to the three placeholders of
            // PhoneContactsQuery.SEARCH, in order; rows are sorted by display name with the
            // locale's collation.
            String[] selectionArgs = {"0", "1", "phone"};

            cl = new CursorLoader(getActivity(), JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES,
                    PhoneContactsQuery.PROJECTION, PhoneContactsQuery.SEARCH, selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");

            return cl;

        } else if (id == FavoriteContactsQuery._TOKEN) {

            // Same first three values as the all-contacts query, then is_favorite "1" and
            // favorite_deleted "0" for the two extra placeholders.
            String[] selectionArgs = {"0", "1", "phone", "1", "0"};

            cl = new CursorLoader(getActivity(), JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES,
                    FavoriteContactsQuery.PROJECTION, FavoriteContactsQuery.SEARCH, selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");

            return cl;


        } else if (id == AndroidContactsQuery._TOKEN) {

            // Binds jalbetor_contact_deleted = "0" and has_phone = "1". The devices filter is a
            // literal in the selection.
            String[] selectionArgs = {"0", "1"};

            cl = new CursorLoader(getActivity(), JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES,
                    AndroidContactsQuery.PROJECTION, AndroidContactsQuery.SEARCH, selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");

            return cl;


        } else if (id == MobileContactsQuery._TOKEN) {

            // The fourth value binds data5 to "mobile", keeping only rows whose data5 holds that
            // text.
            String[] selectionArgs = {"0", "1", "phone", "mobile"};

            cl = new CursorLoader(getActivity(), JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES,
                    MobileContactsQuery.PROJECTION, MobileContactsQuery.SEARCH, selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");

            return cl;



        } else if (id == FirstTimeCallLogsQuery._TOKEN) {

            // When the system call log has a logtype column, only rows whose logtype is "100" or
            // "500" are kept. Otherwise selection and arguments are null and every call log row is
            // loaded, newest first by DEFAULT_SORT.
            String[] queryString = new String[] {"100", "500"};

            cl = new CursorLoader(getActivity(),
                    CallLog.Calls.CONTENT_URI, // URI
                    FirstTimeCallLogsQuery.PROJECTION, // Projection
                    hasLogTypeColumn? FirstTimeCallLogsQuery.COLUMN_LOGTYPE + "=? OR logtype=?" : null, // Selection
                    hasLogTypeColumn? queryString : null, // Selection args
                    FirstTimeCallLogsQuery.DEFAULT_SORT

            );

            return cl;

        } else if (id == LocalCallLogsQuery._TOKEN) {

            // LIMIT is appended to the sort order, giving "countCalls DESC LIMIT 5", so at most
            // five grouped numbers come back, the highest countCalls first.
            cl = new CursorLoader(getActivity(),
                    JalbetorContract.JalbetorCallLog.CONTENT_URI_WITH_PHONE_LOOKUP_AND_DATA,
                    LocalCallLogsQuery.PROJECTION,
                    LocalCallLogsQuery.SEARCH, LocalCallLogsQuery.VALUES,
                    LocalCallLogsQuery.SORT + " " + LocalCallLogsQuery.LIMIT);

            return cl;

        }

        // An unknown id yields null.
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // skip if the fragment has already been updated
        if (canUpdate) {

            // The title is resolved before branching, so each add method files rows under the
            // section of the loader that produced them.
            String loaderSectionTitle = getSectionTitleForLoaderId(cursorLoader.getId());

            // Each branch reads its cursor and then starts the next loader. A non-first-time run
            // goes 4, 3, 5, 2, 1 and a first-time run goes 4, 3, 5, 6, 1, ending in finishLoading.
            if (cursorLoader.getId() == FavoriteContactsQuery._TOKEN) {

                addPhoneContacts(cursor, loaderSectionTitle);
                refreshLoader(AndroidContactsQuery._TOKEN, this);

            } else if (cursorLoader.getId() == AndroidContactsQuery._TOKEN) {

                addPhoneContacts(cursor, loaderSectionTitle);
                refreshLoader(MobileContactsQuery._TOKEN, this);

            } else if (cursorLoader.getId() == MobileContactsQuery._TOKEN) {

                addPhoneContacts(cursor, loaderSectionTitle);
                loadCallLogs();

            } else if (cursorLoader.getId() == LocalCallLogsQuery._TOKEN) {

                addRecentlyCalledContacts(cursor, loaderSectionTitle);
                refreshLoader(PhoneContactsQuery._TOKEN, this);

            } else if (cursorLoader.getId() == FirstTimeCallLogsQuery._TOKEN) {

                addFTUERecentlyCalledContacts(cursor, loaderSectionTitle);
                refreshLoader(PhoneContactsQuery._TOKEN, this);

            } else if (cursorLoader.getId() == PhoneContactsQuery._TOKEN) {

                // The all-contacts query comes last, so every earlier section has already claimed
                // its names and only contacts not yet listed are added here.
                addPhoneContacts(cursor, loaderSectionTitle);
                finishLoading();
            }
        }
    }

    protected void loadCallLogs() {
        // isFTUE picks the call log source: the device's call log in the first-time flow, the
        // app's local log otherwise.
        if (isFTUE)
            refreshLoader(FirstTimeCallLogsQuery._TOKEN, this);
        else
            refreshLoader(LocalCallLogsQuery._TOKEN, this);
    }

    private void addPhoneContacts(Cursor cursor, String sectionTitle) {
        try {
            // Only a cursor still positioned before its first row is read; one already moved is
            // skipped but still closed in finally.
            if (cursor != null && cursor.isBeforeFirst()) {
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(PhoneContactsQuery.CONTACT_ID);
                    String phone = PhoneUtils.formatNumber(getActivity(),
                            cursor.getString(PhoneContactsQuery.CONTACT_PHONE));
                    String displayName = cursor.getString(PhoneContactsQuery.CONTACT_DISPLAYNAME);
                    String photoUri = cursor.getString(PhoneContactsQuery.CONTACT_PHOTO_URI_LOW);

                    // Contacts are matched by display name alone. When the name is already in the
                    // adapter the row is dropped entirely, so a second number for the same name is
                    // not added to the existing contact.
                    InviteContactDescriptor contact = mAdapter.getContact(displayName);
                    if (contact == null) {
                        InviteContactDescriptor newContact = new InviteContactDescriptor(displayName,
                                contactDataComparator);
                        newContact.id = contactId;
                        if (photoUri != null) {
                            // Every "id" substring in the stored photo URI is replaced by the
                            // contact id; for contact 42, a URI ending "/id/photo" becomes
                            // "/42/photo".
                            photoUri = photoUri.replace("id", String.valueOf(contactId));
                        }
                        newContact.photoUri = photoUri;
                        newContact.addData(phone);
                        mAdapter.addContact(newContact, sectionTitle);
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void addFTUERecentlyCalledContacts(Cursor cursor, String sectionTitle) {
        try {
            if (cursor != null && cursor.isBeforeFirst()) {
                while (cursor.moveToNext()) {
                    String phone = PhoneUtils.formatNumber(getActivity(),
                            cursor.getString(FirstTimeCallLogsQuery.CALL_LOG_NUMBER));
                    String displayName = cursor.getString(FirstTimeCallLogsQuery.CALL_LOG_NAME);

                    // Names here come from the call log's cached name, and the same name check
                    // applies, so a caller already shown in a contact section is not repeated.
                    InviteContactDescriptor contact = mAdapter.getContact(displayName);
                    if (contact == null) {
                        InviteContactDescriptor newContact = new InviteContactDescriptor(displayName,
                                contactDataComparator);
                        // device call log entries have no contact id
                        newContact.id = -1L;
                        newContact.addData(phone);
                        mAdapter.addContact(newContact, sectionTitle);
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void addRecentlyCalledContacts(Cursor cursor, String sectionTitle) {
        try {
            if (cursor != null && cursor.isBeforeFirst()) {
                // Counts only contacts actually added; rows whose name already exists do not use
                // up any of the 20 places.
                int numberOfAddedContacts = 0;
                while (cursor.moveToNext()) {
                    // Reads positions 0, 1, 3 and 4 of the projection inherited from
                    // LocalCallLogsBaseQuery as contact id, number, display name and photo URI;
                    // position 2 is not read.
                    String phone = PhoneUtils.formatNumber(getActivity(), cursor.getString(1));
                    long contactId = cursor.getLong(0);
                    String displayName = cursor.getString(3);
                    String photoUri = cursor.getString(4);

                    InviteContactDescriptor contact = mAdapter.getContact(displayName);
                    // Once 20 contacts have been added in this call, later new names are skipped,
                    // but the loop still runs to the end of the cursor.
                    if (contact == null && numberOfAddedContacts < 20) {
                        InviteContactDescriptor newContact = new InviteContactDescriptor(displayName,
                                contactDataComparator);
                        newContact.id = contactId;
                        if (photoUri != null) {
                            photoUri = photoUri.replace("id", String.valueOf(contactId));
                        }
                        newContact.photoUri = photoUri;
                        newContact.addData(phone);
                        mAdapter.addContact(newContact, sectionTitle);
                        numberOfAddedContacts++;
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * Nothing is released here: every cursor is closed by the add method that read it, and the
     * adapter keeps only descriptors.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }


    public interface FirstTimeCallLogsQuery {
        int _TOKEN = 6;

        /**
         * These positions follow PROJECTION below: _ID, NUMBER, CACHED_NAME.
         */
        int CALL_LOG_ID = 0;
        int CALL_LOG_NUMBER = 1;
        int CALL_LOG_NAME = 2;
        String COLUMN_LOGTYPE = "logtype";

        /**
         * Newest calls come first, so when a name repeats, the number from its most recent call is
         * the one kept.
         */
        String DEFAULT_SORT = CallLog.Calls.DATE + " DESC";

        String[] PROJECTION = {
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NAME,
        };

        /**
         * Used only by checkLogTypeColumn to probe for the logtype column.
         */
        String[] LOGTYPE_PROJECTION = {
                CallLog.Calls._ID,
                COLUMN_LOGTYPE,
        };
    }

    public interface PhoneContactsQuery {

        int _TOKEN = 1;

        /**
         * Putting DISTINCT before the first column makes the query a SELECT DISTINCT over whole
         * rows, so it must stay first. The queries below inherit this projection and the column
         * positions that follow.
         */
        String[] PROJECTION = {
                "DISTINCT contacts._id",
                "contacts.jalbetor_contact_displayname",
                "contacts.jalbetor_contact_phone",
                "contacts.jalbetor_contact_photo_uri_low",
                "contacts.jalbetor_sources",
                "contacts.jalbetor_contact_has_phone",
                "data_contacts._id",

        };
        /**
         * Positions into PROJECTION, used by addPhoneContacts for all four contact loaders.
         */
        int CONTACT_ID = 0;
        int CONTACT_DISPLAYNAME = 1;
        int CONTACT_PHONE = 2;
        int CONTACT_PHOTO_URI_LOW = 3;
        int DATA_CONTACT_ID = 8;

        /**
         * LENGTH(...)>6 admits numbers of seven or more characters, so "5551234" passes here,
         * while the favourite and mobile queries use >7 and need eight.
         */
        String SEARCH =
                "jalbetor_contact_deleted=? AND "
                        + "jalbetor_contact_has_phone=? AND " +
                        "LENGTH(jalbetor_contact_phone)>6 AND " + "jalbetor_data_type_id=? ";

    }

    public interface FavoriteContactsQuery extends PhoneContactsQuery {
        int _TOKEN = 4;

        /**
         * Redeclares SEARCH and _TOKEN while inheriting PROJECTION and the column positions; its
         * five placeholders match the five values bound in onCreateLoader.
         */
        String SEARCH =
                "jalbetor_contact_deleted=? AND "
                        + "jalbetor_contact_has_phone=? AND " +
                        "LENGTH(jalbetor_contact_phone)>7 AND " + "jalbetor_data_type_id=? AND " + "jalbetor_contact_is_favorite=? AND "
                        + "jalbetor_contact_favorite_deleted=? ";

    }

    public interface AndroidContactsQuery extends PhoneContactsQuery {
        int _TOKEN = 3;

        /**
         * The LIKE has wildcards on both sides, so any devices text containing "android" anywhere
         * matches.
         */
        String SEARCH =
                "jalbetor_contact_deleted=? AND "
                        + "jalbetor_contact_has_phone=? AND " +
                        "LENGTH(jalbetor_contact_phone)>6 AND "
                        + "jalbetor_rawcontact_devices LIKE '%android%'";

    }

    public interface MobileContactsQuery extends PhoneContactsQuery {
        int _TOKEN = 5;

        /**
         * Four placeholders; data5 is compared with the fourth bound value.
         */
        String SEARCH =
                "jalbetor_contact_deleted=? AND "
                        + "jalbetor_contact_has_phone=? AND " +
                        "LENGTH(jalbetor_contact_phone)>7 AND " + "jalbetor_data_type_id=? AND " + "data5=? ";
    }

    protected interface LocalCallLogsQuery extends InviteFriendsFragment.LocalCallLogsBaseQuery {
        int _TOKEN = 2;

        /**
         * Starts with a closing parenthesis that ends the WHERE clause early. SEARCH has one
         * unmatched ")" before GROUP BY and one unmatched "(" after HAVING, so it forms valid SQL
         * only when the selection is placed inside an outer pair of parentheses.
         */
        String groupByMinMatch = " ) GROUP BY (phone_lookups.jalbetor_phone_lookup_min_match";

        /**
         * Left unclosed; the outer closing parenthesis completes it, keeping only groups whose
         * countCalls exceeds 1.
         */
        String havingClause = " HAVING (countCalls>1";

        String SORT = "countCalls DESC";
        String LIMIT = "LIMIT 5";

        /**
         * Bound in order: the log type, outgoing calls only, and jalbetor_contact_deleted
         * compared with "1".
         */
        String[] VALUES = new String[] {
                "call_log_type_call",
                String.valueOf(CallLog.Calls.OUTGOING_TYPE),
                String.valueOf(1),
        };

        /**
         * Inside the parenthesised group AND binds tighter than OR, so a row passes when its
         * contact's deleted value is not "1" or when it has no matching contact at all. min_match
         * compared with itself is true whenever it is non-null.
         */
        String SEARCH =
                // We're only interested in outgoing phone calls
                "jalbetor_call_log_type=? " + " AND "
                        + "jalbetor_call_log_call_type=? " + " AND "
                        + "(jalbetor_contact_deleted"
                        + " !=? "
                        +" AND jalbetor_call_log_min_match"
                        + "=jalbetor_call_log_min_match"
                        + " OR contacts._id IS NULL" +") "
                        + groupByMinMatch + ")" + havingClause;


    }

}
