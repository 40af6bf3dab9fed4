/*
 * Shows a contact's call and message log as rows kept in sorted order, with missed-call titles in
 * red and bodies capped at three lines; tapping a row places a call or opens an SMS composer for
 * its number.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.profile.loader.model.CallLog;
import com.jalbetor.profile.widget.entries.CallLogEntryView;
import com.jalbetor.profile.widget.presenters.CallLogPresenter;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SMSUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CallLogsWidget extends SectionWidget {
    /**
     * Every row added so far, in CallLogEntryView's natural order; it mirrors what the section
     * shows.
     */
    private ArrayList<CallLogEntryView> callLogViews = new ArrayList<CallLogEntryView>();
    private final static int MAX_BODY_LINES = 3;


    public CallLogsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallLog(String contactName, CallLog callLog){
        CallLogEntryView callLogView = new CallLogEntryView(getContext(),new CallLogPresenter(contactName, callLog));

        if(callLog.isMissedCall()){
            callLogView.getTitle().setTextColor(getContext().getResources().getColor(R.color.button_red_normal));
        }

        callLogView.getBody().setMaxLines(MAX_BODY_LINES);

        // Relies on CallLogEntryView equality: a row equal to one already present is dropped.
        // Otherwise the list is re-sorted and every row is removed and re-added.
        if(!callLogViews.contains(callLogView)){
            callLogViews.add(callLogView);
            Collections.sort(callLogViews);
            removeContent();
            for(CallLogEntryView callLogViewUpdated:callLogViews){
                addContent(callLogViewUpdated);
            }
        }
    }

    @Override
    protected void onViewClicked(Object value) {
        CallLog callLog = (CallLog)value;
        String phoneNumber = callLog.gePhone();
        // Entries that are not calls open an SMS intent with an empty body.
        if(callLog.isCall()) {
            PhoneUtils.makePhoneCall(getContext(), phoneNumber, 0);
        }else{
            Intent smsContactIntent = SMSUtils.getSMSIntent(phoneNumber, "");
            getContext().startActivity(smsContactIntent);
        }
    }
}
