/*
 * One-line profile row that shares the shown contact through ContactUtils.shareContact. The first
 * constructor reads the title from resources and keeps the activity used for sharing. The second
 * sets only the contact and the disableAction flag, leaving title and activity null, so the
 * activity then comes from the click's context. hasAction and the icon follow disableAction.
 */
package com.jalbetor.ui.profile.entries;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.ShareContactHeader;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.MixPanelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareContactEntry extends BaseEntry {

    private FullContact oProfileContact;
    private String sTitle;
    private Activity myActivity;
    /**
     * When true, the icon switches to the plain share icon.
     */
    private boolean disableAction = false;
    private final String VCARD_FILE_PATH = "contact.vcf";

    public ShareContactEntry(Activity activity, Context ctx, FullContact contact)
    {
        this.myActivity = activity;
        sTitle = ctx.getString(R.string.entry_share_this_contact);
        oProfileContact = contact;
    }

    /**
     * The title stays null here, so "title" in the template map is null.
     */
    public ShareContactEntry(FullContact contact, boolean disableAction)
    {
        this.oProfileContact = contact;
        this.disableAction = disableAction;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.ONE_LINE_PROFILE_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        return hasAction() ? R.drawable.ic_entries_share_blue : R.drawable.ic_entries_share;
    }

    @Override
    public Integer getPriority() {
        return ProfileEntry.PRIORITY_SHARE_CONTACT_ENTRY;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean isUnique() {
        return true;
    }

    @Override
    public boolean hasAction() {
        return !disableAction;
    }

    @Override
    public void onClick(Context context, View view) {
        // Uses the stored activity if set, otherwise the click context when it is an Activity, and
        // otherwise the stored value, which is then null. For example, with the second constructor
        // and an Activity context, the context is used.
        Activity activity = myActivity != null || !(context instanceof Activity) ? myActivity : (Activity) context;
        try {
            // isContact is true only for a contact that exists and is not hidden.
            MixPanelUtils.getInstance(activity).trackMixPanelEvent(
                    "Profile_Menu_Share_Click",
                    new JSONObject().put("isContact", oProfileContact.isAContact() && !oProfileContact.isHidden()));
        } catch (JSONException ignored) { }

        // Sharing still runs if building the analytics payload fails, because that exception is
        // caught and ignored.
        ContactUtils.shareContact(activity, oProfileContact);
    }

    @Override
    public Map<String, String> getTemplateData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("title", sTitle);
        map.put("icon", String.valueOf(getEntryIcon()));
        return map;
    }

    @Override
    public Class<?> getHeaderClass() {
        return ShareContactHeader.class;
    }

    @Override
    public ProfileEntry getNewHeader() {
        return new ShareContactHeader();
    }

    @Override
    public void trackClick(Context ctx) {
        // This event is separate from the Profile_Menu_Share_Click event that onClick sends.
        MixPanelUtils.getInstance(ctx).trackMixPanelEvent("Profile_Share_Contact_Click", null);
    }

    @Override
    public boolean hasLongClickAction() {
        return false;
    }

    @Override
    public void onLongClick(Context ctx, int position) {

    }
}
