/*
 * Maps each contact data kind to the generic keys "data1", "data2" and so on under which its
 * fields are stored, and converts contact type enums between integer codes, enum names and
 * localized labels. The nested classes hold only string constants, so one key means different
 * fields in different kinds: "data1" is the display name under Name but the company under Work.
 * Each int converter and its convertNative counterpart undo each other only for the values they
 * list. Any other value falls to the enum's other, so a round trip can lose detail.
 */
package com.jalbetor.util;

import android.content.Context;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.types.AddressType;
import com.jalbetor.io.model.contact.types.EmailType;
import com.jalbetor.io.model.contact.types.EventType;
import com.jalbetor.io.model.contact.types.PhoneType;

/**
 * A key alone does not say which field it holds, so callers must use the nested class that matches
 * the kind of the record they are reading or writing.
 */
public class DataType {

    public static class About {
        public static String ABOUT = "data1";
    };

    public static class Name {
        public static String DISPLAY_NAME = "data1";
        public static String FIRST_NAME = "data2";
        public static String LAST_NAME = "data3";
        public static String MIDDLE_NAME = "data4";
        public static String PREFIX = "data5";
        public static String SUFFIX = "data6";

        public static String NORMALICED_NAME = "data7";
        public static String NORMALICED_LASTNAME = "data8";

        public static String KEYPAD_NAME = "data9";
        public static String KEYPAD_LASTNAME = "data10";
    };

    public static class Phone {
        public static String ONLY_DIGITS = "data1";
        public static String ORIGINAL = "data2";
        public static String NORMALIZED = "data3";
        public static String COUNTRY_CODE = "data4";
        public static String TYPE = "data5";
        public static String FOREIGN_KEYPAD = "data6";

    }

    public static class Email {
        public static String ADDRESS = "data1";
        public static String TYPE = "data2";
    };

    /**
     * Photo starts at data2 and skips data4, so nothing here reads data1 or data4 for a photo;
     * changing a key changes which stored value the field reads.
     */
    public static class Photo {
        public static String PHOTO_SMALL = "data2";
        public static String PHOTO_LARGE = "data3";
        public static String ATTRIBUTION_HTML = "data5";
    };

