package com.jalbetor.callmanager.pbx;

import android.content.Context;

import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.main.Call;
import com.jalbetor.util.PhoneUtils;

/**
 * A "call" push: the state of a call that rings or runs elsewhere, on the user's PBX line (origin
 * Call.ORIGIN_REMOTE_TPN) or on another device of the user (Call.ORIGIN_REMOTE_ANDROID or
 * Call.ORIGIN_REMOTE_IOS). Type and state are the values that CallStateExchange sends upstream
 * ("incoming"/"outgoing", "inprogress", "completed", "no-answer"...).
 */
public class PbxGcmPush {

    private final String mCallId;
    private final String mCallType;
    private final String mCallState;
    private final String mPhoneNumber;
    private final String mCallOrigin;

    /**
     * The contact name and the sender's heartbeat period are not kept: the notification of a call
     * on another device takes the name from the push itself, and the call flow needs neither.
     */
    public PbxGcmPush(String callId, String callType, String callState, String phoneNumber,
                      String contactName, String callOrigin, long heartbeat) {
        mCallId = callId;
        mCallType = callType;
        mCallState = callState;
        mPhoneNumber = phoneNumber;
        mCallOrigin = callOrigin;
    }

    /**
     * True for the echo of a call that this device reported itself: the call ids that
     * CallStateExchange sends start with this device's id.
     */
    public boolean isSelfGenerated() {
        return mCallId != null && mCallId.startsWith(CallStateExchange.getCallIdPrefix());
    }

    /**
     * A call on the user's PBX line is shown like a call of this phone, while the phone itself is
     * idle and call handling is on. Calls on the user's other devices are only notified.
     */
    public boolean shouldTriggerCallScreen(Context context) {
        return !isSelfGenerated() && Call.ORIGIN_REMOTE_TPN.equals(mCallOrigin)
                && !PhoneUtils.isCallActive(context)
                && JalbetorCentral.getBoolean("contact_handling_enabled_v2", true);
    }

    public String getCallType() {
        return mCallType;
    }

    public String getCallState() {
        return mCallState;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getCallOrigin() {
        return mCallOrigin;
    }
}
