/*
 * Reads, writes and deletes contact records in the app's own content provider, and hands contacts
 * to the platform contacts app or to a share target. The delete helpers build
 * ContentProviderOperation batches and apply each in one applyBatch call under
 * JalbetorContract.CONTENT_AUTHORITY, removing data and phone-lookup rows before the raw contacts
 * that own them. Editing and adding either start an ObjectCursorLoader for a FullContact and
 * continue in its completion callback, or take a FullContact directly and map its name, first work
 * entry, at most three phones and at most three emails into ContactsContract Insert extras.
 * Sharing needs createVCard to write a vCard to one fixed file on external storage before the send
 * intent checks for that file and attaches it. The photo helpers open contact photo streams, using
 * the high-resolution overload when the platform offers it.
 */
package com.jalbetor.util;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.io.model.contact.types.EmailType;
import com.jalbetor.io.model.contact.types.PhoneType;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.provider.JalbetorContract.JalbetorContacts;
import com.jalbetor.provider.JalbetorContract.JalbetorDatas;
import com.jalbetor.provider.JalbetorContract.JalbetorRawContacts;
import com.jalbetor.sync.ManagerCloudHelper;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import static com.jalbetor.base.JalbetorCentral.getInstance;
import static com.jalbetor.util.ContactPresenter.getDisplayName;
import static com.jalbetor.util.LogUtils.LOGE;
import static com.jalbetor.util.LogUtils.makeLogTag;
import static com.jalbetor.util.Utils.hasICS;

/**
 * Utility class for contacts
 */
public class ContactUtils {
    /**
     * Log tag passed to every LOGE call in this class.
     */
    private static final String TAG = makeLogTag(ContactUtils.class);
    /**
     * Caps the emails copied into an insert, because Insert offers only primary, secondary and
     * tertiary email extras.
     */
    private static final int MAX_EMAILS_TO_ADD = 3;
    /**
     * Caps the phones copied into an insert, matching Insert's primary, secondary and tertiary
     * phone extras.
     */
    private static final int MAX_PHONES_TO_ADD = 3;
    /**
     * File name under the external storage root. createVCard and shareContact each rebuild the
     * same full path from it, so both must keep using this one constant.
     */
    private static final String V_CARD_FILE_PATH = "contact.vcf";

