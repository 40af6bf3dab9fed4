/*
 * Holds one row of a call-log query, read once in the constructor using the CallLogsQuery column
 * indexes. An entry counts as a call only when its type string equals "call_log_type_call",
 * ignoring case. The missed, incoming and outgoing checks then compare the numeric call type with
 * the platform CallLog.Calls constants, so a non-call entry answers false to all three.
 */
package com.jalbetor.profile.loader.model;

import android.database.Cursor;

import com.jalbetor.profile.loader.ContactQueries.CallLogsQuery;
import com.jalbetor.util.LogUtils;

public class CallLog {

	private static final String TAG = LogUtils.makeLogTag(CallLog.class);
	
	private final String sContent;
	private final String sPhone;
	private final long lDateTime;
	private final long lDuration;
	private final String sTypeOfCall;
	private final int iCallLogCallType;
	
	/**
	 * The cursor must already be on a row. It is only read here, not moved or closed.
	 */
	public CallLog(Cursor cursor){
		sContent = cursor.getString(CallLogsQuery.CALLLOG_CONTENT);
		sPhone = cursor.getString(CallLogsQuery.CALLLOG_PHONE);
		lDateTime = cursor.getLong(CallLogsQuery.CALLLOG_DATE);
		lDuration = cursor.getLong(CallLogsQuery.CALLLOG_DURATION);
		sTypeOfCall = cursor.getString(CallLogsQuery.CALLLOG_TYPE);
		iCallLogCallType = cursor.getInt(CallLogsQuery.CALLLOG_CALL_TYPE);
	}
	
	public String getContent(){
		return sContent;
	}
	
	public String gePhone(){
		return sPhone;
	}
	
	public long getDateTime(){
		return lDateTime;
	}
	
	public long getDuration(){
		return lDuration;
	}
	
	public boolean isCall(){
		return "call_log_type_call".equalsIgnoreCase(sTypeOfCall);
	}
	
	public boolean isMissedCall(){
		return (isCall() && iCallLogCallType == android.provider.CallLog.Calls.MISSED_TYPE);
	}
	
	public boolean isIncomingCall(){
		return (isCall() && iCallLogCallType == android.provider.CallLog.Calls.INCOMING_TYPE);
	}
	
	public boolean isOutgoingCall(){
		return (isCall() && iCallLogCallType == android.provider.CallLog.Calls.OUTGOING_TYPE);
	}
}
