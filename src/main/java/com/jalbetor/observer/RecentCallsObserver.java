package com.jalbetor.observer;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;

import com.jalbetor.service.RecentCallsService;

/**
 * Copies the device's new calls into the app's call log on each change of the device's call log.
 */
public class RecentCallsObserver extends ContentObserver {

    private Context context;

    public RecentCallsObserver(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        context.startService(new Intent(context, RecentCallsService.class));
    }
}
