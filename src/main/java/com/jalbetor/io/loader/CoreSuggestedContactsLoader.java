/*
 * Gathers, for one contact, the raw contacts already linked to it and candidate raw contacts to
 * suggest for linking, and reports both through LoaderListener. loadSuggestions restarts the
 * linked-contact loader. When that cursor arrives, the contact's display name and item id are read
 * from the first row, the rows are grouped into linked items, and a second loader is started that
 * searches other contacts by the words of that name. Phone numbers found in the rows drive a local
 * phone-lookup search and, through a queue, a background global lookup. A shared operation counter
 * brackets the whole run between onLoadStarted and onLoadFinished, and every candidate passes
 * through addSuggestions, which drops items already linked or suggested.
 */
package com.jalbetor.io.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalbetor.io.internal.Source;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.LinkActivity;
import com.jalbetor.ui.LinkActivity.ItemRawContact;
import com.jalbetor.ui.adapters.LinkAdapter;
import com.jalbetor.util.DataType;
import com.jalbetor.util.DataUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SourcesCloudHelper;
import com.jalbetor.util.Utils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class CoreSuggestedContactsLoader implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Each list argument is a new ArrayList built from the internal map values on every call.
	 */
	public static interface LoaderListener {
		void onLinkedContactsLoaded(
				ArrayList<LinkActivity.ItemRawContact> listItemsLinked);

		void onSuggestedContactsChanged(
				ArrayList<LinkActivity.ItemRawContact> listItemsSuggested);
		
		void onLoadStarted();
		
		void onLoadFinished();
	}

	/**
	 * Each index constant is the position of its column in PROJECTION, so adding or reordering a
	 * column means updating the indexes. _TOKEN and _TOKEN_NAME are the loader ids that
	 * onCreateLoader and onLoadFinished switch on.
	 */
	public interface LinkQuery {
		/**
		 * Bound with the contact id followed by three "0" values, one for each deleted flag.
		 */
		String SEARCH = "contacts._id=? AND jalbetor_contact_deleted=? AND jalbetor_rawcontact_deleted=? AND jalbetor_data_deleted=?";
		String SEARCH_BY_NAME = "jalbetor_data_contact_id!=? AND jalbetor_contact_deleted=? AND jalbetor_rawcontact_deleted=? AND jalbetor_data_deleted=? AND jalbetor_contact_displayname LIKE ? ";
		String SEARCH_BY_NAMES = "jalbetor_data_contact_id!=? AND jalbetor_contact_deleted=? AND jalbetor_rawcontact_deleted=? AND jalbetor_data_deleted=? ";
		String SEARCH_BY_NAME_AND_ORIGIN = "jalbetor_data_contact_id!=? AND jalbetor_contact_deleted=? AND jalbetor_rawcontact_deleted=? AND jalbetor_rawcontact_origin_name=? AND jalbetor_data_deleted=? AND jalbetor_contact_displayname LIKE ? ";

		String[] PROJECTION = { "contacts._id",
				"jalbetor_contact_displayname",
				"jalbetor_rawcontact_origin_name",
				"jalbetor_rawcontact_origin_item_id",
				"jalbetor_rawcontac_origin_account",
				"jalbetor_rawcontact_item_id",
				"jalbetor_data_type_id",
				"data1", "data2",
				"data3", "data4",
				"data5", "data6",
				"data7", "data8",
				"data9",
				"data10",
				"data11", "jalbetor_contact_itemid" };
		int _TOKEN = 0x1;
		int _TOKEN_NAME = 0x2;

		int CONTACT_ID = 0;
		int CONTACT_NAME = 1;
		int RAW_CONTACT_ORIGIN = 2;
		int RAW_CONTACT_ORIGIN_ITEM_ID = 3;
		int RAW_CONTACT_ORIGIN_ACCOUNT = 4;
		int RAW_CONTACT_ITEM_ID = 5;
		int DATA_TYPE_ID = 6;
		int DATA_DATA_1 = 7;
		int DATA_DATA_2 = 8;
		int DATA_DATA_3 = 9;
		int DATA_DATA_4 = 10;
		int DATA_DATA_5 = 11;
		int DATA_DATA_6 = 12;
		int DATA_DATA_7 = 13;
		int DATA_DATA_8 = 14;
		int DATA_DATA_9 = 15;
		int DATA_DATA_10 = 16;
		int DATA_DATA_11 = 17;
		int CONTACT_ITEM_ID = 18;
	}

	/**
	 * Same columns as LinkQuery without contacts._id and the display name, so every index here is
	 * two lower than its LinkQuery counterpart. SEARCH takes a raw contact id and two "0" deleted
	 * flags.
	 */
	private interface LinkRawQuery {

		String SEARCH = "raw_contacts._id=? AND jalbetor_rawcontact_deleted=? AND jalbetor_data_deleted=?";

		String[] PROJECTION = { "jalbetor_rawcontact_origin_name",
				"jalbetor_rawcontact_origin_item_id",
				"jalbetor_rawcontac_origin_account",
				"jalbetor_rawcontact_item_id",
				"jalbetor_data_type_id",
				"data1", "data2",
				"data3", "data4",
				"data5", "data6",
				"data7", "data8",
				"data9",
				"data10",
				"data11" };

		int _TOKEN = 0x1;

		int RAW_CONTACT_ORIGIN = 0;
		int RAW_CONTACT_ORIGIN_ITEM_ID = 1;
		int RAW_CONTACT_ORIGIN_ACCOUNT = 2;
		int RAW_CONTACT_ITEM_ID = 3;
		int DATA_TYPE_ID = 4;
		int DATA_DATA_1 = 5;
		int DATA_DATA_2 = 6;
		int DATA_DATA_3 = 7;
		int DATA_DATA_4 = 8;
		int DATA_DATA_5 = 9;
		int DATA_DATA_6 = 10;
		int DATA_DATA_7 = 11;
		int DATA_DATA_8 = 12;
		int DATA_DATA_9 = 13;
		int DATA_DATA_10 = 14;
		int DATA_DATA_11 = 15;
	}

	PhoneNumberUtil utilPhone = PhoneNumberUtil.getInstance();
	private RawContactInfoLoader currentLoader = null;

	private Context context;
	private LoaderManager loaderManager;
	/**
	 * E.164 numbers queued for the global lookup. Duplicates are skipped on insert, and the queue
	 * is cleared as soon as loadGlobalContacts hands the numbers to the background task.
	 */
	private ArrayList<String> phonesToLookup = new ArrayList<String>();
	/**
	 * Number of loads in flight. Going from 0 to 1 fires onLoadStarted, and every decrement runs
	 * checkLoadingState.
	 */
	private Integer loadOperationCount = 0;
	/**
	 * Set when a loader is created and cleared on its first delivery, so each created load
	 * decrements the counter once even if its loader delivers again.
	 */
	private boolean linkLoadPending = false;
	private boolean nameLoadPending = false;

	private String contactName;
	private long contactId;
	private long groupId;
	/**
	 * Keyed by the hash of origin name concatenated with origin item id. Linked items and global
	 * results use the same key, which is how addSuggestions finds duplicates.
	 */
	private LinkedHashMap<Integer, ItemRawContact> suggestedContacts;
	private LinkedHashMap<Integer, ItemRawContact> linkedContacts;
	private boolean includeGlobal;
	private LoaderListener listener;
	
	
	public CoreSuggestedContactsLoader(Context context,
			LoaderManager loaderManager, LoaderListener listener,
			long contactId, boolean includeGlobal) {
		this.context = context;
		this.loaderManager = loaderManager;
		this.listener = listener;
		this.contactId = contactId;
		this.includeGlobal = includeGlobal;
	}

	/**
	 * restartLoader, rather than initLoader, makes a repeated call reload the linked contacts.
	 * Without a LoaderManager nothing happens.
	 */
	public void loadSuggestions() {
		if (loaderManager != null)
			loaderManager.restartLoader(LinkQuery._TOKEN, null, this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg1) {
		CursorLoader loader = null;
		if (loaderId == LinkQuery._TOKEN) {
			increaseLoadOperationCount();
			linkLoadPending = true;
			loader = new CursorLoader(
					context,
					JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES,
					LinkQuery.PROJECTION, LinkQuery.SEARCH,
					new String[] { String.valueOf(contactId), "0", "0", "0" }, // where
							// clause
							// arguments
					"contacts._id ASC LIMIT 400 ");
		} else {
			// contactName is only set after the linked load delivers, so before that this branch
			// builds nothing and null is returned.
			if (contactName != null) {
				// Each whitespace-separated word becomes a prefix match, and the matches are
				// joined with OR after single quotes and question marks are stripped. For example,
				// "Ana Ruiz" gives ( ...displayname LIKE 'Ana%'  OR ...displayname LIKE 'Ruiz%' ).
				// A leading space yields an empty first word, which becomes LIKE '%'.
				String[] names = contactName.split("\\s+");
				
				String search = LinkQuery.SEARCH_BY_NAMES;
				if (names.length > 0) {
					search += " AND ( ";
					for (int ite = 0; ite < names.length; ite++) {
						search += "jalbetor_contact_displayname LIKE '"+names[ite].replace("'", "").replace("?", "")+"%' ";	
						if (ite != names.length - 1) {
							search += " OR ";
						}
					}
					search += " ) ";
				}
				
				increaseLoadOperationCount();
				nameLoadPending = true;
				// Bound like the linked search, but the first clause is contact id != this
				// contact, so only other contacts are returned.
				loader =
				new CursorLoader(context,
						JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES,
						LinkQuery.PROJECTION,
						search,
						new String[] { String.valueOf(contactId), "0", "0",
								"0" }, // where clause arguments
						"contacts._id ASC LIMIT 400 ");
			}
		}

		return loader;
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == LinkQuery._TOKEN) {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// get the name to search the suggestions

				this.contactName = cursor.getString(LinkQuery.CONTACT_NAME);
				// The first row's contact item id is kept as the value returned by getGroupId.
				this.groupId = cursor.getLong(LinkQuery.CONTACT_ITEM_ID);

				rawContactsFromCursor(cursor, LinkAdapter.LINKED_GROUP);

				// Because this uses initLoader, a later delivery of the linked cursor reuses an
				// existing name loader instead of running it again.
				if (this.loaderManager != null)
					this.loaderManager.initLoader(LinkQuery._TOKEN_NAME, null,
							this);
			}
			// Runs even when the cursor is null or empty, so a load that found nothing still ends
			// its pending operation.
			if (linkLoadPending) {
				linkLoadPending = false;
				decreaseLoadOperationCount();
			}
		} else {

			if (cursor != null && cursor.getCount() > 0) {

				rawContactsFromCursor(cursor, LinkAdapter.SUGGESTED_GROUP);
			}
			if (nameLoadPending) {
				nameLoadPending = false;
				decreaseLoadOperationCount();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// addSuggestions reads linkedContacts, so suggestions can only be merged again after the
		// linked load has delivered.
		linkedContacts = null;
		suggestedContacts = null;
	}

	/**
	 * Groups data rows into one ItemRawContact per origin name plus origin item id. Name and
	 * picture are filled from rows of those types, and numbers are collected from "phone" rows.
	 * Linked results replace linkedContacts and are reported straight away, while suggestion
	 * results go through addSuggestions. The cursor must hold at least one row, since the loop is
	 * a do-while that starts after moveToFirst.
	 */
	private void rawContactsFromCursor(Cursor c, int listGroupId) {

		LinkedHashMap<Integer, ItemRawContact> tmpMap = new LinkedHashMap<Integer, ItemRawContact>();
		Set<String> phonesToQuery = new HashSet<String>();
		c.moveToFirst();

		do {
			String sOriginName = c
					.getString(LinkQuery.RAW_CONTACT_ORIGIN);
			String sOriginItemId = c
					.getString(LinkQuery.RAW_CONTACT_ORIGIN_ITEM_ID);

			if (sOriginName != null && sOriginItemId != null) {
				// For example, origin "x" with item id "12" is keyed on "x12".hashCode(), so every
				// row sharing both values merges into one item.
				int iInternalHashCode = (sOriginName.concat(sOriginItemId))
						.hashCode();
				ItemRawContact oItem = tmpMap
						.get(iInternalHashCode);
				if (oItem == null) {
					oItem = new ItemRawContact();

					oItem.originItemId = sOriginItemId;
					oItem.originName = sOriginName;
					oItem.itemId = c
							.getLong(LinkQuery.RAW_CONTACT_ITEM_ID);
					oItem.contactId = c
							.getLong(LinkQuery.CONTACT_ID);
				}

				String sFieldType = c.getString(LinkQuery.DATA_TYPE_ID);
				if (sFieldType.equalsIgnoreCase("name")) {
					oItem.name = nameFromCursor(c);
				} else if (sFieldType.equalsIgnoreCase("picture")) {
					// Each picture row replaces the list, so only the last picture row for an item
					// is kept.
					Picture picture = pictureFromCursor(c);
					oItem.picture = new ArrayList<Picture>();
					oItem.picture.add(picture);
				} else if (sFieldType.equalsIgnoreCase("phone")) {
					// The raw data2 value is collected here and only normalized later, in
					// loadSuggestionsForPhoneNumbers.
					String sPhoneNumber = c
							.getString(LinkQuery.DATA_DATA_2);
					if (sPhoneNumber != null
							&& sPhoneNumber.trim().length() > 0) {
						phonesToQuery.add(sPhoneNumber);
					}
				}

				tmpMap.put(iInternalHashCode, oItem);
			}
		} while (c.moveToNext());

		if (listGroupId == LinkAdapter.LINKED_GROUP) {
			linkedContacts = tmpMap;
			if (listener != null) {
				listener.onLinkedContactsLoaded(new ArrayList<ItemRawContact>(
						linkedContacts.values()));
			}
		} else {
			addSuggestions(tmpMap);
		}

		// The phone search runs after both linked and suggested loads, but only when includeGlobal
		// is set.
		if (includeGlobal) {
			loadSuggestionsForPhoneNumbers(phonesToQuery);
		}
	}

	/**
	 * Runs queries on the calling thread. For each number, it finds local raw contacts whose
	 * lookup min-match equals the hash of the normalized number, loads their data rows into items
	 * and merges them through addSuggestions. Numbers that are possible for the country from
	 * Utils.getCountry are also queued in E.164 form. checkLoadingState then decides whether the
	 * global lookup starts.
	 */
	private void loadSuggestionsForPhoneNumbers(Set<String> phonesToQuery) {
		LinkedHashMap<Integer, ItemRawContact> tmpMap = new LinkedHashMap<Integer, ItemRawContact>();
		Iterator<String> iteratorPhonesToQuery = phonesToQuery.iterator();

		while (iteratorPhonesToQuery.hasNext()) {
			String phoneNumber = iteratorPhonesToQuery.next();
			String phoneNumberNormalized = PhoneUtils.normalized(context, phoneNumber);

			if (!TextUtils.isEmpty(phoneNumberNormalized)) {
				// The min-match column is compared against the normalized number's String
				// hashCode, passed as decimal text.
				Cursor hash_lookup_cursor = context
						.getContentResolver()
						.query(JalbetorContract.JalbetorPhoneLookup.CONTENT_URI,
								new String[] { "DISTINCT jalbetor_phone_lookup_raw_contact_id" },
								"jalbetor_phone_lookup_min_match =? ",
								new String[] { String
										.valueOf(phoneNumberNormalized.hashCode()) }, null);
				try {
					if (hash_lookup_cursor != null
							&& hash_lookup_cursor.isBeforeFirst()) {
						while (hash_lookup_cursor.moveToNext()) {
							Cursor linkRaws = context
									.getContentResolver()
									.query(JalbetorContract.JalbetorRawContacts.CONTENT_URI_WITH_DATAS,
											LinkRawQuery.PROJECTION,
											LinkRawQuery.SEARCH,
											new String[] {
													hash_lookup_cursor
															.getString(0),
													"0", "0" }, null);

							if (linkRaws != null && linkRaws.isBeforeFirst()) {

								while (linkRaws.moveToNext()) {
									String sOriginName = linkRaws
											.getString(LinkRawQuery.RAW_CONTACT_ORIGIN);
									String sOriginItemId = linkRaws
											.getString(LinkRawQuery.RAW_CONTACT_ORIGIN_ITEM_ID);
									if (sOriginName != null
											&& sOriginItemId != null) {

										int iInternalHashCode = (sOriginName
												.concat(sOriginItemId))
												.hashCode();
										ItemRawContact oItem = tmpMap
												.get(iInternalHashCode);
										if (oItem == null) {
											oItem = new ItemRawContact();
											oItem.originItemId = sOriginItemId;
											oItem.originName = sOriginName;
											oItem.itemId = linkRaws
													.getLong(LinkRawQuery.RAW_CONTACT_ITEM_ID);
										}

										String sFieldType = linkRaws
												.getString(LinkRawQuery.DATA_TYPE_ID);
										if (sFieldType
												.equalsIgnoreCase("name")) {
											oItem.name = nameFromCursor(linkRaws);
										} else if (sFieldType
												.equalsIgnoreCase("picture")) {
											Picture picture = pictureFromCursor(linkRaws);
											// Unlike rawContactsFromCursor, pictures build up here
											// across rows.
											if (oItem.picture == null)
												oItem.picture = new ArrayList<Picture>();

											oItem.picture.add(picture);
										}

										tmpMap.put(iInternalHashCode, oItem);
									}
								}
								linkRaws.close();
							}
						}
					}
					// tmpMap keeps growing across numbers, so later calls pass earlier items
					// again, and addSuggestions skips those already suggested.
					addSuggestions(tmpMap);

				} finally {
					if (null != hash_lookup_cursor)
						hash_lookup_cursor.close();
				}
				// A NumberParseException only leaves the number out of the queue.
				if (utilPhone.isPossibleNumber(phoneNumber, Utils.getCountry(context))) {
					try {
						Phonenumber.PhoneNumber phoneParsed = utilPhone.parse(phoneNumber,
								Utils.getCountry(context));
						String stringPhone = utilPhone.format(phoneParsed,
								PhoneNumberUtil.PhoneNumberFormat.E164);

						synchronized (phonesToLookup) {
							if (!phonesToLookup.contains(stringPhone)) {
								phonesToLookup.add(stringPhone);
							}
						}
					} catch (NumberParseException e) {			
					}
				}
			}
		}
		// Runs even when no number was usable, so a finished load with an empty queue can still
		// report onLoadFinished.
		checkLoadingState();
	}

	/**
	 * Hands an array snapshot of the queued numbers to a new background task and clears the queue,
	 * so checkLoadingState will not start the lookup twice. The counter increase is matched by the
	 * task's onPostExecute or onCancelled.
	 */
	private void loadGlobalContacts() {

		new RawContactInfoLoader().execute(
				phonesToLookup.toArray(new String[phonesToLookup.size()]));
		phonesToLookup.clear();
		increaseLoadOperationCount();
	}

	/**
	 * Keeps only candidates that are neither linked nor already suggested, whose origin name hash
	 * is a key in the cloud source list, whose origin is not "crowdsource" in any case, and whose
	 * name is non-null and not empty. Items are only ever added, so the listener is called just
	 * when the map grew.
	 */
	private void addSuggestions(
			LinkedHashMap<Integer, ItemRawContact> map) {
		if (map != null) {
			if (suggestedContacts == null) {
				suggestedContacts = new LinkedHashMap<Integer, ItemRawContact>();
			}

			int numberOfSuggestions = suggestedContacts.size();
			SparseArray<Source> oSources = SourcesCloudHelper.getInstance().getSourcesCloud();
			for (Integer hashCode : map.keySet()) {
				if (!linkedContacts.containsKey(hashCode)
						&& !suggestedContacts.containsKey(hashCode)) {

					ItemRawContact itemRawContact = map.get(hashCode);
					boolean bSourceValid = (oSources.get(itemRawContact.originName.hashCode()) != null
							&& itemRawContact.originName.equalsIgnoreCase("crowdsource") == false);
					if (bSourceValid) {
						if (itemRawContact.name != null && !itemRawContact.name.isEmpty()) {
							suggestedContacts.put(hashCode, itemRawContact);
						}
					}
				}
			}
			
			if  (listener != null) {
				if (numberOfSuggestions != suggestedContacts.size()) {
					listener.onSuggestedContactsChanged(
							new ArrayList<LinkActivity.ItemRawContact>(suggestedContacts.values()));
				}
			}
		}
	}

	/**
	 * Columns are found by name rather than by fixed index, so the same method serves LinkQuery
	 * and LinkRawQuery cursors.
	 */
	private Picture pictureFromCursor(Cursor c) {
		Picture picture = new Picture();

		picture.largeUrl = c.getString(c
				.getColumnIndex(DataType.Photo.PHOTO_LARGE));
		picture.smallUrl = c.getString(c
				.getColumnIndex(DataType.Photo.PHOTO_SMALL));

		return picture;
	}

	private Name nameFromCursor(Cursor c) {
		Name name = new Name();
		name.firstName = c.getString(c
				.getColumnIndex(DataType.Name.FIRST_NAME));
		name.lastName = c
				.getString(c.getColumnIndex(DataType.Name.LAST_NAME));
		name.middleName = c.getString(c
				.getColumnIndex(DataType.Name.MIDDLE_NAME));
		name.prefix = c.getString(c.getColumnIndex(DataType.Name.PREFIX));
		name.suffix = c.getString(c.getColumnIndex(DataType.Name.SUFFIX));

		return name;
	}

	/**
	 * Runs the global lookup for the queued numbers off the main thread, then turns the results
	 * into suggestion items for addSuggestions.
	 */
	private class RawContactInfoLoader extends
			AsyncTask<String[], Void, List<RawContact>> {

		@Override
		protected List<RawContact> doInBackground(String[]... arg0) {

			List<RawContact> suggestedContacts = null;
			String[] phones = arg0[0];
			if (phones != null) {
				suggestedContacts = DataUtils.getInstance()
						.loadRawContactInfoSync(context, phones, 
								"Merge_Suggestions");
			}
			return suggestedContacts;
		}

		@Override
		protected void onPostExecute(List<RawContact> result) {
			if (listener != null) {
				if (result != null) {
					LinkedHashMap<Integer, ItemRawContact> tmpMap = new LinkedHashMap<Integer, ItemRawContact>();
					for (RawContact globalContact : result) {
						if (globalContact.originName != null
								&& globalContact.originItemId != null) {
							int hashCode = (globalContact.originName
									.concat(globalContact.originItemId))
									.hashCode();

							// Results are merged only when both maps exist; otherwise every result
							// is dropped.
							if (linkedContacts != null &&
									!linkedContacts.containsKey(hashCode) &&
									suggestedContacts != null &&
									!suggestedContacts.containsKey(hashCode)) {

								ItemRawContact oItem = new ItemRawContact();
								oItem.originItemId = globalContact.originItemId;
								oItem.originName = globalContact.originName;
								oItem.name = globalContact.name;
								oItem.picture = globalContact.picture;
								// Global results have no local row to take an item id from, so -1
								// is stored.
								oItem.itemId = -1L;

								tmpMap.put(hashCode, oItem);
							}
						}
					}
					addSuggestions(tmpMap);
				}
			}
			// Decremented whether or not results arrived, matching the increase in
			// loadGlobalContacts.
			decreaseLoadOperationCount();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			decreaseLoadOperationCount();
		}

	}

	/**
	 * onLoadStarted fires only on the 0 to 1 step, so overlapping loads report a single start.
	 */
	private void increaseLoadOperationCount() {
		synchronized (loadOperationCount) {
			if ((loadOperationCount == 0) && (listener != null )) {
				listener.onLoadStarted();
			}
			loadOperationCount++;
		}
	}
	
	/**
	 * Each decrement checks the state again, so the operation that finishes last either starts the
	 * global lookup or reports completion.
	 */
	private void decreaseLoadOperationCount() {
		synchronized (loadOperationCount) {
			loadOperationCount--;
			checkLoadingState();
		}
	}

	/**
	 * Check the phones to query and determine if the global
	 * request is going to start or should notify the callback
	 * when the loading finish.
	 */
	private void checkLoadingState() {
		if ((loadOperationCount == 0) && (listener != null)) {
			// With numbers queued, completion is put off. loadGlobalContacts raises the counter
			// again, and onLoadFinished follows only when that task ends and the queue is empty.
			if ((phonesToLookup.size() != 0) && includeGlobal) {
				loadGlobalContacts();
			}
			else {
				listener.onLoadFinished();
			}
		}
	}
	
	public long getGroupId() {
		return groupId;
	}

	public LinkedHashMap<Integer, LinkActivity.ItemRawContact> getLinkedContacts() {
		return linkedContacts;
	}

	public LinkedHashMap<Integer, ItemRawContact> getSuggestedContacts() {
		return suggestedContacts;
	}
}
