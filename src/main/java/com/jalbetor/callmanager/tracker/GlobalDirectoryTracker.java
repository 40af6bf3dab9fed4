/*
 * Sends Mixpanel analytics for the stages of a public directory lookup: started, finished, skipped
 * and failed. Each event carries the call type and whether the user has a token. JSON errors are
 * logged and the event is still sent with whatever properties were set before the error.
 */
package com.jalbetor.callmanager.tracker;

import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.GlobalContact;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalDirectoryTracker {
    private final String TAG = LogUtils.makeLogTag(GlobalDirectoryTracker.class);

    /**
     * A no-op tracker for callers that must not send any analytics; every event method is
     * overridden to do nothing.
     */
    static final GlobalDirectoryTracker EMPTY = new GlobalDirectoryTracker() {
        @Override
        public void onStart(String callState, String callType) {
            // Do Nothing
        }

        @Override
        public void onSkip(SkipReason reason, String callType) {
            // Do Nothing
        }

        @Override
        public void onFail(Throwable error, long responseTime, String callType) {
            // Do Nothing
        }

        @Override
        public void onComplete(long responseTime, List<GlobalContact> globalContactsInfo, String callType, String callState) {
            // Do Nothing
        }
    };

    public void onStart(String callState, String callType) {
        JSONObject props = new JSONObject();

        try {
            props.put("Phone_State", callState);
            props.put("Call_Type", callType);
            // True when the central token is not empty.
            props.put("Is_User", !JalbetorCentral.isEmptyToken());
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Error in properties", e);
        }

        MixPanelUtils.getInstance().trackMixPanelEvent("Public_Dir_Query_Started", props);
    }

    public void onComplete(long responseTime, List<GlobalContact> globalContactsInfo, String callType, String callState) {
        JSONObject props = new JSONObject();

        try {
            if (globalContactsInfo == null) {
                // A null list is treated as empty, so the event still reports zero origins.
                globalContactsInfo = new ArrayList<>();
            }

            List<String> originsList = new ArrayList<>();
            float averageConfidence = 0;

            for (GlobalContact contact : globalContactsInfo) {
                originsList.add(contact.originName);
                averageConfidence = averageConfidence + contact.confidence;
            }

            // The division only happens when the confidence sum is positive, which avoids dividing
            // by zero on an empty list; e.g. confidences 80 and 60 sum to 140 and average 70.
            if (averageConfidence > 0) {
                averageConfidence = averageConfidence / globalContactsInfo.size();
            }


            props.put("Resolution_Time", responseTime);
            props.put("Sources", originsList);
            props.put("Origins_Count", originsList.size());
            props.put("Average_Confidence", averageConfidence);
            props.put("Phone_State", callState);
            props.put("Call_Type", callType);
            props.put("Is_User", !JalbetorCentral.isEmptyToken());
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Error in properties", e);
        }

        MixPanelUtils.getInstance().trackMixPanelEvent("Public_Dir_Query_Finished", props);
    }

    public void onSkip(SkipReason reason, String callType) {
        JSONObject props = new JSONObject();

        try {
            // The enum constant's name is stored as the reason string.
            props.put("Skip_Reason", reason.toString());
            props.put("Call_Type", callType);
            props.put("Is_User", !JalbetorCentral.isEmptyToken());
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Error in properties", e);
        }

        MixPanelUtils.getInstance().trackMixPanelEvent("Public_Dir_Query_Skipped", props);
    }

    public void onFail(Throwable error, long responseTime, String callType) {
        JSONObject props = new JSONObject();

        try {
            props.put("Fail_Error_Class", error.getClass().getName());
            props.put("Fail_Error_Message", error.getMessage());
            props.put("Call_Type", callType);
            props.put("Is_User", !JalbetorCentral.isEmptyToken());

            // Socket errors are classed as lost data during a call; every other error is classed
            // as an HTTP error.
            if (error instanceof SocketException) {
                props.put("Fail_Reason", FailReason.no_data_while_on_call);
            } else {
                props.put("Fail_Reason", FailReason.http_error);
            }
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Error in properties", e);
        }

        MixPanelUtils.getInstance().trackMixPanelEvent("Public_Dir_Query_Failed", props);
    }

    /**
     * Names are sent verbatim as analytics values, so renaming a constant changes the reported
     * data.
     */
    public enum SkipReason {
        no_data_while_on_call,
        no_signal,
        contact_exists,
        contact_cached,
        private_number
    }

    public enum FailReason {
        no_data_while_on_call,
        http_error
    }

}
