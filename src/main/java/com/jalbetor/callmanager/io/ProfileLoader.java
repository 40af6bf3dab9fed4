/*
 * Builds the caller profile shown during a call. It looks up the call's number in local contact
 * data and fills one shared ProfileContact from raw-contact rows, weighting each field by its
 * source. When no local contact matches and the device is online, it asks the public directory
 * loader instead, stores each match and requests per-source details through the REST interface.
 * Along the way the same ProfileContact and a CallView.CallState are pushed to the
 * ProfileDisplayAdapter several times, so the adapter redraws as data arrives.
 * loadContactFromPhoneNumber is the entry point, and the directory listener fires later, when the
 * lookup finishes.
 */
package com.jalbetor.callmanager.io;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.main.CallManager;
import com.jalbetor.callmanager.main.ProfileDisplayAdapter;
import com.jalbetor.callmanager.tracker.GlobalDirectoryTracker;
import com.jalbetor.callmanager.ui.CallView;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.internal.Weight;
import com.jalbetor.io.model.GlobalContact;
import com.jalbetor.io.model.Rating;
import com.jalbetor.io.model.Review;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Education;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.Event;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.io.model.contact.RawContact;
import com.jalbetor.io.model.contact.StatusUpdate;
import com.jalbetor.io.model.contact.Work;
import com.jalbetor.io.model.profile.ProfileContact;
import com.jalbetor.profile.loader.SpamLoader;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.entries.LatestCallEntry;
import com.jalbetor.ui.profile.entries.LatestMessageEntry;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.JalbetorDataType;
import com.jalbetor.util.JalbetorDataUtils;
import com.jalbetor.util.IdGeneratorByRandom;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.SourcesCloudHelper;
import com.jalbetor.util.SpamHelper;
import com.jalbetor.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileLoader implements Loader.OnLoadCompleteListener {

    private static final String TAG = LogUtils.makeLogTag(ProfileLoader.class);

    /**
     * REST client taken from the application at construction; it is used only to request contact
     * details per source.
     */
    private JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();

    private ProfileDisplayAdapter mProfileDisplayAdapter;

    private Context mContext;
    private String mContactId;

    /**
     * Most recent loading state of the lookup flow; each step assigns it in the same expression it
     * passes to setLoadingState, starting from identifying.
     */
    private CallView.CallState dataState = CallView.CallState.identifying;

    /**
     * Single accumulator for the profile: local rows, public directory matches and per-source
     * details are all merged into this one instance, which is handed to the adapter again after
     * each stage.
     */
    private ProfileContact oProfileContact;
    /**
     * Source settings keyed by the hashCode of the source name; the weight lookups fall back to
     * the entry for "default".hashCode(), so that entry must be present.
     */
    private SparseArray<Source> oSources;

    private ArrayList<ProfileEntry> oProfileEntries;
    /**
     * Distinct lookup keys of the raw-contact rows read so far; the contains check keeps each key
     * once.
     */
    private ArrayList<String> oLocalLookupKeys;

    private String mPhoneNumber;

    boolean isProfilePictureSet = false;
    private PublicDirectoryLoader publicDirectoryLoader;
    private SpamHelper mSpamHelper;

    /**
     * Contact group id, with -1 meaning none yet; it is set from the local contact id or generated
     * on the first public directory match, and then reused for every match stored.
     */
    private long contactGroupId = -1;

    /**
     * Reads the number of the current call from CallManager, so a current call must exist when
     * this is constructed; the directory loader is bound to that number here.
     */
    public ProfileLoader(Context context, ProfileDisplayAdapter profileDisplayAdapter) {
        this.mContext = context;
        this.mContactId = null;
        this.mProfileDisplayAdapter = profileDisplayAdapter;
        oProfileContact = new ProfileContact();
        oSources = SourcesCloudHelper.getInstance().getSourcesCloud();
        oLocalLookupKeys = new ArrayList<>();
        mPhoneNumber = CallManager.getInstance(context).getCurrentCall().getPhoneNumber();
        publicDirectoryLoader = new PublicDirectoryLoader(mContext, mPhoneNumber);
        mSpamHelper = new SpamHelper(context);
    }

    /**
     * Must be set, or found by loadContactFromPhoneNumber, before loadContactFromContactId runs,
     * since that query uses it.
     */
    public void setContactId(String contactId) {
        this.mContactId = contactId;
    }

    public String getContactId() {
        return mContactId;
    }

    /**
     * Changes only mPhoneNumber; the directory loader keeps the number it received in the
     * constructor.
     */
    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    @Override
    public void onLoadComplete(Loader finishedLoader, Object data) {


    }

    /**
     * Resolves a number to a profile: a null number is reported as private, a local match loads
     * the stored contact, and otherwise the public directory is queried when online. Without a
     * user token the directory is queried even after a local match, but at most once per call
     * thanks to directoryRequested.
     */
    public void loadContactFromPhoneNumber(String phoneNumber, String callType) {
        if (phoneNumber == null) {
            publicDirectoryLoader.skipPublicDirectoryCall(GlobalDirectoryTracker.SkipReason.private_number, callType);
        }
        else {
            Cursor cursorData = JalbetorDataUtils.getInstance().getContactFromPhoneNumber(mContext, phoneNumber);
            boolean directoryRequested = false;

            if (cursorData != null && cursorData.moveToFirst()) {

                // Column 0 holds the contact id; it is also parsed as the numeric group id below,
                // so a non-numeric value throws NumberFormatException there.
                mContactId = cursorData.getString(0);

                // The state switches to identified before the contact rows are read, so the view
                // can change right away.
                mProfileDisplayAdapter.setLoadingState(dataState = CallView.CallState.identified);

                contactGroupId = Long.parseLong(mContactId);

                // Columns 2 and 3 hold the large and small photo URLs; the picture is only added
                // when the large URL is present.
                if(cursorData.getString(2)!=null){
                    // Add the image in
                    Picture oLocalPicture = new Picture();

                    oLocalPicture.largeUrl = cursorData.getString(2);
                    oLocalPicture.smallUrl = cursorData.getString(3);

                    // The device photo is stored under source "phone" with the largest int weight
                    // instead of a weight from oSources.
                    oProfileContact.addPicture("phone", Integer.MAX_VALUE, oLocalPicture);
                }

                // Runs while cursorData is still open, because column 5 is read after it returns.
                loadContactFromContactId();

                // Column 5 selects the skip reason: 0 reports contact_exists, 2 reports
                // contact_cached, and any other value, say 1, reports no skip here.
                int skipFlag = cursorData.getInt(5);

                if(skipFlag == 0){

                    publicDirectoryLoader.skipPublicDirectoryCall(GlobalDirectoryTracker.SkipReason.contact_exists, callType);
                }
                else if(skipFlag == 2){


                    publicDirectoryLoader.skipPublicDirectoryCall(GlobalDirectoryTracker.SkipReason.contact_cached, callType);
                }
                // Closed only in this branch; the branch below closes its own cursor.
                cursorData.close();
            }
            else {

                if (cursorData != null) {
                    cursorData.close();
                }

                // An empty number is treated like a private one; null cannot reach here because of
                // the outer check.
                if(phoneNumber == null || phoneNumber.equals("")){
                    publicDirectoryLoader.skipPublicDirectoryCall(GlobalDirectoryTracker.SkipReason.private_number, callType);

                    mProfileDisplayAdapter.setLoadingState(dataState = CallView.CallState.private_number);
                }
                else{
                    // The directory is only queried when online; otherwise the skip is recorded
                    // with the no_data_while_on_call reason and the same state is shown.
                    if(Utils.isOnline(mContext)) {
                        mProfileDisplayAdapter.setLoadingState(dataState = CallView.CallState.identifying);
                        getContactInfoFromPublicDirectory(callType);
                        directoryRequested = true;
                    }
                    else{
                        publicDirectoryLoader.skipPublicDirectoryCall(GlobalDirectoryTracker.SkipReason.no_data_while_on_call, callType);
                        mProfileDisplayAdapter.setLoadingState(dataState = CallView.CallState.no_data_while_on_call);
                    }
                }


            }

            // without a user token the public directory is always queried
            if(JalbetorCentral.isEmptyToken() && !directoryRequested) {
                // This runs whether or not a local contact was found, unless the lookup above was
                // already started, so the directory is asked at most once in one call.
                getContactInfoFromPublicDirectory(callType);
            }
        }
    }


    /**
     * Reads every raw-contact row of mContactId and pushes the contact to the adapter three times:
     * after the fields are merged, after the latest call and message are added and after the spam
     * flag is set. If the cursor has no rows, nothing is pushed.
     */
    public void loadContactFromContactId() {
        final Cursor cursorContact = JalbetorDataUtils.getInstance().loadRawContactsFromContactID(mContext, mContactId);

        if (cursorContact != null) {
            if (cursorContact.moveToFirst()) {
                createProfileContactFromCursor(cursorContact);
                mProfileDisplayAdapter.setProfileContact(oProfileContact);


                // The call log lookup needs a non-empty number, because it matches on the caller
                // ID min-match of mPhoneNumber.
                if (mPhoneNumber != null && !mPhoneNumber.equals("")) {
                    loadLatestCallAndMessage();
                }

                mProfileDisplayAdapter.setProfileContact(oProfileContact);

                loadSpamNumbers();
                mProfileDisplayAdapter.setProfileContact(oProfileContact);
            }
            // Closed whether or not it had rows.
            cursorContact.close();
        }
    }

    /**
     * Registers the result callbacks on the directory loader and then starts the request at the
     * end; the callbacks merge matches into the profile, update the current call's tracker data
     * and record spam.
     */
    private void getContactInfoFromPublicDirectory(String callType) {

        publicDirectoryLoader.setOnFinishListener(new PublicDirectoryFinishListener() {
            @Override
            public void onPublicDirectoryCallComplete(List<GlobalContact> globalContactsInfo) {

                // A null or empty list goes to the not_identified branch below.
                if(globalContactsInfo != null && globalContactsInfo.size() != 0){

                    // sort by confidence, highest first
                    Collections.sort(globalContactsInfo, new Comparator<GlobalContact>() {
                        @Override
                        public int compare(GlobalContact lhs, GlobalContact rhs) {
                            // Subtracting lhs from rhs sorts descending: comparing lhs 1 with rhs
                            // 3 gives 2, so the contact with confidence 3 comes first.
                            return rhs.confidence - lhs.confidence;
                        }
                    });

                    // find the max confidence
                    int maxConfidence = globalContactsInfo.get(0).confidence;

                    for(GlobalContact contact : globalContactsInfo){

                        // insert all the information in public directory into the database
                        if(contactGroupId == -1 ){
                            // no local contact group yet, so generate a new id
                            IdGeneratorByRandom oIdGenerator = new IdGeneratorByRandom();
                            // Generated only when no local contact set the group id, so later
                            // matches in this loop reuse the same id and directory data joins a
                            // local contact's group when one exists.
                            contactGroupId = oIdGenerator.generateHashedLongId(String.valueOf(System.currentTimeMillis()), Utils.getUID(mContext));
                        }

                        // store the number as the primary phone when the maximum confidence is at least 2
                        boolean primaryLookupKey = false;

                        // The flag depends on the list's maximum confidence, not on each contact:
                        // confidences [3, 1] store both matches as primary, while [1, 1] stores
                        // neither.
                        if(maxConfidence >= 2){
                            primaryLookupKey = true;
                        }
                        ContactUtils.storeRawContactFromPublicDirectory(mContext, mPhoneNumber, contactGroupId, contact, primaryLookupKey);

                        // For each valid, unexpired service whose lowercased name equals the
                        // match's origin name, details are requested asynchronously and merged
                        // later by sourceContactDetailResponse.
                        if(JalbetorCentral.getInstance().getData() != null && JalbetorCentral.getInstance().getData().user != null && JalbetorCentral.getInstance().getData().user.services != null){
                            for (Service service : JalbetorCentral.getInstance().getData().user.services){
                                // make a request for the contact detail
                                if(!service.isExpired() && service.valid){
                                    // Only the service name is lowercased, so the origin name
                                    // matches only when it is already lowercase.
                                    if(service.serviceName.toLowerCase().equals(contact.originName)){
                                        jalbetorRestService.getContactDetailsBySource(JalbetorCentral.getInstance().getData().user.userId, contact.originName, contact.originItemId, sourceContactDetailResponse);
                                    }
                                }
                            }
                        }

                    }

                    //set the data in the global directory tracker
                    if(CallManager.getInstance(mContext).getCurrentCall()!= null){
                        // The origin list, maximum confidence and spam rating come from the
                        // directory loader and are stored on the current call for the directory
                        // tracker.
                        CallManager.getInstance(mContext).getCurrentCall().setGlobalContactOriginList(publicDirectoryLoader.getOriginsList());
                        CallManager.getInstance(mContext).getCurrentCall().setMaxConfidence(publicDirectoryLoader.getMaxConfidence());
                        CallManager.getInstance(mContext).getCurrentCall().setSpamRating(publicDirectoryLoader.getSpamRating());
                    }


                    // Directory info is merged first, then the latest call and message are added,
                    // and only then is the contact pushed to the adapter.
                    oProfileContact.loadPublicDirectoryInfo(globalContactsInfo);
                    loadLatestCallAndMessage();
                    mProfileDisplayAdapter.setProfileContact(oProfileContact);
                }
                else {
                    mProfileDisplayAdapter.setLoadingState(dataState = CallView.CallState.not_identified);

                    //set the data in the global directory tracker
                    if(CallManager.getInstance(mContext).getCurrentCall()!= null){
                        CallManager.getInstance(mContext).getCurrentCall().setGlobalContactOriginList(publicDirectoryLoader.getOriginsList());
                        // With no matches the maximum confidence is recorded as 0.
                        CallManager.getInstance(mContext).getCurrentCall().setMaxConfidence(0);
                        CallManager.getInstance(mContext).getCurrentCall().setSpamRating(publicDirectoryLoader.getSpamRating());
                    }
                }

                // mark the number as spam when the public directory rates it above 2
                if(publicDirectoryLoader != null && (publicDirectoryLoader.getSpamRating() > 2) && mContext != null && mPhoneNumber != null){
                    // Runs after either branch: a spam rating of 3 adds the number to the spam
                    // list, a rating of 2 does not.
                    SpamHelper spamHelper = new SpamHelper(mContext);
                    spamHelper.addSpamNumber(mPhoneNumber);
                }
            }

            @Override
            public void onPublicDirectoryCallFail() {
                // On failure only the state changes; the current call's tracker data is left
                // untouched.
                mProfileDisplayAdapter.setLoadingState(dataState = CallView.CallState.not_identified);
            }
        });

        publicDirectoryLoader.getContactInfoFromPublicDirectory(callType);
    }

    /**
     * Expects the cursor on its first row: contact-level values (id, name and the JSON string
     * array of sources in column 3) come from that row. The do-while then merges that row and
     * every later one as fields.
     */
    private void createProfileContactFromCursor(Cursor cursor) {

        oProfileContact.set_id(cursor.getString(0));
        oProfileContact.setDisplayName(cursor.getString(1));

        String contactSources = cursor.getString(3);

        Gson gson = new Gson();
        String[] simpleArray = gson.fromJson(contactSources, String[].class);
        oProfileContact.setContactSources(simpleArray);

        do {
            addFieldToProfileContact(cursor);

        } while (cursor.moveToNext());
    }

    /**
     * Merges one raw-contact row: column 6 gives the field type, 17 the source, 18 the lookup key
     * and 19 the source item id. Each field is added with the weight its source has for that field
     * type, and a type that matches no branch adds nothing.
     */
    private void addFieldToProfileContact(final Cursor cursor) {

        // get the field type from the cursor
        String sMimetype = cursor.getString(6);
        String source = cursor.getString(17);

        String lookupKey = cursor.getString(18);

        String sourceItemId = cursor.getString(19);

        if (!oLocalLookupKeys.contains(lookupKey)) {
            oLocalLookupKeys.add(lookupKey);
        }

        // Rows without a source are weighted as "default".
        if (source == null) {
            source = "default";
        }

        // get the weights from the sources hash
        Weight sourceWeight;

        // For a source named "x" with no entry in oSources, the "default" weights are used.
        if (oSources.get(source.hashCode()) != null) {
            sourceWeight = oSources.get(source.hashCode()).getWeight();

        } else {
            sourceWeight = oSources.get("default".hashCode()).getWeight();
        }

        // separate block for each of the addables
        if (sMimetype.equalsIgnoreCase("name")) {

            Name oName = new Name();

            oName.firstName = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.FIRST_NAME));
            oName.lastName = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.LAST_NAME));
            oName.middleName = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.MIDDLE_NAME));
            oName.prefix = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.PREFIX));
            oName.suffix = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.SUFFIX));
            oName.displayName = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.DISPLAY_NAME));

            oProfileContact.addName(source, sourceWeight.getName(), oName);
        }
        else if (sMimetype.equalsIgnoreCase("phone")) {

            Phone oPhone = new Phone();

            oPhone.original = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Phone.ORIGINAL));
            // Type columns are stored as strings and converted to the model's phone type.
            oPhone.type = JalbetorDataType.convertPhoneTypeFromString(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Phone.TYPE)));
            oPhone.normalized = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Phone.NORMALIZED));
            oPhone.countryCode = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Phone.COUNTRY_CODE));

            oProfileContact.addPhone(source, sourceWeight.getPhone(), oPhone);


        }
        else if (sMimetype.equalsIgnoreCase("email")) {

            Email oEmail = new Email();

            oEmail.email = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Email.ADDRESS));
            oEmail.type = JalbetorDataType.convertEmailTypeFromString(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Email.TYPE)));

            oProfileContact.addEmail(source, sourceWeight.getEmail(), oEmail);


        }
        else if (sMimetype.equalsIgnoreCase("event")) {

            Event oEvent = new Event();

            oEvent.day = cursor.getInt(cursor.getColumnIndex(JalbetorDataType.Event.DAY));
            oEvent.month = cursor.getInt(cursor.getColumnIndex(JalbetorDataType.Event.MONTH));
            oEvent.year = cursor.getInt(cursor.getColumnIndex(JalbetorDataType.Event.YEAR));
            oEvent.type = JalbetorDataType.convertEventTypeFromString(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Event.TYPE)));
            oEvent.description = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Event.DESCRIPTION));

            oProfileContact.addEvent(source, sourceWeight.getEvent(), oEvent);

        }
        else if (sMimetype.equalsIgnoreCase("about")) {

            // About is a single string column, added without a wrapper object.
            oProfileContact.addAbout(source, sourceWeight.getAbout(), cursor.getString(cursor.getColumnIndex(JalbetorDataType.About.ABOUT)));


        }
        else if (sMimetype.equalsIgnoreCase("address")) {
            Address oAddress = new Address();

            oAddress.address1 = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.ADDRESS1));
            oAddress.city = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.CITY));
            oAddress.country = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.COUNTRY));
            oAddress.state = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.STATE));
            oAddress.zip = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.ZIP));
            oAddress.address2 = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.ADDRESS2));
            oAddress.latitude = cursor.getFloat(cursor.getColumnIndex(JalbetorDataType.Address.LATITUDE));
            oAddress.longitude = cursor.getFloat(cursor.getColumnIndex(JalbetorDataType.Address.LONGITUDE));

            oAddress.zip = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.ZIP));
            oAddress.type = JalbetorDataType.convertAddressTypeFromString(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.TYPE)));

            oProfileContact.addAddress(source, sourceWeight.getAddress(), oAddress);
        }
        else if (sMimetype.equalsIgnoreCase("url")) {

            oProfileContact.addURL(source, sourceWeight.getUrl(), cursor.getString(cursor.getColumnIndex(JalbetorDataType.Website.URL)));

        }
        else if (sMimetype.equalsIgnoreCase("nickname")) {

            // nicknames are not added to the profile

        }
        else if (sMimetype.equalsIgnoreCase("work")) {

            Work oWork = new Work();

            oWork.position = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Work.TITLE));
            oWork.company = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Work.COMPANY));
            oWork.started = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Work.STARTED));
            oWork.finished = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Work.FINISHED));

            oProfileContact.addWork(source, sourceWeight.getWork(), oWork);

        }
        else if (sMimetype.equalsIgnoreCase("picture")) {

            Picture oPicture = new Picture();

            oPicture.largeUrl = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Photo.PHOTO_LARGE));
            oPicture.smallUrl = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Photo.PHOTO_SMALL));

            // Only a stored 1 marks the picture as proxied; any other value gives false.
            boolean isProxied = cursor.getInt(cursor.getColumnIndex(JalbetorDataType.Photo.PROXIED)) == 1;
            oPicture.proxied = isProxied;

            oPicture.attributionHtml = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Photo.ATTRIBUTION_HTML));

            oProfileContact.addPicture(source, sourceWeight.getPicture(), oPicture);

        }
        else if (sMimetype.equalsIgnoreCase("education")) {

            Education oEducation = new Education();
            oEducation.institution = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Education.INSTITUTION));
            oEducation.degree = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Education.DEGREE));
            oEducation.started = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Education.STARTED));
            oEducation.finished = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Education.FINISHED));

            oProfileContact.addEducation(source, sourceWeight.getEducation(), oEducation);
        }
        else if (sMimetype.equalsIgnoreCase("mutualContact")) {

            // mutual contacts are not added to the profile

        }
        else if (sMimetype.equalsIgnoreCase("statusUpdate")) {
            StatusUpdate oStatus = new StatusUpdate();

            oStatus.message = cursor.getString(cursor.getColumnIndex(JalbetorDataType.StatusUpdate.MESSAGE));
            oStatus.statusId = cursor.getString(cursor.getColumnIndex(JalbetorDataType.StatusUpdate.STATUSID));
            oStatus.time = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.StatusUpdate.TIME));

            oProfileContact.addStatusUpdate(source, sourceWeight.getStatusUpdate(), oStatus);
        }
        else if(sMimetype.equalsIgnoreCase("rating"))  {
            Rating rating = new Rating();
            // The rating is parsed from a string column outside the try block, so a non-numeric
            // value throws NumberFormatException and a null one throws NullPointerException.
            rating.rating = Float.valueOf(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Rating.RATING)));
            rating.ratingImgUrl = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Rating.IMAGE_URL));
            // If the reviews JSON or the count column fails, reviewCount becomes 0 and the
            // exception goes no further.
            try {
                Gson gson = new Gson();
                rating.latestReviews = gson.fromJson(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Rating.REVIEWS)), Review[].class);
                rating.reviewCount = cursor.getInt(cursor.getColumnIndex(JalbetorDataType.Rating.REVIEW_COUNT));
            }
            catch(Exception e) {
                rating.reviewCount = 0;
            }
            oProfileContact.setRating(rating);
            oProfileContact.setRatingItemId(sourceItemId);
        }
    }

    /**
     * Handles each per-source detail reply: the returned RawContact is merged into
     * oProfileContact, and any exception raised while doing so is only logged. A failed request
     * leaves the profile unchanged.
     */
    private Callback<BackendResponse<RawContact>> sourceContactDetailResponse = new Callback<BackendResponse<RawContact>>() {
        @Override
        public void success(BackendResponse<RawContact> rawContactBackendResponse, Response response) {
            try{
                RawContact source = rawContactBackendResponse.getData();

                // add the source data to the profile contact
                addRawContactInfoToProfileContact(source);
            }
            catch (Exception e){
                LogUtils.LOGE(TAG, "Error");
            }
        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    /**
     * Re-pushes a state for data already held: identified when profile entries exist,
     * not_identified when there is neither a default picture nor a display name, and no change
     * otherwise. dataState is not updated here.
     */
    public void getAllInfoAlreadyLoaded() {
        if (mPhoneNumber != null) {
            if(oProfileEntries != null && oProfileEntries.size() > 0) {
                mProfileDisplayAdapter.setLoadingState(CallView.CallState.identified);
            }
            else if(oProfileContact.getDefaultPicture() == null && oProfileContact.getDisplayName() == null) {
                mProfileDisplayAdapter.setLoadingState(CallView.CallState.not_identified);
            }
        }
    }

    /**
     * Merges a per-source RawContact using the same weight lookup as the cursor rows. Its display
     * name is used only when the profile has none yet. Each list is iterated directly, so a null
     * list throws NullPointerException, which the detail callback catches and logs.
     */
    public void addRawContactInfoToProfileContact(RawContact source) {
        // get the weights from the sources hash
        String sourceName = source.originName;

        if (sourceName == null) {
            sourceName = "default";
        }

        Weight sourceWeight;

        if (oSources.get(sourceName.hashCode()) != null) {
            sourceWeight = oSources.get(sourceName.hashCode()).getWeight();

        } else {
            sourceWeight = oSources.get("default".hashCode()).getWeight();
        }

        if (source.name != null) {
            oProfileContact.addName(sourceName, sourceWeight.getName(), source.name);

            if (oProfileContact.getDisplayName() == null) {
                oProfileContact.setDisplayName(source.name.getDisplayName());
            }
        }

        for (Phone phone : source.phone) {
            oProfileContact.addPhone(sourceName, sourceWeight.getPhone(), phone);
        }

        for (Email email : source.email) {
            oProfileContact.addEmail(sourceName, sourceWeight.getEmail(), email);
        }

        for (Work work : source.work) {
            oProfileContact.addWork(sourceName, sourceWeight.getWork(), work);
        }

        for (Education education : source.education) {
            oProfileContact.addEducation(sourceName, sourceWeight.getEducation(), education);
        }

        for (Address address : source.address) {
            oProfileContact.addAddress(sourceName, sourceWeight.getAddress(), address);
        }

        for (Picture picture: source.picture){
            oProfileContact.addPicture(sourceName, sourceWeight.getPicture(), picture);
        }

    }

    /**
     * Matches call log rows on the hashCode of the number's caller ID min-match string, newest
     * first and at most 100 rows.
     */
    private void loadLatestCallAndMessage() {

        Cursor latestCallCursor = mContext.getContentResolver().query(JalbetorContract.JalbetorCallLog.CONTENT_URI_WITH_PHONE_LOOKUP_AND_DATA,
                JalbetorDataUtils.LocalCallLogsQuery.PROJECTION,
                "call_logs.jalbetor_call_log_min_match=?",
                new String[]{String.valueOf(PhoneNumberUtils.toCallerIDMinMatch(mPhoneNumber).hashCode())},
                "jalbetor_call_log_date DESC LIMIT 100");


        // A null cursor adds no call or message entries.
        if (latestCallCursor != null) {
            // set the call and message entry
            loadRecentCallAndMessageFromCursor(latestCallCursor);
            latestCallCursor.close();
        }
    }

    /**
     * Keeps the newest call and the newest message, because the rows come sorted by date
     * descending. A fresh cursor sits before the first row, so moveToNext starts at row one. For
     * rows message, call, call the message comes from row 1, the call from row 2, and row 3 is
     * ignored. Columns 1, 2, 3, 4 and 5 hold the number, date, log type, message text and thread
     * id.
     */
    public void loadRecentCallAndMessageFromCursor(Cursor cursor) {
        if (cursor.getCount() > 0) {
            boolean isCallSet = false;
            boolean isMessageSet = false;


            while (cursor.moveToNext()) {

                Long longDate = cursor.getLong(2);
                String number = cursor.getString(1);
                Long threadId = cursor.getLong(5);
                String callLogType = cursor.getString(3);


                String messageContent = cursor.getString(4);


                if ("call_log_type_call".equalsIgnoreCase(callLogType) && !isCallSet) {

                    oProfileContact.setLatestCallEntry(new LatestCallEntry(mContext, number, new Date(longDate)));
                    isCallSet = true;
                } else if ("call_log_type_message".equalsIgnoreCase(callLogType) && !isMessageSet) {

                    oProfileContact.setLatestMessageEntry(new LatestMessageEntry(number, messageContent, new Date(longDate), threadId));
                    isMessageSet = true;
                }

            }


        }
    }

    /**
     * Builds one placeholder per quoted number: three numbers give "IN ( ?,?,? )" with the values
     * bound in order, so the selection and arguments stay the same length.
     */
    private void loadSpamNumbers() {

        if (mSpamHelper != null) {

            String spamNumbers = mSpamHelper.generateSpamArguments(oProfileContact.getPhones());
            // Each quoted number of spamNumbers fills its own placeholder of the IN list.
            String[] values = SpamLoader.splitPhones(spamNumbers);

            Cursor spamCursor = mContext.getContentResolver().query(JalbetorContract.JalbetorSpamNumbers.CONTENT_URI,
                    SpamHelper.SpamQuery.PROJECTION,
                    "jalbetor_spam_normalized_number IN ( " + TextUtils.join(",", Collections.nCopies(values.length, "?")) + " )",
                    values, null);


            // A null cursor leaves the spam flag as it was.
            if (spamCursor != null) {
                loadSpamFromCursor(spamCursor);
                spamCursor.close();
            }


        }
    }

    /**
     * Any matching row marks the profile as spam and zero rows clear the flag, so each call
     * overwrites the earlier value.
     */
    public void loadSpamFromCursor(Cursor spamCursor) {
        if (spamCursor.getCount() > 0) {
            // set the spam number to true
            oProfileContact.setMarkedSpam(true);

        } else {
            oProfileContact.setMarkedSpam(false);
        }
    }
}
