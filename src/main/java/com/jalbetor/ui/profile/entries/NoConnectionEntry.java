/*
 * Centered text row that displays a message supplied by the caller, with no icon key in its data,
 * no action and no analytics.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;

import java.util.HashMap;
import java.util.Map;

public class NoConnectionEntry extends BaseEntry {

    /**
     * Shown as-is under the "text" key, with no null check.
     */
    public String texto;
    public NoConnectionEntry(String texto) {
        this.texto = texto;
    }

    @Override
    public int getEntryIcon() {
        // The template map carries no icon key, so this drawable only reaches callers that ask for
        // it directly.
        return R.drawable.button_transparent_background;
    }

    @Override
    public boolean isUnique() {
        return true;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.CENTERED_TEXT_ENTRY;
    }

    @Override
    public Map<String, String> getTemplateData() {
        HashMap<String,String> dictionary = new HashMap<String, String>();
        dictionary.put("text", texto);
        return dictionary;
    }

    @Override
    public boolean hasAction() {
        return false;
    }

    @Override
    public void onClick(Context ctx, View view) {
        // Expansion is the only response, since there is no action behind the row.
        expandEntryViewIfNeeded(view);
    }

    @Override
    public Class<?> getHeaderClass() {
        return BasicInformationHeader.class;
    }

    @Override
    public ProfileEntry getNewHeader() {
        return new BasicInformationHeader();
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public Integer getPriority() {
        return 11;
    }

    /**
     * No analytics event is sent for this row.
     */
    @Override
    public void trackClick(Context ctx) {

    }

    @Override
    public boolean hasLongClickAction() {
        return false;
    }

    @Override
    public void onLongClick(Context ctx, int position) {

    }

}
