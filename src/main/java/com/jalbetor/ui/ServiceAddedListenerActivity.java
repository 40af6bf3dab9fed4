/*
 * Base activity that, for its whole lifetime, listens for the in-process "msg_logged_into_service"
 * broadcast and offers to follow jalbetor after a Twitter account is added. The receiver compares
 * the broadcast's service name against the service_twitter string and, when a nonzero service user
 * id is present, shows an OK or No thanks dialog through setInteractiveDialog. OK sends a
 * followJalbetor request for the current user and that service id, hides the dialog right away,
 * and reports backend or network failures to MixPanel. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.jalbetor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.util.MixPanelUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceAddedListenerActivity extends BaseActivity {

    /**
     * Reads the "Service_Name" and "Service_User_Id" extras from the broadcast; other services are
     * ignored.
     */
    protected BroadcastReceiver serviceAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String serviceName = intent.getStringExtra("Service_Name");
            // Follow jalbetor on Twitter if added
            if (getString(R.string.service_twitter).equalsIgnoreCase(serviceName)) {
                // A missing id extra defaults to 0, and an id of 0 skips the dialog entirely.
                final long serviceId = intent.getLongExtra("Service_User_Id", 0);
                if (serviceId != 0) {
                    setInteractiveDialog(JalbetorDialogBuilder.createDialog(ServiceAddedListenerActivity.this,
                            getString(R.string.settings_service_dialog_follow_title),
                            getString(R.string.settings_service_dialog_follow_message),
                            getString(R.string.dialog_alert_capitalized_ok),
                            getString(R.string.no_thanks),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The current user's id is read when OK is tapped, not when
                                    // the broadcast arrives.
                                    final long userId = JalbetorCentral.getInstance()
                                            .getCurrentUser().userId;
                                    JalbetorApplication.getInterface().followJalbetor(userId,
                                            serviceId,
                                            "jalbetor",
                                            new Callback<BackendResponse<Boolean>>() {
                                                @Override
                                                public void success(BackendResponse<Boolean> userBackendResponse, Response response) {
                                                    try {
                                                        // getData is called only so that an error response
                                                        // throws BackendException and is tracked; the
                                                        // returned value is discarded.
                                                        userBackendResponse.getData();
                                                    } catch (BackendException e) {
                                                        trackFailure(e.getBackendMessage());
                                                    }
                                                }

                                                @Override
                                                public void failure(RetrofitError retrofitError) {
                                                    trackFailure(retrofitError.getMessage());
                                                }
                                            });
                                    // The dialog closes immediately after the request is queued,
                                    // without waiting for the callback.
                                    hideInteractiveDialog();
                                    MixPanelUtils.getInstance().trackMixPanelEvent("Twitter_Autofollow_Click", null);
                                }

                                // Sends a failure event carrying the message as its "Type"
                                // property; if building the property fails, the event is still
                                // sent with whatever the object holds.
                                private void trackFailure(String message) {
                                    JSONObject properties = new JSONObject();
                                    try {
                                        properties.put("Type", message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    MixPanelUtils.getInstance().trackMixPanelEvent("Twitter_Autofollow_Fail", properties);
                                }

                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideInteractiveDialog();
                                    MixPanelUtils.getInstance().trackMixPanelEvent("Twitter_Autofollow_Cancel", null);
                                }
                            }));
                }
                // The view event is tracked for every Twitter broadcast, even when the id is 0 and
                // no dialog was shown.
                MixPanelUtils.getInstance().trackMixPanelEvent("Twitter_Autofollow_View", null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocalBroadcastManager only delivers broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceAddedReceiver,
                new IntentFilter("msg_logged_into_service"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceAddedReceiver);
    }
}
