/*
 * Maps rows to Weight objects whose getters read integer columns 2 to 13 by position, with column
 * 7 not read. PackageSourceCursor also uses it on its own rows, so both queries must keep this
 * layout.
 */
package com.jalbetor.data.cursors;

import android.database.Cursor;

import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.Weight;

public final class WeightCursor extends ObjectCursor<Weight> {

	public WeightCursor(Cursor cursor) {
		super(cursor);
	}

	@Override
	protected Weight cursorToObject(final Cursor cursor) {
		return new Weight() {
			
			// Each getter reads on call, so values follow the cursor's current position.
			@Override
			public int getAbout() {
				return cursor.getInt(2);
			}
			
			@Override
			public int getAddress() {
				return cursor.getInt(3);
			}
			
			@Override
			public int getEvent() {
				return cursor.getInt(4);
			}
			
			@Override
			public int getEmail() {
				return cursor.getInt(6);
			}
			
			@Override
			public int getEducation() {
				return cursor.getInt(5);
			}
			
			@Override
			public int getName() {
				return cursor.getInt(8);
			}
			
			@Override
			public int getPhone() {
				return cursor.getInt(9);
			}
			
			@Override
			public int getPicture() {
				return cursor.getInt(10);
			}
			
			@Override
			public int getStatusUpdate() {
				return cursor.getInt(11);
			}
			
			@Override
			public int getUrl() {
				return cursor.getInt(12);
			}
			
			@Override
			public int getWork() {
				return cursor.getInt(13);
			}

		};
	}

}
