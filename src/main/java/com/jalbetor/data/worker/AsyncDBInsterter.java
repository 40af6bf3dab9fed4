/*
 * An AsyncTask with result type DBResult whose background step returns null and which defines no
 * post-execute step.
 */
package com.jalbetor.data.worker;

import android.os.AsyncTask;

import com.jalbetor.data.model.DBResult;

public class AsyncDBInsterter extends AsyncTask<Void, Void, DBResult> {

    @Override
    protected DBResult doInBackground(Void... params) {
        return null;
    }
}
