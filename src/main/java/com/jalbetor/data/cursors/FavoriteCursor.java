/*
 * Wraps a cursor so that each row becomes a Favorite. The contact is read lazily: every getContact
 * call builds a new BasicContactCursor over that same cursor and returns its fetch() result.
 */
package com.jalbetor.data.cursors;

import android.database.Cursor;

import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.io.model.interfaces.Favorite;

/**
 * Cursor helper class for {@link Favorite}s
 */
public class FavoriteCursor extends ObjectCursor<Favorite> {

	public FavoriteCursor(Cursor cursor) {
		super(cursor);
	}

	@Override
	protected Favorite cursorToObject(Cursor cursor) {
        return new Favorite() {
            @Override
            public BasicContact getContact() {
                return new BasicContactCursor(cursor).fetch();
            }
        };
	}

}
