/*
 * Maps call-log rows to CallLog objects that read positional columns 1 to 4, 11 and 12. getContact
 * reads the same row through BasicContactCursor's named columns, so the query must supply both
 * kinds.
 */
package com.jalbetor.data.cursors;

import android.database.Cursor;

import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.io.model.interfaces.CallLog;

public class CallLogCursor extends ObjectCursor<CallLog> {

	public CallLogCursor(Cursor cursor) {
		super(cursor);
	}

	@Override
	protected CallLog cursorToObject(final Cursor cursor) {
		return new CallLog() {
			
			@Override
			public BasicContact getContact() {
				// Builds a new BasicContactCursor over the same cursor on every call, so it shares
				// the current position.
				return new BasicContactCursor(cursor).fetch();
			}
			
			@Override
			public String getPhoneUsedForCalling() {
				return cursor.getString(4);
			}
			
			@Override
			public String getOriginalPhoneUsedForCalling() {
				return cursor.getString(1);
			}

			@Override
			public int getContactState() {
				return cursor.getInt(11);
			}
			
			@Override
			public long getCallDate() {
				return cursor.getLong(2);
			}
			
			@Override
			public int getCallType() {
				return cursor.getInt(3);
			}

			@Override
			public boolean isSpammer() {
				// Only the value 1 counts as a spammer.
				return (cursor.getInt(12) == 1) ? true : false;
			}

		};
	}

}
