/*
 * Turns a whole cursor of data rows for one contact into a single FullContactImpl. cursorToObject
 * reloads the shared jalbetorSources map and reads the contact-wide columns from the first row. It
 * then hands off to createFullContactFromCursor, which walks every row through addNewField and
 * collects raw contact ids, attributions and source item ids. If no row supplied a picture or
 * phone, that method adds fallback entries from the first row's photo columns and the primary
 * number. The cursor is closed once conversion finishes, so each cursor yields one contact and
 * cannot be reused.
 */
package com.jalbetor.data.cursors;

import android.database.Cursor;
import android.util.SparseArray;

import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.internal.Weight;
import com.jalbetor.io.model.FullContactImpl;
import com.jalbetor.io.model.Rating;
import com.jalbetor.io.model.Review;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Education;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.Event;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.io.model.contact.StatusUpdate;
import com.jalbetor.io.model.contact.Work;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.util.JalbetorDataType;
import com.jalbetor.util.SourcesCloudHelper;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * This class is a cursor helper that builds a {@link FullContact} from
 * contact data rows
 * 
 */
public class FullContactCursor extends ObjectCursor<FullContact> {
    /**
     * Source lookup keyed by the hashCode of a source name. It is reloaded at the start of every
     * cursorToObject call and read by addNewField, so it stays null until a conversion starts.
     */
    private SparseArray<Source> jalbetorSources;

    public FullContactCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Consumes the whole cursor rather than one row, and closes it before returning. An empty
     * cursor still yields a confirmed contact, with no id or fields set.
     */
    @Override
    protected FullContact cursorToObject(Cursor cursor) {
        FullContactImpl fullContact = new FullContactImpl();
        fullContact.setConfirmedState(FullContact.ConfirmedState.confirmed);
        jalbetorSources = SourcesCloudHelper.getInstance().getSourcesCloud();
        if (cursor.moveToFirst()) {
            fullContact.setContactID(cursor.getString(0));
            fullContact.setDisplayName(cursor.getString(1));
            fullContact.setPrimaryPhoneNumber(cursor.getString(2));
            // Column 3 holds a JSON array of source names; a null column gives a null array.
            String[] sources = new Gson().fromJson(cursor.getString(3), String[].class);
            fullContact.setContactSources(sources);
            // Column 7 is a status code: 2 marks the contact hidden and 1 deleted. Both flags read
            // the same value, so they are never both true.
            fullContact.setHidden(cursor.getInt(7) == 2);
            fullContact.setDeleted(cursor.getInt(7) == 1);
            // Column 28 is the favorite-deleted marker; null means the contact has no favorite
            // record at all.
            String favoriteDeleted = cursor.getString(28);
            fullContact.setFavoriteDeleted(favoriteDeleted);
            fullContact.setHasFavoriteRecord(favoriteDeleted != null);
            // Column 27 is the Fave status of the contact
            boolean isFave = favoriteDeleted != null && ObjectUtils.equals(favoriteDeleted, "0") && cursor.getInt(27) > 0;
            // The contact is a favorite only when a record exists, its marker is exactly "0" and
            // column 27 is positive. For example, marker "1" with column 27 = 1 gives false.
            fullContact.setFavorite(isFave);
            // Column 29 is the Is Name manually set by user status of the contact
            boolean isNameConfirmed = cursor.getInt(29) > 0;
            fullContact.setIsNameConfirmedByUser(isNameConfirmed);

            // The cursor is still on the first row here, and the do-while in
            // createFullContactFromCursor handles this row before moving on.
            createFullContactFromCursor(cursor, fullContact);
        }
        cursor.close();
        return fullContact;
    }

