/*
 * Tracks the phone-call lifecycle in a process-wide singleton that is fed string telephony events
 * and reports them to registered listeners. feedTelephonyEvent works as a state machine. A RINGING
 * event or an outgoing OFFHOOK event creates a new current Call with a session id and a heartbeat
 * monitor, and moves the previous call into the waiting slot when more than one call is active. An
 * incoming OFFHOOK event reports an answer. IDLE ends both calls, may report a missed call and
 * clears everything. mCurrentState keeps the previous event's state so that IDLE can tell a
 * ringing call ended without being answered.
 */
package com.jalbetor.callmanager;

import android.content.Context;
import android.text.TextUtils;

import com.jalbetor.callmanager.main.Call;
import com.jalbetor.callmanager.pbx.HeartBeatMonitor;
import com.jalbetor.util.LogUtils;

import java.util.ArrayList;

public class CallFlowManager {

    public static final String TYPE_OUTGOING = "Outgoing";
    public static final String TYPE_INCOMING = "Incoming";

    public static final String STATE_IDLE = "Idle";
    public static final String STATE_OFFHOOK = "Offhook";
    public static final String STATE_RINGING = "Ringing";
    private static final String TAG = LogUtils.makeLogTag(CallFlowManager.class);

    /**
     * getResolutionState returns CALL_RESOLVING when there is no current call.
     */
    public static final int CALL_RESOLVING = 0;
    public static final int CALL_RESOLVED = 1;
    public static final int CALL_UNRESOLVED = 2;
    private static Call mCurrentCall;
    private static Call mWaitingCall;

    /**
     * Counts the calls started since the last IDLE; isConcurrentCall treats a count above 1 as
     * concurrent, and only IDLE resets it.
     */
    private int activeCalls;

    private ArrayList<EventListener> mEventListeners;

    /**
     * State of the last event that was not dropped by an early return; read by the IDLE branch for
     * missed-call detection.
     */
    private String mCurrentState;

    private static Context mContext;
    private static CallFlowManager sInstance = null;

    /**
     * Outgoing contact id with the time it was set; getLastOutgoingContactId treats it as stale
     * after 3000 ms.
     */
    private static long lastOutgoingContactId = 0;
    private static long lastOutgoingContactIdTimeStamp = 0;

    private CallFlowManager(Context context) {
        mContext = context;
        mEventListeners = new ArrayList<EventListener>();
    }

    /**
     * Stores the application context, so the singleton does not keep a caller's Activity alive.
     */
    public static CallFlowManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CallFlowManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Registering the same listener twice has no effect, so each event reaches it only once.
     */
    public void setEventListener(EventListener listener) {
        if (!mEventListeners.contains(listener)) {
            mEventListeners.add(listener);
        }
    }

    public void removeEventListener(EventListener listener) {
        if (mEventListeners.contains(listener)) {
            mEventListeners.remove(listener);
        }
    }

    public void setLastOutgoingContactId(long contactId, long timestamp) {
        lastOutgoingContactId = contactId;
        lastOutgoingContactIdTimeStamp = timestamp;
    }

    /**
     * Example: an id set at 1000 and read at 4500 gives 3500 > 3000, so both values reset to 0 and
     * 0 is returned; read at 3900 it returns the id. After a reset it keeps returning 0 until the
     * id is set again.
     */
    public long getLastOutgoingContactId() {
        // it will consider only the last 3 seconds
        if ((System.currentTimeMillis() - lastOutgoingContactIdTimeStamp) > 3000) {
            setLastOutgoingContactId(0, 0);
        }
        return lastOutgoingContactId;
    }

    public Call getCurrentCall() {
        return mCurrentCall;
    }

    public Call getWaitingCall() {
        return mWaitingCall;
    }

    public int getResolutionState() {
        return mCurrentCall != null ? mCurrentCall.getResolutionState() : CALL_RESOLVING;
    }

    /**
     * With no current call, the type defaults to TYPE_INCOMING, the same as getWaitingCallType.
     */
    public String getCurrentCallType() {
        return mCurrentCall != null ? mCurrentCall.getCallType() : TYPE_INCOMING;
    }

