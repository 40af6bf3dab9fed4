/*
 * Returns a new blank View on every call, ignoring the entry and convertView, so rows of this kind
 * are never recycled.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbetor.ui.profile.ProfileEntry;

public class EmptyEntryTemplate extends AbstractTemplate {
    @Override
    public View getView(ProfileEntry entry, Context context, View convertView, LayoutInflater inflater){
        return new View(context);
    }
}
