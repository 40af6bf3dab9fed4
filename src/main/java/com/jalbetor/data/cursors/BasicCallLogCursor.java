/*
 * Maps cursor rows to BasicCallLog objects whose getters read fixed column positions 1 to 5, so
 * the query's projection must keep this column order.
 */
package com.jalbetor.data.cursors;

import android.database.Cursor;

import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.BasicCallLog;

public class BasicCallLogCursor extends ObjectCursor<BasicCallLog> {

	public BasicCallLogCursor(Cursor cursor) {
		super(cursor);
	}
	
	@Override
	protected BasicCallLog cursorToObject(final Cursor cursor) {
		// Values are read when a getter is called, so they come from whatever row the cursor is on
		// at that moment.
		return new BasicCallLog() {
			
			@Override
			public Long getLogDate() {
				return cursor.getLong(2);
			}
			
			@Override
			public String getPhoneNumber() {
				return cursor.getString(1);
			}
			
			@Override
			public Long getThreadId() {
				return cursor.getLong(5);
			}
			
			@Override
			public String getCallLogType() {
				return cursor.getString(3);
			}

			@Override
			public String getCallLogContent() {
				return cursor.getString(4);
			}
			
		};
	}

}
