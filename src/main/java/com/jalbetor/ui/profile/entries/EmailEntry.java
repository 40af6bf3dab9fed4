/*
 * Shows one email address as a two-line contact-information row, with the address as title and its
 * type as subtitle. A tap that the base class does not consume for expansion opens an email
 * composer addressed to it. A long press shows a clipboard dialog carrying the caller-supplied
 * emailCopyDialog text. Every tap is reported under the same contact-info analytics event.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.text.SpannedString;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.types.EmailType;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.ContactInformationHeader;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.MixPanelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailEntry extends BaseEntry {

    private Email email;
    /**
     * Text for the copy-to-clipboard dialog, passed straight to createClipboardDialog on long
     * press.
     */
    private String emailCopyDialog;
    private boolean disableAction = false;

    public EmailEntry(Email aEmail, String aEmailCopyDialog) {
        email = aEmail;
        emailCopyDialog = aEmailCopyDialog;
    }

    public EmailEntry(Email aEmail, boolean aDisableAction, String aEmailCopyDialog) {
        email = aEmail;
        disableAction = aDisableAction;
        emailCopyDialog = aEmailCopyDialog;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.TWO_LINE_PROFILE_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        return hasAction() ? R.drawable.ic_entries_email_blue : R.drawable.ic_entries_email;
    }

    @Override
    public Integer getPriority() {
        return ProfileEntry.PRIORITY_EMAIL_ENTRY;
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
        return disableAction == false;
    }

    @Override
    public void onClick(Context context, View aView) {
        if (!expandEntryViewIfNeeded(aView)) {
            // Composes with an empty subject and empty body, with this entry's single address as
            // the only recipient.
            EmailUtils.sendEmail(context, "", new SpannedString(""), new String[]{email.email}, 0);
        }
    }

    @Override
    public boolean hasLongClickAction() {
        return true;
    }

    @Override
    public void onLongClick(Context context, int viewId) {
        // Guards both the model and its address, so a long press on an incomplete entry does
        // nothing.
        if (email != null && email.email != null) {
            JalbetorDialogBuilder.createClipboardDialog(context, email.email, emailCopyDialog);
        }
    }

    @Override
    public Map<String, String> getTemplateData() {
        Map<String, String> values = null;

        if (email != null) {

            String type = "";
            // A null type or the generic other type leaves the subtitle blank; any other type
            // shows its enum name.
            if (email.type != null && email.type != EmailType.other) {
                type = email.type.toString();
            }

            values = new HashMap<String, String>();
            values.put("title", email == null ? "" : email.email);
            values.put("subtitle", type);
            values.put("icon", String.valueOf(getEntryIcon()));
        }

        // Null when email is null, so callers get no map at all rather than an empty one for a
        // missing model.
        return values;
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
    public void trackClick(Context context) {

        JSONObject properties = new JSONObject();
        try {
            properties.put("Info_Type", "Email");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MixPanelUtils.getInstance(context).trackMixPanelEvent(
                "Profile_ContactInfo_Click", properties);
    }
}
