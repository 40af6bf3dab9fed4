/*
 * Reads at most the first row of a contact search into a ContactHeaderResult, taking id, name,
 * phone and picture from columns 0 to 3 in that order.
 */
package com.jalbetor.data.worker.implementation;

import android.database.Cursor;

import com.jalbetor.data.model.ContactHeaderResult;
import com.jalbetor.data.model.DBResult;
import com.jalbetor.data.model.ParameterStorage;
import com.jalbetor.data.worker.AsyncDBQuerier;

public class SearchContactDBQuerier extends AsyncDBQuerier {

    /**
     * Creates a new SearchContactDBQuerier
     *
     * @param parameterStorage Query parameters
     */
    public SearchContactDBQuerier(ParameterStorage parameterStorage) {
        super(parameterStorage);
    }

    @Override
    protected DBResult handleResultData(Cursor result) {

        ContactHeaderResult holder = null;

        // The listener receives null when the cursor is null, already moved, empty, or the task is
        // cancelled; moveToNext comes last so it only advances a fresh cursor.
        if (result != null && result.isBeforeFirst() && !isCancelled() && result.moveToNext()) {
            holder = new ContactHeaderResult();
            holder.id = result.getLong(0);
            holder.name = result.getString(1);
            holder.phone = result.getString(2);
            holder.picture = result.getString(3);
        }

        return holder;
    }
}
