/*
 * Holds the arguments of one content query or write: a fixed URI plus mutable projection,
 * selection, arguments, sort, values and listener.
 */
package com.jalbetor.data.model;

import android.content.ContentValues;
import android.net.Uri;

public class ParameterStorage {

	public final Uri uri;
	public String[] projection;
	public String[] selectionArgs;
	public String selection;
	public String sort;
	public ContentValues contentValues;
    public ResultDeliverer listener;

	public ParameterStorage(Uri uri) {
		this.uri = uri;
	}

	/**
	 * Resets everything except the URI, so the object can be reused for another call on the same
	 * URI.
	 */
	public void clear() {
		projection = null;
		selectionArgs = null;
		selection = null;
		sort = null;
		contentValues = null;
        listener = null;
	}

    public interface ResultDeliverer<T extends DBResult> {

        public void onResult(T result);
        
    }

}
