package com.jalbetor.callmanager.pbx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.CallFlowManager;
import com.jalbetor.callmanager.main.Call;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.util.LogUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps a call's two ends in step until stop(). For a call of this phone (LOCAL) it tells the
 * backend every interval that the call still runs (sendHeartbeatPing, signed-in users only). For
 * a call of elsewhere (REMOTE) it ends the call in the call flow when no push has kept it alive
 * for two intervals, so that a lost end push leaves no call behind.
 */
public class HeartBeatMonitor {

    public enum MODE {
        LOCAL, REMOTE
    }

    private static final String TAG = LogUtils.makeLogTag(HeartBeatMonitor.class);

    private final Context mContext;
    private final long mSessionId;
    private final int mInterval;
    private final MODE mMode;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            CallFlowManager flow = CallFlowManager.getInstance(mContext);
            Call call = flow.getCurrentCall();
            boolean current = call != null && call.getSessionId() == mSessionId;
            if (mMode == MODE.REMOTE) {
                if (current) {
                    flow.feedTelephonyEvent(Call.STATE_IDLE, call.getCallType(), call.getPhoneNumber(), call.getOrigin());
                }
            } else if (current || flow.getWaitingCall() != null && flow.getWaitingCall().getSessionId() == mSessionId) {
                sendHeartbeatPing();
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public HeartBeatMonitor(Context context, long sessionId, int interval, MODE mode) {
        mContext = context;
        mSessionId = sessionId;
        mInterval = interval;
        mMode = mode;
        mHandler.postDelayed(mTick, mode == MODE.LOCAL ? interval : 2L * interval);
    }

    /**
     * A sign of life of a remote call.
     */
    void beat() {
        if (mMode == MODE.REMOTE) {
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, 2L * mInterval);
        }
    }

    long getInterval() {
        return mInterval;
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }

    private void sendHeartbeatPing() {
        if (JalbetorCentral.isEmptyToken()) {
            return;
        }
        JalbetorApplication.getInterface().sendHeartbeatPing(JalbetorCentral.getInstance().getCurrentUser().userId,
                CallStateExchange.getCallId(mSessionId), new Callback<BackendResponse<Boolean>>() {
                    @Override
                    public void success(BackendResponse<Boolean> response, Response r) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LogUtils.LOGE(TAG, "sendHeartbeatPing failed", error);
                    }
                });
    }
}
