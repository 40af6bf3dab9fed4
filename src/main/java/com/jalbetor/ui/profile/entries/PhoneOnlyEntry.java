/*
 * Plain left-aligned row that shows one formatted phone number, with no icon and no interaction.
 * It shares its priority and header with PhoneEntry, so it sits among the contact-information
 * rows. Unlike PhoneEntry, it carries only a number string, with no Phone model or contact id.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.ContactInformationHeader;
import com.jalbetor.util.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

public class PhoneOnlyEntry extends BaseEntry {

    private String phoneNumber;

    public PhoneOnlyEntry(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.LEFT_ALLIGNED_TEXT_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        // Zero means no drawable, and the template map has no icon key either.
        return 0;
    }

    @Override
    public Integer getPriority() {
        return ProfileEntry.PRIORITY_PHONE_ENTRY;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean isUnique() {
        // Not unique, so several numbers can be listed.
        return false;
    }

    @Override
    public boolean hasAction() {
        return false;
    }

    @Override
    public void onClick(Context ctx, View view) {
    }

    @Override
    public Map<String, String> getTemplateData() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Formatted with the application context because the entry holds none; a null number
        // becomes an empty string.
        map.put("text", phoneNumber == null ? "" : PhoneUtils.formatNumber(JalbetorApplication.getAppContext(), phoneNumber));
        return map;
    }

    @Override
    public Class<?> getHeaderClass() {
        return ContactInformationHeader.class;
    }

    @Override
    public ProfileEntry getNewHeader() {
        return new ContactInformationHeader();
    }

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