    /**
     * Runs once per data row, starting at the current position, then applies fallbacks when the
     * rows left the contact without pictures or phones. It relies on addNewField having filled
     * those lists first.
     */
    private void createFullContactFromCursor(Cursor cursor, FullContactImpl fullContact) {
        do {
            addNewField(cursor, fullContact);
            // Column 8 is the raw contact id. A raw contact spans many data rows, so the contains
            // check keeps each id only once.
            long raw_contact_id = cursor.getLong(8);
            if (!fullContact.getRawContactIds().contains(raw_contact_id))
                fullContact.addRawContactId(raw_contact_id);

            // Column 13 is optional attribution HTML, stored under the raw contact id as a string.
            // Rows without it add nothing.
            String attributionHTML = cursor.getString(13);
            if (attributionHTML != null)
                fullContact.addOriginsAttributionHTML(String.valueOf(raw_contact_id), attributionHTML);

            // Column 9 is the source name and column 10 that source's item id. They are recorded
            // for every row, even when addNewField ignored the row's field.
            String sourceName = cursor.getString(9);
            String sourceItemID = cursor.getString(10);
            fullContact.addSourceItemID(sourceName, sourceItemID);
        } while (cursor.moveToNext());

        // add the default photo
        if (fullContact.getPictures().size() == 0) {
            // The loop ended past the last row, so the cursor is rewound to before the first row
            // and stepped onto row 0 to read the contact-level photo columns 4 and 5.
            cursor.moveToPosition(-1);
            if (cursor.moveToNext()) {
                String smallUrl = cursor.getString(4); // small
                String largeUrl = cursor.getString(5); // large
                if (smallUrl != null && largeUrl != null) {
                    // Both URLs must be non-null and at least one must be non-empty. For example,
                    // small "" with a non-empty large URL still adds the picture, under source
                    // "default" with weight 1.
                    if (!smallUrl.equals("") || !largeUrl.equals("")) {
                        Picture p = new Picture();
                        p.largeUrl = largeUrl;
                        p.smallUrl = smallUrl;
                        fullContact.addPicture("default", 1, p);
                    }
                }
            }
        }

        // add an initial Primary Phone entry
        if (fullContact.getPhones().size() == 0 && fullContact.getPrimaryPhoneNumber() != null) {
            // The primary number becomes a phone entry only when no source row supplied a phone.
            // It needs a non-empty string with at least one digit.
            String digits = PhoneNumberUtil.normalizeDigitsOnly(fullContact.getPrimaryPhoneNumber());
            if (!fullContact.getPrimaryPhoneNumber().equals("") && !digits.isEmpty()) {
                Phone p = new Phone();
                p.original = fullContact.getPrimaryPhoneNumber();
                // Non-digits are stripped, e.g. "+1 (555) 010-0000" becomes 15550100000. If no
                // digits remain, no entry is added.
                p.normalized = Long.valueOf(digits);
                // Uses the same "default" source and weight 1 as the fallback picture.
                fullContact.addPhone("default", 1, p);
            }
        }
    }

