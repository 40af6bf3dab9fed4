/*
 * Fills an email invite list from contact queries run through the support LoaderManager, with this
 * fragment acting as its own loader callbacks. Each onLoadFinished copies the cursor's rows into
 * the adapter under a section title and then starts the next loader in the chain, until a final
 * step calls finishLoading. Contacts are merged by display name, so a name already listed only
 * gains another address. The shared canUpdate flag decides whether results are used at all. The
 * call-log path adds a background step: LookupContactsAsyncTask turns call-log numbers into
 * contact ids, stores them in callLogContactIds, and only then starts the loader that reads those
 * ids.
 */
package com.jalbetor.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.jalbetor.util.DataType;

import java.util.Comparator;
import java.util.HashSet;

public class InviteFriendsEmailFragment extends InviteFriendsFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column layout and selection shared by the app-provider email queries; the Favorite, Android
     * and Mobile variants inherit PROJECTION and the index constants and replace only _TOKEN and
     * SEARCH.
     */
    public static interface EmailContactsQuery {
        final static int _TOKEN = 5;

        final static String[] PROJECTION = {
                "DISTINCT contacts._id",
                "contacts.jalbetor_contact_displayname",
                "contacts.jalbetor_contact_phone",
                "contacts.jalbetor_contact_photo_uri_low", //Photo uri
                "data1",
                "data2",
                "jalbetor_data_type_id",
                "contacts.jalbetor_sources",
                "contacts.jalbetor_contact_has_phone",
                "data_contacts._id",
                DataType.Email.TYPE,
        };


        /**
         * Used with the arguments {"1", "email"}: rows whose contact is not flagged deleted and
         * whose data type is email. Like every query in this file, it drops addresses ending in
         * facebook.com.
         */
        final static String SEARCH = "jalbetor_contact_deleted!=? AND " +
                "jalbetor_data_type_id=? AND " + DataType.Email.ADDRESS + " NOT LIKE '%facebook.com'";

        /**
         * Indices into PROJECTION: CONTACT_DATA is the data1 column holding the address, and
         * PHOTO_URI_LOW is the low-resolution photo column.
         */
        final static int CONTACT_ID = 0;
        final static int DISPLAY_NAME = 1;
        final static int PHOTO_URI_LOW = 3;
        final static int CONTACT_DATA = 4;
        final static int DATA_CONTACT_ID = 9;
        final static int DATA_TYPE = 10;
        final static int DATA_TYPE_ID = 11;
        final static int LIKE_DELETED = 7;
        final static int LIKE_CREATED = 8;
    }

    public static interface FavoriteContactsQuery extends EmailContactsQuery {
        final static int _TOKEN = 7;

        /**
         * Its four placeholders are bound in order to "0", "email", "1" and "0": not deleted,
         * email data, marked favourite and favourite flag not deleted.
         */
        final static String SEARCH = "jalbetor_contact_deleted=? AND " +
                "jalbetor_data_type_id=? AND " +
                "jalbetor_contact_is_favorite=? AND " +
                "jalbetor_contact_favorite_deleted=? AND " +
                DataType.Email.ADDRESS + " NOT LIKE '%facebook.com' ";
    }

    public static interface AndroidContactsQuery extends EmailContactsQuery {
        final static int _TOKEN = 6;
        /**
         * Only includes contacts that have at least one raw contact whose device list contains
         * "android".
         */
        final static String SEARCH = "jalbetor_contact_deleted=? AND " +
                "jalbetor_data_type_id=? AND " + DataType.Email.ADDRESS + " NOT LIKE '%facebook.com' AND " +
                "contacts._id IN (SELECT raw_contacts.jalbetor_contact_id " +
                "FROM raw_contacts " +
                "WHERE jalbetor_rawcontact_devices LIKE '%android%' " +
                ") ";
    }

    public static interface MobileContactsQuery extends EmailContactsQuery {
        final static int _TOKEN = 13;
        /**
         * The arguments "0", "1", "email" and "mobile" are bound in placeholder order. Besides
         * needing an email row, the contact must have a phone number longer than seven characters
         * and a data row whose data5 equals "mobile".
         */
        final static String SEARCH = "jalbetor_contact_deleted=? AND " +
                "jalbetor_contact_has_phone=? AND "  +
                "LENGTH(jalbetor_contact_phone)>7 AND "+
                "jalbetor_data_type_id=? AND " + DataType.Email.ADDRESS + " NOT LIKE '%facebook.com' AND " +
                "contacts._id IN (SELECT jalbetor_data_contact_id " +
                "FROM data_contacts " +
                "WHERE data5=? " +
                ") ";
    }

    public static interface RecentCallContactsQuery extends LocalCallLogsBaseQuery {
        /**
         * Joins call-log entries with contacts and email data; a call without a matching contact
         * still passes through the "contacts._id IS NULL" branch, but rows without a non-empty
         * display name are dropped.
         */
        public final static String SEARCH = "jalbetor_call_log_type=? AND " +
                "(jalbetor_contact_displayname IS NOT NULL AND jalbetor_contact_displayname<>'') AND "
                + "(jalbetor_data_type_id=? AND " + DataType.Email.ADDRESS + " NOT LIKE '%facebook.com') AND "
                + "(jalbetor_contact_deleted !=? OR "+
                "contacts._id IS NULL) ";
        int _TOKEN = 8;
    }


    /**
     * Reads the platform Data table directly. The Phone column names are the generic data1 and
     * data2 columns, so on email-MIME rows EMAIL and EMAIL_TYPE return the address and its type.
     */
    public static interface FirstTimeQuery {
        final static String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
        };

        // Data Table
        final static int CONTACT_ID = 0;
        final static int DISPLAY_NAME = 1;
        final static int PHOTO_URI = 2;
        final static int EMAIL = 3;
        final static int EMAIL_TYPE = 4;

        /**
         * Loader ids for the first-run chain. They must stay distinct from every other _TOKEN,
         * because onCreateLoader and onLoadFinished branch on the id alone.
         */
        final static int FAVOURITE_TOKEN = 9;
        final static int EMAIL_CONTACTS_TOKEN = 11;
        final static int RECENT_TOKEN = 10;
        final static int CALL_LOGS_EMAIL_TOKEN = 12;
    }

    /**
     * Contacts stored in call log
     */


    public static interface FirstTimeCallLog {
        /**
         * Only the dialled or received number is read, from every call-log row, with no filter or
         * sort order.
         */
        static final String[] PROJECTION = {
                android.provider.CallLog.Calls.NUMBER // 0
        };

        /**
         * Call log number column index
         */
        static final int PHONE_NUMBER = 0;
        int CALL_LOG_TOKEN = 14;

    }

    /**
     * Contact ids found for call-log numbers. It is assigned only in
     * LookupContactsAsyncTask.onPostExecute and must be set before the CALL_LOGS_EMAIL_TOKEN
     * loader is created, because onCreateLoader dereferences it.
     */
    private HashSet<Long> callLogContactIds;


    /**
     * Runs the phone-number-to-contact lookup off the main thread, because it issues a second
     * ContentResolver query for each call-log cursor.
     */
    public class LookupContactsAsyncTask extends AsyncTask<Cursor, Integer, HashSet<Long>>{

        @Override
        protected HashSet<Long> doInBackground(Cursor... params) {
            HashSet<Long> contactIds = new HashSet<Long>();

            for (Cursor cur : params) {
                if (cur == null) continue;

                // A cursor that has already been read is skipped without a lookup.
                boolean cursorIsBefereFirst = cur.isBeforeFirst();
                try {
                    if (cursorIsBefereFirst) {


                        // Collecting into a set removes repeated calls to the same number, so each
                        // number is bound only once.
                        HashSet<String> phoneNo = new HashSet<String>();
                        while (cur.moveToNext()) {

                            String number = cur.getString(FirstTimeCallLog.PHONE_NUMBER);

                            phoneNo.add(number);
                        }

                        if(phoneNo.isEmpty()){
                            continue;
                        }
                        // Builds one placeholder per number after the MIME-type argument. For the
                        // numbers {A, B}, args is [phone MIME type, A, B] and the selection
                        // becomes "mimetype=? AND (data1=? OR data1=?)".
                        StringBuilder clause = new StringBuilder();
                        String[] args = new String[phoneNo.size() + 1];
                        int i = 0;
                        args[i++] = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

                        for(String no : phoneNo)
                        {
                            if (i != 1) {
                                clause.append(" OR ");
                            }
                            clause.append(ContactsContract.Data.DATA1);
                            clause.append("=?");
                            args[i] = no;

                            i++;
                        }

                        String selection = ContactsContract.Data.MIMETYPE + "=? AND (" + clause.toString() + ")";

                        Cursor contactCursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                InviteFriendsEmailFragment.ContactLookup.PROJECTION,
                                selection,
                                args,
                                null);

                        if(contactCursor != null){
                            try {
                                // Every matching phone row adds its contact id; the set absorbs
                                // contacts matched by several numbers.
                                if (contactCursor.isBeforeFirst()) {

                                    while (contactCursor.moveToNext()) {
                                        Long id = contactCursor.getLong(ContactLookup.CONTACT_ID);

                                        contactIds.add(id);

                                    }
                                }
                            }
                            finally{
                                if(contactCursor != null && !contactCursor.isClosed()){
                                    contactCursor.close();
                                }
                            }
                        }

                    }
                } catch (Exception ex) {
                    // a failed lookup keeps the ids found so far
                }
            }

            return contactIds;

        }

        @Override
        protected void onPostExecute(HashSet<Long> result) {
            super.onPostExecute(result);

            // Results that arrive after the fragment was detached are dropped; otherwise the ids
            // are stored first and then the email loader is restarted, so onCreateLoader sees the
            // new set.
            if(isAdded())
            {
                callLogContactIds = result;
                refreshLoader(FirstTimeQuery.CALL_LOGS_EMAIL_TOKEN, InviteFriendsEmailFragment.this);

            }

        }
    }

    public static interface ContactLookup {
        static final String[] PROJECTION = {
                ContactsContract.Data.CONTACT_ID
        };

        /**
         * Contact Id column index
         */
        static final int CONTACT_ID = 0;

    }


    /**
     * While true, onLoadFinished adds rows and continues the loader chain; onActivityCreated sets
     * it to false to keep a list that already finished loading.
     */
    protected boolean canUpdate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        setListView((ListView) view.findViewById(android.R.id.list));
        setSendInvitesButton((Button) view.findViewById(R.id.invite_friends_send));
        setSkipButton((Button) view.findViewById(R.id.invite_friends_skip));

        // The skip button and its separator show only in the first-run flow.
        if (!isFTUE) {
            skipButton.setVisibility(View.GONE);

            View separator = view.findViewById(R.id.button_separator);
            separator.setVisibility(View.GONE);

        }
        return view;
    }

    @Override
    protected InviteFriendsAdapter initAdapter() {
        return new InviteFriendsAdapter(getActivity(), Integer.MAX_VALUE);
    }

    @Override
    protected String getSectionTitleForLoaderId(int id) {
        // Maps a loader id to the section its contacts are added under. Pairs of ids share a
        // title: both favourites queries, both "all" queries, and the mobile and call-log email
        // queries. An unknown id gives an empty title.
        String sectionTitle = "";
        switch (id) {
            case FirstTimeQuery.FAVOURITE_TOKEN:
                sectionTitle = this.getActivity().getString(R.string.invite_friends_favourites_section_title);
                break;
            case FirstTimeQuery.EMAIL_CONTACTS_TOKEN:
                sectionTitle = this.getActivity().getString(R.string.invite_friends_all_section_title);
                break;

            case EmailContactsQuery._TOKEN:
                sectionTitle = this.getActivity().getString(R.string.invite_friends_all_section_title);
                break;
            case FavoriteContactsQuery._TOKEN:
                sectionTitle = this.getActivity().getString(R.string.invite_friends_favourites_section_title);
                break;
            case AndroidContactsQuery._TOKEN:
                sectionTitle = this.getActivity().getString(R.string.invite_friends_android_section_title);
                break;
            case RecentCallContactsQuery._TOKEN:
                sectionTitle = this.getActivity().getString(R.string.invite_friends_recent_section_title);
                break;
            case MobileContactsQuery._TOKEN:
                sectionTitle = this.getActivity().getString(R.string.invite_friends_mobile_section_title);
                break;
            case FirstTimeQuery.CALL_LOGS_EMAIL_TOKEN:
                sectionTitle = this.getActivity().getString(R.string.invite_friends_mobile_section_title);
                break;
        }
        return sectionTitle;
    }


    @Override
    protected void startLoading() {
        // The host activity must be a BaseActivity, or this cast throws.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showLoadProgress("", this.getActivity().getString(R.string.invites_progress_text));
    }

    @Override
    protected void finishLoading() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.hideLoadProgress();
        // Besides hiding the progress, this tells the adapter that the loader chain is over.
        mAdapter.finishLoad();
    }

    @Override
    public InviteDescriptor inviteMarkedFriends() {

        // Collects the addresses of the selected contacts and hands them to the activity for
        // sending in email mode, together with the first-run flag and the "MIE" tag.
        InviteDescriptor inviteDescriptor = getInviteMarkedFriendsDescriptor();

        BaseActivity activity = (BaseActivity) getActivity();
        activity.inviteContacts(inviteDescriptor, InviteFriendsActivity.InviteMode.viaEmail, isFTUE, "MIE");
        return inviteDescriptor;
    }

    private static final int PRESELECTED_CONTACTS = Integer.MAX_VALUE;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An existing loader means the fragment was attached again. A list that finished loading
        // keeps its contacts: canUpdate is false and onLoadFinished ignores every result.
        Loader mLoader = getLoaderManager().getLoader(FavoriteContactsQuery._TOKEN);
        // On the first attachment this shows progress, enables updates and starts the chain at the
        // favourites query.
        if (mLoader == null) {
            startLoading();
            canUpdate = true;
            getLoaderManager().initLoader(FavoriteContactsQuery._TOKEN, null, this);
        } else if (getSelectedFriends() == null) {
            startLoading();
            canUpdate = true;
            getLoaderManager().restartLoader(FavoriteContactsQuery._TOKEN, null, this);
        } else {
            canUpdate = false;
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // Builds a fresh CursorLoader for each known id and returns null for any other id.
        // Platform queries read ContactsContract.Data; app queries read the app's own contract
        // URIs, sorted by display name with localized collation.
        if (id == FirstTimeQuery.FAVOURITE_TOKEN) {
            //Load favourites
            final String[] selectionArgs = {
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    "0"};

            // Starred contacts' email rows: STARRED must differ from "0".
            loader = new CursorLoader(getActivity(), ContactsContract.Data.CONTENT_URI,
                    FirstTimeQuery.PROJECTION, ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.STARRED + "<>?", selectionArgs,
                    ContactsContract.Data.DISPLAY_NAME + " ASC");


        } else if (id == FirstTimeQuery.EMAIL_CONTACTS_TOKEN) {

            String[] selectionArgs = {
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};

            // Every non-empty email row in the device contacts, excluding facebook.com addresses.
            String whereClause = ContactsContract.CommonDataKinds.Email.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Email.DATA1 + "!='' AND " + ContactsContract.CommonDataKinds.Email.DATA1 + " NOT LIKE '%facebook.com'";

            loader = new CursorLoader(getActivity(), ContactsContract.Data.CONTENT_URI,
                    FirstTimeQuery.PROJECTION, whereClause, selectionArgs,
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");

        } else if (id == FirstTimeQuery.CALL_LOGS_EMAIL_TOKEN) {

            // Emails
            StringBuilder clause = new StringBuilder();
            // an id no contact has keeps the selection valid when no called contact was found
            if(callLogContactIds.isEmpty()){
                // Adding -1 changes the shared set itself, so the -1 id stays in the set for any
                // later rebuild of this loader.
                callLogContactIds.add(Long.valueOf(-1));
            }
            // The set is never empty here, so the clause always has at least one term. For ids
            // {12, 40}, emailArgs is [email MIME type, "12", "40"] and the clause is "contact_id=? OR
            // contact_id=?".
            String[] emailArgs = new String[this.callLogContactIds.size() + 1];
            int i = 0;
            emailArgs[i++] = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;

            String sortOrder = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC";

            for (Long contactId : callLogContactIds) {
                if (i != 1) {
                    clause.append(" OR ");
                }
                clause.append(ContactsContract.Data.CONTACT_ID);
                clause.append("=?");

                emailArgs[i] = contactId.toString();

                i++;

            }
            // The MIME type and address filters come first, so the first placeholder matches the
            // first element of emailArgs.
            String whereClause = ContactsContract.CommonDataKinds.Email.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Email.DATA1 + "!='' AND " + ContactsContract.CommonDataKinds.Email.DATA1 + " NOT LIKE '%facebook.com' ";

            if(clause.toString().trim().length() > 0){
                whereClause += "AND (" + clause.toString() + ")";
            }

            loader = new CursorLoader(getActivity(), ContactsContract.Data.CONTENT_URI,
                    FirstTimeQuery.PROJECTION, whereClause, emailArgs, sortOrder);


        } else if (id == RecentCallContactsQuery._TOKEN) {
            //Load Recent

            String[] selectionArgs = {
                    "call_log_type_call",
                    "email",
                    String.valueOf("1")};

            // Recent calls of type "call_log_type_call" with email data, newest call first.
            loader = new CursorLoader(getActivity(),
                    JalbetorContract.JalbetorCallLog.CONTENT_URI_WITH_CONTACT_AND_DATA,
                    RecentCallContactsQuery.PROJECTION,
                    RecentCallContactsQuery.SEARCH,
                    selectionArgs,
                    "jalbetor_call_log_date DESC");

        } else if (id == EmailContactsQuery._TOKEN) {
            String[] selectionArgs;

            selectionArgs = new String[]{
                    String.valueOf("1"),
                    "email"};


            loader = new CursorLoader(getActivity(), JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES,
                    InviteFriendsEmailFragment.EmailContactsQuery.PROJECTION, InviteFriendsEmailFragment.EmailContactsQuery.SEARCH, selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");


        } else if (id == FavoriteContactsQuery._TOKEN) {
            String[] selectionArgs;

            selectionArgs = new String[]{
                    String.valueOf("0"),
                    "email",
                    String.valueOf("1"),
                    String.valueOf("0")
            };

            loader = new CursorLoader(getActivity(), JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES,
                    InviteFriendsEmailFragment.EmailContactsQuery.PROJECTION, InviteFriendsEmailFragment.FavoriteContactsQuery.SEARCH, selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
        } else if (id == AndroidContactsQuery._TOKEN) {
            String[] selectionArgs;

            selectionArgs = new String[]{
                    String.valueOf("0"),
                    "email"};


            loader = new CursorLoader(getActivity(), JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES,
                    InviteFriendsEmailFragment.EmailContactsQuery.PROJECTION, InviteFriendsEmailFragment.AndroidContactsQuery.SEARCH, selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
        } else if (id == MobileContactsQuery._TOKEN) {
            String[] selectionArgs;

            selectionArgs = new String[]{
                    String.valueOf("0"),
                    String.valueOf("1"),
                    "email",
                    "mobile"};


            loader = new CursorLoader(getActivity(), JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES,
                    InviteFriendsEmailFragment.EmailContactsQuery.PROJECTION, InviteFriendsEmailFragment.MobileContactsQuery.SEARCH, selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
        }
        else if (id == FirstTimeCallLog.CALL_LOG_TOKEN) {
            loader = new CursorLoader(getActivity(), android.provider.CallLog.Calls.CONTENT_URI,
                        FirstTimeCallLog.PROJECTION, null,null,
                        null);

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results are used only while canUpdate is true. The main chain runs favourites, then
        // mobile, then recent calls, then all email contacts, then finishLoading. The first-run
        // chains go from favourites or from call-log emails to all email contacts and then finish.
        // Each add method closes the cursor it reads.
        if (canUpdate) {
            String sectionTitle = getSectionTitleForLoaderId(loader.getId());

            if (loader.getId() == FirstTimeQuery.FAVOURITE_TOKEN) {
                addFTUEEmailContacts(data, sectionTitle);
                refreshLoader(FirstTimeQuery.EMAIL_CONTACTS_TOKEN, this);
            } else if (loader.getId() == FirstTimeQuery.EMAIL_CONTACTS_TOKEN) {
                addFTUEEmailContacts(data, sectionTitle);
                finishLoading();
            } else if (loader.getId() == RecentCallContactsQuery._TOKEN) {
                addRecentlyCalledEmailContacts(data, sectionTitle);
                refreshLoader(EmailContactsQuery._TOKEN, this);
            } else if (loader.getId() == EmailContactsQuery._TOKEN) {
                addEmailContacts(data, sectionTitle);
                finishLoading();
            } else if (loader.getId() == FavoriteContactsQuery._TOKEN) {
                // The Favorite and Android sections both continue with the mobile query.
                addEmailContacts(data, sectionTitle);
                this.refreshLoader(MobileContactsQuery._TOKEN, this);
            } else if (loader.getId() == AndroidContactsQuery._TOKEN) {
                addEmailContacts(data, sectionTitle);
                this.refreshLoader(MobileContactsQuery._TOKEN, this);
            } else if (loader.getId() == MobileContactsQuery._TOKEN) {
                addEmailContacts(data, sectionTitle);

                this.refreshLoader(RecentCallContactsQuery._TOKEN, this);

            }  else if (loader.getId() == FirstTimeQuery.CALL_LOGS_EMAIL_TOKEN) {
                addFTUEEmailContacts(data, sectionTitle);

                this.refreshLoader(FirstTimeQuery.EMAIL_CONTACTS_TOKEN, this);

            } else if (loader.getId() == FirstTimeCallLog.CALL_LOG_TOKEN) {
                // The call-log cursor goes to a background task instead of the adapter. That task
                // later restarts the CALL_LOGS_EMAIL_TOKEN loader from onPostExecute.
                final LookupContactsAsyncTask task = new LookupContactsAsyncTask();
                task.execute(data);
            }


        }

    }

    /**
     * Nothing to release here: the add methods copy the rows into contact descriptors and close
     * each cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    
    private boolean shouldSkipEmail(String email) {
        if (email == null) return false;
        if (email.matches("^[^a-zA-Z].+")) return true;
        return false;
    }

    /**
     * Reads rows in the EmailContactsQuery layout and closes the cursor in every case, even if
     * reading throws.
     */
    private void addEmailContacts(Cursor data, String sectionTitle) {
        try {
            if (data != null && data.isBeforeFirst()) {

                while (data.moveToNext()) {
                    String email = data.getString(EmailContactsQuery.CONTACT_DATA);
                    if (shouldSkipEmail(email)) continue;
                    long id = data.getLong(EmailContactsQuery.CONTACT_ID);
                    String key = data.getString(EmailContactsQuery.DISPLAY_NAME);
                    String imageUrl = data.getString(EmailContactsQuery.PHOTO_URI_LOW);
                    // The adapter is keyed by display name, so two contacts with the same name
                    // merge into one entry. The first section to add a name keeps it, and a later
                    // section only adds addresses to it.
                    InviteContactDescriptor contact = mAdapter.getContact(key);
                    if (contact == null) {
                        contact = new InviteContactDescriptor(key, contactDataComparator);
                        contact.id = id;
                        if (imageUrl != null) {
                            imageUrl = imageUrl.replace("id", String.valueOf(id));
                        }
                        contact.photoUri = imageUrl;
                        mAdapter.addContact(contact, sectionTitle);
                    }
                    contact.addData(email);
                }
            }
        } finally {
            if (data != null && !data.isClosed()) {
                data.close();
            }
        }
    }

    /**
     * A single static comparator that is handed to every InviteContactDescriptor created in this
     * file.
     */
    private static Comparator<String> contactDataComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // order by the address priority, @gmail.com first,
            // then by the address itself
            int res = Integer.valueOf(getEmailPriority(lhs)).compareTo(getEmailPriority(rhs));
            if (res != 0) return res;
            return lhs.compareTo(rhs);
        }

        private int getEmailPriority(String email) {
            // A lower number sorts first: gmail 0, any other address 1, yahoo 2, hotmail 3, .edu 4
            // and null 5.
            return email == null ? 5 :
                    email.endsWith("@gmail.com") ? 0 :
                            email.endsWith("@yahoo.com") ? 2 :
                                    email.endsWith("@hotmail.com") ? 3 :
                                            email.endsWith(".edu") ? 4 :
                                                    1;
        }
    };


    /**
     * Same merge-by-name logic as addEmailContacts but for the FirstTimeQuery layout. The platform
     * photo URI is stored unchanged, with no id substitution.
     */
    private void addFTUEEmailContacts(Cursor data, String sectionTitle) {
        try {
            if (data != null && data.isBeforeFirst()) {

                while (data.moveToNext()) {
                    long id = data.getLong(FirstTimeQuery.CONTACT_ID);
                    String email = data.getString(FirstTimeQuery.EMAIL);
                    if (shouldSkipEmail(email)) continue;
                    String key = data.getString(FirstTimeQuery.DISPLAY_NAME);
                    String imageUrl = data.getString(FirstTimeQuery.PHOTO_URI);
                    InviteContactDescriptor contact = mAdapter.getContact(key);
                    if (contact == null) {
                        contact = new InviteContactDescriptor(key, contactDataComparator);
                        contact.id = id;
                        contact.photoUri = imageUrl;
                        mAdapter.addContact(contact, sectionTitle);
                    }
                    contact.addData(email);
                }
            }
        } finally {
            if (data != null && !data.isClosed()) {
                data.close();
            }
        }
    }

    /**
     * Reads call-log rows in LocalCallLogsBaseQuery order, which the recent loader sorts newest
     * call first.
     */
    private void addRecentlyCalledEmailContacts(Cursor data, String sectionTitle) {
        try {
            if (data != null && data.isBeforeFirst()) {

                int noOfContactsAdded = 0;
                while (data.moveToNext()) {
                    String email = data.getString(LocalCallLogsBaseQuery.CONTACT_EMAIL);
                    if (shouldSkipEmail(email)) continue;
                    long id = data.getLong(LocalCallLogsBaseQuery.CONTACT_ID);
                    String key = data.getString(LocalCallLogsBaseQuery.DISPLAY_NAME);
                    String imageUrl = data.getString(LocalCallLogsBaseQuery.CONTACT_PHOTO);

                    InviteContactDescriptor contact = mAdapter.getContact(key);
                    // Only new names count against MAX_RECENT_CONTACTS. After 20 have been added,
                    // later unseen names are left out, but names already listed in an earlier
                    // section still receive their address.
                    if (contact == null && noOfContactsAdded < MAX_RECENT_CONTACTS) {
                        contact = new InviteContactDescriptor(key, contactDataComparator);
                        contact.id = id;
                        if (imageUrl != null) {
                            imageUrl = imageUrl.replace("id", String.valueOf(id));
                        }
                        contact.photoUri = imageUrl;
                        mAdapter.addContact(contact, sectionTitle);
                        noOfContactsAdded++;
                    }
                    // contacts beyond the recent limit are not listed
                    if (contact != null) {
                        contact.addData(email);
                    }
                }
            }
        } finally {
            if (data != null && !data.isClosed()) {
                data.close();
            }
        }
    }

}
