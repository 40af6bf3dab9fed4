/*
 * Runs a list of content-provider operations on a background thread as one
 * ContentResolver.applyBatch call. The results then go to the storage's listener on the main
 * thread. The constructor rejects a null storage. doInBackground reads the authority and operation
 * list from the storage, and onPostExecute reads its listener before clearing the field. On any
 * exception the listener still receives a list, only an empty one, so a failed batch looks the
 * same as a batch that yielded nothing.
 */
package com.jalbetor.data.worker;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.util.Log;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.data.model.BatchParameterStorage;
import com.jalbetor.data.model.BatchResultList;
import com.jalbetor.data.model.ParameterStorage;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * To run specifed batch of actions with {@link ContentProviderOperation} and deliver result using {@link ParameterStorage.ResultDeliverer} specified by {@link BatchParameterStorage#getListener()}
 */
public class AsyncDBBatchApplier extends AsyncTask<Void, Void, BatchResultList> {

    private static final String TAG = AsyncDBBatchApplier.class.getSimpleName();
    /**
     * Set by the constructor and read by both doInBackground and onPostExecute; cleared once the
     * result has been delivered.
     */
    private BatchParameterStorage batchParameterStorage;

    /**
     * Creates a new AsyncDBBatchApplier
     *
     * @param batch Parameter batch to run
     */
    public AsyncDBBatchApplier(final BatchParameterStorage batch) {

        if (batch == null) {
            throw new InvalidParameterException("Batch should be specified to run this query");
        }

        batchParameterStorage = batch;
    }

    @Override
    protected BatchResultList doInBackground(Void... params) {
        // Created before the try, so a failed batch still returns a non-null, empty list instead
        // of nothing.
        BatchResultList resultList = new BatchResultList();

        try {

            ContentResolver cr = JalbetorApplication.getAppContext().getContentResolver();
            resultList.addAll(Arrays.asList(cr.applyBatch(batchParameterStorage.getAuthority(), batchParameterStorage.getOperations())));

        } catch (Exception ex) {
            // The count comes from the same operation list given to applyBatch, so a failed batch
            // of 5 operations logs "Can't apply 5 batch items".
            Log.e(TAG, "Can't apply " + batchParameterStorage.getOperations().size() + " batch items", ex);
        }


        return resultList;
    }

    @Override
    protected void onPostExecute(BatchResultList result) {
        ParameterStorage.ResultDeliverer listener = batchParameterStorage.getListener();
        if (listener != null) {
            listener.onResult(result);
        }

        // Dropping the reference after delivery means the finished task no longer holds the
        // operations or the listener.
        batchParameterStorage = null;
    }
}
