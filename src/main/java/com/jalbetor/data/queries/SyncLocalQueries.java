/*
 * Declares column lists and cursor positions for reading the platform contacts store alongside the
 * app's own contact tables. ContactsQuery, ContactsQuery11, RawContactsQuery,
 * RawContactsQueryApi14 and DataQuery name ContactsContract columns, while InternalContactsQuery
 * and ImagesQuery name the app's own columns. In each interface the constants must stay in step
 * with PROJECTION order. The paired variants share their leading positions, so code reading
 * positions 0-9 of raw contacts or 0-4 of contacts works with either list.
 */
package com.jalbetor.data.queries;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

public class SyncLocalQueries {


    public interface InternalContactsQuery {
        /**
         * Both contacts._id and raw_contacts._id are table-qualified because the two tables share
         * the _id name; positions 0-6 have constants, while the raw contact deleted column at 7
         * has none.
         */
        String[] PROJECTION = {
            "contacts._id",                           // 0
            "raw_contacts._id",                       // 1
            "jalbetor_rawcontact_local_id",         // 2
            "jalbetor_rawcontact_origin_version",   // 3
            "jalbetor_rawcontac_origin_account",    // 4
            "jalbetor_contact_local_id",            // 5
            "jalbetor_contact_photo_uri_low",       //6
            "jalbetor_rawcontact_deleted",          //7
        };

        int CONTACT_ID           = 0;
        int RAWCONTACT_ID          = 1;
        int RAWCONTACT_LOCAL_ID    = 2;
        int RAWCONTACT_VERSION   = 3;
        int RAWCONTACT_ACCOUNT   = 4;
        int CONTACT_LOCAL_ID   = 5;
        int CONTACT_LOW   = 6;
    }

    public interface ImagesQuery {
        /**
         * Maps each raw contact local id to its image fingerprint, at positions 0 and 1.
         */
        String[] PROJECTION = {
                "jalbetor_images_rawcontact_local_id",
                "jalbetor_images_fingerprint",
            };

        int IMAGES_LOCAL_ID         = 0;
        int IMAGES_FINGERPRINT      = 1;
    }


    public interface RawContactsQuery {
        /**
         * Reads platform raw contacts: id, account name and type, owning contact, source id,
         * version and the four sync columns, each at the position noted beside it.
         */
        String[] PROJECTION = {
            RawContacts._ID,                     // 0
            RawContacts.ACCOUNT_NAME,            // 1
            RawContacts.ACCOUNT_TYPE,            // 2
            RawContacts.CONTACT_ID,              // 3
            RawContacts.SOURCE_ID,               // 4
            RawContacts.VERSION,                 // 5
            RawContacts.SYNC1,                   // 6
            RawContacts.SYNC2,                   // 7
            RawContacts.SYNC3,                   // 8
            RawContacts.SYNC4                    // 9
        };

        int RAWCONTACT_ID           = 0;
        int RAWCONTACT_ACCOUNT_NAME = 1;
        int RAWCONTACT_ACCOUNT_TYPE = 2;
        int RAWCONTACT_CONTACT_ID   = 3;
        int RAWCONTACT_SOURCE_ID    = 4;
        int RAWCONTACT_VERSION      = 5;
        int RAWCONTACT_SYNC1        = 6;
        int RAWCONTACT_SYNC2        = 7;
        int RAWCONTACT_SYNC3        = 8;
        int RAWCONTACT_SYNC4        = 9;
    }

    public interface RawContactsQueryApi14 {
        /**
         * Same first ten columns as RawContactsQuery plus RawContacts.DATA_SET at 10, so positions
         * 0-9 read identically from either list.
         */
        String[] PROJECTION = {
            RawContacts._ID,                     // 0
            RawContacts.ACCOUNT_NAME,            // 1
            RawContacts.ACCOUNT_TYPE,            // 2
            RawContacts.CONTACT_ID,              // 3
            RawContacts.SOURCE_ID,               // 4
            RawContacts.VERSION,                 // 5
            RawContacts.SYNC1,                   // 6
            RawContacts.SYNC2,                   // 7
            RawContacts.SYNC3,                   // 8
            RawContacts.SYNC4,                   // 9
            RawContacts.DATA_SET
        };

        int RAWCONTACT_ID           = 0;
        int RAWCONTACT_ACCOUNT_NAME = 1;
        int RAWCONTACT_ACCOUNT_TYPE = 2;
        int RAWCONTACT_CONTACT_ID   = 3;
        int RAWCONTACT_SOURCE_ID    = 4;
        int RAWCONTACT_VERSION      = 5;
        int RAWCONTACT_SYNC1        = 6;
        int RAWCONTACT_SYNC2        = 7;
        int RAWCONTACT_SYNC3        = 8;
        int RAWCONTACT_SYNC4        = 9;
        int RAWCONTACT_DATA_SET     = 10;
    }