    public String getWaitingCallType() {
        return mWaitingCall != null ? mWaitingCall.getCallType() : TYPE_INCOMING;
    }

    /**
     * Events with a null state or type are ignored. origin must not be null for RINGING, outgoing
     * OFFHOOK and IDLE, because equalsIgnoreCase is called on it. An origin of "local" selects
     * LOCAL heartbeat mode and allows missed-call reporting. States other than the three known
     * ones are only recorded in mCurrentState.
     */
    public void feedTelephonyEvent(String callState, String callType, String phoneNumber, String origin) {
        LogUtils.LOGI(TAG, "feedTelephonyEvent -> PHONE: " + phoneNumber + " STATE: " + callState + " TYPE: " + callType);

        if (callState == null) {
            LogUtils.LOGE(TAG, "feedTelephonyEvent with null call state");
            return;
        }
        if (callType == null) {
            LogUtils.LOGE(TAG, "feedTelephonyEvent with null call type");
            return;
        }

        if (STATE_RINGING.equals(callState)) {

            // A repeat is either the same non-empty number as the current call, or an empty number
            // on both. Example: current "555" plus RINGING "555" is dropped, while RINGING "777"
            // starts a second call.
            if ((mCurrentCall != null && !TextUtils.isEmpty(mCurrentCall.getPhoneNumber()) && !TextUtils.isEmpty(phoneNumber) && mCurrentCall.getPhoneNumber().equals(phoneNumber)) || (mCurrentCall != null && TextUtils.isEmpty(mCurrentCall.getPhoneNumber()) && TextUtils.isEmpty(phoneNumber))) {
                // avoid duplicate events
                return;
            }

            notifyTelephonyStateChanged(callState);
            activeCalls++;
            // The check comes after the increment, so the first call (count 1) is never cloned,
            // while a second ringing call (count 2) copies the current call into the waiting slot
            // before replacing it.
            if (isConcurrentCall()) {
                mWaitingCall = mCurrentCall.getClone();
            }

            mCurrentCall = new Call(phoneNumber, callType, callState, origin);
            mCurrentCall.setRingingStartTime();
            mCurrentCall.setSessionId(System.currentTimeMillis());
            mCurrentCall.setHeartBeatMonitor(new HeartBeatMonitor(mContext, mCurrentCall.getSessionId(), 60 * 1000, origin.equalsIgnoreCase("local") ? HeartBeatMonitor.MODE.LOCAL : HeartBeatMonitor.MODE.REMOTE));

            notifyIncomingCallStarted(mCurrentCall);
        }

        if (STATE_OFFHOOK.equals(callState)) {
            if (TYPE_INCOMING.equals(callType)) {

                // The answer is reported only when the current call is not already in OFFHOOK
                // state.
                if (mCurrentCall != null && !mCurrentCall.getCallState().equals(STATE_OFFHOOK)) {
                    notifyTelephonyStateChanged(callState);
                    notifyCallAnswered(mCurrentCall);
                }

            }

            if (TYPE_OUTGOING.equals(callType)) {

                // Unlike RINGING, an outgoing event with an empty number is always dropped.
                if ((mCurrentCall != null && !TextUtils.isEmpty(mCurrentCall.getPhoneNumber()) && !TextUtils.isEmpty(phoneNumber) && mCurrentCall.getPhoneNumber().equals(phoneNumber)) || (mCurrentCall != null && TextUtils.isEmpty(mCurrentCall.getPhoneNumber()) && TextUtils.isEmpty(phoneNumber)) || TextUtils.isEmpty(phoneNumber)) {
                    // avoid duplicate events
                    return;
                }

                notifyTelephonyStateChanged(callState);
                activeCalls++;
                if (isConcurrentCall()) {
                    mWaitingCall = mCurrentCall.getClone();
                }

                mCurrentCall = new Call(phoneNumber, callType, callState, origin);
                // Outgoing calls record a call start time, not a ringing start time.
                mCurrentCall.setCallStartTime();
                mCurrentCall.setSessionId(System.currentTimeMillis());
                mCurrentCall.setHeartBeatMonitor(new HeartBeatMonitor(mContext, mCurrentCall.getSessionId(), 60 * 1000, origin.equalsIgnoreCase("local") ? HeartBeatMonitor.MODE.LOCAL : HeartBeatMonitor.MODE.REMOTE));

                notifyOutgoingCallStarted(mCurrentCall);
            }
        }

        if (STATE_IDLE.equals(callState)) {
            // This return also skips the mCurrentState update at the end, so an IDLE with no call
            // leaves the previous state in place.
            if (mCurrentCall == null) {
                return;
            }

            notifyTelephonyStateChanged(callState);
            mCurrentCall.setCallEndTime();
            mCurrentCall.stopHeartbeatMonitorIfNecessary();
            notifyCallEnded(mCurrentCall);

            if (mWaitingCall != null) {
                mWaitingCall.setCallEndTime();
                mWaitingCall.stopHeartbeatMonitorIfNecessary();
                notifyWaitingCallEnded(mWaitingCall);
            }

            // Only a call whose last recorded event was RINGING, never OFFHOOK, and whose origin
            // is local counts as missed.
            if (STATE_RINGING.equals(mCurrentState) && origin.equalsIgnoreCase("local")) {
                notifyMissedCall(mCurrentCall.getPhoneNumber());
            }

            mCurrentCall = null;
            mWaitingCall = null;

            activeCalls = 0;
        }
        // Reached for every event that is not dropped by an early return, including unknown
        // states.
        mCurrentState = callState;
    }

