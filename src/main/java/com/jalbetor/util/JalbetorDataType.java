/*
 * Names the generic dataN columns used for each kind of contact data, and converts type values
 * between Android ContactsContract integers, the app's type enums and their names. Integer-to-enum
 * converters fall back to other for unlisted values. String converters use the enum's valueOf and
 * fall back to other on null or unknown names. Enum-to-integer converters fall back to the
 * platform TYPE_OTHER.
 */
package com.jalbetor.util;

import android.provider.ContactsContract;

import com.jalbetor.io.model.contact.types.AddressType;
import com.jalbetor.io.model.contact.types.EmailType;
import com.jalbetor.io.model.contact.types.EventType;
import com.jalbetor.io.model.contact.types.PhoneType;

public class JalbetorDataType {

    /**
     * The same dataN column holds different fields for different kinds, so a row's kind must be
     * known before these names are applied.
     */
    public static class Name {
        public static String DISPLAY_NAME = "data1";
        public static String FIRST_NAME = "data2";
        public static String LAST_NAME = "data3";
        public static String MIDDLE_NAME = "data4";
        public static String PREFIX = "data5";
        public static String SUFFIX = "data6";
    }

    /**
     * ONLY_DIGITS, ORIGINAL and NORMALIZED occupy separate columns, so a number's text and its
     * digit forms are stored side by side.
     */
    public static class Phone {
        public static String ONLY_DIGITS = "data1";
        public static String ORIGINAL = "data2";
        public static String NORMALIZED = "data3";
        public static String COUNTRY_CODE = "data4";
        public static String TYPE = "data5";
    }

    public static class Email {
        public static String ADDRESS = "data1";
        public static String TYPE = "data2";
    }

    /**
     * Photo fields start at data2; data1 is not named for this kind.
     */
    public static class Photo{
        public static String PHOTO_SMALL = "data2";
        public static String PHOTO_LARGE = "data3";
        public static String PROXIED = "data4";
        public static String ATTRIBUTION_HTML = "data5";
    }

    public static class Work {
        public static String COMPANY = "data1";
        public static String TITLE = "data2";
        public static String STARTED = "data3";
        public static String FINISHED = "data4";
    }

    public static class Nickname {
        public static String NAME = "data2";
    }

    /**
     * Address is the widest kind, using data1 through data10, the same ten data columns that
     * SearchContactsQuery selects.
     */
    public static class Address {
        public static String COMPLETE = "data1";
        public static String ADDRESS1 = "data2";
        public static String ADDRESS2 = "data3";
        public static String CITY = "data4";
        public static String STATE = "data5";
        public static String ZIP = "data6";
        public static String COUNTRY = "data7";
        public static String LATITUDE = "data8";
        public static String LONGITUDE = "data9";
        public static String TYPE = "data10";
    }

    public static class About {
        public static String ABOUT = "data1";
    }

    public static class Event {
        public static String DESCRIPTION = "data1";
        public static String DAY = "data2";
        public static String MONTH = "data3";
        public static String YEAR = "data4";
        public static String DAY_OF_YEAR = "data5";
        public static String TYPE = "data6";
    }

    /**
     * Status update fields start at data2, like Photo.
     */
    public static class StatusUpdate {
        public static String MESSAGE = "data2";
        public static String STATUSID = "data3";
        public static String TIME = "data4";
    }

    public static class MutualContacts {
        public static String NUMBER = "data2";
    }

    public static class Website {
        public static String URL = "data1";
    }

    public static class Education {
        public static String INSTITUTION = "data1";
        public static String DEGREE = "data2";
        public static String STARTED = "data3";
        public static String FINISHED = "data4";
    }

    public static class Rating {
        public static String RATING = "data1";
        public static String IMAGE_URL = "data2";
        public static String REVIEW_COUNT = "data3";
        public static String REVIEWS = "data4";
    }

    /**
     * Only TYPE_HOME and TYPE_WORK map to specific values; TYPE_OTHER, custom and any other value
     * become other.
     */
    public static EmailType convertEmailType(int type){
        EmailType output = EmailType.other;
        switch(type){
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                output = EmailType.home;
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                output = EmailType.work;
                break;
        }
        return output;
    }

    /**
     * valueOf needs the exact constant name, so "home" maps to home while "Home", "HOME" or null
     * (its exception is caught) give other.
     */
    public static EmailType convertEmailTypeFromString(String type){
        EmailType val = EmailType.other;
        try{val = EmailType.valueOf(type ); } catch (Exception e){}
        return val;
    }

    /**
     * Inverse of convertEmailType for home and work. A custom type therefore does not survive a
     * round trip: TYPE_CUSTOM gives other, which gives TYPE_OTHER.
     */
    public static int convertNativeEmailType(EmailType type){
        int output = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
        if(type == EmailType.home){
            output = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
        } else if(type == EmailType.work){
            output = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        }
        return output;
    }

    /**
     * Only home, mobile and work are kept; types such as TYPE_FAX_WORK become other.
     */
    public static PhoneType convertPhoneType(int type){
        PhoneType output = PhoneType.other;
        switch(type){
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                output = PhoneType.home;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                output = PhoneType.mobile;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                output = PhoneType.work;
                break;
        }
        return output;
    }

    /**
     * Same exact-name rule as convertEmailTypeFromString; unknown names or null give other.
     */
    public static PhoneType convertPhoneTypeFromString(String type){
        PhoneType val = PhoneType.other;
        try{val = PhoneType.valueOf(type ); } catch (Exception e){}
        return val;
    }

    /**
     * null and any constant other than mobile, home or work give TYPE_OTHER.
     */
    public static int convertNativePhoneType(PhoneType type){
        int output = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        if(type == PhoneType.mobile){
            output = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if(type == PhoneType.home){
            output = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if(type == PhoneType.work){
            output = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        }
        return output;
    }

    /**
     * Only birthday and anniversary are recognised; other event types become other.
     */
    public static EventType convertEventType(int type){
        EventType output = EventType.other;
        switch(type){
            case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
                output = EventType.birthday;
                break;
            case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
                output = EventType.anniversary;
                break;
        }
        return output;
    }

    /**
     * Exact enum names only; anything else, including null, gives other.
     */
    public static EventType convertEventTypeFromString(String type) {
        EventType val = EventType.other;
        try { val = EventType.valueOf(type); } catch (Exception ignored) {
        }
        return val;
    }

    /**
     * Only home and work postal types are kept; others become other.
     */
    public static AddressType convertAddressType(int type){
        AddressType output = AddressType.other;
        switch(type){
            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                output = AddressType.home;
                break;
            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                output = AddressType.work;
                break;
        }
        return output;
    }

    /**
     * Same fallback rule: a failed valueOf leaves other.
     */
    public static AddressType convertAddressTypeFromString(String type){
        AddressType val = AddressType.other;
        try{val = AddressType.valueOf(type ); } catch (Exception e){}
        return val;
    }

    /**
     * null or any constant other than home or work gives TYPE_OTHER.
     */
    public static int convertNativeAddressType(AddressType type){
        int output = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
        if(type == AddressType.home){
            output = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
        } else if(type == AddressType.work){
            output = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
        }
        return output;
    }
}
