/*
 * Returns column 0 of the first row of a phone search, wrapped in a StringResult.
 */
package com.jalbetor.data.worker.implementation;

import android.database.Cursor;

import com.jalbetor.data.model.DBResult;
import com.jalbetor.data.model.ParameterStorage;
import com.jalbetor.data.model.StringResult;
import com.jalbetor.data.worker.AsyncDBQuerier;

public class SearchPhoneDBQuerier extends AsyncDBQuerier {

    /**
     * Creates a new SearchPhoneDBQuerier
     *
     * @param parameterStorage Query parameters
     */
    public SearchPhoneDBQuerier(ParameterStorage parameterStorage) {
        super(parameterStorage);
    }

    @Override
    protected DBResult handleResultData(Cursor result) {

        StringResult holder = null;

        // A null cursor, a cursor already past its start, a cancelled task or no rows each give a
        // null result for the listener; any rows past the first are ignored.
        if (result != null && result.isBeforeFirst() && !isCancelled() && result.moveToNext()) {
            holder = new StringResult(result.getString(0));
        }

        return holder;
    }
}
