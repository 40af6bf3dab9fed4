/*
 * A call log row that sorts newest first and is compared by the timestamp of its CallLog payload,
 * which is read once at construction.
 */
package com.jalbetor.profile.widget.entries;

import android.content.Context;

import com.jalbetor.profile.loader.model.CallLog;
import com.jalbetor.profile.widget.presenters.BaseEntryPresenter;

public class CallLogEntryView extends BaseEntryView implements Comparable<CallLogEntryView> {

    /**
     * The payload's time is cached here, and equality and hash use only this value, so two rows
     * with the same timestamp count as equal.
     */
    private long viewTime;

    public CallLogEntryView(Context context, BaseEntryPresenter presenter) {
        super(context, presenter);
        viewTime = ((CallLog) getPayload()).getDateTime();
    }

    @Override
    public int compareTo(CallLogEntryView callEntryLog) {
        // Example: this row at 2000 and the other at 1000 gives -1, which places this row first.
        long otherTime = ((CallLog) callEntryLog.getPayload()).getDateTime();
        // newest entries first
        return otherTime < viewTime ? -1 : (otherTime == viewTime ? 0 : 1);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int in the same way as Long.hashCode.
        return (int) (viewTime ^ (viewTime >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        CallLogEntryView that = (CallLogEntryView) obj;
        return viewTime == that.viewTime;
    }
}
