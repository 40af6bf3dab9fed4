/*
 * Stand-in for the phone's own contacts provider (authority com.android.contacts), because
 * Robolectric, the host here, has none. It keeps on SQLite what is inserted: raw contacts, their
 * data rows by mimetype, and one contact per raw contact (the contact's _id is the raw contact's).
 * Each edit derives the contact's display name, lookup key, photo and phone flag from its data and
 * bumps the raw contact's version. Photos are data15 blobs, read through contacts/#/photo,
 * contacts/#/display_photo and data/#. The tests and the start register it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps contacts in an in-memory SQLite database, so they are lost whenever the provider is
 * created again, unlike the device's provider, which keeps them on disk; each raw contact is its
 * own contact, whose _id is the raw contact's, whereas the device joins the raw contacts of one
 * person into one aggregate contact.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT = 2, PHOTO = 3, LOOKUP = 4, RAW_CONTACTS = 5, RAW_CONTACT = 6, DATA = 7, DATUM = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT);
        MATCHER.addURI(a, "contacts/#/photo", PHOTO);
        MATCHER.addURI(a, "contacts/#/display_photo", PHOTO);
        MATCHER.addURI(a, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", LOOKUP);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATUM);
    }
    private static final String PHOTO_URI = "CASE WHEN photo_id IS NULL THEN NULL ELSE '"
            + ContactsContract.Contacts.CONTENT_URI + "/'||contact_id||'/photo' END";
    private static final String CONTACT_COLUMNS = "_id, _id AS name_raw_contact_id, display_name, display_name_alt, "
            + "lookup, starred, photo_id, has_phone_number, " + PHOTO_URI + " AS photo_uri, " + PHOTO_URI + " AS photo_thumb_uri";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
                + " account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 0,"
                + " deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0, sync1 TEXT, sync2 TEXT, sync3 TEXT,"
                + " sync4 TEXT, display_name TEXT, display_name_alt TEXT, lookup TEXT, photo_id INTEGER,"
                + " has_phone_number INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT,"
                + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0" + data + ", data15 BLOB)");
        db.execSQL("CREATE VIEW contacts AS SELECT " + CONTACT_COLUMNS + " FROM raw_contacts WHERE deleted=0");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, contact_id, lookup, display_name, display_name_alt, starred,"
                + " photo_id, " + PHOTO_URI + " AS photo_uri, " + PHOTO_URI + " AS photo_thumb_uri, account_name, account_type,"
                + " data_set, sourceid, version FROM data JOIN raw_contacts ON raw_contacts._id=data.raw_contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = select(uri, projection, selection, selectionArgs, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    /** Reads the view or table that the URI names, limited to the rows its path names. */
    private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table, where = null, arg = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        switch (MATCHER.match(uri)) {
            case CONTACTS: table = "contacts"; break;
            case CONTACT: table = "contacts"; where = "_id=?"; break;
            case PHOTO: table = "view_data"; where = "_id=(SELECT photo_id FROM raw_contacts WHERE _id=?)"; break;
            case LOOKUP: table = "contacts"; where = "_id=?"; arg = lookup(uri.getPathSegments()); break;
            case RAW_CONTACTS: table = "raw_contacts"; break;
            case RAW_CONTACT: table = "raw_contacts"; where = "_id=?"; break;
            case DATA: table = "view_data"; break;
            case DATUM: table = "view_data"; where = "_id=?"; break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (where != null) {
            selection = DatabaseUtils.concatenateWhere(where, selection);
            selectionArgs = selectionArgs == null ? new String[]{arg} : DatabaseUtils.appendSelectionArgs(new String[]{arg}, selectionArgs);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * The contact that a lookup key names, as the device resolves it: the id that follows the key
     * when the key is that contact's, else the first contact that a part of the key names, a part
     * "<account hash>r<raw id>-<name>" by the raw contact's id and account, any other by the whole
     * part (account and source id); "-1" when none.
     */
    private String lookup(List<String> path) {
        String key = path.get(2), id = path.size() < 4 ? null : DatabaseUtils.stringForQuery(db,
                "SELECT MAX(_id) FROM contacts WHERE _id=? AND lookup=?", new String[]{path.get(3), key});
        for (String part : key.replace("..", "\0").split("\\.")) {
            if (id == null) {
                String[] raw = part.split("[r-]", 3);
                id = part.matches("\\d+r\\d+(-.*)?") ? DatabaseUtils.stringForQuery(db, "SELECT MAX(_id) FROM contacts WHERE"
                        + " _id=? AND lookup GLOB ?", new String[]{raw[1], raw[0] + "[a-z]*"}) : DatabaseUtils.stringForQuery(db,
                        "SELECT MAX(_id) FROM contacts WHERE lookup=?", new String[]{part.replace("\0", "..")});
            }
        }
        return id == null ? "-1" : id;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Only raw_contacts and data take inserts in this stub; the device's provider also takes
        // inserts on other tables, such as groups, which throw here.
        if (match != RAW_CONTACTS && match != DATA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = db.insertOrThrow(match == DATA ? "data" : "raw_contacts", null, values);
        changed(match == DATA ? values.getAsLong("raw_contact_id") : id);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return write(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return write(uri, null, selection, selectionArgs);
    }

    /** Updates the rows that the URI and selection name, or deletes them when values is null. */
    private int write(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        boolean data = match == DATA || match == DATUM || match == PHOTO;
        String table = data ? "data" : "raw_contacts";
        Set<Long> rawContacts = new HashSet<Long>();
        int count = 0;
        Cursor c = select(uri, new String[]{"_id", data ? "raw_contact_id" : "_id"}, selection, selectionArgs, null);
        try {
            while (c.moveToNext()) {
                String[] id = {c.getString(0)};
                // Deleting a raw contact here removes its row, and its data rows just below, at
                // once; the device, for a caller that is not a sync adapter, only sets the row's
                // deleted flag and keeps the row until the sync adapter removes it.
                count += values != null ? db.update(table, values, "_id=?", id) : db.delete(table, "_id=?", id);
                if (values == null && !data) {
                    db.delete("data", "raw_contact_id=?", id);
                }
                rawContacts.add(c.getLong(1));
            }
        } finally {
            c.close();
        }
        if (count > 0) {
            changed(rawContacts.toArray(new Long[0]));
        }
        return count;
    }

    /**
     * Derives each raw contact's contact columns from its data, as the device does when it
     * aggregates, bumps its version, and tells observers, HomeActivity's of the vCard URI among them.
     */
    private void changed(Long... rawContactIds) {
        for (Long rawContactId : rawContactIds) {
            String[] id = {String.valueOf(rawContactId)};
            String name = null, alternative = null, organization = null, phone = null, email = null;
            Long photo = null;
            Cursor c = db.query("data", new String[]{"_id", "mimetype", "data1", "data2", "data3", "data4", "data5", "data6",
                    "data15 IS NOT NULL"}, "raw_contact_id=?", id, null, null, "is_super_primary DESC, is_primary DESC, _id");
            while (c.moveToNext()) {
                String mimetype = c.getString(1), data1 = c.getString(2);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) && name == null) {
                    String given = c.getString(3), family = c.getString(4), middle = c.getString(6);
                    ContentValues values = new ContentValues();
                    if (TextUtils.isEmpty(data1)) {
                        values.put("data1", data1 = join(" ", c.getString(5), given, middle, family, c.getString(7)));
                    } else if (given == null && family == null && middle == null) {
                        // A name given whole is split into its parts: first, middle and last word(s).
                        String[] words = data1.trim().split("\\s+");
                        values.put("data2", given = words[0]);
                        if (words.length > 1) {
                            values.put("data3", family = words[words.length - 1]);
                            values.put("data5", middle = join(" ", Arrays.copyOfRange(words, 1, words.length - 1)));
                        }
                    }
                    if (values.size() > 0) {
                        db.update("data", values, "_id=?", new String[]{c.getString(0)});
                    }
                    name = TextUtils.isEmpty(data1) ? null : data1;
                    alternative = family == null ? name : join(", ", family, join(" ", given, middle));
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype) && organization == null) {
                    organization = data1;
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype) && phone == null) {
                    phone = data1;
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype) && email == null) {
                    email = data1;
                } else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype) && photo == null && c.getInt(8) == 1) {
                    photo = c.getLong(0);
                }
            }
            c.close();
            String displayName = name != null ? name : organization != null ? organization : phone != null ? phone : email;
            c = db.query("raw_contacts", new String[]{"account_type", "data_set", "account_name", "sourceid"}, "_id=?", id,
                    null, null, null);
            if (c.moveToFirst()) {
                // The lookup key as the device writes it: the account's hash, then "r<raw id>-<name>"
                // or, for a raw contact with a source id, "i<source id>" ("e" with dots doubled).
                String type = c.isNull(1) ? c.getString(0) : c.getString(0) + "/" + c.getString(1);
                String account = c.getString(2), source = c.getString(3);
                int hash = type == null || account == null ? 0 : (type.hashCode() ^ account.hashCode()) & 0xFFF;
                String lookup = hash + (source == null ? "r" + rawContactId + "-"
                        + (displayName == null ? "" : displayName.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", ""))
                        : source.contains(".") ? "e" + source.replace(".", "..") : "i" + source);
                db.execSQL("UPDATE raw_contacts SET contact_id=_id, version=version+1, display_name=?, display_name_alt=?,"
                        + " lookup=?, photo_id=?, has_phone_number=? WHERE _id=?",
                        new Object[]{displayName, alternative != null ? alternative : displayName, lookup, photo, phone != null ? 1 : 0, rawContactId});
            }
            c.close();
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_VCARD_URI, null);
    }

    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(sb.length() > 0 ? separator : "").append(part);
            }
        }
        return sb.toString();
    }

    /** The photo blob of a contact (contacts/#/display_photo) or of a data row (data/#). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        byte[] photo = null;
        // Serves the one data15 blob for contacts/#/photo, contacts/#/display_photo and data/#,
        // always read-only whatever the mode; on the device, display_photo gives the separately
        // stored full-size photo and can be opened for writing.
        if (match == PHOTO || match == DATUM) {
            Cursor c = select(uri, new String[]{"data15"}, null, null, null);
            photo = c.moveToFirst() ? c.getBlob(0) : null;
            c.close();
        }
        if (photo == null) {
            throw new FileNotFoundException("No photo at " + uri);
        }
        try {
            File file = File.createTempFile("photo", null, getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(photo);
            out.close();
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return descriptor;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, whereas the device's provider gives the MIME type of each
        // URI it knows, such as the directory and item types of contacts and raw contacts.
        return null;
    }
}
