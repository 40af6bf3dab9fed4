/*
 * Phone-number helpers built on libphonenumber and platform intents: they normalize, format and
 * geocode numbers, and start calls, voicemail, contact-insert and map-picture requests. Number
 * handling shares a lazily cached region code, sCountryCode, which is filled from Utils.getCountry
 * on first use or set through setCountryCode. formatNumber checks a stored preference before it
 * formats anything. Calls flow from makePhoneCallWithDialogIfNecessary or makePhoneCall into
 * makePhoneCallWithContactId and then makeRegularCall, which records an analytics event, drops
 * repeats within two seconds and launches the call intent.
 */
package com.jalbetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.callmanager.CallFlowManager;
import com.jalbetor.data.DBManager;
import com.jalbetor.io.model.contact.contact.Address;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.listeners.WidgetActionDelegate;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class PhoneUtils {

	protected static final String TAG = LogUtils.makeLogTag(PhoneUtils.class);

	/**
	 * Origin codes passed as "from" to the call methods. makeRegularCall maps most of them to an
	 * analytics event name; codes it does not list, such as FROM_PROFILE_PHONE_ICON, leave that
	 * name null.
	 */
	public static final int FROM_PROFILE_PHONE_NUMBER_ENTRY = 0;
	public static final int FROM_PROFILE_PHONE_ICON = 1;
	public static final int FROM_CONTACTS_SEARCH_SCREEN = 2;
	public static final int FROM_KEYPAD_SCREEN = 3;
	public static final int FROM_KEYPAD_SCREEN_LIST_VIEW = 4;
	public static final int FROM_RECENT_KNOWN_CONTACT_PHONE = 5;
	public static final int FROM_RECENT_UNKNOWN_CONTACT = 6;
	public static final int FROM_RECENT_UNKNOWN_CONTACT_PHONE = 7;
	public static final int FROM_RECENT_DETAILED_KNOWN_CONTACT_PHONE = 8;
	public static final int FROM_RECENT_DETAILED_UNKNOWN_CONTACT = 9;
	public static final int FROM_RECENT_DETAILED_UNKNOWN_CONTACT_PHONE = 10;
    public static final int FROM_FAVORITES = 12;
    public static final int FROM_FREQUENT = 13;
	public static final int FROM_PROFILE_MULTIPLE_PHONE_NUMBERS_ENTRY = 15;

	public static final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED = "finishActivityOnSaveCompleted";

    /**
     * Default preferences, cached by shouldFormat on its first call and reused afterwards.
     */
    private static SharedPreferences mSharedPref;

	private static final PhoneNumberUtil oPhoneNumberUtil = PhoneNumberUtil.getInstance();
    /**
     * Region code used by normalized, formatNumberAlways and getFormattedPhoneE164. It stays null
     * until the first of them runs or setCountryCode is called; once set, those methods no longer
     * ask Utils.getCountry.
     */
    private static String sCountryCode;

	/**
	 * Starts a call on a voicemail: URI built from the encoded number; a null number starts
	 * nothing.
	 */
	public static void makeVoiceMailDial(Context context, String phoneNumber){
		if(phoneNumber!=null){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("voicemail:"+Uri.encode(phoneNumber)));
            context.startActivity(intent);
		}
	}

	public static void addNewContact(Context context){
		Intent i = new Intent(Intent.ACTION_INSERT);
        i.setType(ContactsContract.Contacts.CONTENT_TYPE);
		context.startActivity(i);
	}
	
	/**
	 * Opens the contact editor with the number prefilled in its phone field.
	 */
	public static void addNewContact(Context context, String phoneNumber){
		Intent i = new Intent(Intent.ACTION_INSERT);
        i.setType(ContactsContract.Contacts.CONTENT_TYPE);
		i.putExtra(Contacts.Intents.Insert.PHONE, phoneNumber);
        i.putExtra(Contacts.Intents.Insert.PHONE_TYPE, 2);

		context.startActivity(i);
	}

    /**
     * Opens the contact editor prefilled from hmFields, and the finish flag asks the editor to
     * close once the contact is saved. From an Activity the result comes back under
     * intentRequestId. Any other context cannot receive a result, so the intent is started in a
     * new task, which the platform requires outside an Activity.
     */
    public static void addNewContactForResult(Context context, HashMap<String,Object> hmFields, int intentRequestId) {
        Intent i = getNewContactIntent(context,hmFields);
        i.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED,true);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(i, intentRequestId);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Copies each known key of hmFields into the matching insert extra. Name, company, job title,
     * postal, the secondary and tertiary phones and the emails are cast to String, and the type
     * codes are cast to Integer. Phone goes through String.valueOf, so a non-String value such as
     * a number is accepted.
     */
    private static Intent getNewContactIntent(Context context, HashMap<String, Object> hmFields) {
        Intent i = new Intent(Intent.ACTION_INSERT);
        i.setType(ContactsContract.Contacts.CONTENT_TYPE);
        i.putExtra(Contacts.Intents.Insert.NAME, (String)hmFields.get("name"));
        i.putExtra(Contacts.Intents.Insert.COMPANY, (String)hmFields.get("company"));
        i.putExtra(Contacts.Intents.Insert.JOB_TITLE, (String)hmFields.get("job_title"));
        i.putExtra(Contacts.Intents.Insert.POSTAL, (String)hmFields.get("postal"));
        i.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, (Integer)hmFields.get("postal_type"));
        i.putExtra(Contacts.Intents.Insert.PHONE, String.valueOf(hmFields.get("phone")));
        i.putExtra(Contacts.Intents.Insert.PHONE_TYPE, (Integer)hmFields.get("phone_type"));
        i.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE, (String)hmFields.get("secondary_phone"));
        i.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE_TYPE, (Integer)hmFields.get("secondary_phone_type"));
        i.putExtra(Contacts.Intents.Insert.TERTIARY_PHONE, (String)hmFields.get("tertiary_phone"));
        i.putExtra(Contacts.Intents.Insert.TERTIARY_PHONE_TYPE, (Integer)hmFields.get("tertiary_phone_type"));
        i.putExtra(Contacts.Intents.Insert.EMAIL, (String)hmFields.get("email"));
        i.putExtra(Contacts.Intents.Insert.EMAIL_TYPE, (Integer)hmFields.get("email_type"));
        i.putExtra(Contacts.Intents.Insert.SECONDARY_EMAIL, (String)hmFields.get("secondary_email"));
        i.putExtra(Contacts.Intents.Insert.SECONDARY_EMAIL_TYPE, (Integer)hmFields.get("secondary_email_type"));
        i.putExtra(Contacts.Intents.Insert.TERTIARY_EMAIL, (String)hmFields.get("tertiary_email"));
        i.putExtra(Contacts.Intents.Insert.TERTIARY_EMAIL_TYPE,(Integer) hmFields.get("tertiary_email_type"));
        return i;
    }


    /**
     * Returns the geographic description of a number, such as a city or country name, in the
     * default locale. The number is parsed against the upper-cased device country, formatted to
     * E.164 and parsed again with the unknown region "ZZ" so that it is read as an international
     * number. The result is "" when the number is not possible for the country, and null when
     * parsing fails or the library throws IncompatibleClassChangeError.
     */
    public static String getAddressFromPhoneNumber(Context context, String phoneNumber){
		String sResult = null;

        String sAddress = "";
		if (oPhoneNumberUtil.isPossibleNumber(phoneNumber, Utils.getCountry(context).toUpperCase())) {
			try {
				PhoneNumber number = oPhoneNumberUtil.parse(phoneNumber, Utils.getCountry(context).toUpperCase());

                String valueForParse = oPhoneNumberUtil.format(number, PhoneNumberFormat.E164) ;
                PhoneNumber numberForInternational = oPhoneNumberUtil.parse(valueForParse,"ZZ");
				sAddress = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(numberForInternational, Locale.getDefault());
			}catch(NumberParseException e){
                return sResult;
            }catch(IncompatibleClassChangeError e){
                return sResult;
            }
		}
		return sAddress;
	}

    /**
     * Same lookup as getAddressFromPhoneNumber, using the application context. It returns null
     * rather than "" for numbers that are not possible in the country. It also uses
     * getDescriptionForValidNumber, which skips the validity check.
     */
    public static String getAreaCodeLocation(String phoneNumber){
        String sResult = null;

        String sAddress = null;
        if (oPhoneNumberUtil.isPossibleNumber(phoneNumber, Utils.getCountry(JalbetorApplication.getAppContext()).toUpperCase())) {
            try {
                PhoneNumber number = oPhoneNumberUtil.parse(phoneNumber, Utils.getCountry(JalbetorApplication.getAppContext()).toUpperCase());

                String valueForParse = oPhoneNumberUtil.format(number, PhoneNumberFormat.E164) ;
                PhoneNumber numberForInternational = oPhoneNumberUtil.parse(valueForParse,"ZZ");
                sAddress = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForValidNumber(numberForInternational, Locale.getDefault());
            }catch(NumberParseException e){
                return sResult;
            }catch(IncompatibleClassChangeError e){
                return sResult;
            }
        }
        return sAddress;
    }

	/**
	 * Builds a static map image URL with a red marker "A" at the address. The result is null when
	 * address or displayMetric is null, or when the address has neither coordinates nor formatted
	 * text. The large and small URLs are the same string.
	 */
	public static Picture getGoogleMapPicture(Address address, int width, int height, DisplayMetrics displayMetric){
		Picture picture = null;
		if(address != null && displayMetric != null){
			picture = new Picture();
            // Low and medium density screens request scale 1 and all others scale 2; for example,
            // 300 by 150 on a high density screen gives size=300x150 and scale=2.
            int scale = 2;
            if ((displayMetric.densityDpi == DisplayMetrics.DENSITY_MEDIUM) || (displayMetric.densityDpi == DisplayMetrics.DENSITY_LOW))
                scale = 1;

			// Coordinates are used only when both are non-zero; otherwise the marker falls back to
			// the URL-encoded formatted address.
			if(address.latitude != 0.0f && address.longitude != 0.0f){
                picture.largeUrl = String.format(Locale.US,
                        "https://maps.googleapis.com/maps/api/staticmap?size=%1$dx%2$d&markers=color:red|label:A|%3$f,%4$f&scale=%5$d&sensor=false", width, height, address.latitude, address.longitude, scale);
				picture.smallUrl = picture.largeUrl;
			}else if(address.getFormattedAddress().trim().length() > 0) {
                picture.largeUrl = String.format(Locale.US,
                        "https://maps.googleapis.com/maps/api/staticmap?size=%1$dx%2$d&markers=color:red|label:A|%3$s&scale=%4$d&sensor=false", width, height, Uri.encode(address.getFormattedAddress()), scale);
				picture.smallUrl = picture.largeUrl;
			}else {
				picture = null;
			}
		}

		return picture;
	}

    public static void setCountryCode(String countryCode) {
        PhoneUtils.sCountryCode = countryCode;
    }

    /**
	 * Gets a right formated phone number to compare
	 */
	public static String normalized(Context context, String phoneNumber){
		// Empty or null input gives null. Otherwise the digits alone are the fallback. A number
		// that is possible for the region is replaced by its country code followed by its national
		// number, with no plus sign or punctuation; for example, "(212) 555-0100" with region US
		// gives "12125550100". A parse error keeps the digits-only value.
		String sResult = null;
		if(TextUtils.isEmpty(phoneNumber)){
			sResult = null;
		}else{
			sResult = PhoneNumberUtil.normalizeDigitsOnly(phoneNumber);
            if (sCountryCode == null) {
                sCountryCode = Utils.getCountry(context);
            }

            if (oPhoneNumberUtil != null && oPhoneNumberUtil.isPossibleNumber(phoneNumber, sCountryCode)) {
				try {
					PhoneNumber number = oPhoneNumberUtil.parse(phoneNumber,sCountryCode);
					sResult = String.valueOf(number.getCountryCode()).concat(String.valueOf(number.getNationalNumber()));
				}catch(Exception e){
					sResult = PhoneNumberUtil.normalizeDigitsOnly(phoneNumber);
				}
			}
		}
		return sResult;
	}

    /**
     * Formats a number for display: national style when it is valid for the cached region,
     * otherwise as dialled from that region. Input that is not possible for the region, or that
     * fails to parse, comes back unchanged, and empty or null input is returned as is.
     */
    public static String formatNumberAlways(Context context, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            String sResult = phoneNumber;
            if (sCountryCode == null) {
                sCountryCode = Utils.getCountry(context);
            }

            if (oPhoneNumberUtil != null && oPhoneNumberUtil.isPossibleNumber(phoneNumber, sCountryCode)) {
                try {
                    PhoneNumber number = oPhoneNumberUtil.parse(phoneNumber, sCountryCode);
                    if (oPhoneNumberUtil.isValidNumberForRegion(number, sCountryCode)) {
                        sResult = oPhoneNumberUtil.format(number, PhoneNumberFormat.NATIONAL);
                    } else {
                        sResult = oPhoneNumberUtil.formatOutOfCountryCallingNumber(number, sCountryCode);
                    }
                } catch (Exception e) {
                }
            }
            // Dialling from the US region puts 011 before foreign numbers. When the user did not
            // type 011, the first 011 becomes "+", so a UK number formatted as "011 44 20 7946
            // 0000" is shown as "+ 44 20 7946 0000".
            if (sResult.startsWith("011") && !TextUtils.isEmpty(phoneNumber)) {
                if (!phoneNumber.startsWith("011"))
                    sResult = sResult.replaceFirst("011","+");
            }

            return sResult;
        }
        return phoneNumber;
    }

    /**
     * Returns whether auto-formatting is on. The stored preference wins; when it is unset, the
     * default comes from the "Number_Formatting_Enabled" test flag, which itself defaults to true.
     * Any exception is logged and yields true.
     */
    public static boolean shouldFormat(Context context) {
        boolean bResult = true;
        try {
            if (mSharedPref == null)
                mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean bValueDefault = ABTestManager.getInstance(context).isTestEnabled("Number_Formatting_Enabled", true);
            bResult = mSharedPref.getBoolean("prefs_category_contact_autoformat_title",bValueDefault);
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "Exception in preferences",ex);
        }

        return bResult;
    }

	/**
	 * Applies formatNumberAlways only when shouldFormat allows it; otherwise the number is
	 * returned unchanged.
	 */
	public static String formatNumber(Context context, String phoneNumber) {
        String sResult = phoneNumber;

        if (shouldFormat(context)) {
            sResult = formatNumberAlways(context,phoneNumber);
        }

		return sResult;
	}

	/**
	 * Returns a phone number in E164 format based upon the current country context.
	 */
	public static String getFormattedPhoneE164(Context context, String originalPhoneNumber){
		// Returns null when the number is not possible even with a leading "+" added, or when
		// parsing fails. The retry lets bare international digits through: "447700900123" is too
		// long for a US number, but "+447700900123" parses as a UK number and comes back in E.164
		// as "+447700900123".
		String stringDevicePhone = null;
        if (sCountryCode == null) {
            sCountryCode = Utils.getCountry(context);
        }

        if (!oPhoneNumberUtil.isPossibleNumber(originalPhoneNumber, sCountryCode)) {
            originalPhoneNumber = "+" + originalPhoneNumber;
            if (!oPhoneNumberUtil.isPossibleNumber(originalPhoneNumber, sCountryCode)) {
                return null;
            }
        }
		try{
			
			PhoneNumber devicePhone = oPhoneNumberUtil.parse(originalPhoneNumber, sCountryCode);
			stringDevicePhone = oPhoneNumberUtil.format(devicePhone, PhoneNumberFormat.E164);
		}catch(Exception e){
			LogUtils.LOGE(TAG,"Error parsing phone number to E164",e);
		}
		
		return stringDevicePhone;
	}

	/**
	 * True when the phone is ringing or in a call, that is, in any state other than idle.
	 */
	public static boolean isCallActive(Context context) {
	    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    return manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	public static boolean isCallRinging(Context context) {
	    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    return manager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
	}
	
	/**
	 * Delegates with the contact's phone set and id; a null contact does nothing.
	 */
	public static void makePhoneCallWithDialogIfNecessary(final Activity activity, FullContact fullContact, final int from){
		if(fullContact != null){
			PhoneUtils.makePhoneCallWithDialogIfNecessary(activity, fullContact.getPhones(), fullContact.getContactId(), from);
		}
	}
	
	/**
	 * Calls at once when the first phone in the set's iteration order is pinned or is the only
	 * phone. Otherwise it shows a dialog that lists each phone's original text. The first dialog
	 * callback ignores null, and it marks the chosen number as primary for the contact before
	 * calling. The second callback calls the chosen number without marking it. An empty or null
	 * set, or a null first phone, does nothing.
	 */
	public static void makePhoneCallWithDialogIfNecessary(final Activity activity, Set<WeightedField<Phone>> phones, final long contactId, final int from){
		if(phones != null && phones.size() > 0){
			final Phone phone = phones.iterator().next().getValue();
			if(phone != null){
				if(phone.pinTime > 0 || phones.size() == 1){
					makePhoneCallWithContactId(activity, phone.original, contactId, from);
				}else{
					ArrayList<String> arrayPhones = new ArrayList<String>();
					for (WeightedField<Phone> weightedField : phones) {
						arrayPhones.add(weightedField.getValue().original);
					}
					JalbetorDialogBuilder.createPhoneDialog(activity, arrayPhones, new WidgetActionDelegate() {
						
						@Override
						public void doAction(Object object) {
							String selectedPhone = (String) object;
							
							if(selectedPhone != null){
								DBManager.getInstance().markPhoneAsPrimary(contactId, selectedPhone);
								PhoneUtils.makePhoneCallWithContactId(activity, selectedPhone, contactId, from);
							}
						}
					}, new WidgetActionDelegate() {
						
						@Override
						public void doAction(Object object) {
                            PhoneUtils.makePhoneCallWithContactId(activity, (String) object, contactId, from);
						}
					});
				}
			}
		}
	}

    /**
     * Places a call with no known contact; contact id 0 makes makeRegularCall skip recording the
     * outgoing contact.
     */
    public static void makePhoneCall(Context context, String phoneNumber, int from) {
        LogUtils.LOGI(TAG,"makePhoneCall");
        makePhoneCallWithContactId(context, phoneNumber, 0, from);
    }

    public static void makePhoneCallWithContactId(Context context, String phoneNumber, long contactId, int from) {
        LogUtils.LOGI(TAG,"makePhoneCallWithContactId " + contactId);

            makeRegularCall(context, phoneNumber, contactId, from);
    }
	
	/**
	 * The analytics event is sent before the repeat check, so a request that is dropped as a
	 * repeat is still tracked.
	 */
	private static void makeRegularCall (Context context, String phoneNumber, long contactId, int from) {
        String value = null;
        switch (from) {
        case FROM_CONTACTS_SEARCH_SCREEN:
            value = "Contacts_Contact_Call_Click";
            break;
        case FROM_KEYPAD_SCREEN:
            value = "Keypad_Call_Click";
            break;
        case FROM_KEYPAD_SCREEN_LIST_VIEW:
            value = "Keypad_Search_Call";
            break;
        case FROM_RECENT_KNOWN_CONTACT_PHONE:
            value = "Recent_Contact_Call_Phone_Click";
            break;
        case FROM_RECENT_UNKNOWN_CONTACT:
            value = "Recent_Unknown_Call_Click";
            break;
        case FROM_RECENT_UNKNOWN_CONTACT_PHONE:
            value = "Recent_Unknown_Call_Phone_Click";
            break;
        case PhoneUtils.FROM_PROFILE_PHONE_NUMBER_ENTRY:
        case PhoneUtils.FROM_PROFILE_MULTIPLE_PHONE_NUMBERS_ENTRY:
            value = "Profile_Call_ContactInfo_Call_Click";
            break;
        case FROM_RECENT_DETAILED_KNOWN_CONTACT_PHONE:
            value = "Recent_SeeMore_Contact_Call_Click";
            break;
        case FROM_RECENT_DETAILED_UNKNOWN_CONTACT:
            value = "Recent_SeeMore_Unknown_Call_Click";
            break;
        case FROM_RECENT_DETAILED_UNKNOWN_CONTACT_PHONE:
            value = "Recent_SeeMore_Unknown_Call_Phone_Click";
            break;
        case FROM_FAVORITES:
            value = "Favorites_Contact_Call_Click";
            break;
        case FROM_FREQUENT:
            value = "Frequent_Contact_Call_Click";
            break;
        }
        MixPanelUtils.getInstance(context).trackMixPanelEvent(value,null);

        // Ignore repeated call requests within two seconds
        if (Math.abs(System.currentTimeMillis() - JalbetorCentral.getLong(MixPanelConstants.SETTING_LAST_INTERNAL_CALL_INTENT_TIME,0)) < 2000) {
            return;
        }
        // The time is stored only for requests that go through, so a burst of taps is measured
        // from the last accepted call.
        JalbetorCentral.putLong(MixPanelConstants.SETTING_LAST_INTERNAL_CALL_INTENT_TIME,System.currentTimeMillis());

        String mAction = Intent.ACTION_CALL;
        // Emergency numbers are only opened in the dialer for the user to confirm, since the
        // platform does not let ACTION_CALL place them.
        if (PhoneNumberUtils.isEmergencyNumber(phoneNumber)) {
            mAction = Intent.ACTION_DIAL;
        }
		Intent callIntent = new Intent(mAction);
        // The number is URL-encoded so that characters such as '#' survive in the tel: URI.
        callIntent.setData(Uri.parse("tel:"+Uri.encode(phoneNumber)));
		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Records the contact and the start time with CallFlowManager; id 0 means there is no
        // contact, so nothing is recorded.
        if (contactId != 0) {
            CallFlowManager.getInstance(context).setLastOutgoingContactId(contactId, System.currentTimeMillis());
        }

		context.startActivity(callIntent);
	}

}
