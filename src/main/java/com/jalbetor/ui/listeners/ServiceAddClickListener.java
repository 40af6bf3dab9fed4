/*
 * Starts AddServiceActivity for one service, passing its name and the simple class name of the
 * opening activity. The clicked view is never read, so onClick works with any view.
 */
package com.jalbetor.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalbetor.io.model.Service;
import com.jalbetor.ui.AddServiceActivity;

/**
 * Opens the connect page of a service. The view may be null.
 */
public class ServiceAddClickListener implements View.OnClickListener {

    private final Service service;
    private final Activity activity;

    public ServiceAddClickListener(Service service, Activity activity) {
        this.service = service;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AddServiceActivity.class);
        intent.putExtra(AddServiceActivity.SERVICE_NAME, service.serviceName);
        // The opener is recorded by simple class name, e.g. "SettingsActivity" when started from
        // the settings screen.
        intent.putExtra(AddServiceActivity.OPENED_FROM, activity.getClass().getSimpleName());
        activity.startActivity(intent);
    }
}
