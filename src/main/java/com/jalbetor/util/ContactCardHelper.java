/*
 * Builds, stores and refreshes the current user's personal, global and work contact cards, and
 * loads the user's profile picture. readAndGenerateDefault checks a stored setting: while it still
 * equals the empty placeholder, default cards are built from the device line number, the user's
 * full name and email, then posted through saveContactCard; otherwise the cards come from DataApi.
 * Only the posting callback writes to DataApi, and it stores the cards the server returns.
 * getProfilePictureFor picks one linked service and either formats a Facebook picture URL or asks
 * the backend for that service's contact details. Both paths end in setUserProfilePicture, whose
 * loader calls back into this object so the bitmap reaches JalbetorCentral.
 */
package com.jalbetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.data.DataApi;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.ContactCardContainer;
import com.jalbetor.io.model.ContactCards;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.contact.CardRawContact;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.io.model.contact.RawContact;
import com.jalbetor.io.model.contact.types.EmailType;
import com.jalbetor.io.model.contact.types.PhoneType;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactCardHelper implements ImageLoadingListener {

    /**
     * %1$s is filled with the service user ID, and the query asks for a 100x100 square image.
     */
    private static final String FACEBOOK_URL_USER_IMAGE = "https://graph.facebook.com/%1$s/picture?type=square&width=100&height=100";

    /**
     * These static fields are assigned by the constructor, so every new instance replaces the
     * values all instances share.
     */
    private static DataApi oDataApi;
    private static JalbetorRestInterface oJalbetorInterface;
    private static Context mContext;

    private static final String TAG = LogUtils.makeLogTag(ContactCardHelper.class);

    /**
     * Created when the class is first initialised, which is when the constructor fills the shared
     * static fields.
     */
    private static ContactCardHelper instance = new ContactCardHelper();

    public ContactCardHelper() {
        mContext = JalbetorApplication.getAppContext();
        oJalbetorInterface = JalbetorApplication.getInterface();
        oDataApi = new DataApi(mContext);
    }

    public static ContactCardHelper getInstance() {
        return instance;
    }

    /**
     * The placeholder setting means no card exists yet. Defaults are built and posted in that
     * case; otherwise the stored cards are loaded.
     */
    private ContactCards readAndGenerateDefault() {
        ContactCards contactCards = new ContactCards();

        // The default value and the compared value are the same literal, so a missing setting is
        // treated the same as an empty card.
        String def = JalbetorCentral.getString("jalbetor_contact_card_v2","{global:{}, personal:{}, work: {}}");

        // Only a case-insensitive exact match counts. Any other text, even the same JSON with
        // different spacing, takes the loading branch.
        if(def.equalsIgnoreCase("{global:{}, personal:{}, work: {}}")) {
            contactCards.personal = new CardRawContact();
            contactCards.global = new CardRawContact();
            contactCards.work = new CardRawContact();

            //Set up the user Profile Picture
            getProfilePictureFor(contactCards);

            //Set up the user phone number
            Phone phone = getPhoneNumber();

            // The personal card gets this list and the global card gets a copy. The work card gets
            // no phone, and when no phone could be read neither phone field is set.
            ArrayList<Phone> phones = new ArrayList<Phone>();

            if(phone != null){
                phones.add(phone);
                contactCards.personal.phone = phones;

                // A separate list, so later edits to the personal phones do not show up in the
                // global card.
                contactCards.global.phone = new ArrayList<>();
                contactCards.global.phone.addAll(phones);
            }

            // Setup Name part for Personal, Global and Work
            contactCards.personal.name = Name.parse(JalbetorCentral.getInstance().getCurrentUser().getFullName());
            // All three cards refer to the same Name object, so changing one card's name changes
            // the others.
            contactCards.global.name = contactCards.work.name = contactCards.personal.name;

            //Set up the user Email
            ArrayList<Email> emails = new ArrayList<>();
            // A home email is always added from the current user's email field, whatever that
            // field holds.
            Email email = new Email();
            email.email = JalbetorCentral.getInstance().getCurrentUser().email;
            email.type = EmailType.home;
            emails.add(email);
            contactCards.personal.email = emails;

            contactCards.global.email = new ArrayList<>();
            contactCards.global.email.addAll(emails);

            // The local copy is only replaced when the server's reply succeeds; the cards built
            // above are returned either way.
            saveContactCard(contactCards);

        } else {
            // In this branch the picture is refreshed only when the loaded global card already has
            // a non-null picture field.
            contactCards = oDataApi.loadContactCard();

            if(contactCards.global.picture!=null)
                getProfilePictureFor(contactCards);
        }

        return contactCards;
    }

    /**
     * Every call goes through readAndGenerateDefault, so while the setting is still the
     * placeholder each call builds and posts new defaults.
     */
    public ContactCards loadContactCard(){
        ContactCards contactCards = null;

        contactCards = readAndGenerateDefault();

        return contactCards;
    }

    /**
     * Asynchronous. What is saved locally is the server's returned cards, not the argument.
     */
    public void saveContactCard(ContactCards contactCards){
        oJalbetorInterface.postContactCard(JalbetorCentral.getInstance().getCurrentUser().userId, contactCards, new retrofit.Callback<BackendResponse<ContactCardContainer>>() {
            @Override
            public void success(BackendResponse<ContactCardContainer> contactCardBackendResponse, Response response) {
                try {
                    ContactCardContainer cc = contactCardBackendResponse.getData();
                    // A BackendException from getData is logged like any other exception, and
                    // nothing is saved.
                    oDataApi.saveContactCard(cc.cards);
                }catch (BackendException e){
                    LogUtils.LOGE(TAG, "POST CONTACT", e);
                } catch (Exception e) {
                    LogUtils.LOGE(TAG, "POST CONTACT", e);
                }
            }

            // A network or HTTP failure leaves the local cards unchanged.
            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }


    /**
     * Acts only while the setting is still the placeholder. It fetches the server's cards and
     * saves them, and falls back to building defaults when the request fails.
     */
    public void refreshCard(){
        String def = JalbetorCentral.getString("jalbetor_contact_card_v2","{global:{}, personal:{}, work: {}}");

        if (def.equalsIgnoreCase("{global:{}, personal:{}, work: {}}")) {
            oJalbetorInterface.getContactCard(JalbetorCentral.getInstance().getCurrentUser().userId, new retrofit.Callback<BackendResponse<ContactCardContainer>>() {
                @Override
                public void success(BackendResponse<ContactCardContainer> contactCardBackendResponse, Response response) {
                    try {
                        ContactCardContainer cc = contactCardBackendResponse.getData();
                        oDataApi.saveContactCard(cc.cards);
                    } catch (BackendException e) {
                        LogUtils.LOGE(TAG, "POST CONTACT", e);
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "POST CONTACT", e);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // The returned cards are discarded. The call re-reads the setting and, if it
                    // is still the placeholder, posts freshly built defaults.
                    readAndGenerateDefault();
                }
            });
        }
    }

    /**
     * Reads the device line number and parses it for its country code. An exception during lookup
     * or parsing leaves the result null.
     */
    private Phone getPhoneNumber(){
        Phone phone = null;

        try {
            TelephonyManager tMgr =(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            final String mPhoneNumber = tMgr.getLine1Number();

            PhoneNumberUtil util = PhoneNumberUtil.getInstance();

            // The region comes from Utils.getCountry, upper-cased, and is used when the number has
            // no international prefix.
            Phonenumber.PhoneNumber phoneParsed = util.parse(mPhoneNumber,  Utils.getCountry(mContext).toUpperCase());

            // Built as a verified mobile number, with the country code taken from the parsed
            // number.
            phone = new Phone();
            phone.original = mPhoneNumber;
            phone.verifiedCode = -1928374650;
            phone.type = PhoneType.mobile;
            phone.countryCode = phoneParsed.getCountryCode();
            // Keeps only the digits of the original text, so "+1 (555) 010-0100" becomes
            // 15550100100.
            phone.normalized = Long.parseLong(PhoneNumberUtil.normalizeDigitsOnly(phone.original));
            phone.verified = true;

        } catch (Exception e){

        }

        return phone;
    }

    /**
     * Uses the first small picture of the contact details returned by the source service as profile picture
     */
    private Callback<BackendResponse<RawContact>> sourceContactDetailResponse = new Callback<BackendResponse<RawContact>>() {
        @Override
        public void success(BackendResponse<RawContact> data, Response response) {
            // Any exception, including a BackendException from getData, is only logged, and no
            // picture is set.
            try {
                RawContact rawContact = data.getData();
                if (rawContact.picture != null) {
                    for (Picture picture : rawContact.picture) {
                        if (picture.smallUrl != null) {
                            setUserProfilePicture(picture.smallUrl);
                            break;
                        }
                    }
                }
            }catch(Exception e){
                LogUtils.LOGE("Jalbetor", "Error");
            }
        }

        // A failed request leaves the current profile picture as it is.
        @Override
        public void failure(RetrofitError retrofitError) {
        }
    };
    /**
     * Priorities are Facebook 5, Twitter 4, Google 2 and any other service 3. For services
     * [Google, some other service, Twitter] the scores run 2, 3, 4, so Twitter is chosen.
     */
    private void getProfilePictureFor(ContactCards contactCards){
        if(JalbetorCentral.getInstance().getData()!=null && JalbetorCentral.getInstance().getData().user!=null && JalbetorCentral.getInstance().getData().user.services!=null) {
            // Every service scores at least 2, so starting from 0 means the first service is
            // always taken. priorityService is therefore non-null whenever the list is non-empty.
            int priority = 0;
            Service priorityService = null;
            for (Service service : JalbetorCentral.getInstance().getData().user.services) {
                int pr = 3;
                if (service.serviceName.equalsIgnoreCase(mContext.getString(R.string.service_facebook))) {
                    pr = 5;
                } else if (service.serviceName.equalsIgnoreCase(mContext.getString(R.string.service_twitter))) {
                    pr = 4;
                } else if (service.serviceName.equalsIgnoreCase(mContext.getString(R.string.service_google))) {
                    pr = 2;
                }

                // The strict comparison keeps the earlier of two services with equal priority.
                if (priority < pr) {
                    priority = pr;
                    priorityService = service;
                }
            }

            // With an empty service list priorityService would still be null, so nothing is
            // requested.
            if(JalbetorCentral.getInstance().getData().user.services.size()>0) {
                if (priorityService.serviceName.equalsIgnoreCase(mContext.getString(R.string.service_facebook))) {
                    final String profilePictureUrl = String.format(FACEBOOK_URL_USER_IMAGE, priorityService.serviceUserId);
                    setUserProfilePicture(profilePictureUrl);
                } else {
                    // The reply goes to sourceContactDetailResponse, which picks the picture from
                    // the returned contact.
                    oJalbetorInterface.getContactDetailsBySource(JalbetorCentral.getInstance().getData().user.userId, priorityService.serviceName, priorityService.serviceUserId, sourceContactDetailResponse);
                }
            }
        }
    }

    /**
     * Loads the image asynchronously with memory and disk caching, exact scaling and RGB_565 (2
     * bytes per pixel). The result arrives through the listener methods below. OutOfMemoryError
     * and any exception are swallowed.
     */
    public void setUserProfilePicture(String imageUrl) {

        try {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();

            // Passing this object as listener is what routes the decoded bitmap to
            // onLoadingComplete.
            ImageLoader.getInstance().loadImage(imageUrl, options, this);
        } catch (OutOfMemoryError ofme) {
        } catch (Exception e) {
        }
    }


    @Override
    public void onLoadingStarted(String s, View view) { }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) { }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        JalbetorCentral.setProfileBitmapDefault(bitmap);
    }

    @Override
    public void onLoadingCancelled(String s, View view) { }
}
