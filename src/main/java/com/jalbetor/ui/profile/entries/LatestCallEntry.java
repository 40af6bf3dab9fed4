/*
 * One-line, non-interactive profile row that tells when the last call with the contact happened.
 * getTemplateData fills the profile_last_call format string with a relative time that TimeAgo
 * builds from the stored date, using the context kept by the constructor. A tap only lets the row
 * expand, and the row is tracked as a basic-information click.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.TimeAgo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestCallEntry extends BaseEntry {

    public String phoneNumber;
    /**
     * Must be non-null, because getTemplateData reads its milliseconds without a check.
     */
    public Date date;
    private Context context;

    public LatestCallEntry(Context context, String phoneNumber, Date date) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.date = date;
    }

    @Override
    public int getEntryIcon() {
        return hasAction() ? R.drawable.ic_entries_lastcall_blue : R.drawable.ic_entries_lastcall;
    }

    @Override
    public boolean isUnique() {
        return true;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.ONE_LINE_PROFILE_ENTRY;
    }

    @Override
    public Map<String, String> getTemplateData() {
        HashMap<String,String> dictionary = new HashMap<String, String>();
        // TimeAgo receives epoch milliseconds, and its result replaces the resource string's
        // placeholder.
        dictionary.put("title", String.format(context.getString(R.string.profile_last_call),TimeAgo.time(date.getTime(), context, true) ));
        dictionary.put("icon", String.valueOf(getEntryIcon()));
        return dictionary;
    }

    @Override
    public boolean hasAction() {
        // Always false, so the plain icon is used and the row is drawn as not actionable.
        return false;
    }

    @Override
    public void onClick(Context ctx, View view) {
        // The result is ignored because there is no other action to fall back to.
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
        return ProfileEntry.PRIORITY_LAST_CALL_ENTRY;
    }

    @Override
    public void trackClick(Context ctx) {
        JSONObject mixJson = new JSONObject();
        try {
            // Info_Type tells this row apart from the other basic-information entries that share
            // the same event name.
            mixJson.put("Info_Type", "Latest Call");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MixPanelUtils.getInstance(ctx).trackMixPanelEvent("Profile_BasicInfo_Click", mixJson);
    }

    @Override
    public boolean hasLongClickAction() {
        return false;
    }

    @Override
    public void onLongClick(Context ctx, int position) {

    }

}
