/*
 * A placeholder row drawn with the empty-entry template under an EmptyHeader; it has no icon, no
 * data, no click or long-click behaviour and no analytics.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.EmptyHeader;

import java.util.HashMap;
import java.util.Map;

public class EmptyEntry extends BaseEntry {

    @Override
    public int getTemplateId() {
        return AbstractTemplate.EMPTY_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        // Zero means no drawable resource; the template data below carries no icon key either.
        return 0;
    }

    @Override
    public Integer getPriority() {
        // A fixed literal rather than one of the ProfileEntry priority constants the other entries
        // use.
        return 13;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean isUnique() {
        return false;
    }

    @Override
    public boolean hasAction() {
        return false;
    }

    @Override
    public void onClick(Context context, View aView) {
        // DO NOTHING
    }

    @Override
    public boolean hasLongClickAction() {
        return false;
    }

    @Override
    public void onLongClick(Context context, int viewId) {
    }

    @Override
    public Map<String, String> getTemplateData() {
        // A fresh empty map, never null, so a template reading it finds no keys.
        return new HashMap<String, String>();
    }

    @Override
    public Class<?> getHeaderClass() {
        return EmptyHeader.class;
    }

    @Override
    public ProfileEntry getNewHeader() {
        return new EmptyHeader();
    }

    @Override
    public void trackClick(Context context) {
        // NOTHING HERE
    }
}
