/*
 * Runs the user actions offered on a contact profile screen: spam marking, saving, favoriting,
 * editing, linking, sharing, deleting and confirming or supplying a contact's name. Most public
 * entry points log an analytics event, then do the action through backend REST calls whose results
 * are ignored, local content provider batch updates or another activity, and finally report the
 * outcome through notify helpers that skip a null listener. Every dialog built here is registered
 * through setInteractiveDialog, so opening a new one dismisses the previous one if it is still
 * showing. The name flow runs in two steps: showConfirmationDialog and, if the user rejects the
 * name, the fragment's ask-name path, which leads to showAskForNameDialog and saveNewContact.
 */
package com.jalbetor.profile.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.data.DataApi;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.Source;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.io.model.profile.PDContact;
import com.jalbetor.profile.ProfileActivity;
import com.jalbetor.profile.ProfileFragment;
import com.jalbetor.profile.loader.ContactLoaderListener;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.LinkActivity;
import com.jalbetor.ui.widgets.JalbetorDialog;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.ContactPresenter;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.IdGeneratorByRandom;
import com.jalbetor.util.Lists;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SpamHelper;
import com.jalbetor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds one activity and one optional listener for its whole life, and every action uses that
 * activity's resources, content resolver and analytics instance, so an instance belongs to a
 * single profile screen.
 */
public class ProfileUserActions {
    /*
     * The last interactive dialog shown.
     */
    private Dialog interactiveDialog;

    /**
     * Context for dialogs, toasts, analytics, content resolver writes and starting activities;
     * saveContact also finishes it, which closes the profile screen.
     */
    private Activity mActivity;
    /**
     * May be null, so every notify helper checks it before calling.
     */
    private ContactLoaderListener mListener;

    /** Backend REST service api. */
    private JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();

    /**
     * Callback that doesn't do anything
     */
    Callback<BackendResponse<Boolean>> ignoredCallback = new Callback<BackendResponse<Boolean>>() {
        @Override
        public void success(BackendResponse<Boolean> booleanBackendResponse, Response response) {
        }

        // Spam, rename and confidence requests are fire-and-forget: network failures end here, and
        // the UI never reports or retries them.
        @Override
        public void failure(RetrofitError retrofitError) {
        }
    };

    /**
     * Callback that doesn't do anything
     */
    Callback<BackendResponse<PDContact>> ignoredPublicDirectoryCallback = new Callback<BackendResponse<PDContact>>() {
        @Override
        public void success(BackendResponse<PDContact> publicDirectoryContactBackendResponse, Response response) {
        }

        @Override
        public void failure(RetrofitError retrofitError) {
        }
    };

    /**
     * Used only by saveNewContact, to find an already stored contact for a formatted phone number
     * so it can be deleted before the new default contact is stored.
     */
    private DataApi dataApi;
    /**
     * Keeps the local spam list in step with the server count: numbers are added on a confirmed
     * mark and deleted on unmark.
     */
    private SpamHelper oSpamHelper;

    /**
     * The data API and spam helper are built from the activity right away, so the activity has to
     * be non-null when this runs.
     */
    public ProfileUserActions(Activity activity, ContactLoaderListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
        dataApi = new DataApi(mActivity);
        oSpamHelper = new SpamHelper(mActivity);
    }

    /**
     * Marking only opens the confirmation dialog; the server count, the local spam list and the
     * listener change later, in the dialog's confirm handler. A null contact does nothing at all,
     * and no analytics event is logged.
     */
    public void markAsSpam(FullContact contact) {
        if (contact != null) {
            showMarkAsSpamDialog(contact);

            //TODO: Only for analytics
            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_Spam_Click", null);
        }
    }

