/*
 * Shows the account settings screen: a list of the user's services backed by UserServicesAdapter,
 * plus a background count of contacts not marked deleted. onAttach creates the adapter from the
 * host activity, which must be a BaseActivity; because onAttach runs before onCreateView, the
 * adapter exists when the list is set up. Loader 1 queries only the _id column, and its row count
 * is stored in JalbetorCentral for later use. onResume and refresh redraw the list, and menu
 * creation records a view event unless the screen is locked.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.UserServicesAdapter;
import com.jalbetor.util.MixPanelUtils;

public class MyAccountFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private Activity mActivity;
    private UserServicesAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_account, container,
                false);

        if (root!=null) {

            //To obtain the contact count
            getLoaderManager().initLoader(1, null, this);

            ListView listView = (ListView) root
                    .findViewById(R.id.settings_sources_list_view);
            listView.setAdapter(mAdapter);
        }

        return root;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);


        KeyguardManager km =
                (KeyguardManager)getActivity().getSystemService(getActivity().getApplicationContext().KEYGUARD_SERVICE);
        // inKeyguardRestrictedInputMode is true while the lock screen is shown, so the event is
        // skipped then.
        if( !km.inKeyguardRestrictedInputMode() ) {
            // Only track when the screen is not locked
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Settings_Account_View", null);
        }

    }


    public void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // refresh also switches on the adapter's auto-upload info after redrawing it.
            mAdapter.setAutoUploadInfo(true);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

        mAdapter = new UserServicesAdapter((BaseActivity) mActivity);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only the _id column is projected, since only the row count is used.
        return new CursorLoader(mActivity,
                JalbetorContract.JalbetorContacts.CONTENT_URI,
                SettingsQuery.PROJECTION,
                "jalbetor_contact_deleted=?"
                , new String[]{String.valueOf("0")}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data!=null){
            // A null cursor leaves the previously stored count unchanged.
            JalbetorCentral.putLong("settings_number_contacts_v2",data.getCount());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onResume() {

        super.onResume();

        mAdapter.notifyDataSetChanged();
    }



    // Query columns for counting the contacts
    private interface SettingsQuery
    {

        // Loader token
        int _TOKEN = 1;

        String[] PROJECTION =
                {
                        "_id"
                };

    }

}
