/*
 * Lets the user pick contacts to add to a list or group, and returns the picks to the caller as
 * four parallel arrays. Ids passed in under EDITABLE_CONTACT_IDS are left out of the browse and
 * search queries. The selection strings that leave them out are built once in onCreate and reused
 * on every load. Loader 1 reloads the list whenever the search text changes, Enter is pressed or
 * the contacts URI reports a change. Loader 2 runs from the add button to fetch the chosen rows,
 * after which the activity sets its result and finishes.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.actionbarsherlock.view.MenuItem;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.provider.JalbetorContract.JalbetorContacts;
import com.jalbetor.ui.adapters.SearchContactsAdapter;
import com.jalbetor.ui.widgets.JalbetorEditText;
import com.jalbetor.ui.newwidgets.IndexableListView;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContactsListsGroupActivity extends BaseActivity
		implements LoaderManager.LoaderCallbacks<Cursor>, android.view.View.OnClickListener,
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * Bundle key that carries the search text from applySearch and onCreate into onCreateLoader
	 * for loader 1.
	 */
	private static final String LOAD_CONTACTS_SEARCH_STRING = "contacts_search_string";

	private SearchContactsAdapter mAdapter;
	private IndexableListView contactList;
	private JalbetorEditText searchView;
	/**
	 * Args for a non-blank search: slot 0 is the deleted flag, slot 1 the LIKE pattern, then one
	 * slot per excluded id. onCreateLoader rewrites slot 1 in place before each search load.
	 */
	private String[] searchSelectArgs;
	/**
	 * The " AND contacts._id<>?" clauses, one per excluded id, appended after the LIKE clause.
	 */
	private String searchSelectQuery;
	/**
	 * Never null once onCreate has run. Its length fixes the size of both arg arrays, so it must
	 * not change after they are built.
	 */
	private long[] editableContactIds;

	private String[] emptySearchSelectArgs;
	private String emptySearchSelectQuery;

	/**
	 * Text of the latest loader-1 request, passed to the adapter together with the next cursor.
	 */
	private String searchString;

	/**
	 * Result extra keys. The four arrays stored under them share one index per chosen contact.
	 */
	public static final String ADD_CONTACT_IDS = "add_contact_ids";
	public static final String ADD_CONTACT_PHOTO_URI_LOW = "add_contact_photo_uri_low";
	public static final String ADD_CONTACT_DISPLAYNAME = "add_contact_displayname";
	public static final String ADD_CONTACT_SOURCE = "add_contact_source";
	/**
	 * Used both as the incoming intent extra and as the saved-state key.
	 */
	public static final String EDITABLE_CONTACT_IDS = "editable_contact_ids";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Utils.hasHoneycomb()){
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		}

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.add_contacts_to_list_group_title));
		getSupportActionBar().setIcon(R.drawable.ic_launcher);

        setContentView(R.layout.activity_add_contacts_to_list_group);

        findViewById(R.id.add_contacts).setOnClickListener(this);

		if(savedInstanceState == null){
			// On recreation the saved copy is used instead of the intent, so the exclusions
			// survive a configuration change.
			editableContactIds = getIntent().getLongArrayExtra(AddContactsListsGroupActivity.EDITABLE_CONTACT_IDS);
		}
		else{
			editableContactIds = savedInstanceState.getLongArray(EDITABLE_CONTACT_IDS);
		}

		// A missing extra becomes an empty array, so the builders below add no exclusion clauses
		// and size their arrays from a length of zero.
		if(editableContactIds == null){
			editableContactIds = new long[0];
		}

		// Must run after editableContactIds is settled, because both builders size their arrays
		// from it.
		createEmptySearchQueryAndArgs();
		createSelectQueryAndArgs();

        searchView = (JalbetorEditText) findViewById(R.id.contacts_search_view);
        
        
        contactList = (IndexableListView) findViewById(R.id.contact_list);
        
        
        
        
        contactList.setItemsCanFocus(false);
        contactList.setFocusable(false);
        
        
        contactList.setFastScrollEnabled(Utils.getShouldShowAlphabetBar(this));
        
        
        contactList.setScrollingCacheEnabled(true);
        
        contactList.setOnItemLongClickListener(this);
        contactList.setOnItemClickListener(this);
        // Hides the keyboard as soon as the list starts moving, and forwards each onScroll to the
        // indexable list.
        contactList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int totalVisibleItem,
                    int totalItemCount) {
            	contactList.onScroll(arg0, firstVisibleItem, totalVisibleItem, totalItemCount);
            }
        });
        
        // Enter on key down reruns the search with the full text and hides the keyboard. Returning
        // true consumes the key.
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean res = false;

                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if(keyCode == KeyEvent.KEYCODE_ENTER){
                    	applySearch(searchView.getText().toString());
                    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    	imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    	res = true;
                    }
                }
                return res;
            }
        });
        
        // Each edit restarts loader 1 with the whole current text, so typing "ann" starts three
        // loads.
        searchView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				applySearch(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// An empty search string makes the first load take the unfiltered branch of
		// onCreateLoader.
		Bundle args = new Bundle();
		args.putString(LOAD_CONTACTS_SEARCH_STRING, "");

        getSupportLoaderManager().initLoader(1, args, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Only records the event; super then handles the home item.
	        	MixPanelUtils.getInstance(this).trackMixPanelEvent("List_Add_BackButton_Click", null);
	            break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Appends one " AND contacts._id<>?" per id and writes each id into selectionArgs from
	 * startPos on, so the array needs startPos + editableContactIds.length slots. For ids {3, 7}
	 * and startPos 1 the text is " AND contacts._id<>? AND contacts._id<>?" with args[1]="3" and
	 * args[2]="7".
	 */
	private void addEditableContactIdsToQuery(int startPos, StringBuilder query, String[] selectionArgs){

    	int currPos = startPos;
    	for(Long selectedId : editableContactIds){
			query.append(" AND ");
			query.append("contacts");
			query.append(".");
			query.append(BaseColumns._ID);
			query.append("<>?");
			selectionArgs[currPos++] = selectedId.toString();
		}
	}

    /**
     * Slot 0 holds the "0" bound to "jalbetor_contact_deleted=?", which onCreateLoader puts in
     * front of this fragment.
     */
    private void createEmptySearchQueryAndArgs(){

    	StringBuilder selectQuery = new StringBuilder();
    	emptySearchSelectArgs = new String[1 + editableContactIds.length];
    	emptySearchSelectArgs[0] = String.valueOf("0");

        int currPos = 1;
        addEditableContactIdsToQuery(currPos, selectQuery, emptySearchSelectArgs);

        emptySearchSelectQuery = selectQuery.toString();
    }

    /**
     * Slot 1 is kept for the LIKE pattern, so the exclusion args start at 2. The "" placeholder is
     * replaced before every search load.
     */
    private void createSelectQueryAndArgs(){

    	StringBuilder selectQuery = new StringBuilder();
    	searchSelectArgs = new String[2 + editableContactIds.length];
    	searchSelectArgs[0] = String.valueOf("0");
    	searchSelectArgs[1] = "";

    	int currPos = 2;
    	addEditableContactIdsToQuery(currPos, selectQuery, searchSelectArgs);

    	searchSelectQuery = selectQuery.toString();
    }
	
	@Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so content changes start no reloads while the
        // activity is paused.
        getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MixPanelUtils.getInstance(this).trackMixPanelEvent("List_Add_View", null);

        // Passing true also reports changes to URIs below the contacts URI.
        getContentResolver().registerContentObserver(JalbetorContacts.CONTENT_URI, true, mObserver);
    }

    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    /**
     * Its Handler is created with the activity on the main thread, so onChange runs there and may
     * read searchView. It reruns the current search to pick up changed data.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {

        	applySearch(searchView.getText().toString());
        }
    };
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

    	if(editableContactIds != null){
			outState.putLongArray(EDITABLE_CONTACT_IDS, editableContactIds);
    	}
    }

	/**
	 * Loader 1 lists contacts, filtered by name when the search text is not blank. Loader 2
	 * fetches the rows for the adapter's selected ids.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		Loader<Cursor> res = null;
		if (arg0 == 1) {
			String searchString = arg1.getString(LOAD_CONTACTS_SEARCH_STRING);
			// Whitespace-only text counts as empty, so "  " lists all contacts.
			if (searchString == null || searchString.trim().length() == 0) {
				res = new CursorLoader(this, JalbetorContacts.CONTENT_URI,
						EmptySearchContactsQuery.PROJECTION,
						"jalbetor_contact_deleted=?" + emptySearchSelectQuery, emptySearchSelectArgs,
						"jalbetor_contact_displayname  COLLATE LOCALIZED ASC");

			} else {
				// Wraps the text for a substring match: "ann" becomes "%ann%". The shared array is
				// overwritten in place, so each new search replaces the previous pattern.
				searchSelectArgs[1] = "%" + searchString + "%";
				res = new CursorLoader(this, JalbetorContacts.CONTENT_URI,
						SearchContactsQuery.PROJECTION,
						"jalbetor_contact_deleted=? AND "
								+ "jalbetor_contact_displayname LIKE ?" + searchSelectQuery,
						searchSelectArgs,
						"jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
			}
			// Kept for onLoadFinished, which hands it to the adapter along with the cursor.
			this.searchString = searchString;
		}
		else if(arg0 == 2){
			// Builds the selection for the chosen ids. The ids are joined with OR inside
			// parentheses after AND. For ids {3, 7} this gives "jalbetor_contact_deleted=? AND
			// (contacts._id=? OR contacts._id=?)" with args {"0","3","7"}. onClick starts this
			// loader only when the selection is not empty.
			StringBuilder query = new StringBuilder();
			// This local array shadows the field, with one slot for the deleted flag plus one per
			// selected id.
			String[] searchSelectArgs = new String[1 + mAdapter.getSelectedContactIds().size()];
			int i = 0;
			searchSelectArgs[i++] = String.valueOf("0");
			for (Long selectedId : mAdapter.getSelectedContactIds()) {
				if (i != 1)
					query.append(" OR ");
				else
					query.append(" AND (");

				query.append("contacts");
				query.append(".");
				query.append(BaseColumns._ID);
				query.append("=?");
				searchSelectArgs[i++] = selectedId.toString();
			}
			query.append(")");
			res = new CursorLoader(this, JalbetorContacts.CONTENT_URI,
					AddSearchContactsQuery.PROJECTION,
					"jalbetor_contact_deleted=?" + query.toString(),
					searchSelectArgs,
					"jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
		}
		return res;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Runs for both loaders and hides the progress shown by onClick.
		hideLoadProgress();
		if (loader.getId() == 1) {
			// The first result builds the adapter on the cursor and attaches it. Later results set
			// the search text and swap the new cursor in.
			if (mAdapter == null) {
				mAdapter = new SearchContactsAdapter(
		                AddContactsListsGroupActivity.this,
		                R.layout.item_search_contacts,
		                data,
		                new String[] { "jalbetor_contact_displayname" },
		                new int[] { R.id.contact_name }, null, SearchContactsAdapter.Mode.SELECT_MODE);
				contactList.setAdapter(mAdapter);
			}
	        else{
	        	mAdapter.setSearchString(searchString);
	        	mAdapter.swapCursor(data);
	        }
		}
		else if(loader.getId() == 2){
			// A cursor already moved past its start is not read again. When there are no rows, no
			// result is set, but finish below still runs.
			if(data != null && data.isBeforeFirst() && data.getCount() > 0){
				long[] selectedContactIds = new long[data.getCount()];
				String[] selectedPhotosUrlsLow = new String[data.getCount()];
				String[] selectedDisplayNames = new String[data.getCount()];
				String[] selectedSources = new String[data.getCount()];

				int i=0;
				// Row i fills index i of all four arrays, so the entries line up by contact.
				while(data.moveToNext()){
					selectedContactIds[i] = data.getLong(AddSearchContactsQuery.CONTACT_ID);
					selectedPhotosUrlsLow[i] = data.getString(AddSearchContactsQuery.CONTACT_PHOTO_URI_LOW);
					selectedDisplayNames[i] = data.getString(AddSearchContactsQuery.CONTACT_DISPLAYNAME);
					selectedSources[i] = data.getString(AddSearchContactsQuery.CONTACT_SOURCES);
					i++;
				}

				Intent res = new Intent();
				res.putExtra(ADD_CONTACT_IDS, selectedContactIds);
				res.putExtra(ADD_CONTACT_PHOTO_URI_LOW, selectedPhotosUrlsLow);
				res.putExtra(ADD_CONTACT_DISPLAYNAME, selectedDisplayNames);
				res.putExtra(ADD_CONTACT_SOURCE, selectedSources);
				setResult(Activity.RESULT_OK, res);
			}
			// Finishing without setResult leaves the activity's default cancelled result.
			finish();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		hideLoadProgress();
		if (loader.getId() == 1) {
			// Detaches the cursor that is being released from the adapter.
			mAdapter.swapCursor(null);
		}
	}

	/**
	 * restartLoader drops the previous loader-1 request, so only the newest text's result reaches
	 * onLoadFinished.
	 */
	private void applySearch(String searchText){
    	Bundle args = new Bundle();
        args.putString(AddContactsListsGroupActivity.LOAD_CONTACTS_SEARCH_STRING, searchText);
        getSupportLoaderManager().restartLoader(1, args, this);
    }
	
	/**
	 * _TOKEN matches loader id 1.
	 */
	private interface SearchContactsQuery {
        int _TOKEN = 1;
        String[] PROJECTION = {
        		"DISTINCT contacts._id",
        		"contacts.jalbetor_contact_displayname",
        		"contacts.jalbetor_contact_phone",
                "contacts.jalbetor_contact_photo_uri_low",
                "contacts.jalbetor_sources",
                "contacts.jalbetor_contact_has_phone",
        };
    }
	
	private interface EmptySearchContactsQuery {
        String[] PROJECTION = {
        		"DISTINCT contacts._id",
                "contacts.jalbetor_contact_displayname",
                "contacts.jalbetor_contact_phone",
                "contacts.jalbetor_contact_photo_uri_low",
                "contacts.jalbetor_sources",
                "contacts.jalbetor_contact_has_phone",
        };
    }

	/**
	 * _TOKEN matches loader id 2. The column constants index into PROJECTION and must follow its
	 * order: 0 id, 1 name, 2 low photo uri, 3 sources.
	 */
	private interface AddSearchContactsQuery{
		int _TOKEN = 2;

		int CONTACT_ID = 0;
		int CONTACT_DISPLAYNAME = 1;
		int CONTACT_PHOTO_URI_LOW = 2;
		int CONTACT_SOURCES = 3;

		String[] PROJECTION = {
				"contacts._id",
                "jalbetor_contact_displayname",
                "jalbetor_contact_photo_uri_low",
                "jalbetor_sources",
        };
	}

	/**
	 * Handles the add button. With no adapter yet, nothing can have been selected, so it just
	 * finishes.
	 */
	public void onClick(View v) {
		if (mAdapter == null) {
			finish();
			return;
		}
		JSONObject properties = new JSONObject();
		try {
			// A JSONException is ignored, and the event is still sent with whatever the object
			// holds.
			properties.put("Count", mAdapter.getSelectedContactIds().size());			
		} catch (JSONException e) {
		}		
		MixPanelUtils.getInstance(this).trackMixPanelEvent("List_Add_Save_Click", properties);

		// With an empty selection the activity finishes without setting a result.
		if (mAdapter.getSelectedContactIds().isEmpty()) {
			finish();
		} else {
			this.showLoadProgress("", "");
			// Restarting an existing loader 2 makes it query the current selection. initLoader on
			// an existing id would reuse that loader and its earlier data.
			Loader<Cursor> loader = getSupportLoaderManager().getLoader(2);
            if (loader != null) {
                getSupportLoaderManager().restartLoader(2, null, AddContactsListsGroupActivity.this);
            } else {
                getSupportLoaderManager().initLoader(2, null, AddContactsListsGroupActivity.this);
            }
		}
	}

	/**
	 * When the row's jalbetor_contact_has_phone is 1, opens a clipboard dialog with the phone and
	 * returns true to consume the press. Otherwise it returns false so the press falls through.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		CursorWrapper cursor = (CursorWrapper) mAdapter.getItem(position);
		int hasPhoneColumnIndex = cursor.getColumnIndex("jalbetor_contact_has_phone");
		if (hasPhoneColumnIndex > 0) {
			int phoneColumnIndex = cursor.getColumnIndex("jalbetor_contact_phone");
			int hasPhone = cursor.getInt(hasPhoneColumnIndex);
			if (hasPhone == 1) {
				String phone = cursor.getString(phoneColumnIndex);
				JalbetorCentral.getInstance().onCreateClipboardDialog(this, phone, this.getString(R.string.copy_phone));
				return true;
			} 
		}
		
		return false;
	}

	/**
	 * Rows of view type 1 are ignored. Any other row opens the contact's profile by its row id.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		if (mAdapter.getItemViewType(position) != 1)
			goProfile(id);
	}

	private void goProfile(long id){
		startActivity(new Intent(Intent.ACTION_VIEW, JalbetorContacts.buildContactUri(String.valueOf(id))));
	}
	
	/**
	 * Records the event, then leaves through the default back handling.
	 */
	public void onBackPressed() {
    	MixPanelUtils.getInstance(this).trackMixPanelEvent("List_Add_NativeBack_Click", null);
		super.onBackPressed();
	}
}
