/*
 * Maps each row of a cursor to the string in its first column, for single-column queries.
 */
package com.jalbetor.data.cursors;

import android.database.Cursor;

import com.jalbetor.data.ObjectCursor;

public class StringCursor extends ObjectCursor<String> {

	public StringCursor(Cursor cursor) {
		super(cursor);
	}
	
	@Override
	protected String cursorToObject(final Cursor cursor) {
		return cursor.getString(0);
	}

}
