/*
 * Base class for background ContentResolver queries. doInBackground runs one query built from
 * parameterStorage and passes the cursor to the subclass's handleResultData, then closes the
 * cursor. onPostExecute hands the returned DBResult to the storage's listener on the main thread.
 * Subclasses decide only how cursor rows become a result. The cursor is closed as soon as
 * handleResultData returns, so a subclass must copy out every value it needs and never keep the
 * cursor inside its result.
 */
package com.jalbetor.data.worker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.data.model.DBResult;
import com.jalbetor.data.model.ParameterStorage;

import java.security.InvalidParameterException;

/**
 * To run specifed request and deliver result using {@link ParameterStorage.ResultDeliverer} specified by {@link ParameterStorage#listener}
 */
public abstract class AsyncDBQuerier extends AsyncTask<Void, Void, DBResult> {

    /**
     * Protected so subclasses can read it; it is null after onPostExecute.
     */
    protected ParameterStorage parameterStorage;


    /**
     * Create new AsyncDBQuerier
     * @param parameterStorage Query parameters
     */
    public AsyncDBQuerier(final ParameterStorage parameterStorage) {
        if (parameterStorage == null) {
            throw new InvalidParameterException("ParameterStorage should be specified to run this query");
        }

        this.parameterStorage = parameterStorage;
    }



    @Override
    protected DBResult doInBackground(Void... params) {
        // Stays null if no storage is held or the provider returns null, so handleResultData must
        // accept null.
        Cursor result = null;

        try {

            if (parameterStorage != null) {
                ContentResolver cr = JalbetorApplication.getAppContext().getContentResolver();
                result = cr.query(parameterStorage.uri, parameterStorage.projection, parameterStorage.selection, parameterStorage.selectionArgs, parameterStorage.sort);
            }

            return handleResultData(result);

        } finally {
            // The finally runs after handleResultData has built its result, and it also closes the
            // cursor if handleResultData throws.
            if (result != null) {
                result.close();
            }
        }
    }


    @Override
    protected void onPostExecute(DBResult result) {

        if (parameterStorage.listener != null) {
            parameterStorage.listener.onResult(result);
        }

        parameterStorage = null;
    }


    /**
     * Called on the background thread with an open cursor that has not yet been moved, or with
     * null; implementations may check isCancelled.
     */
    protected abstract DBResult handleResultData(final Cursor result);

}
