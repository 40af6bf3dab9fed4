/*
 * One-line profile row that invites the shown contact to the app. The title is read from resources
 * once in the constructor. A tap that the row does not use for expanding is passed to the
 * BaseActivity's inviteContact together with the multi-entry selection menu, so the activity
 * decides how the invitation is sent.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.ShareContactHeader;
import com.jalbetor.ui.widgets.MultipleEntrySelectMenu;
import com.jalbetor.util.MixPanelUtils;

import java.util.HashMap;
import java.util.Map;

public class InviteContactEntry extends BaseEntry {

    private FullContact contact;
    private String sTitle;
    private MultipleEntrySelectMenu mMultipleEntrySelectMenu;
    private BaseActivity mActivity;


    public InviteContactEntry(FullContact contact, BaseActivity activity, MultipleEntrySelectMenu multipleEntrySelectMenu)
    {
        // Resolved here through the activity, so getTemplateData needs no context later.
        sTitle = activity.getString(R.string.entry_invite_to_jalbetor);
        this.contact = contact;
        this.mActivity = activity;
        this.mMultipleEntrySelectMenu = multipleEntrySelectMenu;
    }
    @Override
    public int getTemplateId() {
        return AbstractTemplate.ONE_LINE_PROFILE_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        return hasAction() ? R.drawable.ic_entries_invite_blue:  R.drawable.ic_entries_invite_gray;
    }

    @Override
    public Integer getPriority() {
        return ProfileEntry.PRIORITY_INVITE_CONTACT_ENTRY;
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
        // Always true, so getEntryIcon always picks the blue invite icon.
        return true;
    }

    @Override
    public void onClick(Context ctx, View view) {
        // The invitation starts only when expandEntryViewIfNeeded returns false.
        if(!expandEntryViewIfNeeded(view))
            mActivity.inviteContact(contact, mMultipleEntrySelectMenu);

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
        // Groups this row under the share-contact header, alongside ShareContactEntry.
        return ShareContactHeader.class;
    }

    @Override
    public ProfileEntry getNewHeader() {
        return new ShareContactHeader();
    }

    @Override
    public void trackClick(Context ctx) {
        // Sends the event with no properties, unlike the basic-information entries, which attach
        // an Info_Type.
        MixPanelUtils.getInstance(ctx).trackMixPanelEvent("Profile_Invite_Contact_Click", null);
    }

    @Override
    public boolean hasLongClickAction() {
        return false;
    }

    @Override
    public void onLongClick(Context ctx, int position) {

    }
}
