package com.jalbetor.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;

/**
 * Provides access to an underlying {@link ObjectCursor} object by fetching
 * the raw {@link Cursor} using a content resolver. The raw cursor is then
 * converted to a {@link ObjectCursor} using the {@link #createObjectCursor(Cursor)}
 * method.
 *
 * The underlying object cursor is created once per instance.
 */
public abstract class DataApiResult<T> {
    /**
     * This context is kept only to build loaders; the queries use whatever context the subclass
     * holds.
     */
    private final Context context;
    /**
     * This stays null until the first getObjectCursor call and is never reset afterwards.
     */
    private ObjectCursor<T> objectCursor = null;

    public DataApiResult(Context context) {
        this.context = context;
    }

    /**
     * Gives direct access to an object cursor.
     * Makes sure only 1 cursor is created
     */
    public synchronized ObjectCursor<T> getObjectCursor() {

        // do the query if we don't have the cursor yet
        if (objectCursor == null) {
            // Both steps run under the instance lock, so concurrent loaders share one query. If
            // either step throws, the field stays null and the next call queries again.
            Cursor cursor = createPlainCursor();
            objectCursor = createObjectCursor(cursor);
        }
        return objectCursor;
    }

    /**
     * Return the first object in the cursor
     */
    public T getFirst() {
        final ObjectCursor<T> cursor = getObjectCursor();
        // A null or empty cursor gives null. Otherwise this moves the shared cursor to row 0,
        // which other users of it will see.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            return cursor.fetch();
        } else {
            return null;
        }
    }

    /**
     * Create a loader that loads this object cursor on a background thread.
     */
    public ObjectCursorLoader<T> createLoader() {
        // Every loader returns the same cached cursor, so a reload does not query again.
        return new ObjectCursorLoader<T>(context) {
            @Override
            public ObjectCursor<T> loadInBackground() {
                return getObjectCursor();
            }

        };
    }

    /**
     * Creates an {@link ObjectCursorLoader} bound to the given activity that loads
     * this object cursor on a background thread.
     */
    public ObjectCursorLoader<T> createLoaderForUI(Activity activity) {
        return new ObjectCursorLoader<T>(context, activity) {
            @Override
            public ObjectCursor<T> loadInBackground() {
                return getObjectCursor();
            }
        };
    }

    /**
     * This works like the Activity variant, binding the loader to a fragment instead.
     */
    public ObjectCursorLoader<T> createLoaderForUI(Fragment fragment) {
        return new ObjectCursorLoader<T>(context, fragment) {
            @Override
            public ObjectCursor<T> loadInBackground() {
                return getObjectCursor();
            }
        };
    }

    /**
     * Wrap the specified Cursor in its appropriate ObjectCursor
     * implementation.
     *
     * @param plainCursor The resulting cursor from the query.
     */
    protected abstract ObjectCursor<T> createObjectCursor(Cursor plainCursor);

    /**
     * Perform the query to get a Cursor back.
     */
    protected abstract Cursor createPlainCursor();
}
