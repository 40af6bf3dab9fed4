/*
 * Holds the state of one phone call: its number, direction, state, origin, timestamps, confidence
 * and spam scores, resolution status and an optional heartbeat monitor. The no-argument time
 * setters stamp the current clock, and the duration is derived only once both start and end have
 * been stamped. getClone makes a shallow field copy, so a clone shares the original's heartbeat
 * monitor. A call counts as remote only for the three remote origin constants.
 */
package com.jalbetor.callmanager.main;

import com.jalbetor.callmanager.pbx.HeartBeatMonitor;

import java.util.Date;

public class Call implements Cloneable {

	public final static String STATE_IDLE = "Idle";
	public final static String STATE_OFFHOOK = "Offhook";
	public final static String STATE_RINGING = "Ringing";
	
	public final static String TYPE_INCOMING = "Incoming";
	public final static String TYPE_OUTGOING = "Outgoing";
	
	public final static String ORIGIN_LOCAL = "local";
    public final static String ORIGIN_REMOTE_IOS = "remote_ios";
    public final static String ORIGIN_REMOTE_ANDROID = "remote_android";
    public final static String ORIGIN_REMOTE_TPN = "remote_tpn";
	
	public final static int CALL_RESOLVING = 0;
	public final static int CALL_RESOLVED = 1;
	public final static int CALL_UNRESOLVED = 2;
	
	private String phoneNumber;
	private String callType;
	private String callState;
	private long callStartTime;
	private long callEndTime;
	private long ringingStartTime;
	private int maxConfidence;
	private int spamRating;
	private int resolutionState;
	private String origin;
	private long sessionId;
	
	private HeartBeatMonitor heartBeatMonitor;
	
	public Call(String phoneNumber, String callType, String callState, String origin) {
		this.phoneNumber = phoneNumber;
		this.callType = callType;
		this.callState = callState;
		this.origin = origin;
		// maxConfidence starts at Integer.MAX_VALUE, the spam rating at zero, and the resolution
		// at CALL_RESOLVING until a caller changes it.
		maxConfidence = Integer.MAX_VALUE;
		spamRating = 0;
		resolutionState = CALL_RESOLVING;
	}
	
	/**
	 * Does nothing when no monitor was attached. The reference is kept after stopping, so
	 * getHeartBeatMonitor still returns the stopped monitor.
	 */
	public void stopHeartbeatMonitorIfNecessary() {
		if (heartBeatMonitor !=null) {
			heartBeatMonitor.stop();
		}
	}
	
	public void setHeartBeatMonitor(HeartBeatMonitor heartBeatMonitor) {
		this.heartBeatMonitor = heartBeatMonitor;
	}
	
	public HeartBeatMonitor getHeartBeatMonitor() {
		return heartBeatMonitor;
	}

	/**
	 * Each comparison calls equals on the constant, so a null origin gives false instead of
	 * throwing; ORIGIN_LOCAL and any unknown string are also not remote.
	 */
	public boolean isRemote(){
		return ORIGIN_REMOTE_IOS.equals(origin) || ORIGIN_REMOTE_ANDROID.equals(origin) || ORIGIN_REMOTE_TPN.equals(origin);
	}

	public String getOrigin(){
		return origin;
	}
	
	public int getResolutionState(){
		return resolutionState;
	}
	
	public void setResolutionState(int newState){
		resolutionState = newState;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getCallType() {
		return callType;
	}
	
	public void setCallType(String callType) {
		this.callType = callType;
	}
	
	public String getCallState() {
		return callState;
	}
	
	public void setCallState(String callState) {
		this.callState = callState;
	}
	
	public long getCallStartTime() {
		return callStartTime;
	}
	
	/**
	 * Takes no argument and records the current time in milliseconds since the epoch; the end and
	 * ringing setters work the same way.
	 */
	public void setCallStartTime() {
		callStartTime = (new Date()).getTime();
	}
	
	public long getCallEndTime() {
		return callEndTime;
	}
	
	public void setCallEndTime() {
		callEndTime = (new Date()).getTime();
	}
	
	public long getRingingStartTime() {
		return ringingStartTime;
	}
	
	public void setRingingStartTime() {
		ringingStartTime = (new Date()).getTime();
	}
	
	public int getMaxConfidence() {
		return maxConfidence;
	}
	
	public void setMaxConfidence(int maxConfidence) {
		this.maxConfidence = maxConfidence;
	}
	
	public int getSpamRating() {
		return spamRating;
	}
	
	public void setSpamRating(int spamRating) {
		this.spamRating = spamRating;
	}
	
	/**
	 * Zero marks an unset timestamp, so the result stays 0 until both start and end are stamped;
	 * for example start 1000 and end 4500 give 3500 ms.
	 */
	public long getCallDuration() {
		long duration = 0;
		if (callStartTime != 0 && callEndTime != 0) {
			duration = callEndTime - callStartTime;
		}
		return duration;
	}
	
	/**
	 * Only CALL_RESOLVED counts, so CALL_RESOLVING and CALL_UNRESOLVED both give false.
	 */
	public boolean isResolved(){
		return (resolutionState == CALL_RESOLVED);
	}

	/**
	 * Object.clone copies the fields as they are, so the clone and the original hold the same
	 * HeartBeatMonitor object, and stopping it through either one stops it for both.
	 */
	public Call getClone(){
		Call cloned = null;
		try {
			cloned = (Call) super.clone();
		} catch (CloneNotSupportedException cnse) {
			// not reachable: Call implements Cloneable
		}
		return cloned;
	}
	
	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
}