    /**
     * Unlike marking, unmarking takes effect at once with no dialog. The requested number is
     * formatted to E.164, and only a non-empty result reaches the server and the local spam list.
     */
    public void unmarkAsSpam(FullContact contact) {
        if (contact != null) {
            try {
                MixPanelUtils.getInstance().trackMixPanelEvent(
                        "Profile_Menu_NonSpam_Click",
                        new JSONObject().put("isContact",
                                isContactInAddressBook(contact)));
            } catch (JSONException e) {
                // do nothing
            }

            // decrease spam count
            final String phone = PhoneUtils.getFormattedPhoneE164(mActivity,
                    getContactDefaultPhoneOriginal(contact));
            if (!TextUtils.isEmpty(phone)) {
                jalbetorRestService.decreaseSpamCount(phone, ignoredCallback);
                oSpamHelper.deleteSpamNumber(contact.getPhones());
            }

            // Runs even when formatting gave an empty number, so the listener sees the contact as
            // not spam although nothing was sent or deleted.
            notifyOnContactUnmarkedAsSpam();
        }
    }

    /**
     * The listener hears about the save before the activity finishes, so it can react while the
     * screen is still alive; defDisplayName is passed along for use when the contact lacks its own
     * name.
     */
    public void saveContact(FullContact contact, String defDisplayName) {
        if (contact != null) {
            ContactUtils.addContact(mActivity, contact, defDisplayName, 0);

            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_Save_Click", null);

            notifyOnContactSaved();

            mActivity.finish();
        }
    }

