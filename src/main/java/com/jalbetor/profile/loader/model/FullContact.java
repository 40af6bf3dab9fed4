/*
 * Builds one merged view of a contact from its per-source records (RawContact) and parcels it
 * between Android components. A loaded contact comes from a joined cursor, from a PDContact
 * directory result, or from a copy of another FullContact; forError and forNotFound build empty
 * placeholders. The cursor constructor reads contact-level columns from the current row, then
 * loadRawContacts walks the cursor to its end and hands each row to a per-type parser. Getters
 * such as getPhones, getWorks, getWeightName and getWeightPictures recompute merged results from
 * mRawContacts on every call. Where a choice is made between sources, it uses the weights that
 * getWeight reads from SourcesCloudHelper.
 */
package com.jalbetor.profile.loader.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.data.DBManager;
import com.jalbetor.data.model.DBResultReceiver;
import com.jalbetor.data.queries.ImageDownloaderQueries;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.CrmEntitiesType;
import com.jalbetor.io.capability.OperationType;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.internal.Weight;
import com.jalbetor.io.model.Rating;
import com.jalbetor.io.model.Review;
import com.jalbetor.io.model.contact.contact.Action;
import com.jalbetor.io.model.contact.contact.Address;
import com.jalbetor.io.model.contact.contact.CompanyInfo;
import com.jalbetor.io.model.contact.contact.Education;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Employee;
import com.jalbetor.io.model.contact.contact.Event;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Note;
import com.jalbetor.io.model.contact.contact.Opportunity;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.StatusUpdate;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.io.model.contact.contact.business.BusinessInfo;
import com.jalbetor.io.model.contact.contact.business.Ticker;
import com.jalbetor.io.model.contact.types.EventType;
import com.jalbetor.io.model.contact.types.InstitutionType;
import com.jalbetor.io.model.profile.PDContact;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.io.model.profile.WeightedFieldSet;
import com.jalbetor.profile.loader.ContactQueries.FullContactQuery;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.DataType;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SourcesCloudHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Parcelable, so writeToParcel and the Parcel constructor must write and read the fields in
 * exactly the same order and with the same types.
 */
public class FullContact implements Parcelable {
    /**
     * Parcel factory required by Parcelable; it delegates to the private Parcel constructor, which
     * reads the fields back in writeToParcel order.
     */
    public static final Parcelable.Creator<FullContact> CREATOR = new Parcelable.Creator<FullContact>() {
                public FullContact createFromParcel(Parcel in) {
            return new FullContact(in);
        }

        public FullContact[] newArray(int size) {
            return new FullContact[size];
        }
    };

    /**
     * Marks ids that have no stored row behind them. isGUIContact compares lItemId to it, and
     * getContactGroupId treats lGroupTemporal at this value as unset.
     */
    public static final long NON_CONTACT_ID = -1;
    /**
     * Used as the id in the requested URI built for contacts that come from a PDContact directory
     * result.
     */
    public static final long PRIVATE_NUMBER_ID = 0;

    private static final String TAG = LogUtils.makeLogTag(FullContact.class);

    private final Uri sRequestedUri;
    private final String sRequestedPhoneNumber;
    /**
     * Not final because setContactId can reassign it after construction.
     */
    private long lContactId;
    /**
     * Decides isGUIContact: any value other than NON_CONTACT_ID counts as a stored contact.
     */
    private final long lItemId;
    private final long lLocalId;
    private String sDisplayName;
    private final String sPhone;
    private final String sPhotoUriLow;
    private final String sPhotoUriHigh;
    /**
     * Origin names of the raw contacts that the sources cloud knows, captured once at
     * construction; isInstitutionSourced recomputes its own list through getSources instead of
     * reading this field.
     */
    private final ArrayList<String> sSources;
    private final String sGeocode;
    private final boolean bDeleted;
    /**
     * In the cursor constructor this is true unless the deleted column holds 2.
     */
    private final boolean bInAddressBook;
    private final boolean bFavorite;
    /**
     * Not final, so setSpam can override the value set at construction.
     */
    private boolean bSpamNumber;
    private final String sFavoriteDeleted;
    private final long lFlags;
    /**
     * Per-source records behind this contact. Most merged getters walk this list on every call.
     * Copy constructors assign the reference rather than copying the list, so several FullContact
     * objects can share one list.
     */
    private ArrayList<RawContact> mRawContacts;
    /**
     * LOADED, ERROR or NOT_FOUND. Only the private placeholder constructor and the Parcel
     * constructor set anything other than LOADED.
     */
    private final Status mStatus;
    private final Exception mException;
    private final boolean bMarkedForConfirmation;
    private final boolean bFromPublicDirectory;

    /**
     * Decodes the JSON-encoded columns of work, business-info and rating rows.
     */
    private final Gson gson = new Gson();
    /**
     * Gson target type for the manager and subordinate JSON columns, which hold lists of Employee.
     */
    private final Type setType = new TypeToken<ArrayList<Employee>>() {}.getType();
    private final Type setTypeCompany = new TypeToken<CompanyInfo>() {}.getType();
    private final Type setTypeString = new TypeToken<String[]>() {}.getType();
    private final Type setTypeTickers = new TypeToken<Ticker[]>() {}.getType();

    /**
     * Set only by the copy constructor that takes a replacement raw-contact list, which freezes
     * the source contact's mute state. isMuted() also checks the raw contacts when this flag is
     * false.
     */
    private boolean isMuted = false;

    /**
     * Overrides lItemId in getContactGroupId while it is not NON_CONTACT_ID (-1). It is parcelled,
     * but the copy constructors do not carry it over.
     */
    private long lGroupTemporal = -1;

    /**
     * Distinct lookup keys gathered from every cursor row. addLocalLookupKey keeps this list free
     * of repeats.
     */
    private ArrayList<String> localLookupKeys = new ArrayList<>();

