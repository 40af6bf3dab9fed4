/*
 * Shows one contact's profile screen. It loads the contact by id or, failing that, by phone
 * number, then passes the result to the entries list, the comms hub strip, the title bar, the
 * verification widget, the footer and the options menu. Loading starts in onActivityCreated
 * through reloadContactData, and the loader calls back onContactLoadComplete, which stores the
 * contact and runs displayContact. Adapters and entries report comms hub results, primary phone
 * changes and clicks back to this fragment, which then reloads, opens activities or shows menus.
 * The stored contact is shared by nearly every method and is null until the first load completes.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalbetor.R;
import com.jalbetor.data.ContactOperations;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.loader.ContactLoader;
import com.jalbetor.io.loader.ContactLoaderListener;
import com.jalbetor.io.model.FullContactImpl;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Education;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.io.model.contact.Work;
import com.jalbetor.io.model.interfaces.BasicCallLog;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.ui.adapters.CommHubAdapter;
import com.jalbetor.ui.adapters.ProfileEntriesAdapter;
import com.jalbetor.ui.adapters.ProfilePicturePagerAdapter;
import com.jalbetor.ui.profile.GroupedEntryClickListener;
import com.jalbetor.ui.profile.entries.PhoneEntry;
import com.jalbetor.ui.profile.entries.StatusUpdateEntry;
import com.jalbetor.ui.widgets.AutoResizeTextView;
import com.jalbetor.ui.widgets.CirclePageIndicator;
import com.jalbetor.ui.widgets.DoubleHeaderListView;
import com.jalbetor.ui.widgets.DropUpMenu;
import com.jalbetor.ui.widgets.HorizontalListView;
import com.jalbetor.ui.widgets.MultipleEntrySelectMenu;
import com.jalbetor.ui.widgets.ProfileFooter;
import com.jalbetor.ui.widgets.UGCVerificator;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.profile.util.ServicesUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the contact loader, the comms hub adapter, phone entries,
 * grouped entries, status update entries and taps on hub icons, so those components reach the
 * fragment only through the interface methods below.
 */