    public interface ContactsQuery {
        /**
         * Reads aggregate contacts from the platform; STARRED is the platform's 0/1 favorite flag
         * and PHOTO_ID refers to the data row holding the photo.
         */
        String[] PROJECTION = {
            Contacts._ID,           // 0
            Contacts.LOOKUP_KEY,    // 1
            Contacts.DISPLAY_NAME,  // 2
            Contacts.STARRED,       // 3
            Contacts.PHOTO_ID       // 4
        };

        int CONTACT_ID = 0;
        int CONTACT_LOOKUP_KEY = 1;
        int CONTACT_DISPLAY_NAME = 2;
        int CONTACT_STARRED = 3;
        int CONTACT_PHOTO_ID = 4;
    }

    public interface ContactsQuery11 {
        /**
         * Adds DISPLAY_NAME_ALTERNATIVE at 5 after the same five columns as ContactsQuery.
         */
        String[] PROJECTION = {
            Contacts._ID,         // 0
            Contacts.LOOKUP_KEY,    // 1
            Contacts.DISPLAY_NAME,    // 2
            Contacts.STARRED,        // 3
            Contacts.PHOTO_ID,// 4
            Contacts.DISPLAY_NAME_ALTERNATIVE,
        };

        int CONTACT_ID = 0;
        int CONTACT_LOOKUP_KEY = 1;
        int CONTACT_DISPLAY_NAME = 2;
        int CONTACT_STARRED = 3;
        int CONTACT_PHOTO_ID = 4;
        int CONTACT_DISPLAY_NAME_ALTERNATIVE = 5;
    }

    public interface DataQuery {
        /**
         * In the platform contract many of these kind-specific names alias the generic data
         * columns: Phone.NUMBER, Email.ADDRESS, StructuredName.DISPLAY_NAME and Note.NOTE are all
         * data1, and Phone.TYPE, Email.TYPE and StructuredName.GIVEN_NAME are all data2. The
         * cursor therefore returns the same value at each position sharing a column, and only
         * positions matching the row's MIMETYPE (3) hold meaningful data.
         */
        String[] PROJECTION = {
            Data.CONTACT_ID,            // 0
            Data.RAW_CONTACT_ID,        // 1
            Data.LOOKUP_KEY,            // 2
            Data.MIMETYPE,              // 3
            Data.IS_PRIMARY,            // 4
            StructuredName.DISPLAY_NAME,// 5
            StructuredName.GIVEN_NAME,  // 6
            StructuredName.MIDDLE_NAME, // 7
            StructuredName.FAMILY_NAME, // 8
            StructuredName.SUFFIX,      // 9
            StructuredName.PREFIX,      // 10
            Phone.TYPE,                 // 11
            Phone.NUMBER,               // 12
            Email.ADDRESS,              // 13
            Email.TYPE,                 // 14
            Nickname.NAME,              // 15
            StructuredPostal.FORMATTED_ADDRESS, // 16
            StructuredPostal.CITY,      // 17
            StructuredPostal.REGION,    // 18
            StructuredPostal.COUNTRY,   // 19
            StructuredPostal.POSTCODE,  // 20
            Website.URL,                // 21
            Im.DATA,                    // 22
            Im.TYPE,                    // 23
            Organization.COMPANY,       // 24
            Organization.TITLE,         // 25
            Event.START_DATE,           // 26
            Event.TYPE,                 // 27
            Note.NOTE,                  // 28
            Data._ID                    // 29
        };

        /**
         * Constants mirror the numbered positions in PROJECTION; pick which group to read from
         * DATA_MIMETYPE, since the other groups overlay the same underlying columns.
         */
        int DATA_CONTACT_ID         = 0;
        int DATA_RAW_CONTACT_ID     = 1;
        int DATA_LOOKUP_KEY         = 2;
        int DATA_MIMETYPE           = 3;
        int DATA_IS_PRIMARY         = 4;
        int DATANAME_DISPLAY_NAME   = 5;
        int DATANAME_GIVEN_NAME     = 6;
        int DATANAME_MIDDLE_NAME    = 7;
        int DATANAME_FAMILY_NAME    = 8;
        int DATANAME_SUFFIX         = 9;
        int DATANAME_PREFIX         = 10;
        int PHONE_TYPE              = 11;
        int PHONE_NUMBER            = 12;
        int EMAIL_ADDRESS           = 13;
        int EMAIL_TYPE              = 14;
        int NICKNAME_NICKNAME       = 15;
        int POSTAL_ADDRESS          = 16;
        int POSTAL_CITY             = 17;
        int POSTAL_REGION           = 18;
        int POSTAL_COUNTRY          = 19;
        int POSTAL_POSTCODE         = 20;
        int WEBSITE_URL             = 21;
        int IM_DATA                 = 22;
        int IM_TYPE                 = 23;
        int ORGANIZATION_COMPANY    = 24;
        int ORGANIZATION_TITLE      = 25;
        int EVENT_DATE              = 26;
        int EVENT_TYPE              = 27;
        int NOTE               = 28;
        /**
         * Reads Data._ID, the data row's own id, at the last position 29, apart from the contact
         * and raw contact ids at 0 and 1.
         */
        int ID                = 29;
    }
}