    /**
     * Turns one data row into a typed field chosen by column 14. The field gets the source's
     * weight for that type. Rows with a null source, or a source missing from jalbetorSources,
     * add only their lookup key.
     */
    private void addNewField(Cursor cursor, FullContactImpl fullContact) {
        String datatype = cursor.getString(14);
        String source = cursor.getString(9);
        String itemid = cursor.getString(10);
        String lookup = cursor.getString(11);

        // The lookup key is recorded before any source check, so every row contributes its key,
        // even rows whose field is dropped. Repeated keys are skipped.
        if (!fullContact.getLocalLookupKeys().contains(lookup))
            fullContact.addLocalLookupKey(lookup);

        if (source != null) {
            // Sources are matched by String.hashCode of the name, the key type the SparseArray
            // uses. A source absent from the map contributes no field.
            if (jalbetorSources.get(source.hashCode()) != null) {
                Weight weight = jalbetorSources.get(source.hashCode()).getWeight();
                // Types are matched ignoring case, so "Phone" and "phone" both take this chain.
                // Column 14 must be non-null whenever the source is known, and a type outside the
                // chain adds nothing.
                if (datatype.equalsIgnoreCase("name")) {
                    Name n = new Name();
                    // Fields of each type are found by column name through getColumnIndex, not by
                    // the fixed positions used for the contact-wide columns.
                    n.firstName = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.FIRST_NAME));
                    n.lastName = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.LAST_NAME));
                    n.middleName = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.MIDDLE_NAME));
                    n.prefix = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.PREFIX));
                    n.suffix = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.SUFFIX));
                    n.displayName = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Name.DISPLAY_NAME));
                    fullContact.addName(source, weight.getName(), n);
                } else if (datatype.equalsIgnoreCase("phone")) {
                    Phone p = new Phone();
                    p.original = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Phone.ORIGINAL));
                    p.type = JalbetorDataType.convertPhoneTypeFromString(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Phone.TYPE)));
                    // Normalized number and country code are read as longs, so a null column
                    // yields 0.
                    p.normalized = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Phone.NORMALIZED));
                    p.countryCode = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Phone.COUNTRY_CODE));
                    fullContact.addPhone(source, weight.getPhone(), p);
                } else if (datatype.equalsIgnoreCase("email")) {
                    Email e = new Email();
                    e.email = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Email.ADDRESS));
                    e.type = JalbetorDataType.convertEmailTypeFromString(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Email.TYPE)));
                    fullContact.addEmail(source, weight.getEmail(), e);
                } else if (datatype.equalsIgnoreCase("event")) {
                    Event e = new Event();
                    e.day = cursor.getInt(cursor.getColumnIndex(JalbetorDataType.Event.DAY));
                    e.month = cursor.getInt(cursor.getColumnIndex(JalbetorDataType.Event.MONTH));
                    e.year = cursor.getInt(cursor.getColumnIndex(JalbetorDataType.Event.YEAR));
                    e.type = JalbetorDataType.convertEventTypeFromString(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Event.TYPE)));
                    e.description = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Event.DESCRIPTION));
                    fullContact.addEvent(source, weight.getEvent(), e);
                } else if (datatype.equalsIgnoreCase("about")) {
                    // "about" is a single string, stored under the about weight.
                    fullContact.addAbout(source, weight.getAbout(), cursor.getString(cursor.getColumnIndex(JalbetorDataType.About.ABOUT)));
                } else if (datatype.equalsIgnoreCase("address")) {
                    Address address = new Address();
                    address.address1 = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.ADDRESS1));
                    address.city = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.CITY));
                    address.country = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.COUNTRY));
                    address.state = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.STATE));
                    address.zip = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.ZIP));
                    address.address2 = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.ADDRESS2));
                    // Coordinates are read as floats; missing values come back as 0.
                    address.latitude = cursor.getFloat(cursor.getColumnIndex(JalbetorDataType.Address.LATITUDE));
                    address.longitude = cursor.getFloat(cursor.getColumnIndex(JalbetorDataType.Address.LONGITUDE));
                    address.zip = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.ZIP));
                    address.type = JalbetorDataType.convertAddressTypeFromString(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Address.TYPE)));
                    fullContact.addAddress(source, weight.getAddress(), address);
                } else if (datatype.equalsIgnoreCase("url")) {
                    // A website is a single URL string with its own weight.
                    fullContact.addURL(source, weight.getUrl(), cursor.getString(cursor.getColumnIndex(JalbetorDataType.Website.URL)));
                } else if (datatype.equalsIgnoreCase("nickname")) {
                    // Nicknames reuse the name weight rather than a weight of their own.
                    fullContact.addNickname(source, weight.getName(), cursor.getString(cursor.getColumnIndex(JalbetorDataType.Nickname.NAME)));
                } else if (datatype.equalsIgnoreCase("work")) {
                    Work w = new Work();
                    w.position = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Work.TITLE));
                    w.company = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Work.COMPANY));
                    // Start and finish are read as longs; a null column yields 0.
                    w.started = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Work.STARTED));
                    w.finished = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Work.FINISHED));
                    fullContact.addWork(source, weight.getWork(), w);
                } else if (datatype.equalsIgnoreCase("picture")) {
                    Picture p = new Picture();
                    p.largeUrl = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Photo.PHOTO_LARGE));
                    p.smallUrl = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Photo.PHOTO_SMALL));
                    p.attributionHtml = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Photo.ATTRIBUTION_HTML));
                    // Proxied is true only when the column holds exactly 1.
                    p.proxied = cursor.getInt(cursor.getColumnIndex(JalbetorDataType.Photo.PROXIED)) == 1;
                    fullContact.addPicture(source, weight.getPicture(), p);
                } else if (datatype.equalsIgnoreCase("education")) {
                    Education e = new Education();
                    e.institution = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Education.INSTITUTION));
                    e.degree = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Education.DEGREE));
                    e.started = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Education.STARTED));
                    e.finished = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.Education.FINISHED));
                    fullContact.addEducation(source, weight.getEducation(), e);
                } else if (datatype.equalsIgnoreCase("statusUpdate")) {
                    StatusUpdate s = new StatusUpdate();
                    s.message = cursor.getString(cursor.getColumnIndex(JalbetorDataType.StatusUpdate.MESSAGE));
                    // A status update keeps its message, id and time together in one entry per
                    // row.
                    s.statusId = cursor.getString(cursor.getColumnIndex(JalbetorDataType.StatusUpdate.STATUSID));
                    s.time = cursor.getLong(cursor.getColumnIndex(JalbetorDataType.StatusUpdate.TIME));
                    fullContact.addStatusUpdate(source, weight.getStatusUpdate(), s);
                } else if (datatype.equalsIgnoreCase("rating")) {
                    Rating r = new Rating();
                    // The rating text is parsed with Float.valueOf outside the try, so a null or
                    // non-numeric rating throws out of this method.
                    r.rating = Float.valueOf(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Rating.RATING)));
                    r.ratingImgUrl = cursor.getString(cursor.getColumnIndex(JalbetorDataType.Rating.IMAGE_URL));
                    try {
                        // Reviews are parsed from a JSON array before the review count is read. If
                        // parsing throws, the count is set to 0 and the count column is never
                        // read.
                        r.latestReviews = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(JalbetorDataType.Rating.REVIEWS)), Review[].class);
                        r.reviewCount = cursor.getInt(cursor.getColumnIndex(JalbetorDataType.Rating.REVIEW_COUNT));
                    } catch (Exception e) {
                        r.reviewCount = 0;
                    }
                    // Rating is contact-wide rather than per source, so each rating row replaces
                    // the previous one, and the last row's rating and item id remain.
                    fullContact.setRatingItemId(itemid);
                    fullContact.setRating(r);
                }
            }
        }
    }
}
