/*
 * Builds the favorites list on the loader's background thread. It reads contacts filtered on
 * phone, favorite and deleted flags by JalbetorQueries.Favorites.VALUES, sorted by display name,
 * then appends up to ten of the most-called contacts not already listed. The first item of each
 * group carries its section header type. A shared id list keeps any contact from appearing twice.
 */
package com.jalbetor.io.loader;

import android.content.Context;
import android.database.Cursor;

import com.jalbetor.data.cursors.HeaderContactCursor;
import com.jalbetor.data.queries.JalbetorQueries;
import com.jalbetor.io.model.interfaces.HeaderContact;
import com.jalbetor.util.LogUtils;

import java.util.ArrayList;

public class FavoritesLoader extends GenericAsyncTaskLoader<ArrayList<HeaderContact>>{
	
	private final static String TAG = LogUtils.makeLogTag(FavoritesLoader.class);
	  
    private Cursor mCursor;
    /**
     * Cap on most-called contacts appended after the favorites.
     */
    private static final int MAX_FRECUENTLY = 10;
    
    public FavoritesLoader(Context context) {
        super(context);
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override public ArrayList<HeaderContact> loadInBackground() {
    	ArrayList<HeaderContact> mTmpBasicList = new ArrayList<HeaderContact>();
    	ArrayList<Long> mTmpIdList = new ArrayList<Long>();
        
    	Context mContext = getContext();
        
    	mCursor = mContext.getContentResolver().query(
    	    	JalbetorQueries.Favorites.URI,
    	        JalbetorQueries.Favorites.PROJECTION,
    	        "jalbetor_contact_has_phone =? AND jalbetor_contact_is_favorite =? AND jalbetor_contact_deleted =?",
    	        JalbetorQueries.Favorites.VALUES,
    	        "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
    	
    	if (mCursor != null) {
    		HeaderContactCursor mBasicCursor = new HeaderContactCursor(mCursor);
        
	        while (mBasicCursor.moveToNext()) {
	            
	            HeaderContact hc = mBasicCursor.fetch();
	            // Only the first favorite gets the favorite header type, which marks the start of
	            // that section.
	            if (mTmpBasicList.size() == 0) {
		            
		        	hc.setHeaderType(HeaderContact.TYPE_HEADER_FAVORITE);
		        }
	            
	            mTmpIdList.add(hc.getID());
	            mTmpBasicList.add(hc);
	        }
        
	        mCursor.close();
    	}
        
        mCursor = mContext.getContentResolver().query(
    	    	JalbetorQueries.MostCalledCallLogs.URI,
    	        JalbetorQueries.MostCalledCallLogs.PROJECTION,
    	        null,
    	        null,
    	        null);
    	
    	if (mCursor != null) {
    		ArrayList<HeaderContact> mTmpMostList = new ArrayList<HeaderContact>();
    		HeaderContactCursor mBasicCursor = new HeaderContactCursor(mCursor);
    		
    		while (mBasicCursor.moveToNext()) {
            
    			HeaderContact hc = mBasicCursor.fetch();
            
            	// Skipping listed ids means a favorite that is also most-called appears once, and
            	// only added contacts count toward the cap.
            	if (!mTmpIdList.contains(hc.getID())) {
            		if (mTmpMostList.size() < MAX_FRECUENTLY) {
            			if (mTmpMostList.size() == 0) {
            				hc.setHeaderType(HeaderContact.TYPE_HEADER_MOST);
            			}
            			mTmpIdList.add(hc.getID());
            			mTmpMostList.add(hc);
            		} else {
            			// Once ten are added, the remaining rows are not read.
            			break;
            		}
            	}
    		}
        
    		mTmpBasicList.addAll(mTmpMostList);
    		mCursor.close();
    	}
    	
        return mTmpBasicList;
    }

    /**
     * Closes the cursor used while loading.
     */
    @Override protected void onReleaseResources(ArrayList<HeaderContact> basicContacts) {
        // mCursor holds whichever query ran last in loadInBackground.
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
