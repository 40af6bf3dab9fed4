/*
 * Three-line profile row that shows the last text message with the contact and, when tapped, opens
 * that conversation in the device's messaging app. The displayed line quotes the body and the
 * date. The isClickable flag, which disableClick can turn off, controls both the icon and whether
 * a tap does anything. The thread id links the row to the conversation and is required for the tap
 * to open it.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.MixPanelUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestMessageEntry extends BaseEntry {

    public String phoneNumber;
    public String body;
    public Long threadId;
    /**
     * Starts true; disableClick is the only way to change it, and nothing turns it back on.
     */
    private boolean isClickable = true;
    public Date date;

    public LatestMessageEntry(String phoneNumber, String body, Date date, Long threadId) {
        this.phoneNumber = phoneNumber;
        this.body = body;
        this.date = date;
        this.threadId = threadId;
    }

    @Override
    public int getEntryIcon() {
        return hasAction() ? R.drawable.ic_entries_textmessage_blue : R.drawable.ic_entries_textmessage;
    }

    @Override
    public boolean isUnique() {
        return true;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.THREE_LINE_PROFILE_ENTRY;
    }

    @Override
    public Map<String, String> getTemplateData() {
        HashMap<String,String> dictionary = new HashMap<String, String>();
        // Uses the device default locale, so the month name follows the user's language; date must
        // be non-null.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        // An empty or null body falls back to a generic "Last text on" line instead of showing
        // empty quotes.
        if(body != null && body.length() > 0)
        {
            dictionary.put("first_line","\""+body + "\" on "+sdf.format(date));

        }
        else
        {
            dictionary.put("first_line","Last text on "+sdf.format(date));
        }
        dictionary.put("icon", String.valueOf(getEntryIcon()));
        return dictionary;
    }

    @Override
    public boolean hasAction() {
        return isClickable;
    }

    @Override
    public void onClick(Context ctx, View view) {
        // All three must hold: clicking is enabled, the tap was not used for expansion, and a
        // thread id is known; otherwise nothing happens.
        if(isClickable && !expandEntryViewIfNeeded(view) && threadId !=null )
        {
            System.out.println("PASE POR AQUIIIII");
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the activity start from a context that may not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The thread id is appended to the mms-sms conversations content URI so ACTION_VIEW
            // opens that thread.
            i.setData(Uri.parse("content://mms-sms/conversations/"+threadId.toString()));
            ctx.startActivity(i);
        }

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
        return ProfileEntry.PRIORITY_SMS_ENTRY;
    }

    @Override
    public void trackClick(Context ctx) {
        JSONObject mixJson = new JSONObject();
        try {
            mixJson.put("Info_Type", "Latest Message");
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

    /**
     * Also switches the icon to the plain version, because hasAction reads the same flag.
     */
    public void disableClick() {
        isClickable = false;
    }
}
