/*
 * Updates the rows at a URI with the storage's content values, filtered by selection and
 * arguments, on a background thread. The updated-row count then goes to the storage's listener on
 * the main thread. The constructor demands a storage with a URI. doInBackground reads that
 * storage, and onPostExecute delivers the count and clears the field.
 */
package com.jalbetor.data.worker;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.data.model.NumberResult;
import com.jalbetor.data.model.ParameterStorage;

import java.security.InvalidParameterException;

/**
 * To run specifed update and deliver result using {@link ParameterStorage.ResultDeliverer} specified by {@link ParameterStorage#listener}
 */
public class AsyncDBUpdater extends AsyncTask<Void, Void, NumberResult> {

    private ParameterStorage parameterStorage;

    /**
     * Creates a new AsyncDBUpdater
     * @param parameterStorage Update parameters
     */
    public AsyncDBUpdater(final ParameterStorage parameterStorage) {
        if (parameterStorage == null || parameterStorage.uri == null) {
            throw new InvalidParameterException("ParameterStorage should be specified to run this query");
        }

        this.parameterStorage = parameterStorage;
    }



    @Override
    protected NumberResult doInBackground(Void... params) {
        // Left at 0 when no storage is held, which gives the listener a count of 0.
        int number = 0;

        if (parameterStorage != null) {
            ContentResolver cr = JalbetorApplication.getAppContext().getContentResolver();
            // contentValues holds the column values written to every matching row; the provider
            // returns how many rows it changed.
            number = cr.update(parameterStorage.uri, parameterStorage.contentValues, parameterStorage.selection, parameterStorage.selectionArgs);
        }

        return new NumberResult(number);
    }


    @Override
    protected void onPostExecute(NumberResult result) {

        // A null listener is allowed; the update still runs and only the count is discarded.
        if (parameterStorage.listener != null) {
            parameterStorage.listener.onResult(result);
        }

        // Cleared after delivery so the finished task holds no reference to the storage or its
        // listener.
        parameterStorage = null;
    }

}
