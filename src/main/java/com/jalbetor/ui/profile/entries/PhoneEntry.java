/*
 * Profile row for one of a contact's phone numbers that also acts as the click listener for the
 * dialog it opens on long press. A tap dials the original number, and a long press opens a dialog
 * that offers copying to the clipboard and making this number primary. The dialog's button calls
 * back into onClick(View), which writes the number into the contact row through a content provider
 * batch and then notifies the OnPrimaryPhoneChangedListener. The dialog field links the two steps:
 * onLongClick sets it and the button handler dismisses it.
 */
package com.jalbetor.ui.profile.entries;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.types.PhoneType;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.ContactInformationHeader;
import com.jalbetor.util.Lists;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneEntry extends BaseEntry implements View.OnClickListener {

    private Phone phone;
    /**
     * Only affects the subtitle; the three-argument constructor leaves it false.
     */
    private boolean isPrimary;
    private long contactId;
    private Context context;
    private Dialog dialog;

    private OnPrimaryPhoneChangedListener onPrimaryPhoneChangedListener;


    /**
     * Called with this entry only after the batch update has succeeded.
     */
    public interface OnPrimaryPhoneChangedListener {
        void onPrimaryPhoneChanged(PhoneEntry phoneEntry);
    }

    public PhoneEntry(Context context, Phone phone, long contactId) {
        this.context = context;
        this.phone = phone;
        this.contactId = contactId;
    }

    public PhoneEntry(Context context, Phone phone, long contactId, boolean isPrimary) {
        this.context = context;
        this.phone = phone;
        this.isPrimary = isPrimary;
        this.contactId = contactId;
    }

    public OnPrimaryPhoneChangedListener getOnPrimaryPhoneChangedListener() {
        return onPrimaryPhoneChangedListener;
    }

    public void setOnPrimaryPhoneChangedListener(OnPrimaryPhoneChangedListener onPrimaryPhoneChangedListener) {
        this.onPrimaryPhoneChangedListener = onPrimaryPhoneChangedListener;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.TWO_LINE_PROFILE_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        return R.drawable.ic_entries_phone_blue;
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
        // False, so a contact may show several phone rows under the same header.
        return false;
    }

    @Override
    public boolean hasAction() {
        return true;
    }

    @Override
    public void onClick(Context ctx, View view) {
        if (!expandEntryViewIfNeeded(view)) {
            // Dials the unformatted original string, not the formatted title; phone must be
            // non-null here.
            String sNumberToCall = phone.original;
            PhoneUtils.makePhoneCall(ctx, sNumberToCall, PhoneUtils.FROM_PROFILE_PHONE_NUMBER_ENTRY);
        }
    }

    @Override
    public Map<String, String> getTemplateData() {
        // A null phone yields a null map rather than an empty one. The double-brace form builds an
        // anonymous HashMap subclass whose initializer reads this entry's fields.
        return (phone == null ? null : new HashMap<String, String>() {{
            // "-2" marks a private number
            String number = phone.original;
            if("-2".equals(number))
                number = context.getString(R.string.private_number);

            String type;
            // Null and "other" types both give an empty label, so the subtitle can be just the
            // primary label with a leading space, or empty.
            if(phone.type != null && phone.type != PhoneType.other) {
                type = Phone.phoneTypeToString(context, phone.type);
            }
            else {
                type = "";
            }
            // Formats with the application context rather than the stored one, and a null number
            // leaves the title empty.
            put("title", number == null ? "" : PhoneUtils.formatNumber(JalbetorApplication.getAppContext(),number));
            put("subtitle", type + (isPrimary ? " " + context.getString(R.string.phone_primary) : ""));
            put("icon", String.valueOf(getEntryIcon()));
        }});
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
        JSONObject mixJson = new JSONObject();
        try {
            mixJson.put("Info_Type", "Phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MixPanelUtils.getInstance(ctx).trackMixPanelEvent("Profile_ContactInfo_Click", mixJson);
    }

    @Override
    public boolean hasLongClickAction() {
        return true;
    }

    @Override
    public void onLongClick(Context ctx, int position) {

        // Without an original number there is nothing to copy or promote, so no dialog opens and
        // no event is tracked.
        if (phone != null && phone.original != null ) {
            MixPanelUtils.getInstance().trackMixPanelEvent("Profile_Number_LongPress_Click", null);
            // Passing this makes onClick(View) the handler for the dialog's button.
            dialog = JalbetorDialogBuilder
                    .createClipboardAndPrimaryDialogue(ctx, phone.original,this);
        }

    }

    /**
     * Writes phone.original into jalbetor_contact_phone of the row whose contacts._id is
     * contactId.
     */
    @Override
    public void onClick(View v) {

        // update jalbetor contact
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        // The update targets the app's contacts table and matches the row whose _id is contactId.
        ContentProviderOperation.Builder builderContact = ContentProviderOperation
                .newUpdate(JalbetorContract.JalbetorContacts.CONTENT_URI);
        builderContact
                .withSelection(
                        "contacts._id=?",
                        new String[] { String.valueOf(contactId) });

        builderContact.withValue(
                "jalbetor_contact_phone", phone.original);
        batch.add(builderContact.build());

        // Dismissed before the write, so the dialog closes even if the batch then throws.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        try {
            // The authority passed to applyBatch must match the provider that serves
            // JalbetorContract's URIs.
            v.getContext().getContentResolver()
                    .applyBatch("com.jalbetor", batch);
            // The listener fires only after applyBatch returns without an exception.
            if (onPrimaryPhoneChangedListener != null)
                onPrimaryPhoneChangedListener.onPrimaryPhoneChanged(this);
        } catch (final RemoteException e) {
            // Checked provider failures are rethrown unchecked, so they surface as a crash instead
            // of being swallowed.
            throw new RuntimeException("Problem applying batch operation", e);
        } catch (final OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }
}
