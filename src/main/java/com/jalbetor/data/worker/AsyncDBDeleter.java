/*
 * Deletes the rows matching a URI, selection and selection arguments on a background thread. The
 * deleted-row count then goes to the storage's listener on the main thread. The constructor
 * requires both the storage and its URI. doInBackground reads them, and onPostExecute delivers the
 * count and then clears the field.
 */
package com.jalbetor.data.worker;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.data.model.NumberResult;
import com.jalbetor.data.model.ParameterStorage;

import java.security.InvalidParameterException;

/**
 * To run specifed delete and deliver result using {@link ParameterStorage.ResultDeliverer} specified by {@link ParameterStorage#listener}
 */
public class AsyncDBDeleter extends AsyncTask<Void, Void, NumberResult> {

    private ParameterStorage parameterStorage;


    /**
     * Create new AsyncDBDeleter
     * @param parameterStorage Delete parameters
     */
    public AsyncDBDeleter(final ParameterStorage parameterStorage) {
        if (parameterStorage == null || parameterStorage.uri == null) {
            throw new InvalidParameterException("ParameterStorage should be specified to run this query");
        }

        this.parameterStorage = parameterStorage;
    }



    @Override
    protected NumberResult doInBackground(Void... params) {
        // Stays 0 when no storage is held, so the listener then gets a count of 0.
        int number = 0;

        if (parameterStorage != null) {
            ContentResolver cr = JalbetorApplication.getAppContext().getContentResolver();
            // The provider's returned row count is wrapped in a NumberResult for delivery.
            number = cr.delete(parameterStorage.uri, parameterStorage.selection, parameterStorage.selectionArgs);
        }

        return new NumberResult(number);
    }


    @Override
    protected void onPostExecute(NumberResult result) {

        // A null listener is allowed; the delete still happens and only the count is dropped.
        if (parameterStorage.listener != null) {
            parameterStorage.listener.onResult(result);
        }

        // Releases the storage and its listener once the count has been handed over.
        parameterStorage = null;
    }
}