    /**
     * True when the frozen flag is set; otherwise true as soon as any raw contact has muted == 1.
     */
    public boolean isMuted() {
        if (isMuted) {
            return isMuted;
        } else {
            for (RawContact r : mRawContacts) {
                if (r.muted == 1) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns the first raw contact whose originName maps to a service presenter that is in the
     * allowed CRM list and whose CRM supports reading notes. Returns null when no raw contact
     * qualifies or the list is null.
     */
    public RawContact getRawContactWithCRM() {
        List<ServicePresenter> availableServices = CapabilityManager.getInstance().getAllowServicesCRM(true);
        if (mRawContacts != null) {
            for (RawContact r : mRawContacts) {
                ServicePresenter servicePresenter = CapabilityManager.getInstance().
                        getServiceAvailablesBySanitizeName(r.originName);

                if (servicePresenter != null) {
                    if (availableServices.contains(servicePresenter)) {
                        if (servicePresenter.getCrm() != null) {
                            if (
                                    servicePresenter.getCrm() != null &&
                                            servicePresenter.getCrm().isCRMOperationSupported(CrmEntitiesType.note, OperationType.read)) {
                                return r;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The cursor must already sit on the first row of this contact. Contact-level columns are read
     * from that row, and loadRawContacts then advances the cursor until it is after the last row.
     */
    public FullContact(Uri requestedUri, Cursor cursor) {
        sRequestedUri = requestedUri;
        sRequestedPhoneNumber = null;

        lContactId = cursor.getLong(FullContactQuery.CONTACT_ID);
        lItemId = cursor.getLong(FullContactQuery.CONTACT_ITEM_ID);
        lLocalId = cursor.getLong(FullContactQuery.CONTACT_LOCAL_ID);
        sDisplayName = cursor.getString(FullContactQuery.CONTACT_DISPLAYNAME);
        sPhone = cursor.getString(FullContactQuery.CONTACT_PHONE);

        // Both photo URIs are rewritten through ContactUtils with this contact's id, so lContactId
        // has to be read before this step.
        sPhotoUriLow = ContactUtils.modifyContentImageUri(cursor.getString(FullContactQuery.CONTACT_PHOTO_URI_LOW), String.valueOf(lContactId));
        sPhotoUriHigh = ContactUtils.modifyContentImageUri(cursor.getString(FullContactQuery.CONTACT_PHOTO_URI_HIGH), String.valueOf(lContactId));

        // The deleted column feeds two flags: 0 gives not deleted and in the address book, 1 gives
        // deleted but still in the address book, and 2 gives not deleted and not in the address
        // book.
        bDeleted = cursor.getLong(FullContactQuery.CONTACT_DELETED) == 1;
        bInAddressBook = cursor.getLong(FullContactQuery.CONTACT_DELETED) != 2;
        bFavorite = cursor.getLong(FullContactQuery.CONTACT_IS_FAVORITE) == 1;
        // The contact is flagged for confirmation only when the column holds 0; any other value
        // clears the flag.
        bMarkedForConfirmation = cursor.getLong(FullContactQuery.CONTACT_CONFIDENCE_SET_BY_USER) == 0;
        bFromPublicDirectory = false;
        sFavoriteDeleted = cursor.getString(FullContactQuery.CONTACT_FAVORITE_DELETED);
        bSpamNumber = false;
        lFlags = cursor.getLong(FullContactQuery.CONTACT_FLAGS);

        // Consumes the remaining rows. getSources reads mRawContacts, so it has to run after this
        // assignment.
        mRawContacts = loadRawContacts(cursor);
        sSources = getSources();
        sGeocode = null;
        mStatus = Status.LOADED;
        mException = null;
    }

    /**
     * Placeholder for failed or empty lookups. Every id is NON_CONTACT_ID, so isGUIContact is
     * false, and the raw list is empty, so isResolved is false. An ERROR status without an
     * exception is rejected.
     */
    private FullContact(Uri requestedUri, String phoneNumber, Status status, Exception exception) {
        if (status == Status.ERROR && exception == null) {
            throw new IllegalArgumentException("ERROR result must have exception");
        } else {
            mStatus = status;
            mException = exception;

            sRequestedUri = requestedUri;
            sRequestedPhoneNumber = phoneNumber;
            lContactId = NON_CONTACT_ID;
            lItemId = NON_CONTACT_ID;
            lLocalId = NON_CONTACT_ID;
            sDisplayName = null;
            sPhone = null;
            sPhotoUriLow = null;
            sPhotoUriHigh = null;
            sSources = null;
            bDeleted = false;
            bFavorite = false;
            bInAddressBook = false;
            bSpamNumber = false;
            sGeocode = null;
            sFavoriteDeleted = null;
            lFlags = 0;
            bMarkedForConfirmation = false;
            bFromPublicDirectory = false;
            mRawContacts = new ArrayList();
        }
    }

    /**
     * Rebinds an existing contact to a new requested URI and phone number and forces status to
     * LOADED. The raw-contact list and localLookupKeys are shared with from, not copied, so later
     * changes to either object's lists show in both. lGroupTemporal starts again at -1.
     */
    public FullContact(Uri requestedUri,String phoneNumber, FullContact from) {
        sRequestedUri = requestedUri;
        sRequestedPhoneNumber = phoneNumber;
        mStatus = Status.LOADED;
        mException = null;
        lContactId = from.lContactId;
        lItemId = from.lItemId;
        lLocalId = from.lLocalId;
        sDisplayName = from.sDisplayName;
        sPhone = from.sPhone;
        sPhotoUriLow = from.sPhotoUriLow;
        sPhotoUriHigh = from.sPhotoUriHigh;
        sSources = from.sSources;
        bDeleted = from.bDeleted;
        bInAddressBook = from.bInAddressBook;
        bFavorite = from.bFavorite;
        bSpamNumber = from.bSpamNumber;
        lFlags = from.lFlags;
        sGeocode = from.sGeocode;
        sFavoriteDeleted = from.sFavoriteDeleted;
        localLookupKeys = from.localLookupKeys;
        bMarkedForConfirmation = from.bMarkedForConfirmation;
        bFromPublicDirectory = from.bFromPublicDirectory;
        mRawContacts =  from.mRawContacts;
    }

    /**
     * Mirrors writeToParcel field for field. localLookupKeys is already an empty list from its
     * field initializer, so readStringList fills it directly.
     */
    private FullContact(Parcel in) {
        sRequestedUri = in.readParcelable(Uri.class.getClassLoader());
        sRequestedPhoneNumber = in.readString();
        lContactId = in.readLong();
        lItemId = in.readLong();
        lLocalId = in.readLong();
        sDisplayName = in.readString();
        sPhone = in.readString();
        sPhotoUriLow = in.readString();
        sPhotoUriHigh = in.readString();
        sGeocode = in.readString();
        sFavoriteDeleted = in.readString();
        sSources = new ArrayList<String>();
        in.readStringList(sSources);
        // Booleans travel as ints; only 1 reads back as true.
        bDeleted =  in.readInt() == 1 ? true : false;
        bInAddressBook = in.readInt() == 1 ? true : false;
        bFavorite = in.readInt() == 1 ? true : false;
        bMarkedForConfirmation = in.readInt() == 1 ? true : false;
        bFromPublicDirectory = in.readInt() == 1 ? true : false;
        lFlags = in.readLong();
        mRawContacts = new ArrayList<RawContact>();
        in.readTypedList(mRawContacts, RawContact.CREATOR);
        bSpamNumber = in.readInt() ==  1 ? true : false;
        // The status and exception were written with writeSerializable, so they come back through
        // readSerializable; the exception therefore has to be serializable for parcelling to
        // succeed.
        mStatus = (Status)in.readSerializable();
        mException = (Exception)in.readSerializable();
        lGroupTemporal = in.readLong();
        in.readStringList(localLookupKeys);
    }

    /**
     * Same identity as from, but with a replacement raw-contact list. The requested number goes
     * through getRequestedPhoneNumber, so an empty number on from becomes from's sPhone. sSources
     * is copied from from rather than recomputed from the new list.
     */
    public FullContact(FullContact from, ArrayList<RawContact> rawContacts) {
        sRequestedUri = from.getRequestedUri();
        sRequestedPhoneNumber = from.getRequestedPhoneNumber();
        mStatus = Status.LOADED;
        mException = null;
        lContactId = from.lContactId;
        lItemId = from.lItemId;
        lLocalId = from.lLocalId;
        sDisplayName = from.sDisplayName;
        sPhone = from.sPhone;
        sPhotoUriLow = from.sPhotoUriLow;
        sPhotoUriHigh = from.sPhotoUriHigh;
        sSources = from.sSources;
        bDeleted = from.bDeleted;
        bInAddressBook = from.bInAddressBook;
        bFavorite = from.bFavorite;
        bSpamNumber = from.bSpamNumber;
        lFlags = from.lFlags;
        sGeocode = from.sGeocode;
        sFavoriteDeleted = from.sFavoriteDeleted;
        localLookupKeys = from.localLookupKeys;
        bMarkedForConfirmation = from.bMarkedForConfirmation;
        bFromPublicDirectory = from.bFromPublicDirectory;
        // Freezes from's mute state, including the state of from's own raw contacts, because the
        // new list may not carry the muted markers.
        isMuted = from.isMuted();
        mRawContacts =  rawContacts;
    }

    /**
     * Wraps a public-directory result. The id is NON_CONTACT_ID, so the contact is never a GUI
     * contact, and the requested URI is built from PRIVATE_NUMBER_ID.
     */
    public FullContact(String phoneNumber, PDContact from){

        sRequestedUri = JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(PRIVATE_NUMBER_ID));
        sRequestedPhoneNumber = from.key;
        mStatus = Status.LOADED;
        mException = null;
        lContactId = NON_CONTACT_ID;
        lItemId = NON_CONTACT_ID;
        lLocalId = NON_CONTACT_ID;
        // Must be assigned before getWeightName and getSources, because both read mRawContacts.
        mRawContacts = from.origins;
        sPhone = phoneNumber;
        // ignoreHeader is true here, so the name comes from the best-weighted raw contact and not
        // from sDisplayName, which is still unset at this point.
        sDisplayName = getWeightName(true).getDisplayName();
        sPhotoUriLow = null;
        sPhotoUriHigh = null;
        sSources = getSources();
        sGeocode = from.geocode;
        sFavoriteDeleted = null;
        bDeleted = false;
        bFavorite = false;
        bInAddressBook = false;
        // Spam when the result is flagged or its score is at least 2. For example, a score of 2
        // marks the number as spam, while a score of 1 does so only if isSpam is also set.
        bSpamNumber = from.isSpam || from.spamScore >= 2;
        lFlags = 0;
        bMarkedForConfirmation = false;
        bFromPublicDirectory = true;
    }

    /**
     * No file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later field will be read misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sRequestedUri, flags);
        dest.writeString(sRequestedPhoneNumber);
        dest.writeLong(lContactId);
        dest.writeLong(lItemId);
        dest.writeLong(lLocalId);
        dest.writeString(sDisplayName);
        dest.writeString(sPhone);
        dest.writeString(sPhotoUriLow);
        dest.writeString(sPhotoUriHigh);
        dest.writeString(sGeocode);
        dest.writeString(sFavoriteDeleted);
        dest.writeStringList(sSources);
        dest.writeInt(bDeleted ? 1 : 0);
        dest.writeInt(bInAddressBook ? 1 : 0);
        dest.writeInt(bFavorite ? 1 : 0);
        dest.writeInt(bMarkedForConfirmation ? 1 : 0);
        dest.writeInt(bFromPublicDirectory ? 1 : 0);
        dest.writeLong(lFlags);
        dest.writeTypedList(mRawContacts);
        dest.writeInt(bSpamNumber ? 1:0);
        dest.writeSerializable(mStatus);
        dest.writeSerializable(mException);
        dest.writeLong(lGroupTemporal);
        dest.writeStringList(localLookupKeys);
    }

    /**
     * ex must not be null, because the placeholder constructor throws IllegalArgumentException for
     * an ERROR status without an exception.
     */
    public static FullContact forError(Uri contactUri, String number,  Exception ex) {
        return new FullContact(contactUri, number, Status.ERROR, ex);
    }

    /**
     * The result has no raw contacts, so isNotFound and, for a private requested number,
     * isPrivateNumber both hold.
     */
    public static FullContact forNotFound(Uri contactUri, String number) {
        return new FullContact(contactUri, number, Status.NOT_FOUND, null);
    }

    /**
     * Rows arrive one per data item. Consecutive rows that share RAWCONTACT_ID go into the same
     * RawContact, and a change of id starts a new one. For example, ids 5, 5, 7 give two raw
     * contacts, the first with two data rows. If rows of one raw contact were not adjacent, each
     * run would become its own RawContact.
     */
    private ArrayList<RawContact> loadRawContacts(Cursor cursor) {
        long currentRawContactId = NON_CONTACT_ID;
        RawContact mRawContact = null;
        ArrayList<RawContact> aTempRawContact = new ArrayList<RawContact>();

        while (!cursor.isAfterLast()) {
            long rawContactId = cursor.getLong(FullContactQuery.RAWCONTACT_ID);

            if (rawContactId != currentRawContactId) {
                currentRawContactId = rawContactId;
                mRawContact = loadRawContact(cursor);
                aTempRawContact.add(mRawContact);
            }

            // Every row contributes its lookup key, and repeats are dropped by addLocalLookupKey.
            String lookUpKey = cursor.getString(FullContactQuery.RAWCONTACT_LOCAL_LOOKUP);
            addLocalLookupKey(lookUpKey);

            addDataToRawContact(mRawContact, cursor);

            cursor.moveToNext();
        }
        return aTempRawContact;
    }

    /**
     * Dispatches on the row's data type, ignoring case. Rows with any other type are skipped
     * silently.
     */
    private void addDataToRawContact(RawContact rawContact, Cursor cursor) {
        String fieldType;
        fieldType = cursor.getString(FullContactQuery.DATA_TYPE);
        if (fieldType.equalsIgnoreCase("name")) {
            addNameToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("phone")) {
            addPhoneToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("email")) {
            addEmailToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("event")) {
            addEventToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("about")) {
            addAboutToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("address")) {
            addAddressToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("url")) {
            addUrlToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("nickname")) {
            addNickNameToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("work")) {
            addWorkToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("picture")) {
            addPictureToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("education")) {
            addEducationToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("statusUpdate")) {
            addStatusUpdateToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("rating")) {
            addRatingToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("action")) {
            addActionToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("opportunity")) {
            addOpportunityToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("note")) {
            addNoteToRawContact(rawContact, cursor);
        } else if (fieldType.equalsIgnoreCase("businessInfo")) {
            addBusinessInfoToRawContact(rawContact, cursor);
        }
    }

    /**
     * Copies the raw-contact columns of the current row. groupId is taken from the contact-level
     * item id column. needsConfirmation always starts as false, so a cursor-loaded contact needs
     * confirmation only through bMarkedForConfirmation.
     */
    private RawContact loadRawContact(Cursor cursor) {
        RawContact rawContact = new RawContact();
        rawContact.id = cursor.getLong(FullContactQuery.RAWCONTACT_ID);
        rawContact.localId = cursor.getLong(FullContactQuery.RAWCONTACT_LOCAL_ID);
        rawContact.itemId = cursor.getLong(FullContactQuery.RAWCONTACT_ITEM_ID);
        rawContact.groupId = cursor.getLong(FullContactQuery.CONTACT_ITEM_ID);
        rawContact.revision = cursor.getLong(FullContactQuery.RAWCONTACT_REVISION);
        rawContact.originAccount = cursor.getString(FullContactQuery.RAWCONTACT_ORIGIN_ACCOUNT);
        rawContact.originName = cursor.getString(FullContactQuery.RAWCONTACT_ORIGIN_NAME);
        rawContact.originItemId = cursor.getString(FullContactQuery.RAWCONTACT_ORIGIN_ITEM_ID);
        rawContact.originItemUrl = cursor.getString(FullContactQuery.RAWCONTACT_ORIGIN_ITEM_URL);
        rawContact.originAttributionHtml = cursor.getString(FullContactQuery.RAWCONTACT_ORIGIN_ATTRIBUTION_HTML);
        rawContact.contactType = cursor.getString(FullContactQuery.RAWCONTACT_TYPE);
        rawContact.hasSourceRelations = cursor.getInt(FullContactQuery.RAWCONTACT_HAS_RELATIONS) == 1;
        rawContact.status = cursor.getLong(FullContactQuery.RAWCONTACT_STATUS);
        rawContact.muted = cursor.getInt(FullContactQuery.RAWCONTACT_STATUS_MUTED);
        rawContact.needsConfirmation = false;
        rawContact.confidence = Integer.MAX_VALUE;
        return rawContact;
    }

    /**
     * A raw contact holds one name, so a later name row replaces an earlier one.
     */
    private void addNameToRawContact(RawContact rawContact, Cursor cursor) {
        Name name = new Name();
        name.firstName = cursor.getString(cursor.getColumnIndex(DataType.Name.FIRST_NAME));
        name.lastName = cursor.getString(cursor.getColumnIndex(DataType.Name.LAST_NAME));
        name.middleName = cursor.getString(cursor.getColumnIndex(DataType.Name.MIDDLE_NAME));
        name.prefix = cursor.getString(cursor.getColumnIndex(DataType.Name.PREFIX));
        name.suffix = cursor.getString(cursor.getColumnIndex(DataType.Name.SUFFIX));
        rawContact.name = name;
    }

    /**
     * Most fields are located by column name; pinTime uses the query's fixed index. The phone list
     * is created on first use, so a null list means this raw contact has no phone rows.
     */
    private void addPhoneToRawContact(RawContact rawContact, Cursor cursor) {
        Phone phone = new Phone();
        phone.original = cursor.getString(cursor.getColumnIndex(DataType.Phone.ORIGINAL));
        phone.type = DataType.convertPhoneTypeFromString(cursor.getString(cursor.getColumnIndex(DataType.Phone.TYPE)));
        phone.normalized = cursor.getLong(cursor.getColumnIndex(DataType.Phone.NORMALIZED));
        phone.countryCode = cursor.getLong(cursor.getColumnIndex(DataType.Phone.COUNTRY_CODE));
        phone.pinTime = cursor.getLong(FullContactQuery.DATA_PINTIME);
        if (rawContact.phone == null) {
            rawContact.phone = new ArrayList<Phone>();
        }
        rawContact.phone.add(phone);
    }

    private void addEmailToRawContact(RawContact rawContact, Cursor cursor) {
        Email email = new Email();
        email.email = cursor.getString(cursor.getColumnIndex(DataType.Email.ADDRESS));
        email.type = DataType.convertEmailTypeFromString(cursor.getString(cursor.getColumnIndex(DataType.Email.TYPE)));
        // The list is created lazily, as for phones; null means no email rows.
        if (rawContact.email == null)
            rawContact.email = new ArrayList<Email>();
        rawContact.email.add(email);
    }

    private void addEventToRawContact(RawContact rawContact, Cursor cursor) {
        Event event = new Event();
        event.day = cursor.getInt(cursor.getColumnIndex(DataType.Event.DAY));
        event.month = cursor.getInt(cursor.getColumnIndex(DataType.Event.MONTH));
        event.year = cursor.getInt(cursor.getColumnIndex(DataType.Event.YEAR));
        event.type = DataType.convertEventTypeFromString(cursor.getString(cursor.getColumnIndex(DataType.Event.TYPE)));
        event.description = cursor.getString(cursor.getColumnIndex(DataType.Event.DESCRIPTION));
        if (rawContact.event == null)
            rawContact.event = new ArrayList<Event>();
        rawContact.event.add(event);
    }

    /**
     * Single value per raw contact; the last about row wins.
     */
    private void addAboutToRawContact(RawContact rawContact, Cursor cursor) {
        rawContact.about = cursor.getString(cursor.getColumnIndex(DataType.About.ABOUT));
    }

    /**
     * Appends one address per row. The latitude and longitude are read as floats.
     */
    private void addAddressToRawContact(RawContact rawContact, Cursor cursor) {
        Address address = new Address();
        address.address1 = cursor.getString(cursor.getColumnIndex(DataType.Address.ADDRESS1));
        address.city = cursor.getString(cursor.getColumnIndex(DataType.Address.CITY));
        address.country = cursor.getString(cursor.getColumnIndex(DataType.Address.COUNTRY));
        address.state = cursor.getString(cursor.getColumnIndex(DataType.Address.STATE));
        address.zip = cursor.getString(cursor.getColumnIndex(DataType.Address.ZIP));
        address.address2 = cursor.getString(cursor.getColumnIndex(DataType.Address.ADDRESS2));
        address.latitude = cursor.getFloat(cursor.getColumnIndex(DataType.Address.LATITUDE));
        address.longitude = cursor.getFloat(cursor.getColumnIndex(DataType.Address.LONGITUDE));
        address.zip = cursor.getString(cursor.getColumnIndex(DataType.Address.ZIP));
        address.type = DataType.convertAddressTypeFromString(cursor.getString(cursor.getColumnIndex(DataType.Address.TYPE)));
        if (rawContact.address == null)
            rawContact.address = new ArrayList<Address>();
        rawContact.address.add(address);
    }

    private void addUrlToRawContact(RawContact rawContact, Cursor cursor) {
        String url = cursor.getString(cursor.getColumnIndex(DataType.Website.URL));
        if (rawContact.url == null)
            rawContact.url = new ArrayList<String>();
        rawContact.url.add(url);
    }

    private void addNickNameToRawContact(RawContact rawContact, Cursor cursor) {
        String nickname = cursor.getString(cursor.getColumnIndex(DataType.Nickname.NAME));
        if (rawContact.nickname == null)
            rawContact.nickname = new ArrayList<String>();
        rawContact.nickname.add(nickname);
    }

    /**
     * The manager and subordinate columns are JSON lists of Employee and become null when the
     * column is null. Only an active column of exactly 1 marks the work as active.
     */
    private void addWorkToRawContact(RawContact rawContact, Cursor cursor) {
        Work work = new Work();
        work.position = cursor.getString(cursor.getColumnIndex(DataType.Work.TITLE));
        work.company = cursor.getString(cursor.getColumnIndex(DataType.Work.COMPANY));
        work.started = cursor.getLong(cursor.getColumnIndex(DataType.Work.STARTED));
        work.finished = cursor.getLong(cursor.getColumnIndex(DataType.Work.FINISHED));
        work.manager  = gson.fromJson(cursor.getString(cursor.getColumnIndex(DataType.Work.MANAGER)), setType);
        work.subordinate = gson.fromJson(cursor.getString(cursor.getColumnIndex(DataType.Work.SUBORDINATE)), setType);
        work.division = cursor.getString(cursor.getColumnIndex(DataType.Work.DIVISION));
        work.department = cursor.getString(cursor.getColumnIndex(DataType.Work.DEPARTMENT));
        work.alias = cursor.getString(cursor.getColumnIndex(DataType.Work.ALIAS));
        // A null or empty companyInfo column is replaced with "{}", so Gson yields an empty
        // CompanyInfo rather than null.
        work.companyInfo = gson.fromJson(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(DataType.Work.COMPANY_INFO))) ? "{}" : cursor.getString(cursor.getColumnIndex(DataType.Work.COMPANY_INFO)), setTypeCompany);
        work.active = cursor.getInt(cursor.getColumnIndex(DataType.Work.ACTIVE)) == 1;
        work.originFieldUrl = cursor.getString(cursor.getColumnIndex(DataType.Work.ORIGIN_FIELD_URL));
        work.originFieldId = cursor.getString(cursor.getColumnIndex(DataType.Work.ORIGIN_FIELD_ID));
        if (rawContact.work == null) {
            rawContact.work = new ArrayList<Work>();
        }
        rawContact.work.add(work);
    }

    /**
     * The industries, specialties and email-domains columns are JSON string arrays, and the
     * tickers column is a JSON array of Ticker. A later business-info row replaces the earlier
     * one.
     */
    private void addBusinessInfoToRawContact(RawContact rawContact, Cursor cursor) {
        BusinessInfo bi = new BusinessInfo();
        bi.peopleCount = cursor.getString(cursor.getColumnIndex(DataType.BusinessInfo.PEOPLE));
        bi.industries = gson.fromJson(cursor.getString(cursor.getColumnIndex(DataType.BusinessInfo.INDUSTRIES)),setTypeString);
        bi.specialties = gson.fromJson(cursor.getString(cursor.getColumnIndex(DataType.BusinessInfo.SPECIALTIES)),setTypeString);
        bi.emailDomains = gson.fromJson(cursor.getString(cursor.getColumnIndex(DataType.BusinessInfo.EMAIL_DOMAINS)),setTypeString);
        // Enum valueOf needs the exact constant name. Any other value, or null, leaves the type
        // unset.
        try {
            bi.institutionType = InstitutionType.valueOf(cursor.getString(cursor.getColumnIndex(DataType.BusinessInfo.INSTITUTION_TYPE)));
        } catch (IllegalArgumentException | NullPointerException ex) {
            bi.institutionType = null;
        }
        bi.tickers = gson.fromJson(cursor.getString(cursor.getColumnIndex(DataType.BusinessInfo.TICKERS)),setTypeTickers);

        rawContact.businessInfo = bi;
    }

    private void addPictureToRawContact(RawContact rawContact, Cursor cursor) {
        Picture picture = new Picture();
        picture.largeUrl = cursor.getString(cursor.getColumnIndex(DataType.Photo.PHOTO_LARGE));
        picture.smallUrl = cursor.getString(cursor.getColumnIndex(DataType.Photo.PHOTO_SMALL));
        picture.pinTime = cursor.getLong(FullContactQuery.DATA_PINTIME);
        if (rawContact.picture == null)
            rawContact.picture = new ArrayList<Picture>();
        rawContact.picture.add(picture);
    }

    private void addEducationToRawContact(RawContact rawContact, Cursor cursor) {
        Education education = new Education();
        education.institution = cursor.getString(cursor.getColumnIndex(DataType.Education.INSTITUTION));
        education.degree = cursor.getString(cursor.getColumnIndex(DataType.Education.DEGREE));
        education.started = cursor.getLong(cursor.getColumnIndex(DataType.Education.STARTED));
        education.finished = cursor.getLong(cursor.getColumnIndex(DataType.Education.FINISHED));
        if (rawContact.education == null)
            rawContact.education = new ArrayList<Education>();
        rawContact.education.add(education);
    }

    /**
     * One status update per raw contact; the last row wins.
     */
    private void addStatusUpdateToRawContact(RawContact rawContact, Cursor cursor) {
        StatusUpdate status = new StatusUpdate();
        status.message = cursor.getString(cursor.getColumnIndex(DataType.StatusUpdate.MESSAGE));
        status.statusId = cursor.getString(cursor.getColumnIndex(DataType.StatusUpdate.STATUSID));
        status.time = cursor.getLong(cursor.getColumnIndex(DataType.StatusUpdate.TIME));
        status.statusUrl = cursor.getString(cursor.getColumnIndex(DataType.StatusUpdate.STATUS_URL));
        status.previewPictureUrl = cursor.getString(cursor.getColumnIndex(DataType.StatusUpdate.PREVIEW_PICTURE_URL));
        status.mediaUrl = cursor.getString(cursor.getColumnIndex(DataType.StatusUpdate.MEDIA_URL));
        status.mediaContentType = cursor.getString(cursor.getColumnIndex(DataType.StatusUpdate.MEDIA_CONTENT_TYPE));
        status.mediaDescription = cursor.getString(cursor.getColumnIndex(DataType.StatusUpdate.MEDIA_DESCRIPTION));
        rawContact.statusUpdate = status;
    }

    /**
     * The rating arrives as text and is parsed to a float outside the try block. Inside it, a
     * failure while decoding the reviews JSON or reading the count sets reviewCount to 0.
     */
    private void addRatingToRawContact(RawContact rawContact, Cursor cursor) {
        Rating rating = new Rating();
        rating.rating = Float.valueOf(cursor.getString(cursor.getColumnIndex(DataType.Rating.RATING)));
        rating.ratingImgUrl = cursor.getString(cursor.getColumnIndex(DataType.Rating.IMAGE_URL));
        try{
            rating.latestReviews = gson.fromJson(cursor.getString(cursor.getColumnIndex(DataType.Rating.REVIEWS)), Review[].class);
            rating.reviewCount = cursor.getInt(cursor.getColumnIndex(DataType.Rating.REVIEW_COUNT));
        }
        catch(Exception ex){
            rating.reviewCount = 0;
        }
        rawContact.rating = rating;
    }

    /**
     * Each action row adds a title and URL pair to the raw contact's action list, which is created
     * on first use.
     */
    private void addActionToRawContact(RawContact rawContact, Cursor cursor) {
        Action action = new Action();
        action.title = cursor.getString(cursor.getColumnIndex(DataType.Actions.TITLE));
        action.url = cursor.getString(cursor.getColumnIndex(DataType.Actions.URL));
        if (rawContact.actions == null)
            rawContact.actions = new ArrayList<Action>();
        rawContact.actions.add(action);
    }

    /**
     * Appends one opportunity per row, created lazily like the other list fields.
     */
    private void addOpportunityToRawContact(RawContact rawContact, Cursor cursor) {
        Opportunity opportunity = new Opportunity();
        opportunity.originFieldId = cursor.getString(cursor.getColumnIndex(DataType.Opportunity.ORIGIN_FIELD_ID));
        opportunity.amount = cursor.getFloat(cursor.getColumnIndex(DataType.Opportunity.AMOUNT));
        opportunity.closeDate = cursor.getLong(cursor.getColumnIndex(DataType.Opportunity.CLOSE_DATE));
        opportunity.name = cursor.getString(cursor.getColumnIndex(DataType.Opportunity.NAME));
        opportunity.currency = cursor.getString(cursor.getColumnIndex(DataType.Opportunity.CURRENCY));
        opportunity.probability = cursor.getInt(cursor.getColumnIndex(DataType.Opportunity.PROBABILITY));
        opportunity.stage = cursor.getString(cursor.getColumnIndex(DataType.Opportunity.STAGE));
        opportunity.originFieldUrl = cursor.getString(cursor.getColumnIndex(DataType.Opportunity.ORIGIN_FIELD_URL));
        if (rawContact.opportunity == null)
            rawContact.opportunity = new ArrayList<Opportunity>();
        rawContact.opportunity.add(opportunity);
    }

    /**
     * Appends one note per row; the note list is created on the first note row.
     */
    private void addNoteToRawContact(RawContact rawContact, Cursor cursor) {
        Note note = new Note();
        note.originFieldId = cursor.getString(cursor.getColumnIndex(DataType.Note.ORIGIN_FIELD_ID));
        note.originFieldUrl = cursor.getString(cursor.getColumnIndex(DataType.Note.ORIGIN_FIELD_URL));
        note.title = cursor.getString(cursor.getColumnIndex(DataType.Note.TITLE));
        note.body = cursor.getString(cursor.getColumnIndex(DataType.Note.BODY));
        note.creationDate = cursor.getLong(cursor.getColumnIndex(DataType.Note.CREATION_DATE));
        if (rawContact.note == null)
            rawContact.note = new ArrayList<Note>();
        rawContact.note.add(note);
    }

    public Uri getRequestedUri() {
        return sRequestedUri;
    }

    /**
     * Falls back to the contact's own phone when no number was requested, as always happens for
     * cursor-loaded contacts.
     */
    public String getRequestedPhoneNumber() {
        return TextUtils.isEmpty(sRequestedPhoneNumber) ? sPhone : sRequestedPhoneNumber;
    }

    public boolean isLoaded() {
        return mStatus == Status.LOADED;
    }

    public boolean isError() {
        return mStatus == Status.ERROR;
    }

    /**
     * && binds tighter than ||, so this is true for NOT_FOUND, and also for any non-error contact
     * whose raw-contact list is empty.
     */
    public boolean isNotFound() {
        return mStatus == Status.NOT_FOUND || getRawContacts().isEmpty() && !isError();
    }

    public Exception getException() {
        return mException;
    }

    public boolean isInAddressBook() {
        return bInAddressBook;
    }

    public String getPhotoUriLow() {
        return sPhotoUriLow;
    }

    public String getPhotoUriHigh() {
        return sPhotoUriHigh;
    }

    /**
     * A temporary group id set through setContactGroupId wins. For example, after
     * setContactGroupId(42) this returns 42, while the default of -1 returns lItemId.
     */
    public long getContactGroupId() {
        return lGroupTemporal != NON_CONTACT_ID ? lGroupTemporal : lItemId ;
    }

    public long setContactGroupId(long groupTemporal){
        this.lGroupTemporal = groupTemporal;
        return groupTemporal;
    }

    /**
     * Returns the live list, so changes by callers alter this contact and any copies that share
     * the list.
     */
    public ArrayList<RawContact> getRawContacts() {
        return mRawContacts;
    }

    /**
     * Creates the list when it is null. Because copies can share this list, the added record also
     * appears in them.
     */
    public void addRawContact(RawContact rawContact) {

        if (mRawContacts == null) {
            this.mRawContacts = new ArrayList<>();
        }

        this.mRawContacts.add(rawContact);
    }

    public String getDisplayName(){
        return sDisplayName;
    }

    public void setDisplayName(String name){
        sDisplayName = name;
    }

    /**
     * True only when there is at least one raw contact.
     */
    public boolean isResolved() {
        return mRawContacts != null && mRawContacts.size() > 0 ? true : false;
    }


    /**
     * Walks getWorks order. The first pass returns the first active work it meets, and otherwise
     * stops at the first work with both company and position. Failing that, the second pass
     * returns the first work with a position, or else the last work with only a company. For
     * example, [company only A, position only B] gives B, and [company only A, company only C]
     * gives C.
     */
    public Work getDisplayWork() {
        ArrayList<Work> works = getWorks();
        Work returnWork = null;
        for (Work work : works) {
            //prefer an active work entry
            if (work.active) {
                return work;
            }
            if (!TextUtils.isEmpty(work.company) && !TextUtils.isEmpty(work.position)) {
                returnWork = work;
                break;
            }
        }

        if (returnWork == null) {
            for (Work work : works) {
                if (!TextUtils.isEmpty(work.position)) {
                    return work; // the first work with a position wins
                }
                else if (!TextUtils.isEmpty(work.company)) {
                    returnWork = work;
                }
            }
        }
        return returnWork;
    }

    /**
     * Returns an empty string when no work qualifies.
     */
    public String getDisplayWorkTitle(Context context) {
        String sReturn = "";
        Work displayWork = getDisplayWork();
        if (displayWork != null) {
            sReturn = formatWorkTitle(context, displayWork);
        }
        return sReturn;
    }

    /**
     * With both parts present, the position and the company fill the profile_entry_work format
     * string in that order. Otherwise whichever single part exists is returned, or an empty string
     * if neither does.
     */
    private String formatWorkTitle(Context context, Work work) {
        String sReturn = "";
        if (!TextUtils.isEmpty(work.company) && !TextUtils.isEmpty(work.position)) {
            sReturn = String.format(context.getString(R.string.profile_entry_work), work.position, work.company);
        } else if (!TextUtils.isEmpty(work.position)) {
            sReturn = work.position;
        } else if (!TextUtils.isEmpty(work.company)) {
            sReturn = work.company;
        }
        return sReturn;

    }

    /**
     * Asks for a name only for contacts that are not stored (lItemId is NON_CONTACT_ID), have no
     * display name, and are not private numbers.
     */
    public boolean needsAskName(){
        return TextUtils.isEmpty(getDisplayName()) && !isGUIContact() && !isPrivateNumber();
    }

    /**
     * Evaluates as (every raw contact needs confirmation and the contact is not a GUI contact) or
     * bMarkedForConfirmation. An empty or null list leaves only the marked flag.
     */
    public boolean needsConfirmation() {
        boolean bNeedsConfirmation = false;
        if (mRawContacts != null && mRawContacts.size() > 0) {
            bNeedsConfirmation = true;
            for (RawContact r: mRawContacts) {
                if (!r.needsConfirmation) {
                    bNeedsConfirmation = false;
                }
            }
        }

        return bNeedsConfirmation && !isGUIContact() || bMarkedForConfirmation;
    }

    public boolean isSpam() {
        return bSpamNumber;
    }

    public void setSpam(boolean isSpam) {
        this.bSpamNumber = isSpam;
    }

    /**
     * Requires a non-GUI contact that is not found and whose requested number, or sPhone as its
     * fallback, Phone.isPrivate accepts.
     */
    public boolean isPrivateNumber() {
        boolean bReturn = false;
        if (!isGUIContact() && isNotFound() && Phone.isPrivate(getRequestedPhoneNumber())) {
            bReturn = true;
        }
        return bReturn;
    }

    /**
     * Shown only for reachable, named, non-spam contacts that are not sourced from an institution
     * directory and have at least one email or phone. getPhones falls back to the requested
     * number, so a known number alone is enough for the phone part.
     */
    public boolean showInviteSection() {
        return !isPrivateNumber() && !needsAskName() && ! isSpam() && ! isInstitutionSourced() && (hasEmail() || hasPhones());
    }

    private boolean hasEmail() {
        ArrayList<Email> emails = getEmails();
        return emails != null && emails.size() > 0 ? true: false ;
    }

    public boolean hasRelations(){
        if (mRawContacts != null && mRawContacts.size() > 0) {
            for (RawContact r: mRawContacts) {
                if (r.hasSourceRelations){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Case-insensitive match on the raw contact's type; a null record gives false.
     */
    public boolean isInstitutionType(RawContact rawContact){
        return rawContact != null && ! TextUtils.isEmpty(rawContact.contactType) && "institution".equalsIgnoreCase(rawContact.contactType);
    }

    private boolean hasPhones() {
        Set<WeightedField<Phone>> phones = getPhones();
        return phones != null && phones.size() > 0 ? true : false ;
    }

    /**
     * Placeholders and PDContact-based contacts always return false here, because their item id is
     * NON_CONTACT_ID.
     */
    public boolean isGUIContact() {
        return lItemId != NON_CONTACT_ID;
    }

    /**
     * Rebuilds the source list, so only origins known to the sources cloud count. The match
     * against the two institution directories is exact and case-sensitive.
     */
    public boolean isInstitutionSourced(){
        ArrayList<String> aSources = getSources();
        for(String source: aSources){
            if("yelp".equals(source) || "google-places".equals(source)){
                return true;
            }
        }
        return false;
    }

    public boolean isFromPublicDirectory() {
        return bFromPublicDirectory;
    }

    /**
     * When ignoreHeader is set or there is no display name, the source with the lowest name weight
     * wins. At that same weight a longer display name wins: for example, "Jo" and "Joan" at weight
     * 3 give "Joan", and any source at weight 5 loses. With no usable name, an empty Name is
     * returned; otherwise sDisplayName is parsed.
     */
    public Name getWeightName(boolean ignoreHeader) {

        Name name;
        if (ignoreHeader || TextUtils.isEmpty(sDisplayName)) {

            name = new Name();
            long lSize = Long.MIN_VALUE;
            int iMaxValue = Integer.MAX_VALUE;
            if (mRawContacts != null) {
                for (RawContact r : mRawContacts) {
                    Weight weight = getWeight(r.originName);
                    if (r.name != null && !r.name.isEmpty() && weight.name < iMaxValue
                            || weight.name == iMaxValue && r.name != null && lSize < r.name.getDisplayName().length()) {
                        iMaxValue = weight.name;
                        lSize = r.name.getDisplayName().length();
                        name = r.name;
                    }

                }
            }
        } else {
            name = Name.parse(sDisplayName);
        }
        return name;
    }

    public long getContactId() {
        return lContactId;
    }

    public void setContactId(long contactid) {
        this.lContactId = contactid;
    }

    /**
     * Every picture of every raw contact goes into the WeightedFieldSet with its source's picture
     * weight. The output follows that set's iteration order.
     */
    public ArrayList<Picture> getWeightPictures() {
        ArrayList<Picture> aPicture = new ArrayList<Picture>();
        if (mRawContacts != null) {
            Set<WeightedField<Picture>> pictures = new WeightedFieldSet<WeightedField<Picture>>();
            for (RawContact r : mRawContacts) {
                Weight weight = getWeight(r.originName);
                if (r.picture != null && r.picture.size() > 0) {
                    for (Picture picture : r.picture) {
                        pictures.add(new WeightedField<Picture>("default", weight.picture, picture));
                    }
                }
            }
            for (WeightedField<Picture> weight_picture : pictures) {
                aPicture.add(weight_picture.getValue());
            }
        }
        return aPicture;
    }

    /**
     * Builds the full picture list just to test whether it is empty.
     */
    public boolean hasPictures() {
        return !getWeightPictures().isEmpty() ? true : false ;
    }

    /**
     * The sources cloud is keyed by the String hashCode of the origin name. Names without an entry
     * are dropped, and two raw contacts with the same origin appear twice. A new list is built on
     * each call.
     */
    public ArrayList<String> getSources(){
        SourcesCloudHelper helper = SourcesCloudHelper.getInstance();
        android.util.SparseArray<Source> oSources = helper.getSourcesCloud();
        ArrayList<String> aReturnSources = new ArrayList<String>();
        if (mRawContacts != null) {
            for (RawContact r: mRawContacts) {
                 if (!TextUtils.isEmpty(r.originName) && oSources.get(r.originName.hashCode()) != null) {
                     aReturnSources.add(r.originName);
                 }

            }
        }
        return aReturnSources;
    }

    /**
     * Falls back to the weight stored under the hashCode of "default" when the source is empty or
     * unknown, so the sources cloud has to contain that entry.
     */
    private Weight getWeight(String source) {
        SourcesCloudHelper helper = SourcesCloudHelper.getInstance();
        android.util.SparseArray<Source> oSources = helper.getSourcesCloud();
        Weight weight;
        if (!TextUtils.isEmpty(source) && oSources.get(source.hashCode()) != null) {
            weight = oSources.get(source.hashCode()).getWeight();
        } else {
            weight = oSources.get("default".hashCode()).getWeight();
        }
        return weight;
    }

    /**
     * Picks the address with the longest one-line form across all raw contacts. On a tie the first
     * one is kept, and an address with an empty form is never chosen. Returns null when there are
     * none.
     */
    public Address getAddress() {
        int iMaxLong = 0;
        Address sAddress = null;
        if (mRawContacts != null) {
            for (RawContact r : mRawContacts) {
                if (r.address != null) {
                    for (Address address : r.address) {
                        String sCandidate = address.getFormattedAddressOneLine();
                        if (sCandidate.length() > iMaxLong) {
                            iMaxLong = sCandidate.length();
                            sAddress = address;
                        }
                    }

                }
            }
        }
        return sAddress;
    }

    /**
     * Groups phones by the hashCode of their normalized form and drops phones whose normalization
     * is null. From each group it keeps the number with the fewest digits and gives it the group's
     * highest pinTime, which changes that Phone object inside its raw contact too. Order and
     * duplicate removal follow WeightedField's ordering in the TreeSet.
     */
    public Set<WeightedField<Phone>> getPhones() {
        SparseArray<ArrayList<Phone>> aTempSparseArray = new SparseArray<ArrayList<Phone>>();
        TreeSet<WeightedField<Phone>> phones = new TreeSet<WeightedField<Phone>>();
        if (mRawContacts != null) {
            for (RawContact r : mRawContacts) {
                if (r.phone != null) {
                    for (Phone phone : r.phone) {
                        String sCandidate = PhoneUtils.normalized(JalbetorApplication.getAppContext(), phone.original);
                        ArrayList<Phone> mPhones = new ArrayList<Phone>();
                        if (sCandidate != null) {
                            ArrayList<Phone> mPhonesSrc = aTempSparseArray.get(sCandidate.hashCode());
                            if (mPhonesSrc != null) {
                                mPhones = mPhonesSrc;
                            }
                            mPhones.add(phone);
                            aTempSparseArray.put(sCandidate.hashCode(), mPhones);
                        }
                    }
                }
            }
            for (int i = 0; i < aTempSparseArray.size(); i++) {
                ArrayList<Phone> aCandidates = aTempSparseArray.get(aTempSparseArray.keyAt(i));
                long pintime = 0;
                Phone candidate = new Phone();
                for (Phone phone : aCandidates) {
                    // The first phone replaces the empty placeholder. After that, a shorter digit
                    // string replaces the current candidate, so "+1 555 123 4567" (11 digits)
                    // gives way to "555-123-4567" (10 digits), and ties keep the earlier phone.
                    if (TextUtils.isEmpty(candidate.original) || PhoneNumberUtil.normalizeDigitsOnly(candidate.original).length() > PhoneNumberUtil.normalizeDigitsOnly(phone.original).length()) {
                        candidate = phone;
                    }
                    // pintime starts at 0, so only positive pin times are carried over.
                    if (pintime < phone.pinTime){
                        pintime = phone.pinTime;
                    }
                }
                candidate.pinTime = pintime;
                phones.add(new WeightedField<Phone>("default", 1, candidate));
            }
        }
        // With no stored phones, the requested number, or sPhone as its fallback, becomes the only
        // entry, so callers such as hasPhones still see a number.
        if (phones.isEmpty() && ! TextUtils.isEmpty(getRequestedPhoneNumber())){
            Phone phone = new Phone();
            phone.original = getRequestedPhoneNumber();
            phones.add(new WeightedField<Phone>("default", 1, phone));
        }
        return phones;
    }

    /**
     * Emails with an empty address are skipped. Ordering and duplicate removal follow Email's
     * compareTo in the TreeSet.
     */
    public ArrayList<Email> getEmails() {
        ArrayList<Email> aEmails;
        aEmails = new ArrayList<Email>();
        if (mRawContacts != null) {
            TreeSet<Email> emails = new TreeSet<Email>();
            for (RawContact r : mRawContacts) {
                if (r.email != null) {
                    for (Email email : r.email) {
                        if (!TextUtils.isEmpty(email.email)) {
                            emails.add(email);
                        }
                    }
                }
            }
            aEmails.addAll(emails);
        }
        return aEmails;
    }

    /**
     * Stamps each Work with its source's work weight, which changes the raw contacts' Work
     * objects. It removes duplicates, orders dated works by compareTo and appends undated ones.
     * When more than one work is active, the active work with the lowest source weight goes to the
     * front.
     */
    public ArrayList<Work> getWorks() {

        ArrayList<Work> prefill = new ArrayList<Work>();
        for (RawContact contact : getRawContacts()) {
            if (contact.work != null) {
                for(int i = 0; i < contact.work.size(); i++){
                    contact.work.get(i).sourceWeight = getWeight(contact.originName).work;
                    prefill.add(contact.work.get(i));
                }
            }
        }

        // HashSet.add keeps the first of two equal works, so this sort decides which duplicate
        // survives the merge below.
        Collections.sort(prefill);


        HashSet<Work> mergedWorkList = new HashSet<Work>();
        for (Work work : prefill) {
            mergedWorkList.add(work);
        }


        ArrayList<Work> dateGroup = new ArrayList<Work>();
        ArrayList<Work> noDateGroup = new ArrayList<Work>();
        ArrayList<Work> activeWorks = new ArrayList<Work>();
        for (Work work : mergedWorkList) {
            // A work counts as undated only when both its start and finish are 0.
            if (work.started == 0 && work.finished == 0)
                noDateGroup.add(work);
            else
                dateGroup.add(work);

            if(work.active == true) activeWorks.add(work);
        }

        //sort by date
        Collections.sort(dateGroup);

        dateGroup.addAll(noDateGroup);

        //with several active works, the one with the lowest source weight goes first
        if(activeWorks.size() > 1) {
            // Ascending by source weight. The sort is stable, so active works with equal weight
            // keep their HashSet iteration order.
            Collections.sort(activeWorks, new Comparator<Work>(){
                public int compare(Work a, Work b){
                    return a.sourceWeight == b.sourceWeight ? 0 : (a.sourceWeight > b.sourceWeight ? 1 : -1);
                }
            });

            Work topActiveWork = activeWorks.get(0);
            dateGroup.remove(topActiveWork);

            dateGroup.add(0, topActiveWork);
        }

        return dateGroup;
    }

    /**
     * Same grouping as getWorks but without source weights or active handling. Which of two equal
     * educations survives depends on raw-contact order, since HashSet keeps the first one added.
     */
    public ArrayList<Education> getEducations() {

        HashSet<Education> mergedEducationList = new HashSet<>();
        for (RawContact contact : getRawContacts()) {
            if (contact.education != null) {
                for (Education education : contact.education) {
                    mergedEducationList.add(education);
                }
            }
        }

        ArrayList<Education> dateGroup = new ArrayList<>();
        ArrayList<Education> noDateGroup = new ArrayList<>();
        for (Education education : mergedEducationList) {
            if (education.started == 0 && education.finished == 0)
                noDateGroup.add(education);
            else
                dateGroup.add(education);
        }

        //sort by date
        Collections.sort(dateGroup);

        dateGroup.addAll(noDateGroup);

        return dateGroup;
    }

    public boolean isFavorite() {
        return bFavorite;
    }

    public boolean isDeleted() {
        return bDeleted;
    }

    public String getFavoriteDeleted(){
        return sFavoriteDeleted;
    }

    /**
     * Returns the first entry in getPhones order. It is null only when there are no stored phones
     * and no requested number or sPhone.
     */
    public Phone getDefaultPhone() {
        return getPhones().size() > 0 ? getPhones().iterator().next().getValue() : null;
    }

    public ArrayList<String> getLocalLookupKeys(){
        return localLookupKeys;
    }

    /**
     * A linear contains check keeps keys unique; a null key is also stored only once.
     */
    public void addLocalLookupKey(String localLookupKey){
        if(!getLocalLookupKeys().contains(localLookupKey)){
            localLookupKeys.add(localLookupKey);
        }
    }

    /**
     * Duplicates are removed through Rating's equals and hashCode.
     */
    public HashSet<Rating> getRatings() {
        HashSet<Rating> ratings = new HashSet<>();
        if (getRawContacts() != null)
            for (RawContact r : getRawContacts()) {
                if (r.rating != null)
                    ratings.add(r.rating);
            }
        return ratings;
    }

    /**
     * Each non-empty about is tagged with its origin name and that source's about weight.
     */
    public WeightedFieldSet<WeightedField<String>> getAbouts(){
        WeightedFieldSet<WeightedField<String>> abouts = new WeightedFieldSet<WeightedField<String>>();
        if (mRawContacts != null) {
            for (RawContact raw : mRawContacts) {
                Weight weight = getWeight(raw.originName);
                if (!TextUtils.isEmpty(raw.about)) {
                    abouts.add(new WeightedField<>(raw.originName, weight.about, raw.about));
                }
            }
        }

        return abouts;
    }

    /**
     * Every event is tagged with its origin name and that source's event weight; the result
     * follows the WeightedFieldSet order.
     */
    public WeightedFieldSet<WeightedField<Event>> getWeightedEvents() {
        WeightedFieldSet<WeightedField<Event>> events = new WeightedFieldSet<WeightedField<Event>>();
        if (mRawContacts != null) {
            for (RawContact raw : mRawContacts) {
                Weight weight = getWeight(raw.originName);
                if(raw.event != null) {
                    for (Event event : raw.event){
                        events.add(new WeightedField<>(raw.originName, weight.event, event));
                    }
                }
            }
        }

        return events;
    }

    /**
     * Returns the first raw contact that carries business info, not the BusinessInfo object
     * itself.
     */
    public RawContact getBusinessInfo(){
        if (mRawContacts != null) {
            for (RawContact raw : mRawContacts) {
                if (null != raw.businessInfo) {
                    return raw;
                }
            }
        }
        return null;
    }

    /**
     * Only the first event of each raw contact is examined, so a founding date stored at a later
     * position is not found.
     */
    public Event getFounderDate(){
        if (mRawContacts != null) {
            for (RawContact raw : mRawContacts) {
                if (null != raw.event && raw.event.size() > 0 &&raw.event.get(0).type == EventType.foundedYear) {
                    return raw.event.get(0);
                }
            }
        }
        return null;
    }

    /**
     * True when any raw contact's origin name matches "linkedinCompany", ignoring case.
     */
    public boolean isCompanyProfile(){
        if (mRawContacts != null) {
            for (RawContact raw : mRawContacts) {
                if ( ! TextUtils.isEmpty(raw.originName) && "linkedinCompany".equalsIgnoreCase(raw.originName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards whatever DBManager delivers to the caller's listener unchanged.
     */
    public void getPicturesFromContact(final DBResultReceiver listener) {
        DBManager.getInstance().getPicturesFromContact(this, new DBResultReceiver() {
            @Override
            public void onReceiveResult(Object result) {
                listener.onReceiveResult(result);
            }
        });
    }

    /**
     * Queries this contact's stored images, primary first, and merges them into the weighted
     * picture list. Each stored image replaces source pictures with the same cloud URL and is
     * inserted before the first picture whose pinTime is at least its timestamp. For example, with
     * pin times [0, 50] a timestamp of 30 goes to index 1, giving [0, 30, 50], and a timestamp of
     * 100 goes at the end.
     */
    public ArrayList<Picture> getPicturesFromContact(Context context) {
        Cursor cursor = context.getContentResolver().query(JalbetorContract.JalbetorImages
                        .CONTENT_URI_RAWCONTACT, ImageDownloaderQueries.ImagesQuery.PROJECTION, "jalbetor_contact_id =? ",
                        new String[] {String.valueOf(getContactId())}
                        , "jalbetor_images_contact_primary DESC");
        ArrayList<Picture> aPictures = getWeightPictures();
        if (cursor != null) {
            while (cursor.moveToNext()){
                Picture picture = new Picture();
                // The stream is opened only to check that a local copy exists. When it does, the
                // local URL with "/high" appended is used; otherwise the cloud URL is used.
                InputStream in = ContactUtils.openPhotoInputStream(context.getContentResolver(), cursor.getString(ImageDownloaderQueries.ImagesQuery.IMAGES_LOCAL_URL));
                String sCloud = cursor.getString(ImageDownloaderQueries.ImagesQuery.IMAGES_CLOUD_URL);
                long timeStamp = cursor.getLong(ImageDownloaderQueries.ImagesQuery.IMAGES_PRIMARY);

                if(in != null){
                    picture.smallUrl = cursor.getString(ImageDownloaderQueries.ImagesQuery.IMAGES_LOCAL_URL) +  "/high";
                    try {
                        in.close();
                    }
                    catch (IOException e){
                    }
                }
                else {
                    picture.smallUrl = sCloud;
                }

                // aAux is the same list, walked backwards so that removals do not shift indices
                // still to be visited.
                ArrayList<Picture> aAux = aPictures;
                for (int i = aAux.size() - 1; i >= 0; i--) {
                    if (!TextUtils.isEmpty(aAux.get(i).smallUrl) && aAux.get(i).smallUrl.equalsIgnoreCase(sCloud)) {
                        aPictures.remove(i);
                    }
                }
                int i = 0;
                for ( i = 0; i < aPictures.size(); i++) {
                    if (timeStamp <= aPictures.get(i).pinTime){
                        break;
                    }
                }
                picture.pinTime = timeStamp;
                // Images with neither a local copy nor a cloud URL are left out.
                if (!TextUtils.isEmpty(picture.smallUrl)){
                    aPictures.add(i, picture);
                }
            }
            cursor.close();
        }

        return aPictures;
    }

    /**
     * LOADED carries real data, ERROR carries an exception, and NOT_FOUND is an empty lookup. It
     * is written with writeSerializable when parcelling.
     */
    private static enum Status implements Serializable {
        LOADED,
        ERROR,
        NOT_FOUND
    }
}
