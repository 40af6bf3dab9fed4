package com.jalbetor.callmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.jalbetor.callmanager.main.Call;

/**
 * Feeds the phone's own call states into the call flow: each PHONE_STATE broadcast (ringing,
 * off-hook, idle) that carries the number extra (the platform sends each state twice, once without
 * it) and each NEW_OUTGOING_CALL (an outgoing call going off-hook), with its number.
 * An off-hook state while a call is tracked belongs to that call (an answer, or the outgoing call
 * already fed); with none it is an outgoing call.
 */
public class CallStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CallFlowManager flow = CallFlowManager.getInstance(context);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            flow.feedTelephonyEvent(CallFlowManager.STATE_OFFHOOK, CallFlowManager.TYPE_OUTGOING,
                    intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER), Call.ORIGIN_LOCAL);
            return;
        }
        if (!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Call current = flow.getCurrentCall();
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            flow.feedTelephonyEvent(CallFlowManager.STATE_RINGING, CallFlowManager.TYPE_INCOMING, number, Call.ORIGIN_LOCAL);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            flow.feedTelephonyEvent(CallFlowManager.STATE_OFFHOOK,
                    current != null ? current.getCallType() : CallFlowManager.TYPE_OUTGOING,
                    current != null ? current.getPhoneNumber() : number, Call.ORIGIN_LOCAL);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            flow.feedTelephonyEvent(CallFlowManager.STATE_IDLE, flow.getCurrentCallType(), number, Call.ORIGIN_LOCAL);
        }
    }
}
