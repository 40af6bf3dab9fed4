/*
 * Lets the user search for contacts to link with a given contact. Results come from two sources:
 * local contacts read through the content provider, and remote raw contacts fetched from the
 * backend for each of the user's services. Each search clears the adapter, restarts loader 1 for
 * the local query and starts a background thread running finalizer for the remote calls. Both
 * sources feed LinkSearchAdapter, which groups items by origin name. The search text, the optional
 * service filter and the latest search thread are shared between the UI thread and that background
 * thread; a thread that no longer matches searchThread stops and drops its results.
 */
package com.jalbetor.ui;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.loader.CoreSuggestedContactsLoader;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.LinkSearchAdapter;
import com.jalbetor.ui.widgets.CoreEditText;
import com.jalbetor.ui.widgets.HeaderListView;
import com.jalbetor.util.DataType;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

public class LinkedSearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener{

    public static final String ID_CONTACT_LINK="id_contact_link";
    public static final String NAME_CONTACT_LINK="name_contact_link";
    public static final String GROUP_CONTACT_LINK="group_contact_link";
    /**
     * Raw contacts built from the local cursor, keyed by the hash code of origin name concatenated
     * with origin item id, so the several data rows of one raw contact merge into one item;
     * insertion order decides the order items reach the adapter.
     */
    private LinkedHashMap<Integer, LinkActivity.ItemRawContact> aRawContacts = new
            LinkedHashMap<Integer, LinkActivity.ItemRawContact>();
    /**
     * Keys, built the same way, of the raw contacts that belong to the contact being linked; the
     * adapter receives them through setNoShow.
     */
    private Set<Integer> aNoShow = new HashSet<Integer>();
    private LinkSearchAdapter mAdapter;
    /**
     * contactId is excluded from the local search query, and groupId is passed on to the adapter.
     */
    private long contactId,groupId;
    private String contactDisplayName;
    // internal constants
    private static final String LOAD_CONTACTS_SEARCH_STRING = "contacts_search_string";
    private CoreEditText mSearchTextView;
    private ProgressBar progressBar;
    private JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
    private List<Service> services;
    private Service selectedFilterService;
    /**
     * Starting empty means an empty initial name triggers no search, because applySearch sees no
     * change in the text.
     */
    private String myTextToSearch = "";
    /**
     * Identity of the most recent search thread; volatile so each background thread sees a newer
     * assignment when it compares itself against it.
     */
    private volatile Thread searchThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (Utils.hasHoneycomb()) {
        }

        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);

        services = JalbetorCentral.getInstance().getData().user.services;

        setContentView(R.layout.activity_link_search);

        // We are going to use savedInstanceState passed
        // by the system, because if the activity is destroyed by the system and recreated,
        // savedInstanceState will have what we want. Otherwise, savedInstanceState will be null
        // and we should use the intent extras
        contactId = (savedInstanceState == null) ? getIntent().getLongExtra(ID_CONTACT_LINK, 0) : savedInstanceState.getLong(ID_CONTACT_LINK);
        contactDisplayName = (savedInstanceState == null) ? getIntent().getStringExtra(NAME_CONTACT_LINK) : savedInstanceState.getString(NAME_CONTACT_LINK);
        groupId = (savedInstanceState == null) ? getIntent().getLongExtra(GROUP_CONTACT_LINK, 0) : savedInstanceState.getLong(GROUP_CONTACT_LINK);

        Utils.collapseStatusBar(this);

        HeaderListView mListView=(HeaderListView)findViewById(R.id.link_search_list);

        mAdapter = new LinkSearchAdapter(this,contactId);
        progressBar = (ProgressBar)findViewById(R.id.gallery_loading_progress);

        View v = LayoutInflater.from(this).inflate(R.layout.profile_sticky_header, mListView, false);
        mListView.setPinnedHeaderView(v);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

                // Any scroll that leaves the idle state hides the keyboard; this reads
                // mSearchTextView, which is assigned in onCreateOptionsMenu.
                if (i != SCROLL_STATE_IDLE){
                    //Hide keyboard and avoid focus search editText
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchTextView.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });

        trackEvent("Linked_Search_View", null);

        // A missing name becomes empty so the trim below cannot fail.
        if (contactDisplayName==null)
            contactDisplayName="";

        // First search uses the contact's own name; since myTextToSearch is still empty, any
        // non-empty name counts as a change and starts both the local and remote searches.
        applySearch(contactDisplayName.trim(), false);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Id 1 anchors the filter submenu and id 2 is "all contacts"; each service entry gets i +
        // 3, where i is its index in services, so the index can be recovered even when inactive
        // services are skipped. Example: the service at index 2 gets id 5.
        SubMenu submenu = menu.addSubMenu(0, 1, 1, R.string.description_link_search_filter);

        final MenuItem subMenuItem = submenu.getItem();
        subMenuItem.setIcon(R.drawable.ic_action_overflow);
        subMenuItem.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        submenu.add(0, 2, 2, getString(R.string.link_search_filter_all_contacts));

        for (int i = 0; i < services.size(); i++){
            ServicePresenter servicePresenter = CapabilityManager.getInstance().getServiceAvailablesBySanitizeName(services.get(i).serviceName);
            // Only services with a presenter whose service is active get an entry.
            if (servicePresenter != null && servicePresenter.getService()!=null && servicePresenter.getService().isActive())
                submenu.add(0, i + 1 + 2, i + 1 + 2, servicePresenter.getHumanName() + " " + getString(R.string.link_search_filter_contacts));
        }

        final LayoutInflater mInflater = LayoutInflater.from(this);
        final View mMenuCustomNav = mInflater.inflate(R.layout.actionbar_contacts_search, null);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        getSupportActionBar().setCustomView(mMenuCustomNav);
        getSupportActionBar().getCustomView().findViewById(R.id.contacts_delete_search_text).setOnClickListener(this);

        mSearchTextView = (CoreEditText)getSupportActionBar().getCustomView().findViewById(R.id.contacts_search_bar);
        // The text is set before the watcher is attached, so this assignment starts no search.
        mSearchTextView.setText(contactDisplayName);
        mSearchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only trimmed text of four or more characters searches; "ann" is ignored while
                // "anna" calls applySearch, and a cleared field leaves the current results in
                // place.
                if (s!= null && s.toString().trim().length()>3){
                    applySearch(s.toString().trim(), false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        switch (id) {
            // Opening the submenu is only tracked.
            case 1:
                trackEvent("Linked_Search_Filter_Click", null);
                break;
            case 2:
                //Clear filter
                selectedFilterService = null;
                // Forced because the text is unchanged but the filter differs; onCreateLoader
                // reads selectedFilterService for the local query, and finalizer filters remote
                // results by it.
                applySearch(myTextToSearch, true);
                break;
            case android.R.id.home:
                break;
            default:
                //Service items are offset past the fixed menu ids
                selectedFilterService = services.get((id - 1)-2);
                applySearch(myTextToSearch, true);
                trackEvent("Linked_Search_Filter_Click_" + selectedFilterService.serviceName, null);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts a new local and remote search when the text changed or forceSearch is set; otherwise
     * it does nothing.
     */
    private void applySearch(String searchText, boolean forceSearch){
        // The comparison is trimmed and case-insensitive, so moving from "anna" to "Anna" starts
        // no new search.
        if (!searchText.trim().equalsIgnoreCase(myTextToSearch) || forceSearch) {
            mAdapter.clearAdapterData();

            myTextToSearch = searchText;

            Bundle args = new Bundle();
            // For searching forward the search term as well
            args.putString(LOAD_CONTACTS_SEARCH_STRING, myTextToSearch);
            LoaderManager loaderManager = getSupportLoaderManager();

            // restartLoader discards the previous loader 1 and calls onCreateLoader with the new
            // args, so even an unchanged text is queried again under a new filter.
            loaderManager.restartLoader(1, args, this);

            progressBar.setVisibility(View.VISIBLE);

            Thread thread = new Thread(finalizer);
            // Assigning searchThread before start makes any earlier thread see a mismatch at its
            // next check and stop.
            searchThread = thread;
            thread.start();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id==1){ //Search by text

            // The text is bound as a LIKE argument wrapped in percent signs, so "ann" becomes
            // "%ann%" and matches "Joanna"; percent or underscore characters typed by the user
            // still act as wildcards.
            String searchString = args.getString(LOAD_CONTACTS_SEARCH_STRING);
            if (selectedFilterService!=null){
                // With a filter set, rows must also have the selected service's name as their raw
                // contact origin.
                cursorLoader = new CursorLoader(this, JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES,
                        CoreSuggestedContactsLoader.LinkQuery.PROJECTION,
                        "jalbetor_data_contact_id!=? AND jalbetor_contact_deleted=? AND jalbetor_rawcontact_deleted=? AND jalbetor_rawcontact_origin_name=? AND jalbetor_data_deleted=? AND jalbetor_contact_displayname LIKE ? ",
                        new String[]{String.valueOf(contactId), "0", "0", selectedFilterService.serviceName, "0", "%" + searchString + "%"},
                        null);
            }
            else{
                cursorLoader = new CursorLoader(this, JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES,
                        CoreSuggestedContactsLoader.LinkQuery.PROJECTION,
                        "jalbetor_data_contact_id!=? AND jalbetor_contact_deleted=? AND jalbetor_rawcontact_deleted=? AND jalbetor_data_deleted=? AND jalbetor_contact_displayname LIKE ? ",
                        new String[] {String.valueOf(contactId), "0", "0", "0", "%" + searchString + "%"},
                        null);
            }
        }
        else { //Get contacts likes
            // Any other loader id loads the non-deleted data rows of the contact itself.
            cursorLoader = new CursorLoader(this, JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES,
                    CoreSuggestedContactsLoader.LinkQuery.PROJECTION,
                    "contacts._id=? AND jalbetor_contact_deleted=? AND jalbetor_rawcontact_deleted=? AND jalbetor_data_deleted=?",
                    new String[]{String.valueOf(contactId), "0", "0", "0"}, null);

        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor c) {
        if (cursorLoader.getId()==1){
            // The adapter gets the current groupId before the rows are grouped.
            mAdapter.setGroupId(groupId);
            separateRawContactFromCursor(c);
        }
        else {
            if (c != null) {
                c.moveToFirst();
                // Group id is read from column 18 of the first row; like the other indexes here,
                // it depends on the order of LinkQuery.PROJECTION.
                groupId = c.getLong(18);

                do {

                    String sOriginName = c.getString(2);
                    String sOriginItemId = c.getString(3);
                    // Same key scheme as separateRawContactFromCursor, so the adapter can match
                    // and hide the contact's own raw contacts.
                    int iInternalHashCode = sOriginName.concat(sOriginItemId).hashCode();

                    aNoShow.add(iInternalHashCode);

                } while (c.moveToNext());

                mAdapter.setGroupId(groupId);

                mAdapter.setNoShow(aNoShow);
            }

            Bundle args = new Bundle();
            // For searching forward the search term as well
            args.putString(LOAD_CONTACTS_SEARCH_STRING, contactDisplayName);
            LoaderManager loaderManager = getSupportLoaderManager();

            // initLoader reuses loader 1 if it already exists, rather than querying again with
            // contactDisplayName.
            loaderManager.initLoader(1, args, this);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onResume() {

        super.onResume();


    }

    /**
     * Runs on the search thread: it queries the backend once per service in sequence and posts
     * each result list to the UI thread.
     */
    Runnable finalizer = new Runnable(){
        public void run() {

            final Thread self = Thread.currentThread();

            // Nothing is fetched without a logged-in user id.
            if (JalbetorCentral.getInstance().getCurrentUser().userId!=0 && myTextToSearch!=null) {

                for(final Service service: services) { //For each services
                    // Stops as soon as a newer search has replaced this thread.
                    if (self != searchThread)
                        break;

                    if (service.isExpired())
                        continue;

                    if (service.serviceName==null)
                        continue;

                    try {
                        // The call blocks this background thread, so services are asked one after
                        // another, each with the search text as read at this point.
                        BackendResponse<List<RawContact>> response = jalbetorRestService.getContactByNameInSource(JalbetorCentral.getInstance().getCurrentUser().userId, service.serviceName,myTextToSearch);

                        List<RawContact> rawsResponse = response.getData();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, since a newer search may have
                                // started between posting and running.
                                if (self != searchThread)
                                    return;

                                LinkActivity.ItemRawContact item;

                                for (RawContact rawContact : rawsResponse){
                                    item = new LinkActivity.ItemRawContact();
                                    item.contactId = rawContact.ownerId;
                                    item.itemId = rawContact.itemId;
                                    item.originItemId = rawContact.originItemId;
                                    item.originName = rawContact.originName;
                                    item.work = rawContact.work;
                                    item.address = rawContact.address;
                                    item.picture = rawContact.picture;
                                    item.name = rawContact.name;

                                    // Items from other services are dropped when a filter is set;
                                    // origin names are compared case-insensitively.
                                    if (selectedFilterService == null || (selectedFilterService != null && item.originName.equalsIgnoreCase(selectedFilterService.serviceName))){
                                        mAdapter.moveToGroup(item.originName,item);
                                    }
                                }

                                if(progressBar!=null && mAdapter!=null){
                                    // The progress bar disappears once the first service answers,
                                    // not after all of them.
                                    progressBar.setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                        });

                    } catch (BackendException e) {

                        // A failure for one service is only logged; the loop goes on to the next
                        // service.
                        LogUtils.LOGE("JalbetorLink", "Error back"+e.getBackendMessage()+" "+e.getBackendStatus());

                    }
                    catch (RetrofitError error)
                    {
                        LogUtils.LOGE("JalbetorLink", "Error retrofit", error);
                    }
                    catch (Exception e){
                        LogUtils.LOGE("JalbetorLink", "Error unkown");
                    }
                    finally {
                        // Posted even when the call failed, so the bar is hidden and the adapter
                        // refreshed after every service.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(progressBar!=null && mAdapter!=null){
                                    progressBar.setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }

            // Covers the cases where the loop made no call: no user id, no services, or an early
            // break.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressBar!=null && mAdapter!=null){
                        progressBar.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Merges the data rows of the local cursor into one item per raw contact, then places each
     * item in the adapter group named by its origin.
     */
    private void separateRawContactFromCursor(Cursor c) {

        aRawContacts.clear();

        // Only a cursor that has not been advanced yet is read; otherwise the map stays empty
        // after the clear and the adapter is not touched.
        if (c!=null && c.isBeforeFirst()) {

            while (c.moveToNext()) {
                try{
                    String sOriginName = c.getString(2);
                    String sOriginItemId = c.getString(3);
                    // Example: origin name "svc" and item id "42" give the key "svc42".hashCode();
                    // a null origin name or item id makes concat throw, and that row is skipped.
                    int iInternalHashCode = sOriginName.concat(sOriginItemId).hashCode();

                    LinkActivity.ItemRawContact oItem = new LinkActivity.ItemRawContact();

                    // An existing item with the same key is reused so name and picture rows
                    // accumulate on one object.
                    if (aRawContacts.containsKey(iInternalHashCode)) {
                        oItem = aRawContacts.get(iInternalHashCode);
                    }

                    oItem.originItemId = sOriginItemId;
                    oItem.originName = sOriginName;
                    oItem.itemId = c.getLong(5);
                    oItem.contactId = c.getLong(0);

                    // Column 6 holds the row's field type: a "name" row replaces the item's name,
                    // a "picture" row appends to its picture list, and other types only refresh
                    // the shared fields.
                    String sFieldType = c.getString(6);
                    if (sFieldType.equalsIgnoreCase("name")) // If it is a name item type
                    {
                        Name oName = new Name();
                        oName.firstName = c.getString(c.getColumnIndex(DataType.Name.FIRST_NAME));
                        oName.lastName = c.getString(c.getColumnIndex(DataType.Name.LAST_NAME));
                        oName.middleName = c.getString(c.getColumnIndex(DataType.Name.MIDDLE_NAME));
                        oName.prefix = c.getString(c.getColumnIndex(DataType.Name.PREFIX));
                        oName.suffix = c.getString(c.getColumnIndex(DataType.Name.SUFFIX));
                        oItem.name = oName;

                    } else if (sFieldType.equalsIgnoreCase("picture")) // If it is a picture item type
                    {
                        Picture oPicture = new Picture();
                        oPicture.largeUrl = c.getString(c.getColumnIndex(DataType.Photo.PHOTO_LARGE));
                        oPicture.smallUrl = c.getString(c.getColumnIndex(DataType.Photo.PHOTO_SMALL));

                        if (oItem.picture == null)
                            oItem.picture = new ArrayList<Picture>();

                        oItem.picture.add(oPicture);
                    }

                    aRawContacts.put(iInternalHashCode, oItem);
                }
                catch (Exception e) {
                }
            }

            //Put to Group
            for (LinkActivity.ItemRawContact raw : aRawContacts.values()){
                // Grouping happens after all rows are read, so each raw contact reaches the
                // adapter once, fully merged.
                mAdapter.moveToGroup(raw.originName, raw);
            }

            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {

        // Short 20 ms vibration as feedback for the clear button.
        Utils.vibrate(LinkedSearchActivity.this, 20L);
        String mSearchTextString = mSearchTextView.getText().toString();

        if (mSearchTextString != null && mSearchTextString.trim().length()>0)
        {
            // Clearing fires the watcher with empty text, which is below the four-character
            // threshold, so the current results stay.
            mSearchTextView.setText("");
        }

    }
}