    public void markAsFavorite(FullContact contact) {
        if (contact != null) {
            // The new state is the inverse of the current flag: a contact now marked as favorite
            // is saved with false, and the listener gets the same value.
            boolean newFavorite = !contact.isFavorite();

            saveFavorite(contact, newFavorite);

            notifyOnContactMarkedAsFavorite(newFavorite);

            try {
                MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_Favorite_Click",
                        new JSONObject().put("Status", contact.isFavorite())
                                .put("isContact", contact.isInAddressBook())
                );
            } catch (JSONException e) {
                // do nothing
            }
        }
    }

    /**
     * Only logs and hands the contact to the address book editor; changes come back through the
     * data layer, not through this class.
     */
    public void editContact(FullContact contact) {
        if (contact != null) {
            try {
                MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_Menu_Edit_Click",
                        new JSONObject().put("isContact", contact.isInAddressBook()));
            } catch (JSONException e) {
                // do nothing
            }

            // open address book for this contact
            ContactUtils.editContact(mActivity, contact);
        }
    }

    /**
     * The result of the link screen goes back to the activity under ProfileActivity.LINK_UNLINK,
     * not to this class; the display name and contact id are the only data passed.
     */
    public void linkContact(FullContact contact) {
        try {
            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent(
                    "Profile_Menu_LinkUnlink_Click",
                    new JSONObject().put("isContact", contact.isInAddressBook()));
        } catch (JSONException e) {
            // do nothing
        }

        // open link contact dialog
        Intent linkIntent = new Intent(mActivity, LinkActivity.class);
        linkIntent.putExtra("name_contact_link", ContactPresenter.getDisplayName(contact));
        linkIntent.putExtra("id_contact_link", contact.getContactId());
        mActivity.startActivityForResult(linkIntent, ProfileActivity.LINK_UNLINK);
    }

    public void shareContact(FullContact contact) {
        ContactUtils.shareContact(mActivity, contact);
    }

    /**
     * The deletion itself belongs to the caller's listener, which runs only when the user presses
     * the positive button.
     */
    public void deleteContact(FullContact contact, DialogInterface.OnClickListener onDeleteConfirmedListener) {
        showDeleteContactDialog(contact, onDeleteConfirmedListener);
    }

    /**
     * The number the profile was opened for, which is used for spam marking instead of a stored
     * phone of the contact.
     */
    private String getContactDefaultPhoneOriginal(FullContact contact) {
        return contact != null ? contact.getRequestedPhoneNumber() : null;
    }

    private boolean isContactInAddressBook(FullContact contact) {
        return contact != null && contact.isInAddressBook();
    }

    /**
     * The tracked dialog is dismissed before the reference is replaced, so at most one tracked
     * dialog stays on screen; passing null just dismisses and forgets it.
     */
    private void setInteractiveDialog(Dialog dialog) {
        if (this.interactiveDialog != null && this.interactiveDialog.isShowing()) {
            this.interactiveDialog.dismiss();
        }
        this.interactiveDialog = dialog;
    }

    private Dialog getInteractiveDialog() {
        return interactiveDialog;
    }

    /**
     * Every dialog button handler calls this before doing its work; the host can also call it, for
     * example when the screen is torn down.
     */
    public void hideInteractiveDialog() {
        setInteractiveDialog(null);
    }

    private void showDeleteContactDialog(FullContact contact,
                                         DialogInterface.OnClickListener onDeleteConfirmedClickListener) {
        try {
            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_Menu_Delete_Click",
                    new JSONObject().put("isContact", contact.isInAddressBook()));
        } catch (JSONException e) {
            // do nothing
        }

        // The title is formatted twice, so replace the '%' character temporarily.
        String message = String.format(mActivity.getString(R.string.alert_delete_message_title, ContactPresenter.getDisplayName(contact).replace("%", "^^")));
        // Reassign the temporary escape character with the real one.
        message = message.replace("^^", "%");

        // The negative button has no listener, so pressing it only closes the dialog, and nothing
        // is deleted or reported.
        setInteractiveDialog(new AlertDialog.Builder(mActivity).setTitle(message)
                .setMessage(R.string.alert_delete_message_body)
                .setPositiveButton(R.string.alert_delete_message_yes, onDeleteConfirmedClickListener)
                .setNegativeButton(R.string.alert_delete_message_no, null).create());
        // The dialog is shown only after it is registered, so a later dialog can dismiss it.
        getInteractiveDialog().show();
    }

    /**
     * Shows a dialog allowing user to mark the contact as spam.
     */
    private void showMarkAsSpamDialog(final FullContact contact) {
        final JalbetorDialog dialog = JalbetorDialogBuilder.createLightDialog(mActivity);
        setInteractiveDialog(dialog);
        dialog.getTitle().setText(R.string.ugc_spam_dialog_title);
        dialog.getMessage().setText(R.string.ugc_spam_dialog_message);

        // Set "Yes" button properties and listener.
        dialog.getOkButton().setText(R.string.confirm);
        // Confirming follows the same rule as unmarking: the server increase and the local spam
        // entry happen only for a non-empty E.164 number, but the listener is told in either case.
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = PhoneUtils.getFormattedPhoneE164(mActivity,
                        getContactDefaultPhoneOriginal(contact));
                if (!TextUtils.isEmpty(phone)) {
                    jalbetorRestService.increaseSpamCount(phone, ignoredCallback);
                    oSpamHelper.addSpamNumber(contact.getPhones());
                }

                // The dialog is closed before the analytics event and the listener call, so the
                // listener runs with no tracked dialog open.
                hideInteractiveDialog();

                //TODO: Only for analytics
                MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_Spam_Confirm", null);

                // Notify our listener that we have marked this contact as spam.
                notifyOnContactMarkedAsSpam();
            }
        });

        // Set "No" button properties and listener.
        dialog.getCancelButton().setText(R.string.cancel);
        // Cancelling only closes and logs; neither the server nor the local spam list changes.
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInteractiveDialog();

                //TODO: Only for analytics
                MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_Spam_Cancel", null);
            }
        });
    }

    /**
     * Show a dialog that asks the user to confirm that the contact name that we have is correct.
     */
    public void showConfirmationDialog(final ProfileFragment profile, final FullContact fullContact) {

        // Everything below needs the activity for dialogs, strings and resources, so without it
        // nothing is shown or logged.
        if (mActivity == null) return;

        final JalbetorDialog dialog = JalbetorDialogBuilder.createLightDialog(mActivity);
        setInteractiveDialog(dialog);
        dialog.getTitle().setText(R.string.ugc_confirm_title);

        // An empty display name leaves name as an empty string; indexOf then returns 0 with length
        // 0, so the bold span below covers nothing.
        final String oldName = ContactPresenter.getDisplayName(fullContact);
        String name = "";
        if (!TextUtils.isEmpty(oldName)) {
            name = oldName.trim();
        }

        String confirmMessage = String.format(mActivity.getString(R.string.ugc_confirm_message), name);
        // indexOf finds the first match. If the formatted text were "Is this Ann Lee?" with name
        // "Ann Lee", the index is 8 and the span runs from 8 to 15, bolding just the name; if the
        // template text held the name earlier, that earlier copy would be bolded.
        int indexTextToStyle = confirmMessage.indexOf(name);
        int lenghtTextToStyle = name.length();
        Spannable textToStyle = new SpannableStringBuilder(confirmMessage);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // Inclusive on both ends, so text inserted at either edge of the name would also be bold.
        textToStyle.setSpan(styleSpan, indexTextToStyle, indexTextToStyle + lenghtTextToStyle,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        dialog.getMessage().setText(textToStyle);

        // Set "Yes" button properties and listener.
        dialog.getOkButton().setText(R.string.ugc_confirm_yes);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInteractiveDialog();

                // On yes, confidence goes up for every source on the server and is marked as set
                // in the local row; the dialog was already closed by the line above.
                changeContactConfidence(true, fullContact);
                //TODO: Only for analytics
                trackConfirmNameMixPanelEvent("Profile_UGC_Yes", oldName);

                // Notify our listener
                notifyOnContactNameConfirmed(true);
            }
        });

        // Set "No" button properties and listener.
        dialog.getCancelButton().setText(R.string.ugc_confirm_no);
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On no, the listener hears false first; then confidence is lowered and the
                // profile may be rebuilt before the ask-name step.
                hideInteractiveDialog();

                // Notify the listener.
                notifyOnContactNameConfirmed(false);
                // Decrease confidence since the name was wrong
                changeContactConfidence(false, fullContact);
                // If there is a requested phone number, replace the profile with a nameless
                // contact for that number before asking for the name.

                FullContact contact = fullContact;
                // The requested number decides the path; without one the shown contact is kept,
                // and the ask-name step still runs, with a null number.
                String oPhone = contact.getRequestedPhoneNumber();
                if (oPhone != null) {
                    // Gathers every phone of every raw contact; as a set, repeated phones are
                    // deleted once.
                    Set<Phone> oPhoneContactToDelete = new HashSet<>();
                    // Raw contacts may be absent, in which case no stored data is deleted, but the
                    // profile is still replaced.
                    if (contact.getRawContacts() != null) {
                        for (RawContact rawContact : contact.getRawContacts()) {
                            if (rawContact.phone != null) {
                                for (Phone phone : rawContact.phone) {
                                    oPhoneContactToDelete.add(phone);
                                }
                            }
                        }
                    }

                    // stop loading
                    profile.getLoaderManager().getLoader(1).stopLoading();

                    // create a contact for the requested phone number
                    contact = new FullContact(null, fullContact.getRequestedPhoneNumber(), fullContact);

                    // remove display name
                    contact.setDisplayName("");

                    // on contact load complete to paint information
                    profile.onContactLoadComplete(contact);

                    // remove all stored contact info for the collected phone numbers
                    for (Phone phone : oPhoneContactToDelete) {
                        // Deleting happens after the nameless contact is painted, and it is keyed
                        // on each phone's original string, so every number seen on the rejected
                        // contact loses its stored info.
                        ContactUtils.deleteAllContactInfoBasedPhoneNumber(mActivity, phone.original);
                    }
                }
                // Finally we show the ask for name dialog.
                profile.onAskNameFromDialog(contact.getRequestedPhoneNumber());

                //TODO: Only for analytics
                trackConfirmNameMixPanelEvent("Profile_UGC_No", oldName);
            }
        });

        // Environment A/B testing for showing "Don't know"
        if (ABTestManager.getInstance(mActivity).isTestEnabled(
                "UGC_DontKnow_Enabled", false)) {
            // The third button appears only when this test flag is on, and the flag defaults to
            // off. It just closes the dialog and logs, and it changes neither confidence nor the
            // listener.
            dialog.setOptionButtonEnabled(true);
            dialog.getOptionButton().setText(R.string.ugc_confirm_dont_know);
            dialog.getOptionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideInteractiveDialog();

                    //TODO: Only for analytics
                    trackConfirmNameMixPanelEvent("Profile_UGC_DontKnow", oldName);
                }
            });

            // Set buttons' text size to medium_plus
            int textSize = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.text_size_medium_plus);
            // All three buttons get the same pixel size, but only when the third button is shown.
            dialog.getOkButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            dialog.getOptionButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            dialog.getCancelButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Leaving with the back key only logs the event; no listener call and no confidence change
        // follow.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("Type", "UGC Yes No");

                    MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("NativeBackButton_Hit",
                            properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Track UGC Yes No dialog view
        MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_UGCYesNo_View", null);
    }

    /**
     * Increase or decrease confidence level
     *
     * @param increase update to notice jalbetor about confidence level
     * @param fullContact profile contact info
     */
    private void changeContactConfidence(boolean increase, FullContact fullContact) {
        // Grab a list of ids so we can update them on the server
        Map<String, String> mOriginRawContacts = new HashMap<>();
        // Keyed by origin name, so when two raw contacts share an origin the later item id
        // replaces the earlier one, and only one request is sent per origin.
        for (RawContact rawContact : fullContact.getRawContacts()) {
            mOriginRawContacts.put(rawContact.originName, rawContact.originItemId);
        }

        // Change the confidence level for each origin (yelp, jalbetor, crowdsource, email, etc.).
        if (!mOriginRawContacts.isEmpty()) {
            // Uses the contact's default phone, not the requested number used for spam marking.
            String phone = PhoneUtils.getFormattedPhoneE164(mActivity, fullContact.getDefaultPhone().original);

            if (!TextUtils.isEmpty(phone)) {
                for (String originName : mOriginRawContacts.keySet()) {
                    String value = mOriginRawContacts.get(originName);
                    // The origin "phone" is sent to the server as "crowdsource", and other names
                    // pass unchanged; e.g. an entry phone→12 sends origin crowdsource with item id
                    // 12.
                    if (originName.equals("phone")) {
                        originName = "crowdsource";
                    }

                    if (increase) {
                        jalbetorRestService.increaseConfidenceLevel(phone, originName, value,
                                ignoredPublicDirectoryCallback);
                    } else {
                        jalbetorRestService.decreaseConfidenceLevel(phone, originName, value,
                                ignoredPublicDirectoryCallback);
                    }
                }
            }
        }

        // Mark the contact's confidence as set in the local database.
        ArrayList<ContentProviderOperation> contentOperations = Lists.newArrayList();
        // The local update runs whether or not any server request went out, for example when no
        // raw contacts exist or the phone can't be formatted.
        ContentProviderOperation.Builder builderLocal = ContentProviderOperation.newUpdate(
                JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(fullContact.getContactId())));
        final String where = "jalbetor_contact_confidence_set =?";
        final String[] args = new String[]{"0"};
        // The selection makes the update touch the row only while its confidence flag is still
        // "0", so repeated yes or no answers leave an already set row as it is.
        builderLocal.withSelection(where, args);
        builderLocal.withValue("jalbetor_contact_confidence_set", "1");
        contentOperations.add(builderLocal.build());

        try {
            // Batch apply contact ops
            mActivity.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, contentOperations);
            // Notifying the contacts URI with descendant matches set to true lets observers of any
            // single contact URI reload too.
            mActivity.getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI,
                    null, true);
        } catch (RemoteException e) {
            // Batch failures become unchecked exceptions, so they propagate out of the click
            // handler that called this.
            throw new RuntimeException("Problem applying batch operation", e);
        } catch (OperationApplicationException ex) {
            throw new RuntimeException("Problem applying batch operation", ex);
        }
    }

    /**
     * Show a dialog asking a user for the name of the unknown contact.
     */
    public void showAskForNameDialog(String oldName, final FullContact contact) {
        // The dialog is registered at once, so any earlier confirmation dialog still showing is
        // dismissed.
        final JalbetorDialog dialog = JalbetorDialogBuilder.createLightDialog(mActivity);
        setInteractiveDialog(dialog);
        dialog.getTitle().setText(R.string.ugc_unknown_title);
        dialog.getMessage().setText(R.string.ugc_unknown_subtitle);

        // Set "Ok" button properties and listener.
        dialog.getOkButton().setText(R.string.ugc_unknown_ok);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInteractiveDialog();

                // The text is read after the dialog is hidden. Empty input, for example when the
                // prefilled name is cleared, saves nothing, but the Ok event is still logged. Text
                // of only spaces counts as non-empty and is saved.
                final String newDisplayName = dialog.getEditText().getText().toString();
                if (!TextUtils.isEmpty(newDisplayName)) {
                    // Creates a new default RawContact using the given name, replacing any stored
                    // contact for the phone number and renaming it on the backend.
                    saveNewContact(newDisplayName, contact);

                    // Update the current profile with the new name.
                    contact.setDisplayName(newDisplayName);

                    // Show toast notification.
                    Toast.makeText(mActivity, R.string.ugc_thanks, Toast.LENGTH_SHORT).show();

                    // Notify our listener
                    notifyOnContactNameGiven(newDisplayName);
                }

                MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_UGC_NewName_Ok", null);
            }
        });

        // Set "Skip" button properties and listener.
        dialog.getCancelButton().setText(R.string.ugc_unknown_skip);
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInteractiveDialog();

                MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_UGC_NewName_Skip", null);
            }
        });

        // Show the edit text field with its hint
        dialog.getEditText().setVisibility(View.VISIBLE);
        dialog.getEditText().setHint(R.string.ugc_unknown_hint);
        // Initialize with the old name & set cursor position to end
        dialog.getEditText().setText(oldName);
        // Puts the cursor after the prefilled text; for "Ann" the selection is 3. With no old
        // name, no selection is set.
        if (oldName != null) {
            dialog.getEditText().setSelection(oldName.length());
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("Type", "UGC New Entry");

                    MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("NativeBackButton_Hit",
                            properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Profile_UGC_View", null);
    }

    /**
     * Create a default raw contact with the given name for the contact's default phone,
     * renaming it on the backend and deleting any stored contact for that phone.
     */
    private void saveNewContact(String newDisplayName, FullContact contact) {
        // get name
        Name defaultName = Name.parse(newDisplayName);

        // Since it is the default contact, we initialize a new rawContact based on the personal information pass
        RawContact rawContactDefault = new RawContact();
        // The origin name is fixed as "default"; the item id is a random long, and the account is
        // the current user's id.
        rawContactDefault.originName = "default";
        rawContactDefault.name = defaultName;
        rawContactDefault.originItemId = Long.toString(new IdGeneratorByRandom().generateLongId());
        rawContactDefault.originAccount = Long.toString(JalbetorCentral.getInstance().getCurrentUser().userId);
        // Empty arrays instead of null
        rawContactDefault.sources = new Source[0];
        rawContactDefault.devices = new String[0];

        // Generate group id
        long oppositeGroupId = new IdGeneratorByRandom().generateHashedLongId(
                String.valueOf(System.currentTimeMillis()), Utils.getUID(mActivity));

        // Get the contact's default phone
        Phone requestedPhone = contact.getDefaultPhone();
        // Without a default phone nothing is sent or stored, so the new name lives only in the
        // in-memory contact the caller updates.
        if (requestedPhone != null) {
            String number = PhoneUtils.getFormattedPhoneE164(mActivity, requestedPhone.original);
            // The server rename and the deletion of the stored contact need a formattable number,
            // but the raw contact below is stored under the original number even when formatting
            // fails.
            if (!TextUtils.isEmpty(number)) {
                // UGC on server
                jalbetorRestService.renameContactFromPhone(number, newDisplayName, ignoredCallback);
                // Get basic contact from dataset
                BasicContact defaultBasicContact = dataApi.loadContactByPhoneNumber(number).getFirst();
                // The lookup may find nothing, giving null; otherwise the old contact is removed
                // before the new default raw contact is stored, so the two don't coexist.
                if (defaultBasicContact != null) { // Delete current default contact
                    ContactUtils.deleteAllContactInfo(mActivity, String.valueOf(defaultBasicContact.getID()));
                }
            }

            // store default raw contact
            ContactUtils.storeRawContact(mActivity, requestedPhone.original, oppositeGroupId,
                    rawContactDefault, true);
        }
    }

    // UGC Mixpanel tracks:
    // Yes
    // No
    // I don't know
    private void trackConfirmNameMixPanelEvent(String eventTrackName, String nameDisplayed) {
        // The property holds the display name as it was shown, untrimmed, and the same shape is
        // shared by the yes, no and don't-know events.
        JSONObject properties = new JSONObject();
        try {
            properties.put("Name Shown", nameDisplayed);
        } catch (JSONException e) {
        }
        // If adding the property ever failed, the event is still sent with whatever properties
        // were set.
        MixPanelUtils.getInstance(mActivity).trackMixPanelEvent(eventTrackName, properties);
    }

    /**
     * Marking and unmarking share one listener callback and differ only in the flag, true here.
     */
    private void notifyOnContactMarkedAsSpam() {
        // Notify our listener.
        if (mListener != null) {
            mListener.onContactMarkedAsSpam(true);
        }
    }

    private void notifyOnContactUnmarkedAsSpam() {
        // Notify our listener.
        if (mListener != null) {
            // False tells the listener the contact is no longer treated as spam.
            mListener.onContactMarkedAsSpam(false);
        }
    }

    private void notifyOnContactNameConfirmed(boolean confirmed) {
        if (mListener != null) {
            // True after a yes and false after a no; the don't-know button and back-key cancel
            // never reach this.
            mListener.onContactNameConfirmed(confirmed);
        }
    }

    private void notifyOnContactNameGiven(String givenName) {
        if (mListener != null) {
            // Carries the raw text from the edit field, the same value that saveNewContact parsed.
            mListener.onContactNameGiven(givenName);
        }
    }

    private void notifyOnContactSaved() {
        if (mListener != null) {
            // Runs before the activity is finished in saveContact.
            mListener.onContactSaved();
        }
    }

    private void notifyOnContactMarkedAsFavorite(boolean isFavorite) {
        if (mListener != null) {
            // Receives the toggled value computed in markAsFavorite.
            mListener.onContactMarkedAsFavorite(isFavorite);
        }
    }

    /**
     * Saves a favorite contact that has a basic contact
     */
    public void saveFavorite(FullContact fullContact, boolean isFavorite) {
        // Three outcomes: favorite sets deleted 0 and is_favorite 1; unfavorite with a non-null
        // favorite-deleted value sets deleted 1 and is_favorite 0; unfavorite with null sets both
        // to 0.
        ArrayList<ContentProviderOperation> contentOperationss = Lists.newArrayList();

        // The update has no selection, so it writes whatever row the contact URI addresses, even
        // one whose values already match.
        ContentProviderOperation.Builder builderLocal = ContentProviderOperation.newUpdate(
                JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(fullContact.getContactId())));

        if (isFavorite) {
            builderLocal.withValue(
                    "jalbetor_contact_favorite_deleted", "0");
            builderLocal.withValue("jalbetor_contact_is_favorite", "1");
        } else {
            // Only whether the value is null matters; its content is never read.
            if (fullContact.getFavoriteDeleted() != null) {
                builderLocal.withValue(
                        "jalbetor_contact_favorite_deleted", "1");
                builderLocal.withValue("jalbetor_contact_is_favorite", "0");
            } else {
                builderLocal.withValue(
                        "jalbetor_contact_favorite_deleted", "0");
                builderLocal.withValue("jalbetor_contact_is_favorite", "0");
            }
        }

        contentOperationss.add(builderLocal.build());
        try {
            // Batch apply contact ops
            mActivity.getContentResolver().applyBatch(
                    JalbetorContract.CONTENT_AUTHORITY, contentOperationss);

            // Observers of the contacts URI and its children reload, so favorite lists pick up the
            // change.
            mActivity.getContentResolver().notifyChange(
                    JalbetorContract.JalbetorContacts.CONTENT_URI, null, true);
        } catch (RemoteException e) {
            // Failures become unchecked exceptions, so markAsFavorite stops before notifying the
            // listener.
            throw new RuntimeException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }
}
