/*
 * Fills the SMS invite screen's adapter sections by chaining cursor loaders, and sends the marked
 * invites as an SMS. onActivityCreated starts only the favourites loader, and only when no loader
 * with that token exists yet. Each finished load in onLoadFinished fills one adapter section and
 * asks for the next loader, in the order favourites, Android phones, recent calls, all contacts;
 * the last step hides the progress indicator shown at the start. The canUpdate flag, fixed at
 * activity creation, gates that whole chain. hasLogTypeColumn, probed before the first load,
 * decides whether the device call-log query filters on a logtype column.
 */
package com.jalbetor.ui;

import android.content.ActivityNotFoundException;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.data.queries.JalbetorQueries;
import com.jalbetor.io.model.InviteDescriptor;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.JalbetorDataType;
import com.jalbetor.util.SMSUtils;

public class ShareCardSMSFragment extends ShareCardFragment  implements LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * True only when this fragment created the favourites loader itself; when the loader already
	 * existed it becomes false and onLoadFinished ignores every delivery.
	 */
	private boolean canUpdate = true;
	/**
	 * Set by checkLogTypeColumn; it stays false if the probe throws.
	 */
	private boolean hasLogTypeColumn = false;
	
	@Override
  	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	        
        // A non-null result means a loader for this token already exists, so the chain is not
        // restarted and the progress indicator is not shown again.
        Loader<Cursor> loader = ((Loader<Cursor>)getLoaderManager().getLoader(FavoriteContactsQuery._TOKEN));
    	if(loader == null)
    	{
    		canUpdate = true;
    		BaseActivity baseAct = (BaseActivity) getSherlockActivity();
			baseAct.showLoadProgress("", getSherlockActivity().getString(R.string.invites_progress_text));
			 mAdapter.setInviteMode(InviteFriendsActivity.InviteMode.viaSms);
			 
			 // Runs before any loader is created so the flag is already set when onCreateLoader
			 // builds the call-log query.
			 checkLogTypeColumn();
			 getLoaderManager().initLoader(FavoriteContactsQuery._TOKEN, null, this);			 
    	}
    	else
    		canUpdate = false;
	}
	
	/**
	 * Probes the device call log for its newest row with _id and logtype. getColumnIndex gives -1
	 * when the column is absent, and any exception is swallowed, so on failure the flag stays
	 * false.
	 */
	private void checkLogTypeColumn()
	{
		try
		{
			// The LIMIT inside the sort text keeps the probe to a single row.
			Cursor countCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, FirstTimeCallLogsQuery.LOGTYPE_PROJECTION, null, null, "_id DESC LIMIT 1");
    		hasLogTypeColumn = countCursor.getColumnIndex(FirstTimeCallLogsQuery.COLUMN_LOGTYPE) != -1;
    		if (countCursor != null) 
            	countCursor.close();
		}
		catch(Exception ex)
		{}
	}
	
	/**
	 * Takes the descriptor built by the superclass and sends its inviteStrings by SMS with request
	 * code 100. If sending fails, it shows an error dialog when showMessageDialog is true and
	 * calls skipInvites otherwise. A missing SMS activity always shows a dialog, and in every case
	 * the superclass descriptor is returned.
	 */
	@Override
	protected InviteDescriptor inviteMarkedFriends(boolean showMessageDialog)
	{		
		InviteDescriptor inviteDes = null;
		
		inviteDes = super.inviteMarkedFriends(showMessageDialog);
		
		try
		{
			// The message format is filled with the current user's id, then the contact card id,
			// both as strings.
			boolean sent = SMSUtils.sendSMSForResult(getSherlockActivity(), inviteDes.inviteStrings, String.format(getString(R.string.contact_card_sms), String.valueOf(JalbetorCentral.getInstance().getCurrentUser().userId), getContactCardId()),100);
			if(sent == false && showMessageDialog == true)
				JalbetorCentral.getInstance().onCreateDialog(getSherlockActivity(), getString(R.string.dialog_alert_title_error), getString(R.string.no_sms), getString(R.string.dialog_alert_capitalized_ok));
			else if(sent==false && showMessageDialog == false)
				skipInvites();
		}
		catch(ActivityNotFoundException ex)
		{
			JalbetorCentral.getInstance().onCreateDialog(getSherlockActivity(), getString(R.string.no_sms), getString(R.string.no_sms), getString(R.string.dialog_alert_capitalized_ok));
		}

		return inviteDes;
	}
		
	/**
	 * Maps a loader token to a CursorLoader and returns null for an unknown id. All three contact
	 * queries share PhoneContactsQuery.PROJECTION and sort by display name with localized
	 * collation.
	 */
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) 
    {
        Loader<Cursor> edgeQuery = null;
        
        if(id == PhoneContactsQuery._TOKEN) 
        {
        	// Arguments in selection order: not deleted "0", has phone "1", data type "phone".
        	String[] selectionArgs = new String[3];
        	selectionArgs[0] = String.valueOf("0");
        	selectionArgs[1] = String.valueOf("1");
        	selectionArgs[2] = "phone";
        	
        	edgeQuery = new CursorLoader(getSherlockActivity(), 
                    JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES, 
                    PhoneContactsQuery.PROJECTION, 
                    "jalbetor_contact_deleted=? AND jalbetor_contact_has_phone=? AND jalbetor_data_type_id=? " , 
                    selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
        }
        else if (id == FavoriteContactsQuery._TOKEN)
        {
        	// Adds a fourth argument, "0" for jalbetor_like_deleted, so only contacts whose like
        	// row is not deleted count as favourites.
        	String[] selectionArgs = new String[4];
        	selectionArgs[0] = String.valueOf("0");
        	selectionArgs[1] = String.valueOf("1");
        	selectionArgs[2] = "phone";
        	selectionArgs[3] = String.valueOf("0");
        	
        	edgeQuery = new CursorLoader(getSherlockActivity(), 
                    JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES, 
                    PhoneContactsQuery.PROJECTION, 
                    "jalbetor_contact_deleted=? AND jalbetor_contact_has_phone=?" + " AND " + "jalbetor_data_type_id=? AND " + "jalbetor_like_deleted=?" , 
                    selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
        }
        else if(id == AndroidContactsQuery._TOKEN)
        {
        	// No data type filter here; the LIKE clause matches any device list containing
        	// "android".
        	String[] selectionArgs = new String[2];
        	selectionArgs[0] = String.valueOf("0");
        	selectionArgs[1] = String.valueOf("1");
        	
        	edgeQuery = new CursorLoader(getSherlockActivity(), 
                    JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES, 
                    PhoneContactsQuery.PROJECTION, 
                    "jalbetor_contact_deleted=? AND jalbetor_contact_has_phone=?" +" AND " + "jalbetor_rawcontact_devices LIKE '%android%'" , 
                    selectionArgs,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
        }
        else if (id == LocalCallLogsQuery._TOKEN)
        {      	
        	// The selection closes the WHERE clause itself to append GROUP BY and HAVING
        	edgeQuery = new CursorLoader(getSherlockActivity(),
        			JalbetorContract.JalbetorCallLog.CONTENT_URI_WITH_PHONE_LOOKUP_AND_DATA,
        			LocalCallLogsQuery.PROJECTION, "jalbetor_call_log_type=?" + " AND (" + "jalbetor_contact_deleted" + " !=? OR contacts._id IS NULL) " + " ) GROUP BY (phone_lookups.jalbetor_phone_lookup_min_match" + ") HAVING (countCalls>1",  JalbetorQueries.MostCalledCallLogs.VALUES, "countCalls DESC LIMIT 5");
        }
        else if (id == FirstTimeCallLogsQuery._TOKEN)
        {
			// These two values apply only when the probe found the column; otherwise selection and
			// arguments are null and the whole call log is read.
			String[] selectionArgs = new String[] {"100", "500"};
        	edgeQuery = new CursorLoader(getSherlockActivity(), 
                    CallLog.Calls.CONTENT_URI,
                    FirstTimeCallLogsQuery.PROJECTION,
                    hasLogTypeColumn ? (FirstTimeCallLogsQuery.COLUMN_LOGTYPE + "=? OR " + FirstTimeCallLogsQuery.COLUMN_LOGTYPE + "=?") : null, 
                    hasLogTypeColumn ? selectionArgs : null,
                    FirstTimeCallLogsQuery.DEFAULT_SORT);
        }
        
        return edgeQuery;
    }

	/**
	 * Dispatches on loader id, so each token in the query interfaces must be distinct. Both
	 * call-log variants lead on to the all-contacts load.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) 
    {
		// Sections load one after another: favourites, Android phones, recent calls, all contacts
		if( canUpdate)
		{
			if(loader.getId() == PhoneContactsQuery._TOKEN)
			{
				mAdapter.populateAllContactsSection(cursor);
				BaseActivity baseAct = (BaseActivity) getSherlockActivity();
				// Hidden only here, at the end of the chain, matching the showLoadProgress call in
				// onActivityCreated.
				baseAct.hideLoadProgress();
			}
			else if(loader.getId() == FavoriteContactsQuery._TOKEN)
			{
				mAdapter.populateFavouriteContactsSection(cursor);
		
				refreshLoader(AndroidContactsQuery._TOKEN, this);
			}
			else if(loader.getId() == AndroidContactsQuery._TOKEN)
			{
				mAdapter.populateAndroidPhonesSection(cursor);
				
				refreshLoader(LocalCallLogsQuery._TOKEN, this);
			}
			else if(loader.getId() == LocalCallLogsQuery._TOKEN)			
			{
	    		mAdapter.populateRecentCallsSection(cursor);
	   			refreshLoader(PhoneContactsQuery._TOKEN, this);
			}
			else if(loader.getId() == FirstTimeCallLogsQuery._TOKEN)			
			{
	    		mAdapter.populateRecentCallsSection(cursor);
				refreshLoader(PhoneContactsQuery._TOKEN, this);
			}
		}	
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{}
	
	/**
	 * The index constants must match positions in PROJECTION. For example, LIKE_DELETED is 6 for
	 * likes.jalbetor_like_deleted, which comes before jalbetor_created at 7. Columns 4 and 5 have
	 * no constant.
	 */
	public interface PhoneContactsQuery 
	{
		public static final int _TOKEN = 1;
	        	
	    public static final String[] PROJECTION = {
	    	"DISTINCT contacts._id",
	    	"contacts.jalbetor_contact_displayname",
	    	"contacts.jalbetor_contact_phone",
	    	"contacts.jalbetor_contact_photo_uri_low",
	    	"contacts.jalbetor_sources",
	    	"contacts.jalbetor_contact_has_phone",
	    	"likes.jalbetor_like_deleted",
	    	"likes.jalbetor_created",
	    	"data_contacts._id"
	    };
	    
	    public static final int CONTACT_ID = 0;
	    public static final int CONTACT_DISPLAYNAME = 1;
	    public static final int CONTACT_PHONE = 2;
	    public static final int CONTACT_PHOTO_URI_LOW = 3;
	    public static final int LIKE_CREATED = 7;
	    public static final int LIKE_DELETED = 6;
	    public static final int DATA_CONTACT_ID = 8;
	}
	
	/**
	 * Token 4 starts the chain and is the id onActivityCreated checks for an existing loader.
	 */
	public interface FavoriteContactsQuery
	{
		public static final int _TOKEN = 4;
	}
	
	public interface AndroidContactsQuery
	{
		public static final int _TOKEN = 3;
	}
	
	public interface LocalCallLogsQuery
	{
		public static final int _TOKEN = 2;
		
		 /**
		  * The countCalls alias is what the LocalCallLogs selection's HAVING clause and its sort
		  * order refer to.
		  */
		 public static final String[] PROJECTION = {
		    	"DISTINCT contacts._id", //0
		    	"jalbetor_call_log_number", //1
		    	JalbetorDataType.Phone.ORIGINAL, //2
		    	"jalbetor_contact_displayname", //3
		    	"jalbetor_contact_photo_uri_low", //4
		    	JalbetorDataType.Email.ADDRESS, //5
		    	"data_contacts._id", //6
		    	JalbetorDataType.Email.TYPE, //7
		    	"COUNT(jalbetor_call_log_number)" + " AS " + "countCalls"
		    };
		    
		    public static final int CONTACT_ID = 0;
		    public static final int CALL_LOG_NUMBER = 1;
		    public static final int DISPLAY_NAME = 3;
		    public static final int CONTACT_PHOTO = 4;
		    public static final int CONTACT_EMAIL = 5;
		    public static final int DATA_CONTACT_ID = 6;
		    public static final int CONTACT_EMAIL_TYPE = 7;
		    /**
		     * These follow the pattern of the LocalCallLogs selection: the leading " ) " ends the
		     * WHERE text and the open parenthesis after GROUP BY is left for the text that follows
		     * to close.
		     */
		    public static final String groupBy = " ) GROUP BY (phone_lookups.jalbetor_phone_lookup_contact_id";
		    public static final String groupByEmail = " ) GROUP BY (" + JalbetorDataType.Email.ADDRESS;
		    public static final String LIMIT = "LIMIT 5";
	}
	
	public interface FirstTimeCallLogsQuery
	{
		public static final int _TOKEN = 5;
		
		/**
		 * Read through the platform call-log provider only after checkLogTypeColumn confirms that
		 * the column exists.
		 */
		public static final String COLUMN_LOGTYPE = "logtype"; 
		public static final String[] PROJECTION = {
	    	CallLog.Calls._ID, //0,
	    	CallLog.Calls.NUMBER, //1
	    	CallLog.Calls.CACHED_NAME // 2
		    };
		
		/**
		 * Used only by the probe query in checkLogTypeColumn.
		 */
		public static final String[] LOGTYPE_PROJECTION = {
	    	CallLog.Calls._ID, //0,
	    	COLUMN_LOGTYPE
		    };
		
		public static final String DEFAULT_SORT = CallLog.Calls.DEFAULT_SORT_ORDER;
	    
	    /**
	     * Positions in PROJECTION: _ID at 0, NUMBER at 1, CACHED_NAME at 2.
	     */
	    public static final int CALL_LOG_ID = 0;
	    public static final int CALL_LOG_NUMBER = 1;
	    public static final int CALL_LOG_NAME = 2;
	}
	

}
