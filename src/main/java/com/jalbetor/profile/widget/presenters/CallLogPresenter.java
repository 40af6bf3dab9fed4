/*
 * Turns one call log record into entry text for three cases. A missed call puts the name and
 * time-ago in the title only. An answered or placed call gives an incoming or outgoing line, with
 * the duration when it is not zero, in the body and the time-ago as annotation. A message shows
 * its content in the body, in quotes, with a last-message annotation.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

import com.jalbetor.R;
import com.jalbetor.profile.loader.model.CallLog;
import com.jalbetor.util.TimeUtils;

public class CallLogPresenter extends BaseEntryPresenter {

    private CallLog mCallLog;
    private String sName;

    public CallLogPresenter(String name, CallLog callLog) {
        mCallLog = callLog;
        sName = name;
    }

    @Override
    public String getTitle(Context context) {
        String sTitle = null;

        if (mCallLog.isMissedCall()) {
            sTitle = String.format(context.getString(R.string.profile_entry_calllog_missedcall), sName, TimeUtils.formatTimeAgo(mCallLog.getDateTime(), context, true));
        }

        return sTitle;
    }

    @Override
    public String getBody(Context context) {
        String sBody = null;

        if (mCallLog.isCall()) {
            // Missed calls leave the body null, as their text is in the title.
            if (!mCallLog.isMissedCall()) {
                String duration = TimeUtils.formatDurationInSeconds(context, mCallLog.getDuration());
                sBody = String.format(context.getString(mCallLog.isIncomingCall() ? R.string.profile_entry_calllog_incoming_call : R.string.profile_entry_calllog_outgoing_call), sName);

                // A zero duration keeps the body to the direction line alone.
                if (mCallLog.getDuration() != 0)
                    sBody += " " + String.format(context.getString(R.string.profile_entry_calllog_call_empty), duration);

            }
        } else {
            sBody = mCallLog.getContent();
        }

        return sBody;
    }

    @Override
    public String getAnnotation(Context context) {

        String strAnnotation = null;

        if (!mCallLog.isMissedCall()) {
            strAnnotation = TimeUtils.formatTimeAgo(mCallLog.getDateTime(), context, true);

            // For non-call records the time-ago is wrapped in the last-message template.
            if (!mCallLog.isCall()) {
                strAnnotation = String.format(context.getString(R.string.profile_entry_calllog_last_sms), strAnnotation);
            }
        }

        return strAnnotation;
    }

    @Override
    public boolean isBodyInQuotes() {
        // Only non-call records, whose body is message content, are quoted.
        return !mCallLog.isCall();
    }

    @Override
    public Object getPayload() {
        return mCallLog;
    }
}
