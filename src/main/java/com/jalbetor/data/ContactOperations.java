package com.jalbetor.data;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.Lists;

import java.util.ArrayList;

/**
 * Marks contacts, their raw contacts and likes as deleted, or sets the favorite flags, through
 * batches on the "com.jalbetor" authority, then notifies observers of the contacts URI.
 */
public class ContactOperations {
	private Activity myActivity;
	private DataApi dataApi = new DataApi(JalbetorApplication.getAppContext());

	public ContactOperations(final Activity activity) {
		this.myActivity = activity;
	}

	/**
	 * This methods delete a contact from Jalbetor
	 * @param fullContact contact to be deleted
	 */
	public void deleteContact(FullContact fullContact){
		ArrayList<ContentProviderOperation> operationList = Lists.newArrayList();

		//====================
		//  Update Person Row
		//====================
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorContacts.buildContactUri(fullContact.getContactID()));
		// Matching only rows with deleted = 0 makes the update match nothing for a contact already
		// marked deleted.
		builder.withSelection("jalbetor_contact_deleted =?", new String[]{"0"});
		builder.withValue("jalbetor_contact_deleted", 1);
		operationList.add(builder.build());

		//========================================
		//  Update all the lookup key raw contact 
		//========================================
		// Raw contacts with sync status 2 are flagged as deleted and their sync status reset to 0.
		builder = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorRawContacts.CONTENT_URI);
		builder.withSelection("jalbetor_contact_id =?  AND sync_status =? "
				,new String[]{fullContact.getContactID(), "2"});
		builder.withValue("jalbetor_rawcontact_deleted", 1);
		builder.withValue("sync_status", 0);
		operationList.add(builder.build());

		//====================
		//  Delete like rows
		//====================
		builder = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorLikes.CONTENT_URI); // Set delete flag to all like Rows 
		// Likes reference raw contacts, so the subquery maps the contact id to its raw contact
		// _ids. Like rows are flagged, not removed.
		builder.withSelection("jalbetor_like_contact_id IN  ( SELECT _id FROM raw_contacts WHERE jalbetor_contact_id =? )"
				,new String[]{fullContact.getContactID()});
		builder.withValue("jalbetor_like_deleted", "1");
		operationList.add(builder.build());

		// The activity is finished only after the batch applies. If it fails, the exception
		// propagates and the activity stays open.
		try {
			// Apply all the updates on row level
			myActivity.getContentResolver().applyBatch("com.jalbetor", operationList);
			// notify all the observers 
			myActivity.getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, true);
			myActivity.finish();

		} catch (RemoteException e) {
			// Both checked failures are rethrown unchecked, so callers need no catch.
			throw new RuntimeException("Problem applying batch operation", e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		}
	}

	/**
	 * save favorite (star unstar)
	 * @param fullContact the contact to be saved
	 */
	public void saveFavorite(FullContact fullContact){
		ArrayList<ContentProviderOperation> operationList = Lists.newArrayList();
		// update the Favorite Like
		ContentProviderOperation.Builder favoriteBuilder = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorContacts.buildContactUri(fullContact.getContactID()));
		// Unstarring a contact that has a like record flags that record deleted. Without a record
		// both flags stay 0.
		if(fullContact.isFavorite()) {
			favoriteBuilder.withValue("jalbetor_contact_favorite_deleted", "0");
			favoriteBuilder.withValue("jalbetor_contact_is_favorite", "1");
		}else if(fullContact.hasLikeRecord()){
			favoriteBuilder.withValue("jalbetor_contact_favorite_deleted", "1");
			favoriteBuilder.withValue("jalbetor_contact_is_favorite", "0");
		}else{
			favoriteBuilder.withValue("jalbetor_contact_favorite_deleted", "0");
			favoriteBuilder.withValue("jalbetor_contact_is_favorite", "0");
		}
		operationList.add(favoriteBuilder.build());

		try {
			// Unlike deleteContact, the activity is left open.
			myActivity.getContentResolver().applyBatch("com.jalbetor", operationList);
			myActivity.getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, true);

		} catch (RemoteException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		}
	}
}
