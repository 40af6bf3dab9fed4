/*
 * Shows a searchable contact list whose search field sits in a custom action bar view, and every
 * text change restarts a loader whose results replace the list's adapter. onCreate wires the
 * action bar view and its listeners, then sets the content layout and list, and ends with an
 * empty-string search so the list is populated before any typing. applySearch owns the single live
 * loader, resetting the previous one before building the next. Taps open the contact's profile,
 * long presses offer phone copy or edit dialogs, and Back first closes the multi-select menu if it
 * is showing.
 */
package com.jalbetor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.SearchContactsAdapterNew;
import com.jalbetor.ui.newwidgets.IndexableListView;
import com.jalbetor.ui.widgets.CoreEditText;
import com.jalbetor.ui.widgets.MultipleEntrySelectMenu;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;

public class SearchContactsActivity extends BaseActivity implements
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Holds the activity itself so the anonymous load listener in applySearch can construct the
     * adapter.
     */
    private Context mContext;
    private CoreEditText mSearchTextView;
    private IndexableListView mContactsListView;
    /**
     * Loader for the most recent search; applySearch resets the previous one before replacing it,
     * and onDestroy resets and drops it.
     */
    private ObjectCursorLoader<BasicContact> loader;
    /**
     * Passed to every adapter built in applySearch and checked by onBackPressed, so the same menu
     * instance persists across searches.
     */
    private MultipleEntrySelectMenu multipleEntrySelectMenu;

    private DataApi dataApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (Utils.hasHoneycomb()) {
        }

        super.onCreate(savedInstanceState);
        mContext = this;
        dataApi = new DataApi(getApplicationContext());

        getSupportActionBar().setHomeButtonEnabled(true);

        // Inflate our custom layout.
        View mMenuCustomNav = LayoutInflater.from(this).inflate(
                R.layout.actionbar_contacts_search, null);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(
                        R.color.actionbar_background)));

        // Set the Action Bar to display a custom navigation bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        this.getSupportActionBar().setCustomView(mMenuCustomNav);



        // The clear button inside the custom view is routed to this activity's onClick, which
        // empties the search field.
        getSupportActionBar().getCustomView()
                .findViewById(R.id.contacts_delete_search_text)
                .setOnClickListener(this);

        // The search field is looked up in the action bar's custom view rather than the content
        // layout, which is why this works before setContentView is called.
        mSearchTextView = (CoreEditText) getSupportActionBar().getCustomView()
                .findViewById(R.id.contacts_search_bar);

        mSearchTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mSearchTextView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            trackEvent("Search_Done_Click", null);
                        }
                        // Returning false lets the system perform its default Done handling; the
                        // Done press is only tracked here.
                        return false;
                    }
                });

        mSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Search_Field_Click", null);
            }
        });

        mSearchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Runs a new search on every change, including deletions and the clear button's
                // setText(""), so the list always reflects the current text.
                applySearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSearchTextView.requestFocus();
        setContentView(R.layout.activity_search_contacts);
        Utils.collapseStatusBar(this);


        multipleEntrySelectMenu = (MultipleEntrySelectMenu) findViewById(R.id.multiple_entry_select_menu);

        mContactsListView = (IndexableListView) findViewById(R.id.contacts_search_list);
        // Rows are kept non-focusable so that taps and long presses reach the item click listeners
        // instead of child views.
        mContactsListView.setItemsCanFocus(false);
        mContactsListView.setFocusable(false);
        mContactsListView.setFastScrollEnabled(true);
        mContactsListView.setScrollingCacheEnabled(true);
        mContactsListView.setOnItemLongClickListener(this);
        mContactsListView.setOnItemClickListener(this);
        mContactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any non-idle state, whether touch scrolling or a fling, hides the keyboard so it
                // does not cover the list.
                if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchTextView.getWindowToken(), 0);
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        trackEvent("Search_View", null);

        // Initial load with an empty search string so the list has content when the screen opens.
        applySearch("");
    }

    /**
     * Strips accents from the query, asks DataApi for a loader over matching contacts, registers a
     * completion listener under id 1 and forces the load. On completion a fresh adapter in DEFAULT
     * mode is built around the returned cursor and the shared multi-select menu and replaces the
     * list's adapter.
     */
    private void applySearch(String searchString){
        if(loader != null){
            // Resets the loader from the previous keystroke before a new one replaces it in the
            // field.
            loader.reset();
        }
        final String sendString = Utils.stripAccents(searchString);
        loader = dataApi.loadContactsBySearchString(sendString).createLoaderForUI(this);
        loader.registerListener(1,
                new Loader.OnLoadCompleteListener<ObjectCursor<BasicContact>>() {
                    @Override
                    public void onLoadComplete(Loader<ObjectCursor<BasicContact>> objectCursorLoader, ObjectCursor<BasicContact> basicContacts) {
                        SearchContactsAdapterNew adapter = new SearchContactsAdapterNew(
                                mContext, basicContacts, multipleEntrySelectMenu, SearchContactsAdapterNew.Mode.DEFAULT);
                        // The adapter gets the same accent-stripped string that was sent to the
                        // query, not the raw text.
                        adapter.setSearchString(sendString);
                        mContactsListView.setFastScrollEnabled(true);
                        mContactsListView.setAdapter(adapter);
                    }
                });
        // forceLoad is required because this loader is not started by a LoaderManager; without it
        // no results would arrive.
        loader.forceLoad();
    }

    @Override
    protected void onDestroy() {
        if (loader != null) {
            loader.reset();
            loader = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        trackEvent("Search_Back_Click", null);
        // When the multi-select menu is visible, the first Back press only hides it; a second
        // press leaves the activity.
        if (multipleEntrySelectMenu != null && multipleEntrySelectMenu.isViewVisible()) {
            multipleEntrySelectMenu.hide(300); // Hide actionSelectMode
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contacts_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each recognized item is tracked before acting; an id not matched here, such as the home
        // button, is tracked as a back click, and every id is still passed to super.
        if (id == R.id.menu_settings) {
            trackEvent("Search_Menu_Settings_Click", null);
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_add_contact) {
            trackEvent("Search_AddContact_Click", null);
            try {
                // When no app can handle adding a contact, the thrown ActivityNotFoundException is
                // turned into an informational dialog instead of a crash.
                PhoneUtils.addNewContact(this);
            } catch (android.content.ActivityNotFoundException e) {
                JalbetorDialogBuilder.createDialog(
                        this,
                        "",
                        getString(R.string.native_contacts_disabled),
                        getString(R.string.dialog_alert_capitalized_ok));
            }
        } else if (id == R.id.menu_invite_friends) {
            trackEvent("Search_Menu_Invite_Click", null);
            Intent intent = new Intent(this, InviteFriendsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_send_feedback) {
            trackEvent("Search_Menu_Feedback_Click", null);
            EmailUtils.sendFeedback(this, 0);
        } else if (id == R.id.submenu) {
            trackEvent("Search_Menu_Click", null);
        } else {
            trackEvent("Search_Back_Click", null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the clear button: it always vibrates, but clears only when the text has
     * non-whitespace content, and that clear triggers the TextWatcher and thus a new empty search.
     * Whitespace-only text is left in place.
     */
    @Override
    public void onClick(View v) {
        // Clear mSearchTextView content
        Utils.vibrate(this, 20);
        if (mSearchTextView != null) {
            Editable textInView = mSearchTextView.getText();
            if (textInView != null) {
                String searchText = textInView.toString();
                if (searchText.trim().length() > 0) {
                    mSearchTextView.setText("");
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        trackEvent("Search_Contact_Click", null);
        // The adapter's row id is used directly as the contact id in the content Uri opened for
        // viewing.
        String contactId = String.valueOf(id);
        Intent profileIntent = new Intent(Intent.ACTION_VIEW, JalbetorContract.JalbetorContacts.buildContactUri(contactId));
        startActivity(profileIntent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        boolean dialogShown = false;
        // Reads the contact from whatever SearchContactsAdapterNew the latest completed load
        // installed.
        BasicContact item = ((SearchContactsAdapterNew)mContactsListView.getAdapter()).getItem(position);

        // Only contacts with a phone get a dialog; otherwise false is returned, so the long press
        // is not consumed.
        if (item != null && item.hasPhone()) {
            String defaultPhone = item.getPhone();
            // A row id of -1 gets only the copy-phone dialog; any other id is also passed to the
            // dialog that allows editing the contact.
            if (id != -1) {
                JalbetorDialogBuilder.createClipboardAndEditContactDialogue(
                        this,
                        id,
                        defaultPhone);
            } else {
                JalbetorDialogBuilder.createClipboardDialog(this,
                        defaultPhone, getString(R.string.copy_phone));
            }
            dialogShown = true;
        }

        return dialogShown;
    }

}
