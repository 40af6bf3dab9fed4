package com.jalbetor.observer;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;

import com.jalbetor.service.TextMessageService;

/**
 * Copies the device's new text messages into the app's call log on each change of the device's
 * messages.
 */
public class TextMessageObserver extends ContentObserver {

    private Context context;

    public TextMessageObserver(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        context.startService(new Intent(context, TextMessageService.class));
    }
}