    /**
     * Delete all the raw contacts, with all their data, of a contact.
     *
     * @param context   The context to access the content resolver.
     * @param contactId The contact id.
     */
    public static void deleteAllContactInfo(Context context, String contactId) {
        // The operations run in list order inside one batch, so child rows go before the raw
        // contacts, and the contact row is handled last.
        ArrayList<ContentProviderOperation> batchDelete = Lists.newArrayList();

        // Removes every data row whose contact id matches, across all of the contact's raw
        // contacts.
        batchDelete.add(ContentProviderOperation.newDelete(
                JalbetorDatas.CONTENT_URI)
                .withSelection("jalbetor_data_contact_id =? ", new String[]{contactId})
                .build());
        // Removes the phone-lookup index rows, so number searches no longer resolve to this
        // contact.
        batchDelete.add(ContentProviderOperation.newDelete(
                JalbetorContract.JalbetorPhoneLookup.CONTENT_URI)
                .withSelection("jalbetor_phone_lookup_contact_id =? ", new String[]{contactId})
                .build());
        // Raw contacts are matched by their parent contact id, not by their own _id.
        batchDelete.add(ContentProviderOperation.newDelete(
                JalbetorRawContacts.CONTENT_URI)
                .withSelection("jalbetor_contact_id =? ", new String[]{contactId})
                .build());
        // The contact row itself is kept and only flagged with jalbetor_contact_deleted = 1
        // through an update.
        batchDelete.add(ContentProviderOperation.newUpdate(
                JalbetorContacts.CONTENT_URI)
                .withSelection("_id =? ", new String[]{contactId})
                .withValue("jalbetor_contact_deleted", 1)
                .build());

        // Any exception from applyBatch is caught and dropped, so the caller gets no signal
        // whether the rows were removed.
        try {
            context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batchDelete);
        } catch (Exception e) {}
    }

    /**
     * Delete all the syncable data of a contact, but not the non syncable data
     *
     * @param context       The context to access the content resolver.
     * @param contactId     The contact id.
     * @param rawContactIds The ids of the linked rawcontacts.
     */
    public static void deleteAllContactSyncableInfo(Context context, String contactId, String[] rawContactIds) {
        ArrayList<ContentProviderOperation> batchDelete = Lists.newArrayList();

        // Selection arguments follow the order of the placeholders: the contact id first, then one
        // per raw contact. For example, contactId "7" and raw ids {"3","9"} give {"7","3","9"} for
        // "jalbetor_data_contact_id =? AND jalbetor_data_rawcontact_id IN (?,?)".
        String[] dataArgs = new String[rawContactIds.length + 1];
        dataArgs[0] = contactId;
        // Copies the raw ids into slots 1..n, leaving slot 0 for the contact id.
        System.arraycopy(rawContactIds, 0, dataArgs, 1, rawContactIds.length);

        // Delete the data
        batchDelete.add(ContentProviderOperation.newDelete(
                JalbetorDatas.CONTENT_URI)
                .withSelection("jalbetor_data_contact_id =? AND jalbetor_data_rawcontact_id IN (" + makePlaceholders(rawContactIds.length) + ")",
                        dataArgs)
                .build());

        // Delete the raw contacts
        batchDelete.add(ContentProviderOperation.newDelete(
                JalbetorRawContacts.CONTENT_URI)
                .withSelection("_id IN (" + makePlaceholders(rawContactIds.length) + ") ", rawContactIds)
                .build());

        // Both deletes share one batch. Any exception is swallowed here as well, so a failed
        // delete returns normally.
        try {
            context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batchDelete);
        } catch (Exception e) {}
    }

    /**
     * Builds a comma-joined list of count question marks for an IN clause. For example, 3 gives
     * "?,?,?" and 0 gives an empty string. A negative count makes the array allocation throw.
     */
    private static String makePlaceholders(int count) {
        String[] marks = new String[count];
        Arrays.fill(marks, "?");
        return TextUtils.join(",", marks);
    }

    /**
     * Delete all the contact info of a contact(raw contacts, data and contact)
     * based on phone number.
     *
     * @param context       The context to access the content resolver.
     * @param phoneNumber   The phone number used to find the contactId.
     */
    public static void deleteAllContactInfoBasedPhoneNumber(Context context, String phoneNumber) {
        // Lookup rows store the hash code of the normalized number as a string in the min_match
        // column, so the number must be normalized the same way before hashing.
        String normalizedNumber = PhoneUtils.normalized(context, phoneNumber);
        // A number that normalizes to null or empty deletes nothing.
        if (!TextUtils.isEmpty(normalizedNumber)) {
            // Only the contact id column is read. DISTINCT collapses several matching lookup rows
            // that belong to the same contact.
            Cursor contactsWithPhone = context.getContentResolver().query(JalbetorContract.JalbetorPhoneLookup.CONTENT_URI,
                    new String[]{
                            "DISTINCT jalbetor_phone_lookup_contact_id"},
                    "jalbetor_phone_lookup_min_match =? ",
                    new String[]{
                            String.valueOf(normalizedNumber.hashCode())},
                    "jalbetor_phone_lookup_data_id DESC");// highest data id first
            if (contactsWithPhone != null) {
                // Only one contact is deleted even when several contacts share the number. It is
                // the one in the cursor's first row, and the whole delete then follows
                // deleteAllContactInfo.
                if (contactsWithPhone.getCount() > 0 && contactsWithPhone.moveToFirst()) {// delete only the first
                    // contact found
                    deleteAllContactInfo(context, contactsWithPhone.getString(0));
                }
                // The cursor is closed whether or not a contact was found.
                contactsWithPhone.close();
            }
        }
    }

    /**
     * Open an input stream for the provided url, using the contact photo api for contact uris
     *
     * @param cr  The cotentResolver
     * @param url The uri of a contact photo
     * @return The input stream of the photo, or {@code null} if it could not be opened.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static InputStream openPhotoInputStream(ContentResolver cr, String url) {
        // The string is parsed as a URI, and its form decides which opening path is taken below.
        Uri contentUri = Uri.parse(url);
        InputStream stream = null;
        try {
            // URIs under the platform Contacts content URI go through the contact photo API. On
            // ICS and later the overload is called with preferHighres set to true.
            if (Utils.containsUri(contentUri, ContactsContract.Contacts.CONTENT_URI)) {
                stream = Utils.hasICS() ? ContactsContract.Contacts.openContactPhotoInputStream(cr, contentUri, true)
                        : ContactsContract.Contacts.openContactPhotoInputStream(cr, contentUri);
            } else {
                // Any other URI, such as a content or file URI, is opened directly through the
                // resolver.
                stream = cr.openInputStream(contentUri);
            }
        } catch (FileNotFoundException e) {}
        // Returns null when the photo could not be found or opened. Otherwise the caller owns the
        // stream and must close it.
        return stream;
    }

    /**
     * Load the full contact and, if it is found, edit it in the native contacts app
     *
     * @param activity  The activity that triggered the edit action
     * @param contactId The contactId of the contact to edit
     */
    public static void loadFullContactAndEdit(final Activity activity, long contactId) {
        DataApi dataApi = new DataApi(activity);

        // DataApi builds the full-contact query for the id, and createLoader wraps it so it can be
        // loaded outside a LoaderManager.
        final ObjectCursorLoader<FullContact> fullContactInfoLoader = dataApi.loadFullContactByContactId(String.valueOf(contactId)).createLoader();
        // The listener is registered before forceLoad so the completion callback cannot be missed.
        fullContactInfoLoader.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<FullContact>>() {

            @Override
            public void onLoadComplete(Loader<ObjectCursor<FullContact>> loader, ObjectCursor<FullContact> loContactCursor) {
                // fetch reads the FullContact from the loaded cursor. A contact flagged as not
                // found is skipped, and no edit screen opens.
                FullContact foFullContact = loContactCursor.fetch();
                if (!foFullContact.isNotFound()) {
                    editContact(activity, foFullContact);
                }
                // The cursor is closed after use on both paths.
                loContactCursor.close();
            }
        });
        // Starts the load. Everything after this happens in onLoadComplete.
        fullContactInfoLoader.forceLoad();
    }

    /**
     * Try to find the contact inside the native contacts app to edit it, if can't find it to insert a
     * new contact with all the data of this contact
     */
    public static void editContact(Activity fromActivity, final FullContact foFullContact) {
        // Tries each local lookup key in turn. The first key that the platform resolves to a
        // contact opens its edit screen, and the method returns.
        for (String lookUpKey : foFullContact.getLocalLookupKeys()) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookUpKey);
            // lookupContact turns the lookup URI into a current contact URI, or null when that
            // contact no longer exists locally. A null sends the loop on to the next key.
            uri = ContactsContract.Contacts.lookupContact(fromActivity.getContentResolver(), uri);
            if (uri == null) {
                continue;
            }
            intent.setData(uri);
            try {
                fromActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                JalbetorDialogBuilder.createDialog(fromActivity, "",
                        fromActivity.getString(R.string.native_contacts_disabled),
                        fromActivity.getString(R.string.dialog_alert_capitalized_ok));
            }
            // Returns after the first resolvable key even when no activity could handle the edit,
            // so a fallback insert is never offered in that case.
            return;
        }

        // No lookup key resolved, so an insert screen is opened instead, prefilled with the
        // contact's data.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        if (foFullContact != null) {
            intent.putExtra(Insert.NAME, getCurrentNameToSave(fromActivity, foFullContact));

            // Only the first work entry supplies the company and job title, and each is added only
            // when it is non-null.
            if (foFullContact.getWorks() != null && foFullContact.getWorks().size() > 0) {
                Work work = foFullContact.getWorks().get(0);
                if (work.company != null) {
                    intent.putExtra(Insert.COMPANY, work.company);
                }
                if (work.position != null) {
                    intent.putExtra(Insert.JOB_TITLE, work.position);
                }
            }

            int i = 0;
            for (WeightedField<Phone> field : foFullContact.getPhones()) {
                Phone phone = field.getValue();

                String phoneString = phone.original;
                PhoneType pType = phone.type;
                // Phone types other than the four matched below stay TYPE_MOBILE.
                int phoneType = Contacts.Phones.TYPE_MOBILE;
                if ((PhoneType.mobile == pType)) {
                    phoneType = Contacts.Phones.TYPE_MOBILE;
                } else if ((PhoneType.work == pType)) {
                    phoneType = Contacts.Phones.TYPE_WORK;
                } else if ((PhoneType.home == pType)) {
                    phoneType = Contacts.Phones.TYPE_HOME;
                } else if ((PhoneType.other == pType)) {
                    phoneType = Contacts.Phones.TYPE_OTHER;
                }
                if (phoneString != null) {
                    String phoneExtraName, phoneExtraType;
                    // The slot index i picks the primary, secondary or tertiary extra. Any index
                    // of 2 or more maps to tertiary, which the cap of three keeps to one value.
                    if (i == 0) {
                        phoneExtraName = Insert.PHONE;
                    } else if (i == 1) {
                        phoneExtraName = Insert.SECONDARY_PHONE;
                    } else {
                        phoneExtraName = Insert.TERTIARY_PHONE;
                    }

                    if (i == 0) {
                        phoneExtraType = Insert.PHONE_TYPE;
                    } else if (i == 1) {
                        phoneExtraType = Insert.SECONDARY_PHONE_TYPE;
                    } else {
                        phoneExtraType = Insert.TERTIARY_PHONE_TYPE;
                    }

                    intent.putExtra(phoneExtraName, phoneString);
                    intent.putExtra(phoneExtraType, phoneType);
                }
                // i advances even when the number is null, so a null phone uses up a slot. For
                // example, phones [null, "555"] put "555" into SECONDARY_PHONE, and PHONE stays
                // unset.
                i++;
                if (i == MAX_PHONES_TO_ADD) {
                    break;
                }
            }

            i = 0;
            // Emails follow the same slot scheme, with their own counter reset to 0.
            for (Email email : foFullContact.getEmails()) {

                String emailString = email.email;
                EmailType pType = email.type;
                int emailType;
                // Home and work map directly. Every other type, including null, becomes
                // TYPE_OTHER.
                if ((EmailType.home == pType)) {
                    emailType = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                } else if ((EmailType.work == pType)) {
                    emailType = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                } else {
                    emailType = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                }
                if (emailString != null) {
                    String emailExtraName, emailExtraType;
                    if (i == 0) {
                        emailExtraName = Insert.EMAIL;
                    } else if (i == 1) {
                        emailExtraName = Insert.SECONDARY_EMAIL;
                    } else {
                        emailExtraName = Insert.TERTIARY_EMAIL;
                    }

                    if (i == 0) {
                        emailExtraType = Insert.EMAIL_TYPE;
                    } else if (i == 1) {
                        emailExtraType = Insert.SECONDARY_EMAIL_TYPE;
                    } else {
                        emailExtraType = Insert.TERTIARY_EMAIL_TYPE;
                    }

                    intent.putExtra(emailExtraName, emailString);
                    intent.putExtra(emailExtraType, emailType);
                }
                // As with phones, a null address still advances the slot counter.
                i++;
                if (i == MAX_EMAILS_TO_ADD) {
                    break;
                }
            }

        } else {
            intent.putExtra(Insert.NAME, fromActivity.getString(R.string.add_new_contact));
        }

        // When no contacts app can handle the insert, a dialog tells the user that native contacts
        // are unavailable.
        try {
            fromActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            JalbetorDialogBuilder.createDialog(fromActivity, "",
                    fromActivity.getString(R.string.native_contacts_disabled),
                    fromActivity.getString(R.string.dialog_alert_capitalized_ok));
        }
    }

    /**
     * Uses the contact's display name, or the "add new contact" string when that name is null or
     * empty.
     */
    private static String getCurrentNameToSave(Activity fromActivity, FullContact contact) {
        String name = fromActivity.getString(R.string.add_new_contact);

        String currentName = getDisplayName(contact);

        if (!TextUtils.isEmpty(currentName)) {
            name = currentName;
        }
        return name;
    }

    /**
     * @param cr         ContenResolver
     * @param uri        Uri
     * @param preferHiRes True if a hi resolution is preferred
     * @return This method, if a photo is set in {@code uri}, will return the decoded bitmap.
     * If none is set or it can't be decoded, it will return null.
     */
    public static Bitmap downloadBitmap(ContentResolver cr, Uri uri, boolean preferHiRes) {
        // Returns null when there is no photo, or when opening or decoding fails.
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            // preferHiRes only matters on ICS and later. Older platforms use the overload that has
            // no resolution flag.
            if (hasICS()) {
                is = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri, preferHiRes);
            } else {
                is = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
            }

            if (is != null) {
                // The stream is wrapped in FlushedInputStream before BitmapFactory decodes it.
                bitmap = BitmapFactory.decodeStream(new FlushedInputStream(is));
            }
        } catch (Exception e) {
            LOGE(TAG, "Error", e);
        } catch (OutOfMemoryError e) {
            LOGE(TAG, "Error", e);
        } finally {
            // The stream is closed in finally on every path, including when decoding failed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LOGE(TAG, "Error", e);
                }
            }
        }

        return bitmap;
    }

    /**
     * Store a rawcontact providing its phone number.
     *
     * @param context       The context to access the content resolver.
     * @param phoneNumber   The phone number of the rawcontact.
     * @param rawContactInfo Information to store with the rawcontacts.
     * @return The id of the contact of the stored rawcontact
     */
    public static String storeRawContact(Context context, String phoneNumber, long groupId, RawContact rawContactInfo, boolean fixedName) {
        // Stays null if an exception occurs before the cloud helper returns the contact id.
        String contactId = null;
        ManagerCloudHelper cloudHelper = new ManagerCloudHelper(context);
        try {

            // generate a random item id to store the rawcontact before the server sync
            if (rawContactInfo != null) {
                // Before the server sync, the raw contact gets the requested group and a random
                // local item id.
                rawContactInfo.groupId = groupId;
                rawContactInfo.itemId = new IdGeneratorByRandom().generateLongId();
            }
            // The given number is appended as a Phone with only its original text set. A missing
            // phone list is created first.
            Phone p = new Phone();
            p.original = phoneNumber;
            if (rawContactInfo.phone == null) {
                rawContactInfo.phone = new ArrayList<Phone>();
            }
            rawContactInfo.phone.add(p);
            ArrayList<ContentProviderOperation> operations = Lists.newArrayList();
            // The helper fills operations with the inserts for this raw contact and returns the id
            // of its contact. A missing access token is passed as an empty string.
            contactId = cloudHelper.executeRevisionResponseContact(operations, rawContactInfo, getInstance().getMySourceId(), true, fixedName, false, getInstance().getData().accessToken != null ? getInstance().getData().accessToken : "");
            // The rows are written only here, so the id returned above already exists before the
            // batch has been applied.
            context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, operations);
        } catch (Exception e) {
            LOGE(TAG, "Error in insert", e);
        }

        return contactId;
    }

    /**
     * Delete a rawcontact.
     *
     * @param context    The context to access the content resolver.
     * @param rawContact The rawcontact.
     */
    public static void deleteRawContact(Context context, RawContact rawContact, String contactId) {
        try {

            // find the rawcontact
            Cursor rawcontact = context.getContentResolver().query(JalbetorRawContacts.CONTENT_URI,
                    new String[]{
                            "_id"},
                    "jalbetor_contact_id =? AND jalbetor_rawcontact_origin_name =? AND jalbetor_rawcontact_origin_item_id=?",
                    new String[]{
                            contactId, rawContact.originName, rawContact.originItemId},
                    null);

            if (rawcontact != null) {
                // Only the first matching raw contact is deleted, even when several rows match.
                if (rawcontact.getCount() > 0) {
                    rawcontact.moveToFirst();
                    // Data and phone-lookup rows for this raw contact are deleted before the raw
                    // contact itself, all in one batch.
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

                    // Delete all the data for this rawcontact
                    operations.add(ContentProviderOperation.newDelete(JalbetorDatas.CONTENT_URI)
                            .withSelection("jalbetor_data_rawcontact_id =? ", new String[]{rawcontact.getString(0)})
                            .build());

                    operations.add(ContentProviderOperation.newDelete(JalbetorContract.JalbetorPhoneLookup.CONTENT_URI)
                            .withSelection("jalbetor_phone_lookup_raw_contact_id =? ", new String[]{rawcontact.getString(0)})
                            .build());
                    // Delete the rawcontact
                    operations.add(ContentProviderOperation.newDelete(JalbetorRawContacts.CONTENT_URI)
                            .withSelection("_id =? ", new String[]{rawcontact.getString(0)})
                            .build());

                    context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, operations);
                }
                // The cursor is closed whether or not a row matched.
                rawcontact.close();
            }

        } catch (Exception e) {
            LOGE(TAG, "Error in insert", e);
        }
    }

    /**
     * Share the contact information as a vcard through an external app.
     */
    public static void shareContact(Activity fromActivity, FullContact foFullContact) {

        // Writes or overwrites the vCard file first. If writing fails, createVCard deletes the
        // file, so the exists check below fails and the share goes out without an attachment.
        createVCard(foFullContact, fromActivity);

        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/x-vcard");
            String filename = Environment.getExternalStorageDirectory().toString() + File.separator + V_CARD_FILE_PATH;
            File file = new File(filename);
            if (file.exists()) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
            }

            String invite = fromActivity.getString(R.string.share_text_invite);
            sendIntent.putExtra(Intent.EXTRA_TEXT, invite);

            // Add the subject with the name of the user
            String userName = JalbetorCentral.getInstance().getCurrentUser().getFullName();
            // The share_email_subject string is formatted with the current user's full name.
            String subject = String.format(fromActivity.getString(R.string.share_email_subject), userName);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            // NEW_TASK is added to the send intent before it is started.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fromActivity.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a simple vcard with a contact information
     */
    private static void createVCard(FullContact foFullContact, Context context) {
        try {
            // Fills a ContactStruct with the display name, the first work's company, every phone
            // and every email, then composes it into vCard text.
            VCardComposer composer = new VCardComposer();
            ContactStruct contact = new ContactStruct();

            contact.name = getDisplayName(foFullContact);

            // Only the first work entry is used, and only its company.
            if (foFullContact.getWorks().size() > 0) {
                contact.company = foFullContact.getWorks().get(0).company;
            }

            for (WeightedField<Phone> field : foFullContact.getPhones()) {
                // Phone types outside the four matched below stay TYPE_CUSTOM here, unlike
                // editContact, where they default to mobile.
                int type = Contacts.Phones.TYPE_CUSTOM;
                Phone phone = field.getValue();
                if (phone.type == PhoneType.home) {
                    type = Contacts.Phones.TYPE_HOME;
                } else if (phone.type == PhoneType.mobile) {
                    type = Contacts.Phones.TYPE_MOBILE;
                } else if (phone.type == PhoneType.work) {
                    type = Contacts.Phones.TYPE_WORK;
                } else if (phone.type == PhoneType.other) {
                    type = Contacts.Phones.TYPE_OTHER;
                }
                contact.addPhone(type, phone.original, null, true);
            }

            for (Email email : foFullContact.getEmails()) {
                // Each email is added as an email contact method, typed home, work, or other for
                // any remaining type.
                contact.addContactmethod(Contacts.KIND_EMAIL, email.type == EmailType.home ? Contacts.ContactMethods.TYPE_HOME : (email.type == EmailType.work ? Contacts.ContactMethods.TYPE_WORK : Contacts.ContactMethods.TYPE_OTHER), email.email, null, true);
            }

            String vcardString = composer.createVCard(contact, 2);

            String filename = Environment.getExternalStorageDirectory().toString() + File.separator + V_CARD_FILE_PATH;
            // Opened with append set to false, so each call replaces the previous vCard.
            FileOutputStream mFileOutputStream = new FileOutputStream(filename, false);
            // The vCard text is written as UTF-8.
            OutputStreamWriter writer = new OutputStreamWriter(mFileOutputStream, "UTF-8");
            writer.write(vcardString);

            writer.close();
            mFileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the file is deleted, so shareContact never attaches a partial or
            // stale vCard.
            new File(Environment.getExternalStorageDirectory().toString() + File.separator + V_CARD_FILE_PATH).delete();
        }
    }

    /**
     * Mark a contact as deleted in Jalbetor, together with its synchronized raw contacts.
     * If the context is an activity, it is finished.
     *
     * @param context Context
     */
    public static void deleteContact(final FullContact contact, final Context context) {
        // Marks rows as deleted through updates instead of removing them, so other code can still
        // see the deletions.
        ArrayList<ContentProviderOperation> batchDelete = Lists.newArrayList();

        ContentProviderOperation.Builder builderContactDelete = ContentProviderOperation.newUpdate(JalbetorContacts.buildContactUri(String.valueOf(contact.getContactId())));
        // The selection limits the update to a contact that is not yet flagged, so repeating the
        // call changes no rows.
        builderContactDelete.withSelection("jalbetor_contact_deleted =?", new String[]{"0"});
        builderContactDelete.withValue("jalbetor_contact_deleted", 1);

        batchDelete.add(builderContactDelete.build());

        // also mark as deleted the raw contacts of this contact that are synced with the server

        ContentProviderOperation.Builder builderRawContactDelete = ContentProviderOperation.newUpdate(JalbetorRawContacts.CONTENT_URI);
        // Only raw contacts with sync_status "2" are flagged deleted, and their sync_status is set
        // to 0 in the same update.
        builderRawContactDelete.withSelection("jalbetor_contact_id =?  AND sync_status =? ",
                new String[]{String.valueOf(contact.getContactId()),
                        "2"});
        builderRawContactDelete.withValue("jalbetor_rawcontact_deleted", 1);
        builderRawContactDelete.withValue("sync_status", 0);

        batchDelete.add(builderRawContactDelete.build());


        // finish the calling activity
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }

        try {
            // Both updates are applied in one batch. notifyChange is then called with
            // syncToNetwork set to true, so observers of the contacts URI reload.
            context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batchDelete);

            // notify change
            context.getContentResolver().notifyChange(JalbetorContacts.CONTENT_URI, null, true);


        } catch (RemoteException e) {
            // Batch failures are rethrown unchecked, unlike the silent delete helpers above.
            throw new RuntimeException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    /**
     * Creates a new android contact
     *
     * @param fromActivity The activity that triggered the add action
     * @param fullContact  The contact to create
     * @param overrideName Overrides the current name of this contact
     */
    public static void addContact(Context fromActivity, FullContact fullContact, String overrideName, int requestCode) {
        // insertMap collects Insert extra keys and their values, which PHONE_UTILS uses to build
        // the insert request. singleChecker is shared by phones and emails, so a value already
        // taken as a phone is also skipped as an email.
        HashMap<String, Object> insertMap = new HashMap<String, Object>();
        Set<String> singleChecker = new HashSet<String>();
        // A non-empty overrideName replaces the contact's display name.
        if (!TextUtils.isEmpty(overrideName)) {
            insertMap.put(Insert.NAME, overrideName);
        } else {
            insertMap.put(Insert.NAME, getDisplayName(fullContact));
        }

        if (fullContact.getWorks() != null && fullContact.getWorks().size() > 0) {
            Work defaultWork = fullContact.getWorks().get(0);
            insertMap.put(Insert.COMPANY, defaultWork.company);
            insertMap.put(Insert.JOB_TITLE, defaultWork.position);
        }

        // The address is added only when present, with its type converted to the native postal
        // type.
        if (fullContact.getAddress() != null) {
            insertMap.put(Insert.POSTAL, fullContact.getAddress().getFormattedAddress());
            insertMap.put(Insert.POSTAL_TYPE, DataType.convertNativeAddressType(fullContact.getAddress().type));
        }

        int i = 0;
        for (WeightedField<Phone> field : fullContact.getPhones()) {

            // A duplicate number is skipped before the slot counter moves, so it uses no slot. For
            // example, "111", "111", "222" give PHONE=111 and SECONDARY_PHONE=222.
            if (!singleChecker.add(field.getValue().original)) {
                continue;
            }

            // A missing phone type is treated as other before conversion.
            PhoneType type = field.getValue().type == null ? PhoneType.other : field.getValue().type;

            String keyNumber = null;
            String keyType = null;

            switch (i) {
                case 0:
                    keyNumber = Insert.PHONE;
                    keyType = Insert.PHONE_TYPE;
                    break;
                case 1:
                    keyNumber = Insert.SECONDARY_PHONE;
                    keyType = Insert.SECONDARY_PHONE_TYPE;
                    break;
                default:
                    keyNumber = Insert.TERTIARY_PHONE;
                    keyType = Insert.TERTIARY_PHONE_TYPE;

            }
            insertMap.put(keyNumber, field.getValue().original);
            insertMap.put(keyType, DataType.convertNativePhoneType(type));
            i++;

            // Stops after three distinct phones have been placed.
            if (i == MAX_PHONES_TO_ADD)
                break;
        }

        i = 0;
        for (Email field : fullContact.getEmails()) {

            String value = field.email;
            // A missing email type is treated as other. As with phones, a duplicate address is
            // skipped before the counter advances.
            EmailType type = field.type == null ? EmailType.other : field.type;

            if (!singleChecker.add(value)) {
                continue;
            }

            String keyNumber = null;
            String keyType = null;

            switch (i) {
                case 0:
                    keyNumber = Insert.EMAIL;
                    keyType = Insert.EMAIL_TYPE;
                    break;
                case 1:
                    keyNumber = Insert.SECONDARY_EMAIL;
                    keyType = Insert.SECONDARY_EMAIL_TYPE;
                    break;
                default:
                    keyNumber = Insert.TERTIARY_EMAIL;
                    keyType = Insert.TERTIARY_EMAIL_TYPE;

            }
            insertMap.put(keyNumber, field.email);
            insertMap.put(keyType, DataType.convertNativeEmailType(type));
            i++;

            // Stops after three distinct emails have been placed.
            if (i == MAX_EMAILS_TO_ADD)
                break;
        }
        // The map and request code go to PhoneUtils.addNewContactForResult, which opens the native
        // insert screen.
        PhoneUtils.addNewContactForResult(fromActivity, insertMap, requestCode);
    }

    /**
     * Creates a new android contact
     *
     * @param fromActivity The activity that triggered the add action
     * @param contactId    The contactId of the contact to create
     */
    public static void addContact(final Context fromActivity, String contactId, final int requestCode) {
        DataApi dataApi = new DataApi(fromActivity);

        // Loads the full contact for the id, then passes it to the overload above with no name
        // override.
        final ObjectCursorLoader<FullContact> fullContactInfoLoader = dataApi.loadFullContactByContactId(String.valueOf(contactId)).createLoader();
        // The listener is registered before forceLoad, and it closes the cursor after delegating.
        fullContactInfoLoader.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<FullContact>>() {

            @Override
            public void onLoadComplete(Loader<ObjectCursor<FullContact>> loader, ObjectCursor<FullContact> loContactCursor) {
                FullContact foFullContact = loContactCursor.fetch();
                addContact(fromActivity, foFullContact, null, requestCode);
                loContactCursor.close();
            }
        });
        fullContactInfoLoader.forceLoad();
    }

    /**
     * Only URIs that begin with the app's image content URI are changed. Every occurrence of the
     * substring "id" in the whole string is replaced with contactId. Null, empty and other URIs
     * come back unchanged.
     */
    public static String modifyContentImageUri(String URI, String contactId) {
        if (!TextUtils.isEmpty(URI) && URI.startsWith(JalbetorContract.JalbetorImages.CONTENT_URI.toString())) {
            return URI.replace("id", contactId);
        }
        return URI;
    }
}
