/*
 * Shows the device's contacts in an indexed, fast-scrolling list, with a sync-progress banner and
 * a one-time header that prompts the user to connect the service named by
 * R.string.service_linkedin. Contacts come from a DataApi loader run with an empty search string.
 * The results feed one SearchContactsAdapterNew, which is created on the first load and updated on
 * later ones. onAttach registers a ContentObserver on the contacts URI and a sync-status receiver,
 * and onDetach unregisters them, so while attached any change to contact data reloads the list.
 * Tapping a row opens that contact's profile for a result, and a long press offers clipboard
 * dialogs.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.Virality;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.provider.JalbetorContract.JalbetorContacts;
import com.jalbetor.ui.adapters.SearchContactsAdapterNew;
import com.jalbetor.ui.listeners.OnClickActionBarCenterButtonListener;
import com.jalbetor.ui.listeners.ServiceAddClickListener;
import com.jalbetor.ui.newwidgets.IndexableListView;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.MultipleEntrySelectMenu;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.ServiceUtils;

import org.json.JSONObject;

/**
 * Also serves as the action-bar center-button listener, where the button starts adding a new
 * native contact.
 */
public class AddressBookFragment extends BaseFragment implements OnClickActionBarCenterButtonListener {

    private DataApi dataApi;
    private ObjectCursorLoader<BasicContact> loader;
    private SearchContactsAdapterNew mAdapter;
    /**
     * The Handler is created on the thread that constructs the fragment, so onChange is delivered
     * there. The getActivity() check skips reloads that arrive after the fragment has lost its
     * activity.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if(AddressBookFragment.this.getActivity() != null) {
                loadContacts();
            }
        }
    };

    private LinearLayout progressLayout;
    private CoreTextView sync_message_text;
    private CoreTextView sync_message_percent;

    private MultipleEntrySelectMenu multipleEntrySelectMenu;

    private IndexableListView contactsListView;
    private Activity mActivity = null;
    private BroadcastReceiver linkedInReceiver;
    /**
     * Read once when the fragment is constructed; onCreateView uses it to decide whether the
     * invite button is wired up or hidden.
     */
    private Virality virality = CapabilityManager.getInstance().getVirality();

    /**
     * Matched in onActivityResult to recognise returns from the profile screen that a row tap
     * opens.
     */
    public static final int PROFILE_REQUEST_CODE = 9238;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here because the framework calls onAttach before onCreate.
        dataApi = new DataApi(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_contacts, container, false);

        progressLayout = (LinearLayout)root.findViewById(R.id.synch_message);
        sync_message_text = (CoreTextView)root.findViewById(R.id.synch_message_text);
        sync_message_percent = (CoreTextView)root.findViewById(R.id.synch_message_percent);

        contactsListView = (IndexableListView)root.findViewById(R.id.contacts_list);
        contactsListView.setItemsCanFocus(false);
        contactsListView.setFocusable(false);
        contactsListView.setFastScrollEnabled(true);
        contactsListView.setSmoothScrollbarEnabled(true);
        contactsListView.setScrollingCacheEnabled(true);

