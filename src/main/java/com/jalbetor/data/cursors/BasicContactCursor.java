/*
 * Maps cursor rows to BasicContact objects that look up columns by name, so the query may order
 * its columns freely but must include the named ones. Each getter reads the cursor when it is
 * called, so the object reflects the cursor's current row rather than a snapshot. The display name
 * and its first letter use the same fallback: when the custom display-name column is absent, the
 * data1 column is used.
 */
package com.jalbetor.data.cursors;

import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.Utils;

public final class BasicContactCursor extends ObjectCursor<BasicContact> {
	
	public BasicContactCursor(Cursor cursor) {
		super(cursor);
	}
	
	@Override
	protected BasicContact cursorToObject(final Cursor cursor) {
		return new BasicContact() {
			
			@Override
			public long getID() {
				return cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
			}

			@Override
			public String getDisplayName() {
				// getColumnIndex returns -1 for an absent column, which triggers the fallback to
				// data1.
				int nColumnName = cursor.getColumnIndex("jalbetor_contact_displayname");
				if (nColumnName == -1) {
					nColumnName = cursor.getColumnIndex("data1");
				}
				return cursor.getString(nColumnName);
			}

			@Override
			public String getPhone() {
				return cursor.getString(cursor.getColumnIndex("jalbetor_contact_phone"));
			}
			
			@Override
			public String getFormattedPhone() {
				return cursor.getString(cursor.getColumnIndex("jalbetor_contact_phone_formatted"));
			}	
			
			@Override
			public String getPhotoURILowRes() {
				// The stored low-resolution URI is passed, together with this contact's id, to
				// ContactUtils.modifyContentImageUri.
				return ContactUtils.modifyContentImageUri(cursor.getString(cursor.getColumnIndex("jalbetor_contact_photo_uri_low")), String.valueOf(getID()));
			}		
			
			@Override
			public long getLocalId() {		
				return cursor.getLong(cursor.getColumnIndex("jalbetor_contact_local_id"));
			}
			
			@Override
			public String getContactSources() {				
				return cursor.getString(cursor.getColumnIndex("jalbetor_sources"));
			}

			@Override
			public boolean hasPhone() {
				// A null phone and an empty phone both count as no phone.
				return getPhone() != null && !getPhone().equals("");
			}

			@Override
			public String getItemId() {
				return cursor.getString(cursor.getColumnIndex("jalbetor_contact_itemid"));
			}

			@Override
			public boolean isHidden() {
				// Hidden and deleted share one flag column: 2 means hidden, 1 means deleted, and
				// any other value means neither.
				return (cursor.getInt(cursor.getColumnIndex("jalbetor_contact_deleted")) == 2) ? true: false;
			}

			@Override
			public boolean isDeleted() {
				return (cursor.getInt(cursor.getColumnIndex("jalbetor_contact_deleted")) == 1) ? true: false;
			}

			@Override
			public String getPhoneLookup() {
				return cursor.getString(cursor.getColumnIndex("jalbetor_phone_lookup_normalized_number"));
			}

			@Override
			public String getSupplyName() {
				return cursor.getString(cursor.getColumnIndex("data1"));
			}

			@Override
			public String getFirstLetterNormalized() {
				
				// A one-char buffer is enough because only the first character is used. For a null
				// or empty name, sizeCopied stays 0 and the result is the empty string. For
				// example, a name starting with é becomes É before Utils.stripAccents runs.
				CharArrayBuffer mBuffer = new CharArrayBuffer(1);
				String sFirstCharacter = "";
				int nColumnName = cursor.getColumnIndex("jalbetor_contact_displayname");
				if (nColumnName == -1) {
					nColumnName = cursor.getColumnIndex("data1");
				}
				cursor.copyStringToBuffer(nColumnName, mBuffer);
				if (mBuffer.sizeCopied > 0) {
					char currentLetter = mBuffer.data[0];
					sFirstCharacter = String.valueOf(currentLetter).toUpperCase();
					sFirstCharacter = Utils.stripAccents(sFirstCharacter);
				}
				return sFirstCharacter;
			}

		};
	}

	
}
