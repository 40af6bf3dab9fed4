/*
 * Links and unlinks raw contacts across contacts in the local contact provider, and hosts a screen
 * that lists a contact's linked and suggested raw contacts. The static merge and unmerge methods
 * find a raw contact by its origin name and origin item id. They move that raw contact and its
 * data rows to another contact, or create it there, and then call generateHeaderContact to rebuild
 * the summary columns of each affected contact. The activity feeds loader callbacks into a grouped
 * adapter, and it reloads after the search screen returns. generateHeaderContact reads the static
 * oSources map, which only onCreate fills, so the activity must be created before merge or unmerge
 * runs.
 */
package com.jalbetor.ui;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import com.jalbetor.R;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.internal.Weight;
import com.jalbetor.io.loader.CoreSuggestedContactsLoader;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.LinkAdapter;
import com.jalbetor.ui.widgets.HeaderListView;
import com.jalbetor.util.DataType;
import com.jalbetor.util.IdGeneratorByRandom;
import com.jalbetor.util.Lists;
import com.jalbetor.util.SourcesCloudHelper;
import com.jalbetor.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Screen for one contact, identified by lContactId, that also implements the suggestion loader
 * callbacks so that loaded linked and suggested raw contacts land in the adapter groups.
 */
public class LinkActivity extends BaseActivity implements CoreSuggestedContactsLoader.LoaderListener {
    /**
     * Request code for the search screen; onActivityResult reloads suggestions only when this code
     * comes back.
     */
    private static final int LINK_SEARCH_REQUEST_CODE = 1961;
    /**
     * Intent extra keys shared with the search screen; ID_CONTACT_LINK also keys the saved
     * instance state.
     */
    public static final String NAME_CONTACT_LINK = "name_contact_link";
    public static final String ID_CONTACT_LINK = "id_contact_link";
    public static final String GROUP_CONTACT_LINK = "group_contact_link";
    /**
     * Title shown once linked contacts load; stays empty when the intent carries no name extra.
     */
    private String contactDisplayName = "";
    /**
     * Contact being edited, restored from saved state or taken from the intent, defaulting to 0
     * when the extra is absent.
     */
    private long lContactId;
    /**
     * Group id copied from the loader when linked contacts load, then forwarded to the search
     * screen; it stays 0 until a non-empty linked list arrives.
     */
    private long lGroupId;
    private LinkAdapter mAdapter;
    private HeaderListView mLinkListView;
    private CoreSuggestedContactsLoader loader;
	/**
	 * Sources keyed by the hashCode of their origin name, used to look up per-source weights when
	 * rebuilding a contact header.
	 */
	public static SparseArray<Source> oSources;
	/**
	 * Set to true by storeRawLocal and generateHeaderContact, and reset to false at the end of
	 * onCreate.
	 */
	private static boolean bChange;

    /**
     * Raw contact model extended with the contact it belongs to and its item id, as passed between
     * the loader, the adapter and merge or unmerge.
     */
    public static class ItemRawContact extends RawContact {
        public long contactId;
        public long itemId;
    }

