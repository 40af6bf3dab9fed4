/*
 * Shows the members of one contact label in a grid and offers footer buttons that message or email
 * everyone in it. The label id and title come from the launch intent extras, survive recreation
 * through the saved state, and feed every loader query. Five loader ids share one callback set.
 * One fills the grid adapter, two run on button taps and hand their rows to the SMS or email
 * composer, and two run at start or after an edit to enable or disable those buttons. The edit
 * menu item opens the label editor, whose result either reloads the queries or closes the screen.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.ListGroupAdapter;
import com.jalbetor.util.JalbetorDataType;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.SMSUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class ListsGroupFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Request code matched in onActivityResult to recognise the return from the label editor.
	 */
	private static final int EDIT_CONTACTS_REQUEST_CODE = 100;
	public static final String LISTS_CREATE_NEW_GROUP = "create_new_group";
	
	/**
	 * Extra and saved-state key for the label id, used both to read the launch intent and to pass
	 * the id on to the editor; the title and type keys below work the same way.
	 */
	public static final String LISTS_SELECTED_ID = "listId";
	public static final String LISTS_SELECTED_TITLE = "listTitle";
	public static final String LISTS_SELECTED_TYPE = "listType";
	
	/**
	 * Label id bound into every selection in onCreateLoader; null if the launching intent lacked
	 * the extra.
	 */
	private String mLabelId;
	private String groupTitle;
	
	private ListGroupAdapter mAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
        
        // A fresh start reads the launch intent, while recreation reads onSaveInstanceState, so a
        // title changed in onActivityResult is kept rather than reset to the intent's value.
        if (savedInstanceState == null) {
        	
        	mLabelId = getSherlockActivity().getIntent().getStringExtra(LISTS_SELECTED_ID);
        	groupTitle = getSherlockActivity().getIntent().getStringExtra(LISTS_SELECTED_TITLE);
			
		} else {
			
			mLabelId = savedInstanceState.getString(LISTS_SELECTED_ID);
			groupTitle = savedInstanceState.getString(LISTS_SELECTED_TITLE);
			
		}
        
        // The adapter starts without a cursor; the roster loader supplies one in onLoadFinished.
        mAdapter = new ListGroupAdapter(getSherlockActivity());
        
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_lists_group, container, false);
		GridView mGridView = (GridView) v.findViewById(R.id.gridView);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(this);
		
		// All three footer buttons route to onClick, which tells them apart by view id.
		v.findViewById(R.id.footer_message_button).setOnClickListener(this);
		v.findViewById(R.id.footer_calendar_button).setOnClickListener(this);
		v.findViewById(R.id.footer_email_button).setOnClickListener(this);
		
		return v;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
	    final ActionBar bar = getSherlockActivity().getSupportActionBar();	    
	    if (bar != null) {
	        bar.setDisplayShowTitleEnabled(true);
	        bar.setDisplayShowHomeEnabled(true);
	        bar.setTitle(groupTitle);

	        bar.setIcon(R.drawable.ic_launcher);
	    }
		
	    // Starts the roster query and the two check queries; the send queries (ids 2 and 3) stay
	    // idle until a footer button is tapped.
	    reloadCursorLoader(ListGroupQuery._TOKEN);
	    reloadCursorLoader(ListGroupDataQuery._TOKEN_CHECK_EMAIL);
	    reloadCursorLoader(ListGroupDataQuery._TOKEN_CHECK_PHONE);
	    
    }
	
	@Override
    public void onResume() {
    	super.onResume();
    	MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("List_Group_View",null);
    	mAdapter.notifyDataSetChanged();
    }
	
	@Override
    public void onPause() {
    	super.onPause();
    	
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	// Keys are written only for non-null values; a missing key reads back as null in onCreate,
    	// the same as an absent intent extra.
    	if (mLabelId != null)
    		outState.putString(LISTS_SELECTED_ID, mLabelId);
    	if (groupTitle != null)
    		outState.putString(LISTS_SELECTED_TITLE, groupTitle);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.group, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
    	boolean handled = false;
    	
    	if (item.getItemId() == R.id.menu_edit) {
    		MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("List_Group_Edit_Click",null);
    		Intent editIntent = new Intent(getSherlockActivity(), EditListsGroupActivity.class);
    		
    		editIntent.putExtra(LISTS_SELECTED_ID, mLabelId);
    		editIntent.putExtra(LISTS_SELECTED_TITLE, groupTitle);
    		// The type is never kept in a field, so it is forwarded straight from the launching
    		// intent each time.
    		editIntent.putExtra(LISTS_SELECTED_TYPE, getSherlockActivity().getIntent().getStringExtra(LISTS_SELECTED_TYPE));
    		
    		getSherlockActivity().startActivityForResult(editIntent, EDIT_CONTACTS_REQUEST_CODE);
    		
    		handled = true;
    		
    	} else if (item.getItemId() == android.R.id.home){
    		MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("List_Group_BackButton_Click",null);
    		handled = super.onOptionsItemSelected(item);
    	} else
    		handled =  super.onOptionsItemSelected(item);
    		
    	return handled;
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		if (requestCode == EDIT_CONTACTS_REQUEST_CODE) {
			
			boolean edited = false;
			
			if (data != null){
				
				// A deleted label leaves nothing to show, so the screen reports RESULT_OK to its
				// caller and closes without reloading.
				if (data.getBooleanExtra("group_was_deleted", false)) {
					
					//refresh lists group list
					getSherlockActivity().setResult(Activity.RESULT_OK);
					getSherlockActivity().finish();
					return;
					
				} else {
					
					String newGroupTitle = data.getStringExtra("group_was_renamed");
					
					if (newGroupTitle != null && !groupTitle.equals(newGroupTitle)){
						groupTitle = newGroupTitle;
						getSherlockActivity().getSupportActionBar().setTitle(groupTitle);
					}
					
					// Any non-null value of this extra counts as an edit; the result code then
					// tells the caller whether its own list needs refreshing.
					edited = data.getStringExtra("group_was_edited") != null;
							
					getSherlockActivity().setResult(edited ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
					
				    reloadCursorLoader(ListGroupQuery._TOKEN); //refresh  list of people
				    
				    if (edited){ //refresh plugins buttons if we edited
				    	reloadCursorLoader(ListGroupDataQuery._TOKEN_CHECK_PHONE);
				    	reloadCursorLoader(ListGroupDataQuery._TOKEN_CHECK_EMAIL);
				    }
				    
				}
				
			} else {
				reloadCursorLoader(ListGroupQuery._TOKEN); //refresh  list of people
			}
		}
		
	}
	
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
    	// Stays null for any id other than 1 to 5.
    	CursorLoader cursor = null;
    	
		// Roster: contacts carrying the label that neither deletion flag marks, sorted by display
		// name with localized collation.
		if (id == ListGroupQuery._TOKEN) {

			cursor = new CursorLoader(getSherlockActivity(),
					JalbetorContract.JalbetorLabels.CONTENT_URI_WITH_CONTACTS,
					ListGroupQuery.PROJECTION,
					"label_id=? AND contact_was_deleted=? AND jalbetor_contact_deleted=?",
                    new String[] { mLabelId, String.valueOf(0), String.valueOf(0) },
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
		
		} else if (id == ListGroupDataQuery._TOKEN_PHONE || id == ListGroupDataQuery._TOKEN_CHECK_PHONE) {

			cursor = new CursorLoader(getSherlockActivity(),
					JalbetorContract.JalbetorLabels.CONTENT_URI_WITH_CONTACTS_AND_DATA,
					ListGroupDataQuery.PHONE_PROJECTION,
					"label_id=? AND jalbetor_data_type_id=? AND contact_was_deleted=? AND jalbetor_contact_deleted=?",
                    new String[] { mLabelId, "phone", String.valueOf(0), String.valueOf(0) },
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
		
		} else if (id == ListGroupDataQuery._TOKEN_EMAIL || id == ListGroupDataQuery._TOKEN_CHECK_EMAIL) {

			cursor = new CursorLoader(getSherlockActivity(),
					JalbetorContract.JalbetorLabels.CONTENT_URI_WITH_CONTACTS_AND_DATA,
					ListGroupDataQuery.EMAIL_PROJECTION,
					"label_id=? AND jalbetor_data_type_id=? AND contact_was_deleted=? AND jalbetor_contact_deleted=?",
                    new String[] { mLabelId, "email", String.valueOf(0), String.valueOf(0) },
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
		
		}
		
    	return cursor;
    }
	
	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// Results that arrive after the fragment has lost its activity are dropped, since every
		// branch needs the activity or the view.
		if (getSherlockActivity() != null) {
		
			BaseActivity activity = (BaseActivity)getActivity();
			// Hides the progress that onClick shows; it runs for every loader, including the
			// roster and check ones.
			activity.hideLoadProgress();
			
			if (loader.getId() == ListGroupQuery._TOKEN) { 
				
				mAdapter.swapCursor(data);
				
			} else if (loader.getId() == ListGroupDataQuery._TOKEN_EMAIL) {
				
				// isBeforeFirst means the cursor has not been walked yet; a cursor already read to
				// its end fails the check, so the same result delivered again does not open the
				// composer a second time.
				if (data != null && data.isBeforeFirst() && data.getCount() > 0){
					
					int indexEmail = data.getColumnIndex(JalbetorDataType.Email.ADDRESS);
					String cachedDisplayName = null, newDisplayName;
					HashSet<String> emailHashSet = new HashSet<String>();
					ArrayList<String> emailArray = new ArrayList<String>();
					
					while (data.moveToNext()){
						
						newDisplayName = data.getString(ListGroupDataQuery.GROUP_CONTACT_DISPLAYNAME);
						// On the first row cachedDisplayName is null, so the flush runs on an
						// empty set and adds nothing.
						if (!newDisplayName.equals(cachedDisplayName)){ //different person
							
							//more than one address for this person: leave out facebook emails
							if (emailHashSet.size() > 1){
								for(String st:emailHashSet)
								    if (!st.endsWith("@facebook.com")) emailArray.add(st); //add if not facebook email
							} else
								for(String st:emailHashSet) emailArray.add(st);
							
							//clear, and prepare for next person
							emailHashSet.clear();
							cachedDisplayName = newDisplayName;
							
						}
						
						emailHashSet.add(data.getString(indexEmail));
						
					}
					 
					 //finish last one
					if (emailHashSet.size() > 1){
						for(String st:emailHashSet)
						    if (!st.endsWith("@facebook.com")) emailArray.add(st); //add if not facebook email
					} else
						for(String st:emailHashSet) emailArray.add(st);
					
					
					if (!emailArray.isEmpty()){

						String[] emails = new String[emailArray.size()];
						for (int i = 0; i < emails.length; i++)
							emails[i] = emailArray.get(i);

						// The body is the email_sign text followed by the app name, and only the
						// app name, from sL to sU, becomes a link span.
						SpannableStringBuilder builder = new SpannableStringBuilder();
						builder.append(getString(R.string.email_sign));
						int sL= builder.length();
						builder.append(getString(R.string.app_name));
						int sU = builder.length();
						
						builder.setSpan(new URLSpan("https://play.google.com/store/apps/details?id=com.jalbetor&referrer=utm_source%3DApp%26utm_medium%3DEmail%26utm_term%3DList"), sL, sU,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						EmailUtils.sendEmail(getSherlockActivity(), "", builder, emails, 0);
					
					} 
				}
				
			} else if (loader.getId() == ListGroupDataQuery._TOKEN_PHONE){
						
				if (data != null && data.isBeforeFirst() && data.getCount() > 0){
				
					// Every number is passed on, valid or not; only the check query filters with
					// getValidPhoneNumber.
					int index = data.getColumnIndex(JalbetorDataType.Phone.ORIGINAL);
					
					ArrayList<String> phonesArray = new ArrayList<String>();
					while (data.moveToNext())
						phonesArray.add(data.getString(index));
					
					try {
						// The message body is a single space. If no SMS handler exists, the
						// resulting ActivityNotFoundException becomes an alert dialog instead of a
						// crash.
						SMSUtils.sendSMS(getSherlockActivity(), phonesArray, " ");
					} catch ( ActivityNotFoundException anfe ) {
						JalbetorCentral.getInstance().onCreateDialog(getSherlockActivity(), "", getString(R.string.no_sms), getString(R.string.dialog_alert_capitalized_ok));
					}
				}
			} else if (loader.getId() == ListGroupDataQuery._TOKEN_CHECK_EMAIL){
				
				// Disabled first so that an empty or null result leaves the button off; any row at
				// all turns it back on.
				getView().findViewById(R.id.footer_email_button).setEnabled(false);
				if (data != null && data.getCount() > 0){
					getView().findViewById(R.id.footer_email_button).setEnabled(true);
				}
				
			} else if (loader.getId() == ListGroupDataQuery._TOKEN_CHECK_PHONE){
				
				getView().findViewById(R.id.footer_message_button).setEnabled(false);
				if (data != null && data.getCount() > 0){
					
					int index = data.getColumnIndex(JalbetorDataType.Phone.ORIGINAL);
					
					// Enabled as soon as one number passes getValidPhoneNumber; if none does, the
					// button stays disabled.
					while (data.moveToNext()){
						
						if (SMSUtils.getValidPhoneNumber(getSherlockActivity(), data.getString(index)) != null){
							getView().findViewById(R.id.footer_message_button).setEnabled(true);
							break;
						}
					}
				}
			}
			
		}
		
    }
	
	
	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
		// Only the roster cursor is held after onLoadFinished, so it is the only one to release.
		if (loader.getId() == ListGroupQuery._TOKEN) {
			mAdapter.swapCursor(null);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("List_Group_Profile_Click",null);
		// The grid item views carry the contact id as their tag; a null tag makes the tap do
		// nothing beyond the tracking event.
		String contactId = (String) v.getTag();
		
		if (contactId != null) {
			Intent mIntentContact = new Intent(Intent.ACTION_VIEW, JalbetorContract.JalbetorContacts.buildContactUri(contactId));
			startActivity(mIntentContact);
		}
		
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		BaseActivity activity = (BaseActivity)getActivity();
		
		if (id == R.id.footer_message_button){
			
			MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("List_Group_SMS_Click", null);
			// The progress stays up until the restarted loader delivers, and onLoadFinished hides
			// it there.
			activity.showLoadProgress("", "");
			reloadCursorLoader(ListGroupDataQuery._TOKEN_PHONE);
			
		} else if (id == R.id.footer_calendar_button){
			
			MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("List_Group_Calendar_Click", null);
			// The calendar button only opens a coming-soon dialog.
			JalbetorCentral.getInstance().onCreateDialog(getActivity(), R.string.app_name, R.string.dialog_alert_feature_coming_soon, R.string.dialog_alert_capitalized_ok );
		
		} else if (id == R.id.footer_email_button){
			
			MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("List_Group_Email_Click", null);
			activity.showLoadProgress("", "");
			reloadCursorLoader(ListGroupDataQuery._TOKEN_EMAIL);
		}
	}
	
	/**
	 * restartLoader discards any earlier result and queries again, so each footer tap and each
	 * edit gets fresh rows; initLoader is used the first time an id is seen, when there is nothing
	 * to restart.
	 */
	private void reloadCursorLoader(int loaderToken) {
		
		Loader<Cursor> tmp = getLoaderManager().getLoader(loaderToken);
		
		if (tmp != null) {
			getLoaderManager().restartLoader(loaderToken, null, this);
		} else {
			getLoaderManager().initLoader(loaderToken, null, this);
		}
	}
	
	//Interface for Contact query onLoadFinished
	public interface ListGroupQuery {
		
		/**
		 * Id 1; the index constants below must follow the order of PROJECTION.
		 */
		int _TOKEN = 1;
		
		String[] PROJECTION = {
			
			"contacts._id",
			"jalbetor_contact_displayname",
			"jalbetor_contact_photo_uri_low",
			"jalbetor_sources",
		};
		
		int GROUP_CONTACT_ID = 0;
		int GROUP_CONTACT_DISPLAYNAME = 1;
		int GROUP_CONTACT_PHOTO_URI_LOW = 2;
		int GROUP_CONTACT_SOURCES = 3;
		
	}
	
	//Interface for Contact Data query onLoadFinished
	public interface ListGroupDataQuery {
		
		/**
		 * Ids 2 and 3 send and ids 4 and 5 only check; onCreateLoader pairs 2 with 4 and 3 with 5.
		 */
		int _TOKEN_PHONE = 3;
		int _TOKEN_EMAIL = 2;
		
		int _TOKEN_CHECK_PHONE = 5;
		int _TOKEN_CHECK_EMAIL = 4;
		
		String[] EMAIL_PROJECTION = {
			
			"DISTINCT jalbetor_rawcontact_origin_name",
			"jalbetor_data_type_id",
			"jalbetor_contact_displayname",
			JalbetorDataType.Email.ADDRESS,
		
		};
		
		String[] PHONE_PROJECTION = {
				
			"DISTINCT jalbetor_rawcontact_origin_name",
			"jalbetor_data_type_id",
			"jalbetor_contact_displayname",
			JalbetorDataType.Phone.ORIGINAL,
		
		};
		
		/**
		 * The address and phone columns have no index here and are looked up by name with
		 * getColumnIndex.
		 */
		int GROUP_CONTACT_SOURCE = 0;
		int GROUP_CONTACT_DATA_TYPE = 1;
		int GROUP_CONTACT_DISPLAYNAME = 2;	
		
	}
}