    public boolean isConcurrentCall() {
        return activeCalls > 1;
    }

    private boolean isCallOngoing() {
        return mCurrentCall != null;
    }

    private void logCallFlow(String action, Call call) {
        if (call == null) {
            LogUtils.LOGV(TAG, action + " invoked with null Call object");
            return;
        }

        LogUtils.LOGV(TAG, action + " " + call.getPhoneNumber() + " " + call.getCallType() + " " + call.getCallState() +
                " isConcurrent: " + isConcurrentCall());
    }

    private void notifyOutgoingCallStarted(Call call) {
        logCallFlow("notifyOutgoingCallStarted", call);
        // Listeners are called synchronously in registration order; a listener that adds or
        // removes listeners during the callback makes the for-each iterator throw
        // ConcurrentModificationException.
        for (EventListener listener : mEventListeners) {
            listener.onOutgoingCallStarted(call, isConcurrentCall());
        }
    }

    private void notifyIncomingCallStarted(Call call) {
        logCallFlow("notifyIncomingCallStarted", call);
        for (EventListener listener : mEventListeners) {
            listener.onIncomingCallStarted(call, isConcurrentCall());
        }
    }

    private void notifyCallAnswered(Call call) {
        logCallFlow("notifyCallAnswered", call);
        for (EventListener listener : mEventListeners) {
            listener.onCallAnswered(call, isConcurrentCall());
        }
    }

    private void notifyCallEnded(Call call) {
        logCallFlow("notifyCallEnded", call);
        for (EventListener listener : mEventListeners) {
            listener.onCallEnded(call, isConcurrentCall());
        }
    }

    private void notifyWaitingCallEnded(Call call) {
        logCallFlow("notifyWaitingCallEnded", call);
        for (EventListener listener : mEventListeners) {
            listener.onWaitingCallEnded(call);
        }
    }

    private void notifyTelephonyStateChanged(String callState) {
        for (EventListener listener : mEventListeners) {
            listener.onTelephonyStateChanged(callState);
        }
    }

    private void notifyMissedCall(String phoneNumber) {
        for (EventListener listener : mEventListeners) {
            listener.onMissedCall(phoneNumber);
        }
    }

    /**
     * Callbacks run on the thread that called feedTelephonyEvent; the boolean shows whether more
     * than one call was active when the event fired.
     */
    public interface EventListener {

        void onOutgoingCallStarted(Call call, boolean isConcurrentOngoingCall);

        void onIncomingCallStarted(Call call, boolean isConcurrentOngoingCall);

        void onCallAnswered(Call call, boolean isConcurrentOngoingCall);

        void onCallEnded(Call call, boolean isConcurrentOngoingCall);

        void onMissedCall(String phoneNumber);

        void onTelephonyStateChanged(String callState);

        void onWaitingCallEnded(Call call);
    }

}