    public static class Work {
        public static String COMPANY = "data1";
        public static String TITLE = "data2";
        public static String STARTED = "data3";
        public static String FINISHED = "data4";
        public static String MANAGER = "data5";
        public static String SUBORDINATE = "data6";
        public static String DIVISION = "data7";
        public static String DEPARTMENT = "data8";
        public static String ALIAS = "data9";
        public static String ORIGIN_FIELD_URL = "data10";
        public static String ORIGIN_FIELD_ID = "data11";
        public static String COMPANY_INFO = "data12";
        public static String ACTIVE = "data13";
    };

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
    };

    public static class Education {
        public static String INSTITUTION = "data1";
        public static String DEGREE = "data2";
        public static String STARTED = "data3";
        public static String FINISHED = "data4";
    };

    public static class Website {
        public static String URL = "data1";
    };

    public static class Event {
        public static String DESCRIPTION = "data1";
        public static String DAY = "data2";
        public static String MONTH = "data3";
        public static String YEAR = "data4";
        public static String DAY_OF_YEAR = "data5";
        public static String TYPE = "data6";
    };

    /**
     * StatusUpdate, Opportunity, Note, MutualContacts and Nickname also start at data2 rather than
     * data1.
     */
    public static class StatusUpdate {
        public static String MESSAGE = "data2";
        public static String STATUSID = "data3";
        public static String TIME = "data4";
        public static String STATUS_URL = "data5";
        public static String PREVIEW_PICTURE_URL = "data6";
        public static String MEDIA_URL = "data7";
        public static String MEDIA_CONTENT_TYPE = "data8";
        public static String MEDIA_DESCRIPTION = "data9";
    };

    public static class Opportunity {
        public static String NAME = "data2";
        public static String CLOSE_DATE = "data3";
        public static String PROBABILITY = "data4";
        public static String STAGE = "data5";
        public static String AMOUNT = "data6";
        public static String CURRENCY = "data7";
        /**
         * The origin fields sit at data9 and data10 here and in Note but at data10 and data11 in
         * Work, so code that reads origin fields must take the keys from the right kind.
         */
        public static String ORIGIN_FIELD_URL = "data9";
        public static String ORIGIN_FIELD_ID = "data10";
    }
    public static class Note {
        public static String TITLE = "data2";
        public static String BODY = "data3";
        public static String CREATION_DATE = "data4";
        public static String ORIGIN_FIELD_URL = "data9";
        public static String ORIGIN_FIELD_ID = "data10";
    }
    public static class MutualContacts {
        public static String NUMBER = "data2";
    }
    public static class Nickname {
        public static String NAME = "data2";
    }
    public static class Actions {
        public static String TITLE = "data1";
        public static String URL = "data2";
    }
    public static class Rating {
        public static String RATING = "data1";
        public static String IMAGE_URL = "data2";
        public static String REVIEW_COUNT = "data3";
        public static String REVIEWS = "data4";
    }
    public static class BusinessInfo {
        public static String INSTITUTION_TYPE = "data1";
        public static String PEOPLE = "data2";
        public static String INDUSTRIES = "data3";
        public static String SPECIALTIES = "data4";
        public static String TICKERS = "data5";
        public static String OPENING_TIMES = "data6";
        public static String EMAIL_DOMAINS = "data7";
    }

    /**
     * Looks up a localized label from string resources. A null type, and any enum value without
     * its own case such as other, yields the phone_type_other label. ctx must be non-null because
     * every path calls getString on it.
     */
    public static String phoneTypeToString(Context ctx, PhoneType type) {
        String value;
        if (type != null) {
            switch (type) {
                case home:
                    value = ctx.getString(R.string.phone_type_home);
                    break;
                case work:
                    value = ctx.getString(R.string.phone_type_work);
                    break;
                case mobile:
                    value = ctx.getString(R.string.phone_type_mobile);
                    break;
                case fax:
                    value = ctx.getString(R.string.phone_type_fax);
                    break;
                case pager:
                    value = ctx.getString(R.string.phone_type_pager);
                    break;
                default:
                    value = ctx.getString(R.string.phone_type_other);
                    break;
            }
        } else {
            value = ctx.getString(R.string.phone_type_other);
        }
        return value;
    }

    /**
     * Only home and work get their own labels; null and every other value yield the
     * email_type_other label.
     */
    public static String emailTypeToString(Context ctx, EmailType type) {
        String value;
        if (type != null) {
            switch (type) {
                case home:
                    value = ctx.getString(R.string.email_type_home);
                    break;
                case work:
                    value = ctx.getString(R.string.email_type_work);
                    break;
                default:
                    value = ctx.getString(R.string.email_type_other);
                    break;
            }
        } else {
            value = ctx.getString(R.string.email_type_other);
        }
        return value;
    }

    /**
     * Reads an integer code: 1 gives home, 2 gives work, and every other value, including 0 and
     * negatives, gives other.
     */
    public static EmailType convertEmailType(int type) {
        EmailType t;
        switch (type) {
            case 1:
                t = EmailType.home;
                break;
            case 2:
                t = EmailType.work;
                break;
            default:
                t = EmailType.other;
                break;
        }
        return t;
    }

    /**
     * valueOf matches the exact, case-sensitive constant name, so "home" gives home but "Home"
     * gives other. A null string also makes valueOf throw, and that is caught the same way, so the
     * result is never null.
     */
    public static EmailType convertEmailTypeFromString(String type) {
        EmailType t;
        try {
            t = EmailType.valueOf(type);
        } catch (Exception e) {
            t = EmailType.other;
        }
        return t;
    }

    /**
     * Writes home as 1, work as 2 and anything else, null included, as 3. convertEmailType reads 3
     * back as other, so all three values survive a round trip.
     */
    public static int convertNativeEmailType(EmailType type) {
        return (type == EmailType.home ? 1 : (type == EmailType.work ? 2 : 3));
    }

    /**
     * The order differs from email and address: here 2 is mobile and 3 is work. Any other code
     * gives other.
     */
    public static PhoneType convertPhoneType(int type) {
        PhoneType t;
        switch (type) {
            case 1:
                t = PhoneType.home;
                break;
            case 2:
                t = PhoneType.mobile;
                break;
            case 3:
                t = PhoneType.work;
                break;
            default:
                t = PhoneType.other;
                break;
        }
        return t;
    }

    /**
     * Starts from other and keeps it when valueOf throws. This is the same fallback the other
     * FromString methods reach through their catch blocks, so null or unknown names give other.
     */
    public static PhoneType convertPhoneTypeFromString(String type) {
        PhoneType t = PhoneType.other;
        try {
            t = PhoneType.valueOf(type);
        } catch (Exception e) { }
        return t;
    }

    public static int convertNativePhoneType(PhoneType type) {
        // Writes mobile as 2, home as 1, work as 3 and every other value as 7. convertPhoneType
        // has no case for 7, so fax, pager and other all read back as other.
        return (type == PhoneType.mobile ? 2 : (type == PhoneType.home ? 1 :  (type == PhoneType.work ?  3 : 7 )));
    }


    /**
     * 1 gives anniversary and 3 gives birthday; 2 and every other code give other.
     */
    public static EventType convertEventType(int type) {
        EventType t;
        switch (type) {
            case 1:
                t = EventType.anniversary;
                break;
            case 3:
                t = EventType.birthday;
                break;
            default:
                t = EventType.other;
                break;
        }
        return t;
    }

    /**
     * Same exact-name lookup as the email variant; null or unknown names give other.
     */
    public static EventType convertEventTypeFromString(String type) {
        EventType t;
        try {
            t = EventType.valueOf(type);
        } catch (Exception e) {
            t = EventType.other;
        }
        return t;
    }

    /**
     * Uses the same code table as convertEmailType: 1 is home, 2 is work, and anything else is
     * other.
     */
    public static AddressType convertAddressType(int type) {
        AddressType t;
        switch (type) {
            case 1:
                t = AddressType.home;
                break;
            case 2:
                t = AddressType.work;
                break;
            default:
                t = AddressType.other;
                break;
        }
        return t;
    }

    public static AddressType convertAddressTypeFromString(String type) {
        AddressType t;
        try {
            t = AddressType.valueOf(type);
        } catch (Exception e) {
            t = AddressType.other;
        }
        return t;
    }

    /**
     * Inverse of convertAddressType for home and work. Other and null are written as 3, which
     * reads back as other.
     */
    public static int convertNativeAddressType(AddressType type) {
        return (type == AddressType.home ? 1 : (type == AddressType.work ? 2 : 3));
    }
}