public class ProfileFragment extends BaseFragment implements ContactLoaderListener,
        CommHubAdapter.CommsHubFinishedLoadingListener, PhoneEntry.OnPrimaryPhoneChangedListener, GroupedEntryClickListener, StatusUpdateEntry.OnStatusUpdateEntryClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = LogUtils.makeLogTag(ProfileFragment.class);

    public static final int SAVE_CONTACT_REQUEST_CODE = 12340;

    private static final String FROM_PROFILE_FRAGMENT = "profile";

    /**
     * Bundle keys under which onSaveInstanceState stores the contact id and phone number and
     * onCreate reads them back.
     */
    private static final String SELECTED_CONTACT_ID = "selectedContactId";
    private static final String PHONE_NUMBER = "phoneNumber";

    private ProfileEntriesAdapter mAdapter;

    /**
     * Set in onAttach and cleared in onDetach. onContactLoadComplete checks it so that a load
     * finishing after detach does not touch views.
     */
    private Activity myActivity;

    private String mContactId;
    private String mPhoneNumber;
    /**
     * Index of the picture shown in the full screen pager. fullScreenPageListener keeps it
     * current, so reopening the pager starts at the last viewed picture.
     */
    private int currentProfilePicturePage = 0;

    /**
     * Null until the first load completes. Menu handling, the title bar and the click callbacks
     * all read it.
     */
    private FullContactImpl contact;
    private ContactLoader contactLoader;

    private ContactOperations contactOperations;
    private AutoResizeTextView contactName;

    private MenuItem favouriteMenu;
    private MenuItem subMenu;

    private HorizontalListView mCommHubListView;
    private CommHubAdapter mCommHubAdapter;
    private DoubleHeaderListView headerListView;

    private RelativeLayout fullScreenProfilePictureView;
    private ViewPager fullScreenPicturePager;
    private CirclePageIndicator fullScreenPictureViewIndicator;
    private UGCVerificator ugcVerificator;
    private DropUpMenu statusUpdateMenu;
    private MultipleEntrySelectMenu multipleEntrySelectMenu;
    private ProfileFooter mProfileFooter;

    private LinearLayout loadingIndicator;

    private DataApi dataApi;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myActivity = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // These helpers need the Activity that onAttach stored. The fragment lifecycle runs
        // onAttach before onCreate, so myActivity is set here.
        dataApi = new DataApi(myActivity);
        contactOperations = new ContactOperations(myActivity);
        contactLoader = new ContactLoader(myActivity, this);


        contact = null;
        // Restored values overwrite any id or phone given through setContactId or setPhoneNumber
        // before creation, so a recreated fragment reloads the same contact.
        if (savedInstanceState != null) {
            mContactId = savedInstanceState.getString(SELECTED_CONTACT_ID);
            mPhoneNumber = savedInstanceState.getString(PHONE_NUMBER);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are written, so a fragment opened by phone number alone saves no
        // contact id key.
        if (mContactId != null) {
            outState.putString(SELECTED_CONTACT_ID, mContactId);
        }
        if (mPhoneNumber != null) {
            outState.putString(PHONE_NUMBER, mPhoneNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_profile, container, false);
        //Setting ListView header
        headerListView = (DoubleHeaderListView) root.findViewById(R.id.profile_entries_list);
        View commHubHeader = root.findViewById(R.id.comm_hub_layout);
        // The sticky header and the comms hub layout are pinned together as the two headers of the
        // entries list.
        headerListView.setDoublePinnedHeaderView(inflater.inflate(R.layout.profile_sticky_header, headerListView, false), commHubHeader);

        headerListView.setEmptyView(root.findViewById(R.id.empty_view));
        //Initializing CommsHub list
        mCommHubListView = (HorizontalListView) commHubHeader.findViewById(R.id.profile_comm_hub_list);
        //Click listener on comms hub icon
        mCommHubListView.setOnItemClickListener(this);
        multipleEntrySelectMenu = (MultipleEntrySelectMenu) root.findViewById(R.id.multiple_entry_select_menu);

        //Initialize ProfileFooter
        mProfileFooter = (ProfileFooter) root.findViewById(R.id.profile_footer);

        //Profile pictures view pager for full screen
        fullScreenProfilePictureView = (RelativeLayout) root.findViewById(R.id.full_screen_profile_picture_view);
        fullScreenPicturePager = (ViewPager) fullScreenProfilePictureView.findViewById(R.id.profile_pictures_view_pager);
        fullScreenPictureViewIndicator = (CirclePageIndicator) fullScreenProfilePictureView.findViewById(R.id.profile_circle_page_indicator);

        statusUpdateMenu = (DropUpMenu) root.findViewById(R.id.drop_up_menu);

        //Initializing UGCVerificator
        ugcVerificator = (UGCVerificator) root.findViewById(R.id.ugc_verificator);

        // The action bar setup runs only when a Sherlock activity is present. Otherwise
        // contactName stays null, and showTitleBar skips setting the name under the same check.
        if (getSherlockActivity() != null) {
            ugcVerificator.setActionBar(getSherlockActivity().getSupportActionBar());
            ugcVerificator.setMyActivity(getSherlockActivity());

            //Setting the Action Bar View
            ActionBar titleBar = getSherlockActivity().getSupportActionBar();
            titleBar.setDisplayShowCustomEnabled(true);
            titleBar.setCustomView(R.layout.actionbar_autoresize_name);
            contactName = (AutoResizeTextView) titleBar.getCustomView().findViewById(R.id.contact_name_text_view);
        }
        loadingIndicator = (LinearLayout) root.findViewById(R.id.loader);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile, menu);
        favouriteMenu = menu.findItem(R.id.menu_favorite);
        subMenu = menu.findItem(R.id.submenu);
        // The menu can be built before or after the contact loads. If the contact is already
        // present, its state is applied here. Otherwise displayContact applies it later, once
        // favouriteMenu exists.
        if (contact != null) {
            displayContactFavoriteStatus();
            // An address book contact that is not hidden never shows the unmark spam item.
            if (contact.isAContact() && !contact.isHidden()) {
                setUnmarkSpamMenuItemVisibility(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreate because displayContact writes into views
        // that exist only after onCreateView.
        reloadContactData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any keyboard opened by the verification widget so it does not stay up after the
        // fragment leaves the screen.
        if (ugcVerificator != null) {
            ugcVerificator.hideKeyboard();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void reloadContactData() {
        // An id is used only when it is not empty, "0" or "-1". For example, mContactId "0" with
        // mPhoneNumber set falls through to the phone number branch. If neither branch applies,
        // nothing loads and the screen stays empty.
        if (mContactId != null && !mContactId.equals("") && !mContactId.equals("0") && !mContactId.equals("-1")) {
            contactLoader.loadContactFromContactId(mContactId);
        } else if (mPhoneNumber != null && !mPhoneNumber.equals("")) {
            // A placeholder contact holding only the phone is shown at once. displayContact hides
            // the loader, so showLoader has to run afterwards to keep the spinner visible until
            // the real lookup by number returns.
            FullContact emptyContact = FullContactImpl.createEmptyContactWithPhone(mPhoneNumber);
            onContactLoadComplete(emptyContact);
            showLoader();
            contactLoader.loadContactFromPhoneNumber(mPhoneNumber);
        }
    }

    @Override
    public void onContactLoadComplete(FullContact contact) {
        //Keep the loaded contact as a FullContactImpl
        this.contact = FullContactImpl.create(contact);
        if (myActivity != null) {
            displayContact();
        }
    }

    private void displayContact() {
        //Initializing entries adapter
        if (mAdapter == null) {
            // Both adapters are created on the first display only. Later reloads hand the new
            // contact to the existing adapters instead of replacing them.
            mAdapter = new ProfileEntriesAdapter(myActivity, contact, this, multipleEntrySelectMenu);
            headerListView.setAdapter(mAdapter);
        } else {
            mAdapter.setContact(contact);
        }

        //Initializing CommsHub adapter
        if (mCommHubAdapter == null) {
            mCommHubAdapter = new CommHubAdapter(getActivity(), new ArrayList<String>(), contact, this);
            mCommHubListView.setAdapter(mCommHubAdapter);
        } else {
            mCommHubAdapter.setContact(contact);
        }

        // The loader is hidden once the adapters hold a contact. This includes the placeholder
        // contact, which is why reloadContactData shows the loader again after it.
        hideLoader();

        //Initializing TitleBar
        showTitleBar();

        //Adding latest messages and calls
        addLatestCallAndMessageEntries();

        //Initializing UGC component
        ugcVerificator.setContact(contact);

        //Initializing Favorites
        displayContactFavoriteStatus();

        //Initializing the Footer
        mProfileFooter.initComponent(contact, multipleEntrySelectMenu);
    }

    private void showTitleBar() {
        String name = contact.getDisplayName();
        // A blank or null display name falls back to the unknown name string. A name like "  Ann "
        // is trimmed to "Ann".
        if (name != null && name.trim().length() != 0) {
            name = name.trim();
        } else {
            name = getString(R.string.unknown_contact_name);
        }

        if (getSherlockActivity() != null && getSherlockActivity().getSupportActionBar() != null) {
            getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSherlockActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSherlockActivity().getSupportActionBar().setIcon(R.drawable.ic_launcher);
            contactName.setText(name);
        }
        // This repeats the menu rule from onCreateOptionsMenu for the case where the menu was
        // built before the contact arrived.
        if (contact != null && contact.isAContact() && !contact.isHidden()) {
            setUnmarkSpamMenuItemVisibility(false);
        }
    }

    /**
     * Lets callers redraw the entries list without reloading the contact. It does nothing before
     * the first load has created the adapter.
     */
    public void updateAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the call log query. With no contact it uses mPhoneNumber. With a contact id other than
     * "-1" it uses the id. Otherwise it uses the default phone's original string when that string
     * is non-empty. If none of these applies, no loader is made and no call entries are added.
     */
    private void addLatestCallAndMessageEntries() {
        ObjectCursorLoader<BasicCallLog> loader = null;
        // Adding all the latest Calls to the contact
        if (contact == null) {
            loader = dataApi.loadRecentCallsFromPhone(mPhoneNumber).createLoaderForUI(myActivity);
        } else {
            if (contact.getContactID() != null && !contact.getContactID().equals("-1")) {
                //Add all the latest Calls to contact
                loader = dataApi.loadRecentCallsFromContact(contact.getContactID()).createLoaderForUI(myActivity);
            } else if (contact.getDefaultPhone() != null && contact.getDefaultPhone().original != null && contact.getDefaultPhone().original.length() > 0) {
                loader = dataApi.loadRecentCallsFromPhone(contact.getDefaultPhone().original).createLoaderForUI(myActivity);
            }
        }

        if (loader != null) {
            // The loader is registered directly, without a LoaderManager, so the listener is
            // attached by hand and forceLoad is what actually starts the query.
            loader.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<BasicCallLog>>() {
                @Override
                public void onLoadComplete(Loader<ObjectCursor<BasicCallLog>> loader, ObjectCursor<BasicCallLog> data) {
                    // The cursor rows are copied into a plain list before being handed to the
                    // entries adapter.
                    ArrayList<BasicCallLog> basicLogs = new ArrayList<BasicCallLog>();
                    for (BasicCallLog logs : data) {
                        basicLogs.add(logs);
                    }
                    mAdapter.addLatestCallAndMessageEntries(basicLogs);
                }
            });
            loader.forceLoad();
        }
    }

    //Reloads the contact when its primary phone changes
    @Override
    public void onPrimaryPhoneChanged(PhoneEntry phoneEntry) {
        reloadContactData();
    }

    @Override
    public void onGroupedEntryClick(String groupType) {
        Intent intent = new Intent(getSherlockActivity(), GroupedEntriesListActivity.class);
        // Each known group type fills the title, the type and a list of the unwrapped values of
        // the contact's weighted fields. Any other type starts the activity with none of these
        // extras.
        if (groupType.equals("group_type_work")) {
            intent.putExtra(GroupedEntriesListActivity.TITLE_KEY, getString(R.string.work));
            intent.putExtra(GroupedEntriesListActivity.TYPE_KEY, "group_type_work");
            ArrayList<Work> allWorks = new ArrayList<Work>();
            for (WeightedField<Work> workField : contact.getWorks()) {
                allWorks.add(workField.getValue());
            }
            intent.putExtra(GroupedEntriesListActivity.ENTRIES_KEY, allWorks);
        } else if (groupType.equals("group_type_education")) {
            intent.putExtra(GroupedEntriesListActivity.TITLE_KEY, getString(R.string.education));
            intent.putExtra(GroupedEntriesListActivity.TYPE_KEY, "group_type_education");
            ArrayList<Education> allEducations = new ArrayList<Education>();
            for (WeightedField<Education> educationField : contact.getEducations()) {
                allEducations.add(educationField.getValue());
            }
            intent.putExtra(GroupedEntriesListActivity.ENTRIES_KEY, allEducations);
        } else if (groupType.equals("group_type_address")) {
            intent.putExtra(GroupedEntriesListActivity.TITLE_KEY, getString(R.string.address));
            intent.putExtra(GroupedEntriesListActivity.TYPE_KEY, "group_type_address");
            ArrayList<Address> allAddresses = new ArrayList<Address>();
            for (WeightedField<Address> addressField : contact.getAddresses()) {
                allAddresses.add(addressField.getValue());
            }
            intent.putExtra(GroupedEntriesListActivity.ENTRIES_KEY, allAddresses);
        }
        startActivity(intent);
    }

    //Clicking on a CommsHub service icon opens the contact's profile on that service
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes into the hub adapter's service data list, so the list and
        // the displayed icons must stay in the same order.
        ArrayList<CommHubAdapter.ServiceData> serviceDatas = ((CommHubAdapter) parent.getAdapter()).getServiceData();
        CommHubAdapter.ServiceData sd = serviceDatas.get(position);
        ServicesUtils.openContactProfile(view.getContext(), sd.service.serviceName, sd.service.token, sd.service.serviceUserId, sd.contactDisplayName);
        // Tracking failures are swallowed, so a failed event never stops the profile from opening.
        try {
            MixPanelUtils.getInstance(view.getContext()).trackMixPanelEvent("Profile_CommHub_Click", new JSONObject().put("ServiceName", sd.service.serviceName).put("isContact", !contact.isHidden() && !contact.isDeleted()));
        } catch (Exception e) {
            //do nothing
        }
    }

    //Clicking on a status update description shows the status update menu
    @Override
    public void onDescriptionClick(StatusUpdateEntry statusUpdateEntry) {
        // The menu is initialised with the activity on every click and then bound to the clicked
        // entry before it is shown.
        statusUpdateMenu.init(getSherlockActivity());
        statusUpdateMenu.setStatusEntry(statusUpdateEntry);
        statusUpdateMenu.show(300);
    }

    //Clicking on a status update icon opens the contact's profile on that service
    @Override
    public void onIconClick(StatusUpdateEntry statusUpdateEntry) {
        // Opens the profile on the entry's own service and user id, labelled with the loaded
        // contact's display name.
        ServicesUtils.openContactProfile(getActivity(), statusUpdateEntry.getService().serviceName, statusUpdateEntry.getService().token, statusUpdateEntry.getServiceUserId(), contact.getDisplayName());
    }

    @Override
    public void onLoadComplete(ArrayList<String> serviceNames, ArrayList<CommHubAdapter.ServiceData> serviceDatas) {
        // With no services the hub strip is hidden. Otherwise the strip is shown and the entries
        // adapter gets a comms hub entry built from the same names and data.
        if(serviceNames.size() == 0){
            mCommHubListView.setVisibility(View.GONE);
        }else {
            mCommHubListView.setVisibility(View.VISIBLE);
            mAdapter.addCommsHubEntry(serviceNames, serviceDatas);
        }
    }

    public void gotoFullScreenPictureView() {
        // Builds a fresh pager adapter each time the full screen view opens and starts it at the
        // remembered page. With exactly one picture the page indicator is hidden.
        ArrayList<Picture> pictures = ContactUtils.getPicturesFromContact(contact);
        ProfilePicturePagerAdapter profilePicturePagerAdapter = new ProfilePicturePagerAdapter(myActivity,
                contact, pictures, ImageView.ScaleType.FIT_CENTER);
        fullScreenPicturePager.setAdapter(profilePicturePagerAdapter);
        fullScreenPicturePager.setCurrentItem(currentProfilePicturePage);
        fullScreenPictureViewIndicator.setViewPager(fullScreenPicturePager, currentProfilePicturePage);
        if (pictures.size() == 1) {
            fullScreenPictureViewIndicator.setVisibility(View.GONE);
        }

        // The touch listener returns false, so the pager still handles swipes while the detector
        // only watches for single taps.
        final GestureDetector tapGestureDetector = new GestureDetector(myActivity, new ProfileFragment.TapGestureListener());
        fullScreenPicturePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // The page listener is set on the indicator, which is bound to the pager, so page changes
        // update currentProfilePicturePage.
        fullScreenPictureViewIndicator.setOnPageChangeListener(fullScreenPageListener);
        fullScreenProfilePictureView.setVisibility(View.VISIBLE);
    }


    /**
     * Only onPageSelected does any work. It records the page so that gotoFullScreenPictureView can
     * return to it later.
     */
    ViewPager.OnPageChangeListener fullScreenPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setCurrentProfilePicturePage(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    //Tapping the full screen profile picture closes it
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Closing the overlay also refreshes the entries list through its current adapter.
            fullScreenProfilePictureView.setVisibility(View.GONE);
            headerListView.getAdapter().notifyDataSetChanged();
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action does its own work, and the item is always passed on to super as well, whose
        // result is returned.
        switch (item.getItemId()) {
            case R.id.menu_edit:
                editContact();
                break;
            case R.id.menu_favorite:
                // Toggling favorite needs a loaded contact. The other actions here call helpers
                // that read contact without checking it.
                if(contact != null) {
                    favoriteContact(item);
                }
                break;
            case R.id.menu_link:
                gotoLinkUnlinkContact();
                break;
            case R.id.menu_unmark_spam:
                unmarkAsSpam();
                break;
            case R.id.menu_share:
                shareContact();
                break;
            case R.id.menu_invite:
                inviteContact();
                break;
            case R.id.menu_delete:
                showDeleteContactDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void favoriteContact(MenuItem item){
        // The favorite state is flipped locally first, so both the analytics event and the icon
        // show the new value before it is saved.
        contact.setFavorite(!contact.isFavorite());
        try {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Profile_Favorite_Click",
                    new JSONObject().put("Status", contact.isFavorite()).put("isContact", isContactInAddressBook()));
        } catch (JSONException e) {
            //do nothing
        }
        // The icon choice matches the one in displayContactFavoriteStatus, so both places show the
        // same state.
        item.setIcon(contact.isFavorite() ? R.drawable.ic_action_start_enabled_dark : R.drawable.ic_action_start_disabled);

        contactOperations.saveFavorite(contact);
    }

    private void editContact() {
        try {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Profile_Menu_Edit_Click",
                    new JSONObject().put("isContact", isContactInAddressBook()));
        } catch (JSONException e) {
            //do nothing
        }

        ContactUtils.editContact(myActivity, contact);
    }

    private void gotoLinkUnlinkContact() {
        try {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Profile_Menu_LinkUnlink_Click",
                    new JSONObject().put("isContact", isContactInAddressBook()));
        } catch (JSONException e) {
            //do nothing
        }

        // Needs mContactId to hold a numeric id. A profile opened only by phone number has no id
        // to parse here, so nothing is opened.
        if (mContactId == null || mContactId.equals("")) {
            return;
        }
        Intent intent = new Intent(getSherlockActivity(), LinkActivity.class);
        intent.putExtra("id_contact_link", Long.parseLong(mContactId));
        startActivity(intent);
    }

    private void shareContact() {
        try {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Profile_Menu_Share_Click",
                    new JSONObject().put("isContact", isContactInAddressBook()));
        } catch (JSONException e) {
            //do nothing
        }

        ContactUtils.shareContact(myActivity, contact);
    }

    private void inviteContact() {
        try {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Profile_Menu_Invite_Click",
                    new JSONObject().put("isContact", isContactInAddressBook()));
        } catch (JSONException e) {
            //do nothing
        }
        ((BaseActivity) getSherlockActivity()).inviteContact(contact, multipleEntrySelectMenu);
    }

    private void showDeleteContactDialog() {
        try {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Profile_Menu_Delete_Click",
                    new JSONObject().put("isContact", isContactInAddressBook()));
        } catch (JSONException e) {
            //do nothing
        }

        ((BaseActivity) getSherlockActivity()).setInteractiveDialog(
                new AlertDialog.Builder(getSherlockActivity())
                        .setTitle(getString(R.string.alert_delete_message_title, contact.getDisplayName()))
                        .setMessage(R.string.alert_delete_message_body)
                        .setPositiveButton(R.string.alert_delete_message_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // The verification widget is hidden before the contact is deleted.
                                ugcVerificator.setVisibility(View.GONE);

                                contactOperations.deleteContact(contact);
                            }
                        })
                        .setNegativeButton(R.string.alert_delete_message_no, null)
                        .create()
        );

        ((BaseActivity) getSherlockActivity()).getInteractiveDialog().show();
    }

    private void unmarkAsSpam() {
        try {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Profile_Menu_NonSpam_Click",
                    new JSONObject().put("isContact", isContactInAddressBook()));
        } catch (JSONException e) {
            //do nothing
        }

        // The primary number is formatted first. A null result means nothing is unmarked and the
        // menu item stays as it was.
        String phone = PhoneUtils.getFormattedPhone(myActivity, contact.getPrimaryPhoneNumber());
        if (phone != null) {
            ugcVerificator.unmarkAsSpam(phone);
            setUnmarkSpamMenuItemVisibility(false);
        }
    }

    /**
     * A contact counts as in the address book when it is a contact and is not hidden. Callers need
     * a non-null contact.
     */
    private boolean isContactInAddressBook(){
        return contact.isAContact() && !contact.isHidden();
    }

    /**
     * The unmark spam item sits inside the submenu. Calls made before the options menu exists do
     * nothing.
     */
    public void setUnmarkSpamMenuItemVisibility(boolean visible) {
        if (subMenu != null) {
            subMenu.getSubMenu().findItem(R.id.menu_unmark_spam).setVisible(visible);
        }
    }

    /**
     * Favorite and delete are shown only for address book contacts, and the star icon reflects the
     * stored favorite flag. The method does nothing until the options menu has been created.
     */
    private void displayContactFavoriteStatus() {
        if (favouriteMenu != null) {
            if (!isContactInAddressBook() && favouriteMenu != null) {
                favouriteMenu.setVisible(false);
                subMenu.getSubMenu().findItem(R.id.menu_delete).setVisible(false);
            } else {
                favouriteMenu.setVisible(true);
                subMenu.getSubMenu().findItem(R.id.menu_delete).setVisible(true);
                favouriteMenu.setIcon(contact.isFavorite() ? R.drawable.ic_action_start_enabled_dark : R.drawable.ic_action_start_disabled);
            }
        }
    }

    /**
     * The loading view exists only after onCreateView, so both loader methods do nothing before
     * then.
     */
    public void showLoader(){
        if(loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoader(){
        if(loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Must be set before onActivityCreated, where reloadContactData reads it. A value restored in
     * onCreate replaces it.
     */
    public void setContactId(String mContactId) {
        this.mContactId = mContactId;
    }

    /**
     * Used only when no usable contact id is set. It also feeds the call log query when no contact
     * is present.
     */
    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    /**
     * Called by fullScreenPageListener whenever the pager selects a page.
     */
    public void setCurrentProfilePicturePage(int currentProfilePicturePage) {
        this.currentProfilePicturePage = currentProfilePicturePage;
    }

    public int getCurrentProfilePicturePage() {
        return currentProfilePicturePage;
    }
}
