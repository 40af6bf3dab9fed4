package com.jalbetor.callmanager.pbx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.CallFlowManager;
import com.jalbetor.callmanager.main.Call;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.TrackingUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Exchanges call states with the backend's PBX service: the states of this phone's calls go up
 * (pbxNotification), so that the user's other devices hear of them, and the states of calls
 * elsewhere come down as "call" pushes into this phone's call flow.
 */
public class CallStateExchange {

    private static final String TAG = LogUtils.makeLogTag(CallStateExchange.class);

    private static CallStateExchange sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private CallStateExchange(Context context) {
        mContext = context;
    }

    public static synchronized CallStateExchange getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CallStateExchange(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Call ids sent upstream are this prefix and the call's session id.
     */
    static String getCallIdPrefix() {
        return JalbetorCentral.getDeviceUniqueUUID() + "-";
    }

    static String getCallId(long sessionId) {
        return getCallIdPrefix() + sessionId;
    }

    /**
     * Reports a call of this phone (callType "incoming" or "outgoing"; callState "inprogress",
     * "completed" or "no-answer") for the signed-in user. A call that came down from elsewhere is
     * not sent back.
     */
    public void notifyUpstreamPbx(final Call call, String callType, String callState, final TrackingUtils tracker) {
        if (call == null || call.isRemote() || JalbetorCentral.isEmptyToken()) {
            return;
        }
        String callId = getCallId(call.getSessionId());
        long heartbeat = call.getHeartBeatMonitor() != null ? call.getHeartBeatMonitor().getInterval() : 0;
        tracker.trackPbxNotificationSent(call.getPhoneNumber(), callId);
        JalbetorApplication.getInterface().pbxNotification(JalbetorCentral.getInstance().getCurrentUser().userId,
                callType, call.getPhoneNumber(), callId, callState, heartbeat,
                new Callback<BackendResponse<Boolean>>() {
                    @Override
                    public void success(BackendResponse<Boolean> response, Response r) {
                        tracker.trackPbxNotificationResponse("success", String.valueOf(response.getStatus()), null);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LogUtils.LOGE(TAG, "pbxNotification failed", error);
                        tracker.trackPbxNotificationResponse("failure", null, error.getMessage());
                    }
                });
    }

    /**
     * Feeds a call of elsewhere into the call flow on the main thread, as the phone's own states
     * are fed: a call that starts ("inprogress" or "ringing") rings (incoming) or goes off-hook
     * (outgoing), and any other state ends it. Each push of a running remote call keeps its
     * heartbeat monitor alive.
     */
    public void parseDownstreamPbxNotification(final PbxGcmPush push) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String type = "outgoing".equalsIgnoreCase(push.getCallType()) ? Call.TYPE_OUTGOING : Call.TYPE_INCOMING;
                String state = push.getCallState();
                if ("inprogress".equalsIgnoreCase(state) || "ringing".equalsIgnoreCase(state)) {
                    state = Call.TYPE_OUTGOING.equals(type) ? Call.STATE_OFFHOOK : Call.STATE_RINGING;
                } else {
                    state = Call.STATE_IDLE;
                }
                String origin = TextUtils.isEmpty(push.getCallOrigin()) ? Call.ORIGIN_REMOTE_TPN : push.getCallOrigin();

                CallFlowManager flow = CallFlowManager.getInstance(mContext);
                // A "completed" incoming call was answered ("no-answer" is the missed one), so the
                // remote call still ringing here goes off-hook before it ends.
                Call ringing = flow.getCurrentCall();
                if ("completed".equalsIgnoreCase(push.getCallState()) && Call.TYPE_INCOMING.equals(type)
                        && ringing != null && ringing.isRemote()) {
                    flow.feedTelephonyEvent(Call.STATE_OFFHOOK, type, push.getPhoneNumber(), origin);
                }
                flow.feedTelephonyEvent(state, type, push.getPhoneNumber(), origin);
                Call current = flow.getCurrentCall();
                if (current != null && current.isRemote() && current.getHeartBeatMonitor() != null) {
                    current.getHeartBeatMonitor().beat();
                }
            }
        });
    }
}
