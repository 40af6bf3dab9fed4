/*
 * Maps update rows to Update objects that read photo, day, month and type from columns 2 to 5. The
 * contact is taken from the same row through BasicContactCursor's named columns.
 */
package com.jalbetor.data.cursors;

import android.database.Cursor;
import android.text.TextUtils;

import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.io.model.interfaces.Update;
import com.jalbetor.provider.JalbetorContract;

public class UpdateCursor extends ObjectCursor<Update> {

	public UpdateCursor(Cursor cursor) {
		super(cursor);
	}

	@Override
	protected Update cursorToObject(final Cursor cursor) {
		return new Update() {
			
			@Override
			public BasicContact getContact() {
				return new BasicContactCursor(cursor).fetch();
			}
			
			@Override
			public int getDay() {
				return cursor.getInt(3);
			}
			
			@Override
			public int getMonth() {
				return cursor.getInt(4);
			}
			
			@Override
			public String getType() {
				return cursor.getString(5);
			}
			
			@Override
			public String getPhotoUriHigh() {
				String photoURIHigh = cursor.getString(2);
				// A URI under the images content URI has every id replaced by the contact's
				// numeric id and /high appended, so .../id with id 7 becomes .../7/high. Other
				// URIs are returned as stored.
				if (!TextUtils.isEmpty(photoURIHigh) && photoURIHigh.startsWith(JalbetorContract.JalbetorImages.CONTENT_URI.toString())) {
					photoURIHigh = photoURIHigh.replace("id", String.valueOf(getContact().getID()));
				    photoURIHigh = photoURIHigh + "/high";
				}
					
				return photoURIHigh;
			}

		};
	}

}