    /**
     * Attaches the raw contact identified by item's origin name and origin item id to lContactId.
     * An existing raw row is moved along with its data rows, and a merge operation is queued. When
     * no row matches, a new raw row and its data are inserted under lContactId. In both cases the
     * header of lContactId is rebuilt at the end.
     */
    public static void merge(Context mContext, LinkActivity.ItemRawContact item, long lContactId, long lGroupId) {
  	   // Only the first matching row is used; columns 0, 1 and 2 are read by index below, so the
  	   // projection order matters.
  	   Cursor cursorRawContact = mContext.getContentResolver().query(JalbetorContract.JalbetorRawContacts.CONTENT_URI,
               new String[] { "_id", "jalbetor_contact_id" , "jalbetor_rawcontact_item_id" },
               "jalbetor_rawcontact_origin_name=? AND " +
               "jalbetor_rawcontact_origin_item_id=?",
               new String[] { item.originName , item.originItemId }, null);

        // A newly returned cursor is positioned before the first row even when it is empty, so a
        // query with no match still enters this block and reaches the storeRawLocal branch.
        if( cursorRawContact != null && cursorRawContact.isBeforeFirst() ){

        	if( cursorRawContact.moveToNext()){
        		// Old contact id
        		long lContactIdOld = cursorRawContact.getLong(1);
        		// We update it with values of new contact
                ContentValues values = new ContentValues();
                // Repoints the raw contact to the target contact; column 1 still holds the
                // previous contact id, read just above.
                values.put("jalbetor_contact_id", lContactId);
	        	// An item id of "-1" updates only this row by _id. Any other value updates every
	        	// raw row that shares that item id, so all of them follow the move together.
	        	if (cursorRawContact.getString(2).equalsIgnoreCase("-1") )
	        		mContext.getContentResolver().update(JalbetorContract.JalbetorRawContacts.CONTENT_URI,
	                        values, "_id =?", new String[] { cursorRawContact.getString(0) } );
	        	else
	        		mContext.getContentResolver().update(JalbetorContract.JalbetorRawContacts.CONTENT_URI,
	                        values, "jalbetor_rawcontact_item_id =?", new String[] { cursorRawContact.getString(2) } );

	          	// We put new contact_id into our datas
    			ContentValues valuesData = new ContentValues();
    			valuesData.put("jalbetor_data_contact_id", lContactId);
                // Data rows carry their own contact id, so they must be moved separately or they
                // would still be counted under the old contact.
                mContext.getContentResolver().update(JalbetorContract.JalbetorDatas.CONTENT_URI, valuesData,
                        "jalbetor_data_rawcontact_id =?", new String[] {cursorRawContact.getString(0) });

                // Generate header contact
                generateHeaderContact(mContext, String.valueOf(lContactIdOld));
                
            	// Must run after the header of the old contact is rebuilt. If the moved raw
            	// contact was its only source, that rebuild marks the old contact deleted.
            	ContentValues valuesMerge = new ContentValues();
        		// Status 4 marks a merge, and unmerge writes 5; the row records the group and item
        		// id so the change can be sent later.
        		valuesMerge.put("sync_status"  , 4);
        		valuesMerge.put("jalbetor_merge_operations_groupid"  , lGroupId);
        		valuesMerge.put("jalbetor_merge_operations_itemid"  , cursorRawContact.getString(2) );
        		mContext.getContentResolver().insert(JalbetorContract.JalbetorMergeOperations.CONTENT_URI, valuesMerge);
        		// The third argument is syncToNetwork, false here, while unmerge and the other
        		// rebuild paths pass true.
        		mContext.getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, false);

        	}else{
        		// No existing raw row matched, so the item is inserted fresh under lContactId with
        		// its name, addresses, about text and pictures.
        		storeRawLocal(mContext, item, lContactId);
        	}
        	// Runs for both branches, so the target contact's display name, phone, sources and
        	// photo columns reflect the newly attached data.
        	generateHeaderContact(mContext, String.valueOf(lContactId));
        	cursorRawContact.close();
        }
    }

    /**
     * Detaches the raw contact matching item from lContactId. A local-only raw contact, with item
     * id -1, is flagged deleted and its data rows are removed. Any other raw contact is moved to a
     * newly created contact, and an unmerge operation is queued. The header of lContactId is
     * rebuilt afterwards in both cases.
     */
    public static void unmerge( Context mContext, LinkActivity.ItemRawContact item, long lContactId, long lGroupId) {
        Cursor cursorRawContact = mContext.getContentResolver().query(JalbetorContract.JalbetorRawContacts.CONTENT_URI,
                new String[] { "_id", "jalbetor_contact_id" , "jalbetor_rawcontact_item_id" },
                "jalbetor_rawcontact_origin_name=? AND " +
                "jalbetor_rawcontact_origin_item_id=?",
                new String[] { item.originName , item.originItemId }, null);        
        // Check the cursor
        if( cursorRawContact != null && cursorRawContact.isBeforeFirst() ){

        	if( cursorRawContact.moveToNext()){
        		// Here the item id column is compared as a long, while merge compares the same
        		// column as the string "-1".
        		if (cursorRawContact.getLong(2) == -1){
        			// Remove local raw
        			ContentValues values = new ContentValues();
        			// The raw row is flagged rather than deleted, and its data rows are deleted
        			// outright. The header query filters on both, so neither shows up in the
        			// rebuilt contact.
        			values.put("jalbetor_rawcontact_deleted", 1);
        			mContext.getContentResolver().update(JalbetorContract.JalbetorRawContacts.CONTENT_URI,
        					values, "_id =?", new String[] { cursorRawContact.getString(0) });
        			mContext.getContentResolver().delete(JalbetorContract.JalbetorDatas.CONTENT_URI, "jalbetor_data_rawcontact_id =?", new String[] { cursorRawContact.getString(0) } );

        		}else{
        			// Create a new contact
            		ContentValues values = new ContentValues();
            		// The new contact's item id is a hashed long built from the current time in
            		// milliseconds and the device UID from Utils.getUID.
            		values.put("jalbetor_contact_itemid", new IdGeneratorByRandom().generateHashedLongId(String.valueOf(System.currentTimeMillis()), Utils.getUID(mContext)));
                    // ContentUris.parseId reads the trailing numeric segment of the returned uri
                    // as the new row's _id.
                    Uri contactUri = mContext.getContentResolver().insert(JalbetorContract.JalbetorContacts.CONTENT_URI, values);
                    String sContactId = String.valueOf(ContentUris.parseId(contactUri));
                    
                    // We store new contact_id into our raw contact
                    ContentValues valuesRaw = new ContentValues();
            		valuesRaw.put("jalbetor_contact_id", sContactId);
                    mContext.getContentResolver().update(JalbetorContract.JalbetorRawContacts.CONTENT_URI, valuesRaw, "_id =?", new String[] { cursorRawContact.getString(0) });
                    
                    // We put new contact_id into our datas
        			ContentValues valuesData = new ContentValues();
        			valuesData.put("jalbetor_data_contact_id", sContactId);
                    mContext.getContentResolver().update(JalbetorContract.JalbetorDatas.CONTENT_URI, valuesData, "jalbetor_data_rawcontact_id =?", new String[] { cursorRawContact.getString(0) });
                    
                    // Generate header contact
                    generateHeaderContact(mContext, sContactId);
                    
                    
                	ContentValues valuesMerge = new ContentValues();
            		// Status 5 marks an unmerge; the item id stored is the detached raw contact's,
            		// not the new contact's.
            		valuesMerge.put("sync_status"  , 5);
            		valuesMerge.put("jalbetor_merge_operations_groupid"  , lGroupId);
            		valuesMerge.put("jalbetor_merge_operations_itemid"  , cursorRawContact.getString(2) );
            		mContext.getContentResolver().insert(JalbetorContract.JalbetorMergeOperations.CONTENT_URI, valuesMerge);
            		// syncToNetwork is true here, unlike the notification at the end of merge.
            		mContext.getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, true);

                    
            	}// Generate header contact
            	// Rebuilds the contact that lost the raw contact. With no data rows left,
            	// generateHeaderContact sets its deleted flag.
            	generateHeaderContact(mContext, String.valueOf(lContactId));
        	}
        	// Only reached when the cursor is non-null, so a null cursor means nothing is changed
        	// and nothing is closed.
        	cursorRawContact.close();
        }
    }

    /**
     * Inserts one raw contact row and its data rows in a single batch: a name row, one row per
     * address, an about row and one row per picture. Each data row gets its raw contact id from
     * the result of the first operation.
     */
    private static void storeRawLocal(Context mContext,
            LinkActivity.ItemRawContact raw, long lContactId) {
        bChange = true;
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        // The batch is still empty here, so this index is 0, the position of the raw insert that
        // every data row back-references.
        int iNumberOperationRawcontact = batch.size();

        ContentProviderOperation.Builder builderRaw = ContentProviderOperation
                .newInsert(JalbetorContract.JalbetorRawContacts.CONTENT_URI);
        builderRaw.withValue("jalbetor_contact_id", lContactId);
        builderRaw.withValue("jalbetor_rawcontact_origin_item_id", raw.originItemId);
        builderRaw.withValue("jalbetor_rawcontac_origin_account" ,null);

        // New local raw contacts start at origin version "0" and sync_status 0, with a random
        // local id and the current time as the creation time.
        builderRaw.withValue("jalbetor_rawcontact_origin_version", "0");
        builderRaw.withValue("jalbetor_rawcontact_local_id",
                new IdGeneratorByRandom().generateLongId());
        builderRaw.withValue("jalbetor_rawcontact_origin_name", raw.originName);
        builderRaw.withValue("jalbetor_rawcontact_origin_item_url", raw.originItemUrl);

        builderRaw.withValue("sync_status", 0);
        builderRaw.withValue("jalbetor_rawcontact_created",
                System.currentTimeMillis());
        // Lets the provider yield its transaction at this operation; it is the first operation, so
        // the raw insert and its data rows still run after that point.
        builderRaw.withYieldAllowed(true);
        batch.add(builderRaw.build());

        if (raw.name != null) {
            ContentProviderOperation.Builder builderData = ContentProviderOperation
                    .newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
            builderData.withValue("jalbetor_data_contact_id", lContactId);
            // withValueBackReference fills this column with the id from the result at index 0, the
            // raw insert, so the data row never needs the raw id in advance.
            builderData.withValueBackReference("jalbetor_data_rawcontact_id",
                    iNumberOperationRawcontact);
            builderData.withValue("jalbetor_data_type_id", "name");

            builderData.withValue(DataType.Name.FIRST_NAME, raw.name.firstName);
            builderData.withValue(DataType.Name.MIDDLE_NAME, raw.name.middleName);
            builderData.withValue(DataType.Name.LAST_NAME, raw.name.lastName);
            // The stored display name comes from Name.getDisplayName, the same method the header
            // rebuild uses to decide whether a name counts.
            builderData.withValue(DataType.Name.DISPLAY_NAME, raw.name.getDisplayName());
            builderData.withValue(DataType.Name.SUFFIX, raw.name.suffix);
            builderData.withValue(DataType.Name.PREFIX, raw.name.prefix);
            batch.add(builderData.build());
        }

        if (raw.address != null) {
            for (int i = 0; i < raw.address.size(); i++) {
                ContentProviderOperation.Builder builderData = ContentProviderOperation
                        .newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                builderData.withValue("jalbetor_data_contact_id", lContactId);
                builderData.withValueBackReference("jalbetor_data_rawcontact_id",
                        iNumberOperationRawcontact);
                builderData.withValue("jalbetor_data_type_id", "address");
                // If address1, country, zip, city and state are all null, the row is still
                // inserted, but with only the contact id, raw id and type.
                if (raw.address.get(i).address1 != null || raw.address.get(i).country != null
                        || raw.address.get(i).zip != null || raw.address.get(i).city != null
                        || raw.address.get(i).state != null) {
                    // Joins address1, city, state and country, each with a trailing space and
                    // skipping nulls, while zip is left out. For example, address1 "1 Main St", a
                    // null city, state "CA" and country "US" give "1 Main St CA US ".
                    String sCompleteAddress = (raw.address.get(i).address1 != null ?
                            new StringBuilder().append(raw.address.get(i).address1).append(" ").toString() : "")
                            + (raw.address.get(i).city != null ? new StringBuilder()
                                    .append(raw.address.get(i).city).append(" ").toString() : "")
                            + (raw.address.get(i).state != null ? new StringBuilder()
                                    .append(raw.address.get(i).state).append(" ").toString() : "")
                            + (raw.address.get(i).country != null ? new StringBuilder()
                                    .append(raw.address.get(i).country).append(" ").toString() : "");

                    builderData.withValue(DataType.Address.COMPLETE, sCompleteAddress);
                    builderData.withValue(DataType.Address.ADDRESS1,
                            raw.address.get(i).address1);
                    builderData.withValue(DataType.Address.COUNTRY, raw.address.get(i).country);
                    builderData.withValue(DataType.Address.ZIP, raw.address.get(i).zip);
                    builderData.withValue(DataType.Address.CITY, raw.address.get(i).city);
                    builderData.withValue(DataType.Address.STATE, raw.address.get(i).state);
                }
                batch.add(builderData.build());
            }
        }
        if (raw.about != null) {
            ContentProviderOperation.Builder builderData = ContentProviderOperation
                    .newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
            builderData.withValue("jalbetor_data_contact_id", lContactId);
            builderData.withValueBackReference("jalbetor_data_rawcontact_id",
                    iNumberOperationRawcontact);
            builderData.withValue("jalbetor_data_type_id", "about");
            builderData.withValue(DataType.About.ABOUT, raw.about);
            batch.add(builderData.build());

        }
        if (raw.picture != null) {
            for (int i = 0; i < raw.picture.size(); i++) {
                ContentProviderOperation.Builder builderData = ContentProviderOperation
                        .newInsert(JalbetorContract.JalbetorDatas.CONTENT_URI);
                builderData.withValue("jalbetor_data_contact_id", lContactId);
                builderData.withValueBackReference("jalbetor_data_rawcontact_id",
                        iNumberOperationRawcontact);
                builderData.withValue("jalbetor_data_type_id", "picture");
                builderData.withValue(DataType.Photo.PHOTO_LARGE, raw.picture.get(i).largeUrl);
                builderData.withValue(DataType.Photo.PHOTO_SMALL, raw.picture.get(i).smallUrl);
                batch.add(builderData.build());
            }
        }
        try {
            // All operations run through the contract authority; a RemoteException or an
            // OperationApplicationException is rethrown unchecked, so callers get no
            // partial-success result.
            mContext.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
    		mContext.getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, true);
        } catch (RemoteException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    /**
     * Rebuilds the summary columns of contact idNative from all its non-deleted data rows. Names,
     * phones, pictures and works are sorted by source weight, the first of each is chosen, and a
     * single update is written; with no rows left, the contact is only flagged deleted.
     */
    private static void generateHeaderContact(Context mContext, String idNative) {
        bChange = true;
        // Update header contact
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        // Search datas with this contact id
        Cursor cursorData = mContext.getContentResolver().query(JalbetorContract.JalbetorRawContacts.CONTENT_URI_WITH_DATAS, null,
                "jalbetor_data_contact_id=? AND "+ 
        		"jalbetor_rawcontact_deleted =? ", 
        		new String[] {idNative, "0"}, null);
        // Stays true only if the cursor is null or returns no rows, which selects the deleted-flag
        // update below.
        boolean isNoData = true;
        ContactSorted contactSorted = new ContactSorted();
        // Collect names, phones, pictures and works from the datas, weighted by source
        if(cursorData != null && cursorData.isBeforeFirst()){
            while(cursorData.moveToNext()){
                isNoData = false;
                String sourceName = cursorData.getString(cursorData.getColumnIndex("jalbetor_rawcontact_origin_name"));
                // Rows without an origin name use the "default" source weights.
                if(sourceName == null){ sourceName = "default"; }
                
                Weight weight; 
                // The lookup key is the hashCode of the source name, matching how oSources is
                // keyed.
                if(oSources.get(sourceName.hashCode()) != null )
                	weight = oSources.get(sourceName.hashCode()).getWeight();
                else
                	weight = oSources.get("default".hashCode()).getWeight(); 
                
                // Only the name, phone, picture and work types feed the header; other types still
                // count as data and still add their source below.
                String mimeType = cursorData.getString(cursorData.getColumnIndex("jalbetor_data_type_id"));
                if("name".equals(mimeType)){
                    Name name = new Name();
                	
                    name.firstName = cursorData.getString(cursorData.getColumnIndex(DataType.Name.FIRST_NAME));
                    name.middleName = cursorData.getString(cursorData.getColumnIndex(DataType.Name.MIDDLE_NAME));
                    name.lastName = cursorData.getString(cursorData.getColumnIndex(DataType.Name.LAST_NAME));
                	// Names whose display name is empty are left out. A contact whose only name
                	// row is blank then falls back to company or phone for its display name.
                	if( name.getDisplayName().length() > 0 )
                    contactSorted.names.add(new WeightedField<Name>(sourceName,	weight.getName(), name));
                }else if("phone".equals(mimeType)){
                    Phone phone = new Phone();
                    phone.original = cursorData.getString(cursorData.getColumnIndex(DataType.Phone.ORIGINAL));
                    contactSorted.phones.add(new WeightedField<Phone>(sourceName, weight.getPhone(), phone));
                }else if(mimeType.equals("picture")){
                    Picture picture = new Picture();
                    picture.smallUrl = cursorData.getString(cursorData.getColumnIndex(DataType.Photo.PHOTO_SMALL));
                    picture.largeUrl = cursorData.getString(cursorData.getColumnIndex(DataType.Photo.PHOTO_LARGE));
                    contactSorted.pictures.add(new WeightedField<Picture>(sourceName, weight.getPicture(), picture));
                }else if(mimeType.equals("work")){
                    Work twork = new Work();
                    twork.company = cursorData.getString(cursorData.getColumnIndex(DataType.Work.COMPANY));
                    twork.position = cursorData.getString(cursorData.getColumnIndex(DataType.Work.TITLE));
                    contactSorted.works.add(new WeightedField<Work>(sourceName, weight.getWork(), twork));
                }
                // Adds the raw origin name, not the "default" substitute, so each distinct origin
                // appears once in the sources set.
                contactSorted.sources.add(cursorData.getString(cursorData.getColumnIndex("jalbetor_rawcontact_origin_name")));
                 
            }
        }
        
        if(cursorData != null){ cursorData.close(); }
        // Here we extract from the list what we want to display in 
        // the header for each contact
        String displayName = null;
        String displayNameAlt = "";
        String phone_number = null;
        boolean has_phone = false;
        // first() takes the lowest element under WeightedField's ordering, which carries the
        // per-source weight. Entries that compare equal are kept only once by the TreeSet.
        if (contactSorted.names != null && contactSorted.names.size() > 0) {
            Name tempName = contactSorted.names.first().getValue();
            displayName = tempName.getDisplayName();
            displayNameAlt = tempName.getDisplayAltName();
        }
        if (contactSorted.phones != null && contactSorted.phones.size() > 0) {
            Phone pho = contactSorted.phones.first().getValue();
            phone_number = pho.original;
            has_phone = true;
        }
        if (contactSorted.pictures != null && contactSorted.pictures.size() > 0) {
            Picture pic = contactSorted.pictures.first().getValue();
            String smallUrl = pic.smallUrl;
            String largeUrl = pic.largeUrl;
        }

        // No name, so display the company or the phone number
        if (displayName == null) {
            // Fallback order is the first work's company, then the first phone's original number,
            // then the empty string; the alternate name follows the same choice.
            displayName = "";
            if (contactSorted.works != null && contactSorted.works.size() > 0) {
                displayName = contactSorted.works.first().getValue().company;
                displayNameAlt =  contactSorted.works.first().getValue().company ;
            } else if (contactSorted.phones != null && contactSorted.phones.size() > 0) {
                Phone pho = contactSorted.phones.first().getValue();
                displayName = pho.original;
                displayNameAlt = pho.original;
            }
        }
        // The anonymous TypeToken subclass keeps the Set<String> generic type, so Gson writes the
        // sources as a JSON array of strings.
        Type setType = new TypeToken<Set<String>>() {}.getType();

        String myListSources = new Gson().toJson(contactSorted.sources, setType);

        // Prepare update values for the contact table
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(JalbetorContract.JalbetorContacts.CONTENT_URI);

        // One update per rebuild, selected by _id, so only contact idNative changes.
        builder.withSelection("_id =? ",
                new String[] { idNative });

        // If the contact has no data left, we mark it as deleted
        if (isNoData) {
            // Only the deleted flag is written; the display name, phone and photo columns keep
            // their earlier values.
            builder.withValue("jalbetor_contact_deleted", 1);
        } else {
            // Update with all the fields extracted above from various sources
            builder.withValue("jalbetor_contact_displayname", displayName);
            builder.withValue("jalbetor_contact_displayname_alt", displayNameAlt);
            builder.withValue("jalbetor_sources", myListSources);
            builder.withValue("jalbetor_contact_phone", phone_number);
            builder.withValue("jalbetor_contact_has_phone", has_phone ? 1 : 0);

            // Low and high photo columns get the same images uri for "id", with the current time
            // in milliseconds appended as a last path segment, so the value is different on every
            // rebuild.
            final String valueUri = JalbetorContract.JalbetorImages.buildImagesUri("id")
                    .buildUpon().appendPath(String.valueOf(System.currentTimeMillis())).build()
                    .toString();
            builder.withValue("jalbetor_contact_photo_uri_low", valueUri);
            builder.withValue("jalbetor_contact_photo_uri_high", valueUri);
        }
        
        batch.add(builder.build());

        // Update the contact
        try {
            // A RemoteException or an OperationApplicationException is wrapped in a
            // RuntimeException, so merge and unmerge stop at the first failed rebuild.
            mContext.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
    		mContext.getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, true);

        } catch (final RemoteException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        } catch (final OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Utils.hasHoneycomb()) {}
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_link);
        // A restored instance keeps its contact id from saved state; a new one reads the intent
        // extra, defaulting to 0.
        this.lContactId = savedInstanceState == null ? getIntent().getLongExtra(ID_CONTACT_LINK, 0)
                : savedInstanceState.getLong(ID_CONTACT_LINK);
        // Fills the static source map that generateHeaderContact reads, so merge and unmerge must
        // not run before an instance has passed this line.
        oSources = SourcesCloudHelper.getInstance().getSourcesCloud();
        Utils.collapseStatusBar(this);

		mLinkListView = (HeaderListView) findViewById(R.id.link_entries_list);
        // Adapter and loader are both bound to the same contact id; the loader reports back
        // through this activity's listener methods.
        this.mAdapter = new LinkAdapter(this, lContactId);
        mLinkListView.setPinnedHeaderView(LayoutInflater.from(this)
				.inflate(R.layout.profile_sticky_header, mLinkListView, false));
        mLinkListView.setAdapter(this.mAdapter);
        // The loader's results reach the adapter through onLinkedContactsLoaded and
        // onSuggestedContactsChanged.
        loader = new CoreSuggestedContactsLoader(this, getSupportLoaderManager(), this, lContactId, true);
		loader.loadSuggestions();

        // The title keeps its empty default unless the intent carries a non-empty name.
        if( getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra(NAME_CONTACT_LINK)) )
        	contactDisplayName = getIntent().getStringExtra(NAME_CONTACT_LINK);    

        trackEvent("Linked_Contacts_View",null);
		// Reset after setup, so only calls made later in this instance's lifetime set it true
		// again.
		bChange = false;
        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the contact id without the original intent extra.
        outState.putLong(ID_CONTACT_LINK, lContactId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Suggestions are reloaded whatever the result code, since links may have changed on the
    	// search screen.
    	if (requestCode == LINK_SEARCH_REQUEST_CODE) {
    		loader.loadSuggestions();
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.linked_contacts, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// True means the search item was handled here; other items go to the base class.
    	boolean result = true;
    	switch (item.getItemId()) {
    	case R.id.menu_link_search:
    		startSearch();
    		break;
    	default:
    		result = super.onOptionsItemSelected(item);
    		break;
    	}
    	return result;
    }
    
    /**
     * Opens the search screen with the contact id, display name and group id, and expects a result
     * so the list can reload afterwards.
     */
    public void startSearch(){
        trackEvent("Linked_Contacts_Search_Click",null);
        Intent intent = new Intent(this, LinkedSearchActivity.class);
        intent.putExtra(ID_CONTACT_LINK, lContactId);
        intent.putExtra(NAME_CONTACT_LINK, contactDisplayName);
        intent.putExtra(GROUP_CONTACT_LINK, lGroupId);
		intent.putExtra(GROUP_CONTACT_LINK, lGroupId);
        startActivityForResult(intent, LINK_SEARCH_REQUEST_CODE);
    }

    @Override
    public void onLinkedContactsLoaded(ArrayList<ItemRawContact> linked) {
        // Title, group id and the linked group are set only when at least one linked raw contact
        // arrived.
        if (linked.size() > 0) {
        	getSupportActionBar().setDisplayShowTitleEnabled(true);
        	getSupportActionBar().setTitle(contactDisplayName);
            this.mAdapter.setGroupId(loader.getGroupId());
            // Kept so startSearch can pass the loader's group id to the search screen.
            lGroupId = loader.getGroupId();
            this.mAdapter.addItemsToGroup(LinkAdapter.LINKED_GROUP, linked);
        } else {
        	// With no linked contacts, only the loading indicator is turned off; the title and
        	// group id keep their earlier values.
        	this.mAdapter.setIsGlobalDirectoryLoading(false);
        }
    }

    @Override
    public void onSuggestedContactsChanged(ArrayList<ItemRawContact> suggested) {
        // Hands each suggestion batch to the suggested group of the adapter, separate from the
        // linked group.
        this.mAdapter.addItemsToGroup(LinkAdapter.SUGGESTED_GROUP, suggested);
    }

    @Override
    public void onLoadStarted() {
        // Loading state is shown by the adapter while the loader runs, and cleared in
        // onLoadFinished or by an empty linked result.
        this.mAdapter.setIsGlobalDirectoryLoading(true);
    }

    @Override
    public void onLoadFinished() {
        this.mAdapter.setIsGlobalDirectoryLoading(false);
    }

    /**
     * Per-rebuild holder for one contact's fields. The four TreeSets keep weighted values in
     * WeightedField order so first() gives the chosen value, and the HashSet collects distinct
     * origin names.
     */
    private static class ContactSorted {
        TreeSet<WeightedField<Name>> names;
        TreeSet<WeightedField<Picture>> pictures;
        TreeSet<WeightedField<Phone>> phones;
        TreeSet<WeightedField<Work>> works;
        Set<String> sources;

        public ContactSorted() {
            this.names = new TreeSet<WeightedField<Name>>();
            this.pictures = new TreeSet<WeightedField<Picture>>();
            this.phones = new TreeSet<WeightedField<Phone>>();
            this.works = new TreeSet<WeightedField<Work>>();

            // A HashSet keeps each origin name once, though its JSON order is not fixed.
            this.sources = new HashSet<String>();
        }
    }
}
