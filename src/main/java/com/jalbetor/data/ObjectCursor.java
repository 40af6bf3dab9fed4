package com.jalbetor.data;

import android.database.Cursor;

import java.util.Iterator;

/**
 *
 * Wraps a {@link Cursor} and provides access to objects. Basically
 * it allows you to iterate over a query result set with a convenience method to
 * obtain a complex object directly.
 *
 * All methods in this class except {@link #cursorToObject(Cursor)} and {@link #fetch()}
 * delegate to their respective implementations in the original {@link Cursor}.
 *
 * @param <T> the type of the objects mapped from the cursor rows
 */
public abstract class ObjectCursor<T> implements Iterable<T> {
    private final Cursor mCursor;

    public ObjectCursor(Cursor c) {
        // A null cursor is rejected here, so none of the delegates need a null check.
        if (c == null) {
            throw new IllegalArgumentException();
        }
        mCursor = c;
    }

    /**
     * This maps whatever row the cursor is on; the caller must position it first.
     */
    public final T fetch() {
        return cursorToObject(mCursor);
    }

    /**
     * Map whatever is in the underlying Cursor to T. Completely up to the
     * implementing class to decide how to do this.
     * @param cursor
     * The cursor that returns the query result.
     * @return the constructed object
     */
    protected abstract T cursorToObject(Cursor cursor);

    ///////////////////////////////////////////////////////////////////////////
    // Cursor delegates

    public boolean moveToFirst() {
        return mCursor.moveToFirst();
    }

    /**
     * @see android.database.Cursor#moveToNext()
     */
    public boolean moveToNext() {
        return mCursor.moveToNext();
    }

    public boolean isBeforeFirst() {
        return mCursor.isBeforeFirst();
    }

    public boolean isAfterLast() {
        return mCursor.isAfterLast();
    }

    public void moveToLast() {
        mCursor.moveToLast();
    }

    public void moveToPosition(int position) {
        mCursor.moveToPosition(position);
    }

    public int getCount() {
        return mCursor.getCount();
    }

    public void close() {
        mCursor.close();
    }

    public Cursor getCursor() {
        return mCursor;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Iterator implementation

    @Override
    public Iterator<T> iterator() {
        // The cursor is reset to before the first row, so the first next() lands on row 0. All
        // iterators share this one position, so two at once interfere.
        mCursor.moveToPosition(-1);
        return new Iterator<T>() {

            @Override
            public boolean hasNext() {
                // An empty cursor reports no elements. Otherwise there is more while the current
                // row is not the last.
                return mCursor.getCount() > 0 && !mCursor.isLast();
            }

            @Override
            public T next() {
                mCursor.moveToNext();
                return fetch();
            }

            @Override
            public void remove() {
                // Rows come from a query result and cannot be removed through the iterator.
                throw new UnsupportedOperationException();
            }
        };
    }
}
