/*
 * Base for the invite-friends fragments. onCreate obtains the adapter from the subclass's
 * initAdapter, and the selection, the adapter accessor and the invite descriptor all read from
 * that adapter. Subclasses provide the section titles, the progress hooks and the loaders, and use
 * refreshLoader to move from one query to the next. getInviteMarkedFriendsDescriptor turns the
 * selected contacts into one InviteDescriptor.
 */
package com.jalbetor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;

import com.jalbetor.io.model.InviteDescriptor;
import com.jalbetor.ui.adapters.InviteContactDescriptor;
import com.jalbetor.ui.adapters.InviteFriendsAdapter;
import com.jalbetor.util.DataType;

import java.util.HashSet;
import java.util.Set;

public abstract class InviteFriendsFragment extends InviteFriendsBaseFragment {

    /**
     * Upper limit on new contacts a recent-calls section may add in one pass.
     */
    protected static final int MAX_RECENT_CONTACTS = 20;
    protected InviteFriendsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = initAdapter();
    }

    protected abstract String getSectionTitleForLoaderId(int loaderId);

    // destroys any existing loader with this id and starts it anew
    protected void refreshLoader(int loaderId, LoaderManager.LoaderCallbacks<Cursor> callbacks) {
        // initLoader reuses an existing loader with the same id and may deliver its old data.
        // Destroying it first forces onCreateLoader to run again and build the query from current
        // state.
        Loader mLoader = getLoaderManager().getLoader(loaderId);
        if (mLoader != null) {
            getLoaderManager().destroyLoader(loaderId);
        }
        getLoaderManager().initLoader(loaderId, null, callbacks);
    }

    @Override
    protected BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public Set<InviteContactDescriptor> getSelectedFriends() {
        // Null until onCreate has created the adapter.
        return mAdapter != null ? mAdapter.getSelectedFriends() : null;
    }


    // Call log entries joined with contact and e-mail data
    protected static interface LocalCallLogsBaseQuery {
        /**
         * Call-log rows joined with contact and email data. The indices below skip column 2 (the
         * original phone) and column 8 (the call count), which have no constant.
         */
        static final String[] PROJECTION = {
                "DISTINCT contacts._id",
                "jalbetor_call_log_number",
                DataType.Phone.ORIGINAL,
                "jalbetor_contact_displayname",
                "jalbetor_contact_photo_uri_low",
                DataType.Email.ADDRESS,
                "data_contacts._id",
                DataType.Email.TYPE,
                "COUNT(jalbetor_call_log_number) AS countCalls"
        };


        final static int CALL_LOG_NUMBER = 1;
        int DISPLAY_NAME = 3;
        int CONTACT_PHOTO = 4;
        int CONTACT_ID = 0;

        int CONTACT_EMAIL = 5;
        int DATA_CONTACT_ID = 6;
        int CONTACT_EMAIL_TYPE = 7;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the first-run flag under the "isFTUE" key before the base class saves its own
        // state.
        outState.putBoolean("isFTUE", isFTUE);

        super.onSaveInstanceState(outState);
    }

    protected abstract InviteFriendsAdapter initAdapter();

    @Override
    public void onResume() {
        super.onResume();
        if (getListView() != null) {
            getListView().setOnItemClickListener(null);
        }
    }

    protected abstract void startLoading();

    protected abstract void finishLoading();

    /**
     * Needs a non-null selection, so it must run after onCreate. Addresses repeated across
     * contacts collapse into one entry, while totalCount counts contacts: selecting A {a@x, b@x}
     * and B {a@x} gives the strings {a@x, b@x} and a totalCount of 2.
     */
    protected InviteDescriptor getInviteMarkedFriendsDescriptor() {
        Set<InviteContactDescriptor> invitedContacts = getSelectedFriends();
        Set<String> invitedStrings = new HashSet<String>();


        InviteDescriptor invite = new InviteDescriptor();

        for (InviteContactDescriptor contact : invitedContacts) {
            for (String data : contact.getData()) {
                if (!invitedStrings.contains(data))
                    invitedStrings.add(data);
            }
        }

        invite.inviteStrings = invitedStrings;

        invite.tag = this.getTag();
        invite.totalCount = invitedContacts.size();
        return invite;
    }
}
