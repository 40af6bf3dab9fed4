/*
 * Maps package-source rows to PackageSource objects. A single row holds the id and package name in
 * columns 0 and 1, the weights read by WeightCursor, and the flags and visible/primary values in
 * columns 14 to 18.
 */
package com.jalbetor.data.cursors;

import android.database.Cursor;

import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.PackageSource;
import com.jalbetor.io.model.interfaces.Weight;

public class PackageSourceCursor extends ObjectCursor<PackageSource> {

	public PackageSourceCursor(Cursor cursor) {
		super(cursor);
	}

	@Override
	protected PackageSource cursorToObject(final Cursor cursor) {
		return new PackageSource() {
			
			@Override
			public String getSourceId() {
				return cursor.getString(0);
			}
			
			@Override
			public String getPackageName() {
				return cursor.getString(1);
			}

			@Override
			public Weight getWeight() {
				// Wraps the same cursor, so the weights come from this same row.
				return new WeightCursor(cursor).fetch();
			}
			
			@Override
			public boolean isSyncable() {
				// Any positive value counts as true, not just 1.
				return (cursor.getInt(15) > 0);
			}

			@Override
			public boolean isGlobal() {
				return (cursor.getInt(14) > 0);
			}

			@Override
			public boolean isUniversal() {
				return (cursor.getInt(16) > 0);
			}

			@Override
			public int getVisible() {
				return cursor.getInt(17);
			}

			@Override
			public String getPrimary() {
				return cursor.getString(18);
			}

		};
	}

}
