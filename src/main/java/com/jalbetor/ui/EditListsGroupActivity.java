/*
 * Edits one label's title and its contact members, and can delete the label. A first cursor loader
 * fills the grid adapter with the label's visible members, and contacts picked in
 * AddContactsListsGroupActivity are appended to the same adapter. Save starts a second loader over
 * every membership row, including hidden ones, and merges its sorted ids with the adapter's ids.
 * The merge produces remove, update and insert batches, then renames the label if the title
 * changed and returns the result. When the screen was opened to create a new group, cancel, home
 * and back all delete the label row.
 */
package com.jalbetor.ui;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.EditedGroupContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.ListEditGroupAdapter;
import com.jalbetor.ui.widgets.ValidationEditText;
import com.jalbetor.ui.widgets.ValidationEditText.ValidationResult;
import com.jalbetor.ui.widgets.ValidationEditText.ValidationRule;
import com.jalbetor.util.Lists;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EditListsGroupActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, OnClickListener {
	/**
	 * Request code passed to startActivityForResult in addContacts; onActivityResult acts only on
	 * results carrying this code.
	 */
	public static final int ADD_CONTACTS_REQUEST_CODE = 100;
	/**
	 * Result extra set to true after the delete batch succeeds.
	 */
	public static final String GROUP_WAS_DELETED = "group_was_deleted";	
	/**
	 * Result extra holding the label id, sent after a successful save.
	 */
	public static final String GROUP_WAS_EDITED = "group_was_edited";
	/**
	 * Result extra holding the new trimmed title, present only when the title differs from
	 * groupTitle.
	 */
	public static final String GROUP_WAS_RENAMED = "group_was_renamed";
	/**
	 * Title at open time; the validator and the save branch compare the trimmed input against it
	 * to decide whether a rename is needed.
	 */
	private String groupTitle;
	/**
	 * Only the value "Custom" makes the title editor visible.
	 */
	private String groupType;
	private ListEditGroupAdapter mAdapter;
	/**
	 * Label row id as a string, used as the selection argument in every query and batch operation
	 * here.
	 */
	private String mLabelId;
	private ValidationEditText editGroup;
	/**
	 * When true, leaving without saving deletes the label row so no empty label is left behind.
	 */
	private boolean willBeCreatedNewGroup;
	// Contacts picked before the member query first finished. They are added again after it refills the adapter.
	private boolean mMembersLoaded;
	private final ArrayList<EditedGroupContact> mPendingContacts = new ArrayList<EditedGroupContact>();

	/**
	 * Column indices below follow the order of PROJECTION, so the two must change together.
	 */
	public interface ListGroupQuery {
		String[] PROJECTION={"contacts._id", "jalbetor_contact_displayname",
				"jalbetor_contact_photo_uri_low",
				"jalbetor_sources", "contact_was_deleted", "contact_was_created_manually"};

		int GROUP_CONTACT_ID = 0;
		int GROUP_CONTACT_DISPLAYNAME = 1;
		int GROUP_CONTACT_PHOTO_URI_LOW = 2;
		int GROUP_CONTACT_SOURCES = 3;
		int GROUP_CONTACT_WAS_DELETED_BY_USER = 4;
		int GROUP_CONTACT_WAS_CREATED_MANUALLY = 5;
	
		/**
		 * Loader ids: _TOKEN loads the visible members for display and _TOKEN_SAVE_CONTACTS loads
		 * all membership rows for the save diff.
		 */
		final static int _TOKEN = 1;
		final static int _TOKEN_SAVE_CONTACTS = 2;
	}

	/**
	 * Column indices below follow the order of this PROJECTION.
	 */
	public interface ListGroupDataQuery {
		String[] PROJECTION={"jalbetor_rawcontact_origin_name","jalbetor_data_type_id",
				"data1", "data2", "data3", "data4",
				"data5", "data6", "data7", "data8", "data9", "data10" };
		
		int GROUP_CONTACT_SOURCE = 0;
		int GROUP_CONTACT_DATA_TYPE = 1;
		
		final static int _TOKEN_EMAIL = 3;
		final static int _TOKEN_PHONE = 4;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this stays above it.
		if (Utils.hasHoneycomb()) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		}

		setContentView(R.layout.activity_edit_lists_group);

		findViewById(R.id.delete_list).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		GridView mGridView = (GridView) findViewById(R.id.gridView);

		mAdapter = new ListEditGroupAdapter(this, R.layout.item_list_group);
		mGridView.setAdapter(mAdapter);
		
		// A saved bundle takes precedence over the intent, so a recreated activity keeps the
		// values it saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			mLabelId = getIntent().getStringExtra("listId");
			groupTitle = getIntent().getStringExtra("listTitle");
			groupType = getIntent().getStringExtra("listType");
		} else {
			mLabelId = savedInstanceState.getString("listId");
			groupTitle = savedInstanceState.getString("listTitle");
			groupType = savedInstanceState.getString("listType");
		}
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.edit_list_group_title));
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		editGroup = (ValidationEditText) findViewById(R.id.edit_group_title);
		editGroup.setText(groupTitle);
		// Only labels of type "Custom" can be renamed; for other types the editor is hidden but
		// still holds the original title, so no rename is detected on save.
		editGroup.setVisibility("Custom".equals(groupType) ? View.VISIBLE : View.GONE);
		
		// Enter only hides the soft keyboard and consumes the key event, so no newline is added to
		// the title.
		editGroup.setOnKeyListener(new OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
	            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            	imm.hideSoftInputFromWindow(editGroup.getWindowToken(), 0);
	                return true;
	            }
	            return false;
	        }
	    });
	 	// Trimmed empty text is an error; text equal to groupTitle is valid without a query; any
	 	// other text is checked against existing label keys. For example, with groupTitle "Work",
	 	// " Work " trims to "Work" and passes, while "Home" fails if a label keyed "Home" exists.
	 	editGroup.setValidationRule(new ValidationRule() {
				private final static int OK_VALIDATION_CODE = 0;
				private final static int EMPTY_TEXT_VALIDATION_CODE = 1;
				private final static int GROUP_ALREADY_EXISTS_VALIDATION_CODE = 2;
				// Stores the outcome of the last validate call so getErrorDescription can report
				// the matching message.
				private int validationCode;
				
				@Override
				public ValidationResult validate(final ValidationEditText editText) {
					if (editText.getText().toString().trim().length() == 0) {
						validationCode = EMPTY_TEXT_VALIDATION_CODE;
					} else if (!editText.getText().toString().trim().equals(groupTitle)) {
						Cursor c = getContentResolver().query(JalbetorContract.JalbetorLabels.CONTENT_URI, null, "jalbetor_label_key=?", new String[] {editText.getText().toString().trim()}, null);
						try {
							if (c.getCount() == 0) {
								validationCode = OK_VALIDATION_CODE;
							} else {
								validationCode = GROUP_ALREADY_EXISTS_VALIDATION_CODE;
							}
						} finally {
							if (c != null && !c.isClosed()) {
								c.close();
							}
						}
						
					} else {
						validationCode = OK_VALIDATION_CODE;
					}
					
					return validationCode == OK_VALIDATION_CODE ? ValidationResult.VALID
							: ValidationResult.INVALID;
				}

				@Override
				public String getErrorDescription() {
					return validationCode == EMPTY_TEXT_VALIDATION_CODE ? getString(R.string.create_list_group_enter_name_error)
							: (validationCode == GROUP_ALREADY_EXISTS_VALIDATION_CODE ? getString(R.string.create_list_group_name_exists_error) : "");
				}

			});	
			
		// Starts the member query before the picker may be launched, so picks that arrive early
		// are held in mPendingContacts until it finishes.
		reloadCursorLoader(ListGroupQuery._TOKEN);
		
		// The picker opens automatically only on first creation; on recreation the flag comes from
		// the bundle and the picker is not launched again.
		if (savedInstanceState == null) {
			willBeCreatedNewGroup = getIntent().getBooleanExtra("create_new_group", false);
			if (willBeCreatedNewGroup) {
				addContacts();
			}
		} else {
			willBeCreatedNewGroup = savedInstanceState.getBoolean("create_new_group", false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MixPanelUtils.getInstance(EditListsGroupActivity.this)
		.trackMixPanelEvent("List_Edit_View", null);
		// Refreshes the grid when returning to this screen.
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

	/**
	 * Null fields are skipped; on restore a missing key reads back as null, which gives the same
	 * state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mLabelId != null) {
			outState.putString("listId", mLabelId);
		}
		if (groupTitle != null) {
			outState.putString("listTitle", groupTitle);
		}
		if (groupType != null) {
			outState.putString("listType", groupType);
		}
		outState.putBoolean("create_new_group", willBeCreatedNewGroup);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.add_contact, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_add_contact) {
			addContacts();
		} else if (item.getItemId() == android.R.id.home) {
			MixPanelUtils.getInstance(this)
			.trackMixPanelEvent("List_Edit_BackButton_Click", null);
			// Removes the new, unsaved label before normal home navigation.
			if (willBeCreatedNewGroup) {
				getContentResolver().delete(JalbetorContract.JalbetorLabels.CONTENT_URI, "_id =?", new String[] { mLabelId });
			}
			result = super.onOptionsItemSelected(item);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Sends the ids already in the grid as "editable_contact_ids", so the picker knows the current
	 * members; the extra is omitted when the grid is empty.
	 */
	private void addContacts() {
		MixPanelUtils.getInstance(this)
		.trackMixPanelEvent("List_Edit_Add_Click", null);
		Intent intent = new Intent(EditListsGroupActivity.this, AddContactsListsGroupActivity.class);
		if (mAdapter.getCount() > 0) {
			long[] contactIds = new long[mAdapter.getCount()];
			for (int i = 0; i < mAdapter.getCount(); i++) {
				contactIds[i] = mAdapter.getItem(i).getContactId();
			}
			intent.putExtra("editable_contact_ids", contactIds);
		}	
		startActivityForResult(intent, ADD_CONTACTS_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_CONTACTS_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			long[] contactIds = data.getLongArrayExtra("add_contact_ids");
			String[] contactPhotosUriLow = data.getStringArrayExtra("add_contact_photo_uri_low");
			String[] contactDisplayNames = data.getStringArrayExtra("add_contact_displayname");
			String[] contactSources = data.getStringArrayExtra("add_contact_source");
			
			if (contactIds != null) {
				for (int i=0; i<contactIds.length; i++){
					EditedGroupContact contact= new EditedGroupContact();
					contact.setContactId(contactIds[i]);
					contact.setContactPhotoUriLow(contactPhotosUriLow[i]);
					contact.setDisplayName(contactDisplayNames[i]);
					contact.setSourceName(contactSources[i]);
					
					mAdapter.add(contact);
					if (!mMembersLoaded) {
						mPendingContacts.add(contact);
					}
				}
				
				mAdapter.notifyDataSetChanged();
			}
		}
	}
		
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	
		// _TOKEN shows only rows with contact_was_deleted = 0. _TOKEN_SAVE_CONTACTS includes
		// hidden rows so the diff can restore them instead of inserting duplicates. Both sort by
		// display name, and any other id yields null.
		return (id == ListGroupQuery._TOKEN ? new CursorLoader(this,
				JalbetorContract.JalbetorLabels.CONTENT_URI_WITH_CONTACTS, ListGroupQuery.PROJECTION,
				"label_id=? AND contact_was_deleted=?", new String[] { mLabelId, String.valueOf("0") },
				"jalbetor_contact_displayname  COLLATE LOCALIZED ASC") : (id == ListGroupQuery._TOKEN_SAVE_CONTACTS ? new CursorLoader(this,
				JalbetorContract.JalbetorLabels.CONTENT_URI_WITH_CONTACTS, ListGroupQuery.PROJECTION,
				"label_id=?", new String[] { mLabelId },
				"jalbetor_contact_displayname  COLLATE LOCALIZED ASC") : null));
	}
	
	/**
	 * Snapshot of one stored membership row: its contact id plus the hidden and manually-added
	 * flags that decide how the merge treats it.
	 */
	class ContactDescriptor{
		public ContactDescriptor(Long contactId, boolean wasDeletedByUser, boolean wasCreatedManually) {
			this.contactId = contactId;
			this.wasDeletedByUser = wasDeletedByUser;
			this.wasCreatedManually = wasCreatedManually;
		}
		Long contactId;
		boolean wasDeletedByUser;
		boolean wasCreatedManually;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Closes the progress indicator that the save click opens.
		hideLoadProgress();
	
		if (loader.getId() == ListGroupQuery._TOKEN) {
			
			// Rebuilds the adapter from the query and then re-adds picks made before the first
			// load, so none of them are lost.
			mAdapter.clear();
			// Rows are read only when the cursor is still positioned before its first row.
			if (data != null && data.isBeforeFirst() && data.getCount() > 0) {
				while (data.moveToNext()) {
					EditedGroupContact contact = new EditedGroupContact();
					contact.setContactId(data.getLong(ListGroupQuery.GROUP_CONTACT_ID));
					contact.setContactPhotoUriLow(data.getString(ListGroupQuery.GROUP_CONTACT_PHOTO_URI_LOW));
					contact.setDisplayName(data.getString(ListGroupQuery.GROUP_CONTACT_DISPLAYNAME));
					contact.setSourceName(data.getString(ListGroupQuery.GROUP_CONTACT_SOURCES));
				
					mAdapter.add(contact);
				}
			}
			for (EditedGroupContact pending : mPendingContacts) {
				mAdapter.add(pending);
			}
			mPendingContacts.clear();
			// From now on picks go straight to the adapter and are no longer queued.
			mMembersLoaded = true;
			mAdapter.notifyDataSetChanged();
		} else if (loader.getId() ==  ListGroupQuery._TOKEN_SAVE_CONTACTS) {
			ArrayList<ContactDescriptor> oldContactIds = new ArrayList<ContactDescriptor>();
			if (data != null && data.isBeforeFirst()) {
				while (data.moveToNext()) {
					// Nonzero column values are read as true.
					oldContactIds.add(new ContactDescriptor(data.getLong(ListGroupQuery.GROUP_CONTACT_ID), data.getLong(ListGroupQuery.GROUP_CONTACT_WAS_DELETED_BY_USER) != 0, data.getLong(ListGroupQuery.GROUP_CONTACT_WAS_CREATED_MANUALLY) != 0));
				}
			}
			// Both lists are sorted by contact id so the merge below can walk them in step.
			Collections.sort(oldContactIds, new Comparator<ContactDescriptor>() {

				@Override
				public int compare(ContactDescriptor arg0, ContactDescriptor arg1) {
					return arg0.contactId.compareTo(arg1.contactId);
				}
			});
			ArrayList<Long> newContactIds = new ArrayList<Long>();
			for (int i=0; i<mAdapter.getCount(); i++) {
				newContactIds.add(mAdapter.getItem(i).getContactId());
			}
			Collections.sort(newContactIds);
			
			ArrayList<ContentProviderOperation> batchRemove = new ArrayList<ContentProviderOperation>();
			ArrayList<ContentProviderOperation> batchUpdate = new ArrayList<ContentProviderOperation>();
			ArrayList<ContentProviderOperation> batchInsert = new ArrayList<ContentProviderOperation>();
			
			// Merge the two sorted id lists to find removed, restored and added contacts
			int i = 0;
			int j = 0;
			// Example: old [1 hidden and not manual, 3 manual, 5] and new [1, 4, 5]. 1 equals 1,
			// so the row is unhidden; 3 is below 4, so the manual row is deleted; 5 is above 4, so
			// 4 is inserted; 5 equals 5, so nothing changes.
			while (i < oldContactIds.size() && j < newContactIds.size()) {
				Long oldContactId = oldContactIds.get(i).contactId;
				Long newContactId = newContactIds.get(j);
				if (oldContactId.equals(newContactId)) {
					// A row kept in the grid that had been hidden and was not added manually is
					// made visible again; other matching rows are left as they are.
					if (!oldContactIds.get(i).wasCreatedManually && oldContactIds.get(i).wasDeletedByUser) {
						batchUpdate.add(updateContactOperation(mLabelId, oldContactId, false));
					}
				   i++;j++;
				} else if (oldContactId < newContactId) {
					if (oldContactIds.get(i).wasCreatedManually) {
						batchRemove.add(removeContactOperation(mLabelId, oldContactId));
					} else {
						batchUpdate.add(updateContactOperation(mLabelId, oldContactId, true));
					}
			   i++;
			   } 
				else {					
					batchInsert.add(addContactOperation(mLabelId, newContactId));
					j++;
				}
			}
			// Old rows left after the new list is used up were all removed from the grid and get
			// the same delete-or-hide treatment.
			for (int n=i; n<oldContactIds.size(); n++) {
				if (oldContactIds.get(n).wasCreatedManually) {
					batchRemove.add(removeContactOperation(mLabelId, oldContactIds.get(n).contactId));
				} else {
					batchUpdate.add(updateContactOperation(mLabelId, oldContactIds.get(n).contactId, true));
				}
			}
			
			// New ids left after the old list is used up have no stored row and are inserted.
			for (int m=j; m<newContactIds.size(); m++) {
				batchInsert.add(addContactOperation(mLabelId, newContactIds.get(m)));
			}
			
			// The three batches run in order remove, update, insert. A failure in any of them is
			// rethrown as RuntimeException, so the batches after it and the rename are skipped.
			try {
				getContentResolver().applyBatch("com.jalbetor", batchRemove);
				getContentResolver().applyBatch("com.jalbetor", batchUpdate);
				getContentResolver().applyBatch("com.jalbetor", batchInsert);
			} catch (RemoteException e) {
				throw new RuntimeException("Problem applying batch operation", e);
			} catch (OperationApplicationException e) {
				throw new RuntimeException("Problem applying batch operation", e);
			}
			
			// The title was already validated when save was clicked; a rename is written only when
			// the trimmed text differs from the original title.
			String newGroupTitle = editGroup.getText().toString().trim();
			Intent resultIntent = new Intent();
			if (!newGroupTitle.equals(groupTitle)) {
				final ContentValues cv = new ContentValues();
				cv.put("jalbetor_label_key", newGroupTitle);
				getContentResolver().update(JalbetorContract.JalbetorLabels.CONTENT_URI, cv, "_id=?", new String[]{mLabelId});	
				resultIntent.putExtra(GROUP_WAS_RENAMED, newGroupTitle);
			}
			resultIntent.putExtra(GROUP_WAS_EDITED, mLabelId);
			setResult(RESULT_OK, resultIntent);
			finish();
		}		
	}

	/**
	 * Builds a new membership row that sets only label_id and contact_id.
	 */
	private ContentProviderOperation addContactOperation(String labelId, Long contactId) {
		final ContentProviderOperation.Builder builderInsertGroupContact = ContentProviderOperation.newInsert(
				(JalbetorContract.JalbetorLabels.CONTENT_URI_ID_CONTACTS));
		builderInsertGroupContact.withValue("label_id", labelId);
		builderInsertGroupContact.withValue("contact_id", contactId);
		return builderInsertGroupContact.build();
	}
	
	/**
	 * Deletes the single membership row that matches both the label and the contact.
	 */
	private ContentProviderOperation removeContactOperation(String labelId, Long contactId) {
		final ContentProviderOperation.Builder builderDeleteGroupContact = ContentProviderOperation.newDelete(
				(JalbetorContract.JalbetorLabels.CONTENT_URI_ID_CONTACTS));
		builderDeleteGroupContact.withSelection("label_id =? AND contact_id =?", new String[] {
				labelId, contactId.toString() });
		return builderDeleteGroupContact.build();
	}
	
	/**
	 * Sets the hidden flag on one membership row: remove = true writes "1" to hide it, and false
	 * writes "0" to show it again.
	 */
	private ContentProviderOperation updateContactOperation(String labelId, Long contactId, boolean remove) {
		ContentProviderOperation.Builder builderUpdateGroupContact = ContentProviderOperation.newUpdate(
				(JalbetorContract.JalbetorLabels.CONTENT_URI_ID_CONTACTS));
		builderUpdateGroupContact.withValue("contact_was_deleted", remove ? "1" : "0");
		builderUpdateGroupContact.withSelection("label_id =? AND contact_id =?", new String[] {
				labelId, contactId.toString() });	
		return builderUpdateGroupContact.build();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		hideLoadProgress();
	}
	
	/**
	 * Restarts an existing loader so the query runs again, for example when save is clicked a
	 * second time; otherwise it creates the loader.
	 */
	private void reloadCursorLoader(int token) {
		final Loader<Cursor> loader = getSupportLoaderManager().getLoader(token);

		if (loader != null) {
			getSupportLoaderManager().restartLoader(token, null, this);
		} else {
			getSupportLoaderManager().initLoader(token, null, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.delete_list :{
			MixPanelUtils.getInstance(this)
			.trackMixPanelEvent("List_Edit_DeleteList_Click", null);
			// Asks for confirmation, with groupTitle placed into the dialog title.
			setInteractiveDialog(JalbetorCentral.getInstance().onCreateDialog(EditListsGroupActivity.this,
					String.format(getString(R.string.dialog_alert_delete_group_title), groupTitle),
					getString(R.string.dialog_alert_delete_group_description),
					getString(R.string.dialog_alert_delete_group_ok),
					getString(R.string.dialog_alert_delete_group_cancel),
					
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									MixPanelUtils.getInstance(EditListsGroupActivity.this)
									.trackMixPanelEvent("List_Edit_DeleteList_Yes_Click", null);
									// Deletes the label's membership rows before the label row
									// itself, in one batch.
									ArrayList<ContentProviderOperation> batchDelete = Lists.newArrayList();
									ContentProviderOperation.Builder builderDeleteGroupContact = ContentProviderOperation.newDelete(
											(JalbetorContract.JalbetorLabels.CONTENT_URI_ID_CONTACTS));
									builderDeleteGroupContact.withSelection("label_id =?", new String[] {
															mLabelId });
									batchDelete.add(builderDeleteGroupContact.build());
									
									ContentProviderOperation.Builder builderDeleteGroup = ContentProviderOperation.newDelete(
											(JalbetorContract.JalbetorLabels.CONTENT_URI));
									builderDeleteGroup.withSelection("_id =?", new String[] {
												mLabelId });
									batchDelete.add(builderDeleteGroup.build());
									try {
										getContentResolver().applyBatch("com.jalbetor", batchDelete);
										Intent i = new Intent();
										i.putExtra(GROUP_WAS_DELETED, true);
										setResult(RESULT_OK, i);
										finish();
									} catch (RemoteException e) {
										throw new RuntimeException("Problem applying batch operation", e);
									} catch (OperationApplicationException e) {
										throw new RuntimeException("Problem applying batch operation", e);
									}
									// Closes the confirmation dialog if it is still showing.
									Dialog d = getInteractiveDialog();
									if (d != null && d.isShowing()) {
										d.dismiss();
									}
								}
							},
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									MixPanelUtils.getInstance(EditListsGroupActivity.this)
									.trackMixPanelEvent("List_Edit_DeleteList_No_Click", null);
									Dialog d = getInteractiveDialog();
									if (d != null && d.isShowing()) {
										d.dismiss();
									}
								}
							}));
									
		} break;
		case R.id.save:{
			MixPanelUtils.getInstance(this)
			.trackMixPanelEvent("List_Edit_Save_Click", null);
			// An empty member list is not saved; the user sees an information dialog instead.
			// Otherwise progress is shown and the save loader starts, and its onLoadFinished
			// performs every write.
			if (editGroup.validate() != ValidationResult.INVALID) {
				if (mAdapter.getCount() == 0) {
					setInteractiveDialog(JalbetorCentral.getInstance().onCreateDialog(EditListsGroupActivity.this,
							"",
							getString(R.string.edit_list_group_save_empty_list),
							getString(R.string.dialog_alert_capitalized_ok)));
				} else {
					showLoadProgress("", "");
					reloadCursorLoader(ListGroupQuery._TOKEN_SAVE_CONTACTS);
				}
			}
		} break;
		case R.id.cancel:{
			MixPanelUtils.getInstance(this)
			.trackMixPanelEvent("List_Edit_Cancel_Click", null);
			// Removes the new, unsaved label before closing.
			if (willBeCreatedNewGroup) {
				getContentResolver().delete(JalbetorContract.JalbetorLabels.CONTENT_URI, "_id =?", new String[] { mLabelId });
			}
			finish();
		} break;
		default: break;
		}
	}

	@Override
	public void onBackPressed() {
		MixPanelUtils.getInstance(this)
.trackMixPanelEvent("List_Edit_NativeBack_Click", null);
		// Hardware back follows the same rule as cancel and home: a label created for this screen
		// is deleted.
		if (willBeCreatedNewGroup) {
			getContentResolver().delete(JalbetorContract.JalbetorLabels.CONTENT_URI, "_id =?", new String[] { mLabelId });
		}
		super.onBackPressed();
	}
}
