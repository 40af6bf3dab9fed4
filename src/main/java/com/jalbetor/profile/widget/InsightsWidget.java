/*
 * A grouped section list for a contact with three sections: missed calls, a birthday and other
 * call logs. Each section is added hidden and given its icon through addSection. Call logs go to
 * one of the two call-log sections depending on whether they are missed. A tapped entry either
 * calls the logged number or opens an SMS intent for it.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.profile.loader.model.CallLog;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SMSUtils;

public class InsightsWidget extends SectionGroupWidget {
	private BirthdayWidget birthdayWidget;
	private CallLogsWidget callLogsWidget;
	private CallLogsWidget missedCallWidget;

	public InsightsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		missedCallWidget = new CallLogsWidget(context, null);
		addSection(missedCallWidget, R.drawable.ic_entries_missed_call);

		birthdayWidget = new BirthdayWidget(context, null);
		addSection(birthdayWidget, R.drawable.ic_entries_birthday_blue);

		callLogsWidget = new CallLogsWidget(context, null);
		addSection(callLogsWidget, R.drawable.ic_entries_reminders_v2);
	}

	public void addCallLog(String name, CallLog callLog) {
		// A missed call goes to the first section added; every other log goes to the last one.
		if (callLog.isMissedCall())
			missedCallWidget.addCallLog(name, callLog);
		else
			callLogsWidget.addCallLog(name, callLog);
	}

	public void addBirthday(FullContact fullContact) {
		birthdayWidget.showBirthday(fullContact);
	}

	private void addSection(SectionWidget sectionWidget, int icon) {
		sectionWidget.setVisibility(GONE);
		sectionWidget.setIcon(icon);
		addContent(sectionWidget);
	}

	@Override
	protected void onViewClicked(Object payload) {
		// The payload must be a CallLog; any other object throws ClassCastException here.
		CallLog callLog = (CallLog) payload;
		String phoneNumber = callLog.gePhone();

		if (callLog.isCall()) {
			PhoneUtils.makePhoneCall(getContext(), phoneNumber, 0);
		} else {
			Intent smsContactIntent = SMSUtils.getSMSIntent(phoneNumber, "");
			getContext().startActivity(smsContactIntent);
		}
	}
}