        // Tells the adapter whether the list is moving: setRunning(false) only in
        // SCROLL_STATE_IDLE, and setRunning(true) for touch scrolling and flinging.
        contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(mAdapter != null) {
                    if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                            mAdapter.setRunning(false);
                    } else {
                        mAdapter.setRunning(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Contacts_Contact_Profile_Click", null);
                // The row at pos is read from the list's current adapter. The contact's ID builds
                // the content URI for an ACTION_VIEW intent, whose result comes back to
                // onActivityResult under PROFILE_REQUEST_CODE.
                SearchContactsAdapterNew adapter = (SearchContactsAdapterNew) contactsListView.getAdapter();
                BasicContact contact = adapter.getItem(pos);
                Intent profileIntent = new Intent(Intent.ACTION_VIEW, JalbetorContacts.buildContactUri(String.valueOf(contact.getID())));
                startActivityForResult(profileIntent, PROFILE_REQUEST_CODE);
            }
        });

        // Returns true, consuming the press, only when the row holds a contact with a phone;
        // otherwise false lets the list handle the press normally.
        contactsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                MixPanelUtils.getInstance().trackMixPanelEvent("Contact_LongPress_Click", null);
                SearchContactsAdapterNew adapter = (SearchContactsAdapterNew) contactsListView.getAdapter();
                BasicContact contact = adapter.getItem(pos);
                if (contact != null && contact.hasPhone()) {
                    // A row id of -1 gets only the copy-phone dialog; any other id also offers
                    // editing the contact by its ID.
                    if(id != -1) {
                        JalbetorDialogBuilder.createClipboardAndEditContactDialogue(getActivity(), contact.getID(), contact.getPhone());
                    } else {
                        JalbetorDialogBuilder.createClipboardDialog(getActivity(), contact.getPhone(), getString(R.string.copy_phone));
                    }
                    return true;
                }
                return false;
            }
        });

        multipleEntrySelectMenu = (MultipleEntrySelectMenu)root.findViewById(R.id.multiple_entry_select_menu);

        View inviteButton = root.findViewById(R.id.fake_bar_invite_friends_button);
        // With the capability off, the button is removed from layout with GONE rather than left
        // without a listener.
        if(virality.isShowInviteOnBottomMenu()) {
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInviteBarButtonClick("Favorites");
                }
            });
        } else {
            inviteButton.setVisibility(View.GONE);
        }

        // The header view may be absent from the layout; in that case showConnectLinkedInMessage
        // does nothing.
        showConnectLinkedInMessage(root.findViewById(R.id.header_message));

        return root;
    }

    /**
     * Shows the header prompt only while the service is not connected and the stored flag is still
     * false. The prompt click and the close button both set that flag and hide the header, so the
     * prompt does not return on later views.
     */
    private void showConnectLinkedInMessage(final View headerMessageView) {
        if (headerMessageView != null) {
            final String linkedInServiceName = getString(R.string.service_linkedin);
            boolean hasConnectLinkedInBeenClosed = JalbetorCentral.getBoolean("has_connect_linkedin_been_shown", false);
            if (!ServiceUtils.isServiceConnected(linkedInServiceName) && !hasConnectLinkedInBeenClosed) {
                View headerMessageTitle = headerMessageView.findViewById(R.id.header_message_text);
                headerMessageTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Service service = new Service();
                        service.serviceName = linkedInServiceName;
                        ServiceAddClickListener listener = new ServiceAddClickListener(service, mActivity);
                        // Starts the add-service flow for a Service carrying only the service
                        // name, then waits for the login broadcast below.
                        listener.onClick(view);

                        // This receiver stays registered until a login broadcast names LinkedIn
                        // or the fragment detaches.
                        // Broadcasts for other services leave it in place.
                        BroadcastReceiver serviceAddedReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                String serviceName = intent.getStringExtra("Service_Name");

                                if (linkedInServiceName.equalsIgnoreCase(serviceName)) {
                                    Intent settingsActivityIntent = new Intent(context, SettingsActivity.class);
                                    startActivity(settingsActivityIntent);

                                    // Unregisters itself and clears the field, so onDetach does
                                    // not unregister it a second time.
                                    LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this);
                                    linkedInReceiver = null;
                                }
                            }
                        };

                        IntentFilter intentFilter = new IntentFilter("msg_logged_into_service");
                        LocalBroadcastManager.getInstance(mActivity).registerReceiver(serviceAddedReceiver, intentFilter);
                        // Kept in a field so that onDetach can unregister it if the login
                        // broadcast never arrives.
                        linkedInReceiver = serviceAddedReceiver;

                        JalbetorCentral.putBoolean("has_connect_linkedin_been_shown", true);
                        headerMessageView.setVisibility(View.GONE);
                        trackInAppMessageEvent("InAppMessage_Clicked", "LinkedIn_Connection");
                    }
                });
                View closeMessageBtn = headerMessageView.findViewById(R.id.btn_hide_message);
                closeMessageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JalbetorCentral.putBoolean("has_connect_linkedin_been_shown", true);
                        headerMessageView.setVisibility(View.GONE);
                        trackInAppMessageEvent("InAppMessage_Closed", "LinkedIn_Connection");
                    }
                });
                trackInAppMessageEvent("InAppMessage_Displayed", "LinkedIn_Connection");
            } else {
                headerMessageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the event with a single property, {"Type": type}. Any exception from building the
     * properties or from tracking is caught and ignored, so the calling click handler carries on.
     */
    private void trackInAppMessageEvent(String event, String type) {
        JSONObject props = new JSONObject();
        try {
            props.put("Type", type);
            MixPanelUtils.getInstance().trackMixPanelEvent(event, props);
        } catch (Exception ex) {

        }

    }

    /**
     * Records the contacts-view event each time the user-visible hint is set to true; a false hint
     * is only passed to the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Contacts_View", null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here, once the list view exists, so the completion listener can
        // attach the adapter.
        loadContacts();
    }

    /**
     * Each call discards the previous loader with reset() and builds a new one with an empty
     * search string. The observer and onActivityResult can therefore call this repeatedly without
     * loaders piling up.
     */
    private void loadContacts() {
        if (loader != null) {
            loader.reset();
        }
        loader = dataApi.loadContactsBySearchString("").createLoaderForUI(this);
        loader.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<BasicContact>>() {
            @Override
            public void onLoadComplete(Loader<ObjectCursor<BasicContact>> objectCursorLoader, ObjectCursor<BasicContact> basicContacts) {
                // Results that arrive with no list view are dropped. The first result creates the
                // adapter. Later results swap the cursor into the existing adapter and reattach it
                // if the list holds a different adapter. The index is rebuilt from the list every
                // time.
                if(contactsListView != null) {
                    if(mAdapter == null) {
                        mAdapter = new SearchContactsAdapterNew(mActivity, basicContacts, multipleEntrySelectMenu, SearchContactsAdapterNew.Mode.DEFAULT);
                        contactsListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setContacts(basicContacts);
                        mAdapter.notifyDataSetChanged();
                        if (contactsListView.getAdapter() != mAdapter) {
                            contactsListView.setAdapter(mAdapter);
                        }
                    }
                    mAdapter.updateIndexer(contactsListView);
                }

            }
        });
        // forceLoad starts loading at once, instead of waiting for the loader to be started by a
        // LoaderManager.
        loader.forceLoad();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = activity;
        // notifyForDescendants is true, so changes to any URI under CONTENT_URI, such as a single
        // contact's URI, also trigger onChange.
        activity.getContentResolver().registerContentObserver(JalbetorContacts.CONTENT_URI, true, mObserver);
        activity.registerReceiver(oSyncMessageReceiver, new IntentFilter(JalbetorConfig.HOME_BROADCAST_UPLOAD_INFO));
        // On the first attach the views do not exist yet, so updateMessage returns early; onResume
        // repeats the call once progressLayout is set.
        updateMessage();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mActivity != null) {
            // These calls mirror the registrations in onAttach. Context.unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, so the two methods
            // must stay paired.
            mActivity.unregisterReceiver(oSyncMessageReceiver);
            mActivity.getContentResolver().unregisterContentObserver(mObserver);
            if (linkedInReceiver != null) {
                LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(linkedInReceiver);
                linkedInReceiver = null;
            }
        }
    }

    /**
     * Refreshes the sync banner each time HOME_BROADCAST_UPLOAD_INFO is received while the
     * fragment is attached.
     */
    private BroadcastReceiver oSyncMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessage();
        }
    };

    private void displaySyncContactsDialog(){
        // The stored flag is set before the dialog is built, so the sync explanation appears at
        // most once, even across many resumes.
        boolean hasSyncDialogBeenShown = JalbetorCentral.getBoolean("has_sync_contacts_dialog_been_shown", false);
        if(!hasSyncDialogBeenShown){
            JalbetorCentral.putBoolean("has_sync_contacts_dialog_been_shown", true);
            MixPanelUtils.getInstance().trackMixPanelEvent("Contacts_SyncMessage_View", null);
            // Removes the ellipsis character U+2026 so the progress string can serve as the dialog
            // title.
            String sTitle = getString(R.string.synchronizing_contacts_3).replace("\u2026", "");
            JalbetorDialogBuilder.createDialog(getActivity(), sTitle, getString(R.string.dialog_alert_syncing_contacts_message),getString(R.string.dialog_alert_syncing_contacts_continue));
        }
    }

    @Override
    public void onClickActionBarCenterButton(View v) {
        MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Quick_AddContact_Click", null);

        // ActivityNotFoundException means no activity could take the add-contact intent; that case
        // shows the native_contacts_disabled dialog instead of crashing.
        try {
            PhoneUtils.addNewContact(getActivity());
        } catch (ActivityNotFoundException ex) {
            JalbetorDialogBuilder.createDialog(getActivity(), null, getString(R.string.native_contacts_disabled), getString(R.string.dialog_alert_capitalized_ok));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessage();
        displaySyncContactsDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED counts as a possible change. An existing adapter
        // only redraws with its current cursor, and with no adapter yet a fresh load starts.
        if(requestCode == PROFILE_REQUEST_CODE && resultCode != Activity.RESULT_CANCELED) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            } else {
                loadContacts();
            }
        }
    }

    public void updateMessage()
    {
        // Does nothing until both the activity and the views exist.
        if (mActivity == null || progressLayout == null) {
            return;
        }

        // All three views are hidden first, so any step other than -1 or 1 leaves the banner
        // hidden.
        sync_message_percent.setVisibility(View.GONE);
        sync_message_text.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        // Step -1 shows only the status text. Step 1 adds the percentage: with percent 40, the
        // value 40 is formatted into R.string.synchronizing_contacts_percent and both texts and
        // progressLayout become visible.
        switch(JalbetorApplication.getStatusSyncStep()) {
            case -1:
                sync_message_text.setText(JalbetorApplication.getStatusSyncText());
                sync_message_percent.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                sync_message_text.setVisibility(View.VISIBLE);
                break;
            case 1:
                sync_message_text.setText(JalbetorApplication.getStatusSyncText());
                sync_message_percent.setText(String.format(getString(R.string.synchronizing_contacts_percent), JalbetorApplication.getStatusSyncPercent()));
                sync_message_percent.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                sync_message_text.setVisibility(View.VISIBLE);
                break;
        }
    }


}
