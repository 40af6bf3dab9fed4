/*
 * Sends call-management analytics events to Mixpanel through MixPanelUtils. A process-wide
 * singleton keeps the application context in a static field. Each track method first returns when
 * the token is empty or when the "mixpanel_call_management_disabled" test is enabled. It then
 * fills a JSONObject of properties, partly from CallFlowManager's current call, and hands it to
 * trackMixPanelEvent under a fixed event name.
 */
package com.jalbetor.util;

import android.content.Context;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.CallFlowManager;
import com.jalbetor.callmanager.main.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingUtils {
	private static final String TAG = LogUtils.makeLogTag(TrackingUtils.class);

	/**
	 * Static, so it is set when the single instance is created. It holds the application context
	 * rather than an activity's.
	 */
	private static Context mContext;
	private static TrackingUtils sInstance = null;

	/**
	 * Creates the instance on the first call; later calls ignore their context argument.
	 */
	public static TrackingUtils getInstance(final Context context) {
		if (sInstance == null)
			sInstance = new TrackingUtils(context.getApplicationContext());
		return sInstance;
	}

	private TrackingUtils(Context context) {
		mContext = context;
	}

	public enum SkipReason {
		no_data_while_on_call, no_signal, contact_exists, contact_cached, private_number;
	}

	public enum FailReason {
		no_data_while_on_call, http_error;
	}

	public void trackRingingCall(boolean isLocalContact) {
		if (JalbetorCentral.isEmptyToken())
			return;
		if (!shouldTrackCallEvents())
			return;
		JSONObject properties = new JSONObject();
		CallFlowManager callFlowManager = CallFlowManager
				.getInstance(mContext);
		Call call = callFlowManager.getCurrentCall();
		try {
			// A JSONException stops filling at the failing key, but the event is still sent with
			// the properties put so far.
			properties.put("Is_Contact", isLocalContact);
			properties.put("Is_User", !JalbetorCentral.isEmptyToken());
			// A null number is reported as the localized private-number string.
			properties.put("PhoneNumber",
					call.getPhoneNumber() == null ? mContext
							.getString(R.string.private_number) : call
							.getPhoneNumber());
		} catch (JSONException e) {
			LogUtils.LOGE(TAG, "Error", e);
		}
		MixPanelUtils.getInstance().trackMixPanelEvent(
				"Call_Management_Ringing", properties, true);
	}

	public void trackDeclinedCall(boolean isLocalContact, String direction,
			String phoneNumber, long duration, int score) {
		if (JalbetorCentral.isEmptyToken())
			return;
		if (!shouldTrackCallEvents())
			return;
		JSONObject properties = new JSONObject();
		CallFlowManager callFlowManager = CallFlowManager
				.getInstance(mContext);
		callFlowManager.getCurrentCall();
		try {
			properties.put("Is_Contact", isLocalContact);
			// direction, duration and score come straight from the caller, with duration reported
			// under RingingDuration.
			properties.put("Call_Type", direction);
			properties.put("Is_User", !JalbetorCentral.isEmptyToken());
			properties.put("PhoneNumber",
					phoneNumber == null ? mContext
							.getString(R.string.private_number) : phoneNumber);

			properties.put("RingingDuration", duration);
			properties.put("SpamScore", score);
		} catch (JSONException e) {
			LogUtils.LOGE(TAG, "Error", e);
		}
		MixPanelUtils.getInstance().trackMixPanelEvent(
				"Call_Management_Call_Failed", properties, true);
	}

	public void trackOffHookCall(boolean isLocalContact) {
		if (JalbetorCentral.isEmptyToken())
			return;
		if (!shouldTrackCallEvents())
			return;
		JSONObject properties = new JSONObject();
		CallFlowManager callFlowManager = CallFlowManager
				.getInstance(mContext);
		Call call = callFlowManager.getCurrentCall();

		try {
			properties.put("Is_Contact", isLocalContact);
			// Android's JSONObject.put with a null value removes the key, so Call_Type is absent
			// when there is no current call.
			properties.put("Call_Type", call == null ? null : call.getCallType());
			properties.put("Is_User", !JalbetorCentral.isEmptyToken());
			properties.put("PhoneNumber",
					call == null || call.getPhoneNumber() == null ? mContext
							.getString(R.string.private_number) : call
							.getPhoneNumber());
			// RingingDuration is -1 when there is no call or the call is not incoming. For an
			// incoming call it is the call start time minus the ringing start time, in whatever
			// units those getters use.
			if (call == null) {
				properties.put("RingingDuration", -1);
			} else {
				// getCallType() is dereferenced directly, so a present call must carry a non-null
				// type here.
				if (call.getCallType().equals("Incoming")) {
					properties.put("RingingDuration",
							call.getCallStartTime() - call.getRingingStartTime());
				} else {
					properties.put("RingingDuration", -1);
				}
			}
		} catch (JSONException e) {
			LogUtils.LOGE(TAG, "Error", e);
		}
		MixPanelUtils.getInstance().trackMixPanelEvent(
				"Call_Management_On_Call", properties, true);
	}

	public void trackFinishedCall(boolean isLocalContact, String direction,
			long duration, int score) {
		if (JalbetorCentral.isEmptyToken())
			return;
		if (!shouldTrackCallEvents())
			return;
		JSONObject properties = new JSONObject();
		CallFlowManager callFlowManager = CallFlowManager
				.getInstance(mContext);
		callFlowManager.getCurrentCall();
		try {
			properties.put("Is_Contact", isLocalContact);
			properties.put("Call_Type", direction);
			properties.put("Is_User", !JalbetorCentral.isEmptyToken());
			// Unlike the declined-call event, this one carries no phone number.
			properties.put("CallDuration", duration);
			properties.put("SpamScore", score);
		} catch (JSONException e) {
			LogUtils.LOGE(TAG, "Error", e);
		}
		MixPanelUtils.getInstance().trackMixPanelEvent(
				"Call_Management_End_Call", properties, true);
	}

	public void trackPbxNotificationSent(String pbxNumber, String pbxSid) {
		if (JalbetorCentral.isEmptyToken())
			return;
		if (!shouldTrackCallEvents())
			return;
		JSONObject properties = new JSONObject();
		try {
			properties.put("Pbx_Number", pbxNumber);
			properties.put("Pbx_Sid", pbxSid);
		} catch (JSONException e) {
			LogUtils.LOGE(TAG, "Error", e);
		}
		MixPanelUtils.getInstance().trackMixPanelEvent(
				"Call_Management_Pbx_Notification_Sent",
				properties, false);
	}

	public void trackPbxNotificationResponse(String type,
			String backendResponse, String failReasonForBackend) {
		if (JalbetorCentral.isEmptyToken())
			return;
		if (!shouldTrackCallEvents())
			return;
		JSONObject properties = new JSONObject();
		try {
			// A null argument leaves its key out of the event, because put with null removes the
			// mapping.
			properties.put("Pbx_Retrofit_Response", type);
			properties.put("Pbx_Retrofit_Failure_Reason", failReasonForBackend);
			properties.put("Pbx_Backend_Response", backendResponse);
		} catch (JSONException e) {
			LogUtils.LOGE(TAG, "Error", e);
		}
		MixPanelUtils.getInstance().trackMixPanelEvent(
				"Call_Management_Pbx_Response_Received",
				properties, false);
	}

	/**
	 * Returns false, which turns off every track method above, when ABTestManager reports this
	 * test as enabled.
	 */
	public boolean shouldTrackCallEvents() {
		return !ABTestManager.getInstance(mContext).isTestEnabled(
				"mixpanel_call_management_disabled", false);
	}

}
