/*
 * Builds analytics event names for adding and removing a service and sends them through
 * MixPanelUtils. Names take the form From_Action_Service_State, where From is either given or
 * derived from the hosting activity. For example, trackServiceLogoutConfirm("mail", false) in
 * SettingsActivity sends "Settings_RemoveService_Mail_Cancel".
 */
package com.jalbetor.util;

import android.app.Activity;

import com.jalbetor.ui.SettingsActivity;
import com.jalbetor.ui.SignUpServicesActivity;

import java.util.Locale;

import org.json.JSONObject;

public class ServiceConnectTracker {

    private Activity activity;

    public ServiceConnectTracker(Activity pActivity) {
        activity = pActivity;
    }

    /**
     * Maps the hosting activity to its screen label, with "UnknownView" for any other activity.
     */
    public String getFromParam() {
        String fromParam = "UnknownView";
        if (activity instanceof SettingsActivity) {
            fromParam = "Settings";
        }
        else if (activity instanceof SignUpServicesActivity) {
            fromParam = "SignUp";
        }
        return fromParam;
    }

    public void trackServiceLogin(String service, boolean authorized, JSONObject contacts_json) {
        // Login results map to "Success" or "Fail"; the click, logout and confirm variants below
        // pass null contacts.
        trackServiceEvent("AddService", service, authorized ? "Success" : "Fail", contacts_json);
    }

    public void trackServiceLogin(String from, String service, boolean authorized, JSONObject contacts_json) {
        trackServiceEvent(from, "AddService", service, authorized ? "Success" : "Fail", contacts_json);
    }

    public void trackServiceLoginClick(String service) {
        trackServiceEvent("AddService", service, "Click", null);
    }

    public void trackServiceLogoutClick(String service) {
        trackServiceEvent("RemoveService", service, "Click", null);
    }

    public void trackServiceLogoutConfirm(String service, boolean confirm) {
        trackServiceEvent("RemoveService", service, confirm ? "Confirm" : "Cancel", null);
    }

    private void trackServiceEvent(String action, String service, String state, JSONObject contacts_json) {
        trackServiceEvent(getFromParam(), action, service, state, contacts_json);
    }

    private void trackServiceEvent(String from, String action, String service, String state, JSONObject contacts_json) {
        // Only the first character of from and of service is upper-cased, so both must be
        // non-empty; contacts_json, when given, is passed along with the event.
        String fromUp = Character.toUpperCase(from.charAt(0)) + from.substring(1);
        String serviceUp = Character.toUpperCase(service.charAt(0)) + service.substring(1);
        String key = String.format(Locale.US, "%s_%s_%s_%s", fromUp, action, serviceUp, state);
        MixPanelUtils.getInstance().trackMixPanelEvent(key, contacts_json);
    }
}
