/*
 * Looks up contacts for a keypad search string by running up to three content-provider queries in
 * turn and appending their rows into one list of HeaderContact entries. The first query matches
 * phone rows whose data4 and data3 joined start with the search. The second uses a T9 phone-lookup
 * URI built from the search. The third matches rows whose data3 alone starts with the search. A
 * later query runs only while the list holds fewer than MAX_ELEMENTS entries. A shared list of
 * hashed contact-id and number keys stops the same pair from being added twice across all three
 * queries.
 */
package com.jalbetor.io.loader;

import android.content.Context;
import android.database.Cursor;

import com.jalbetor.data.cursors.HeaderContactCursor;
import com.jalbetor.data.queries.JalbetorQueries;
import com.jalbetor.io.model.interfaces.HeaderContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.PhoneUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class KeypadContactLoader extends GenericAsyncTaskLoader<ArrayList<HeaderContact>> {
    /**
     * Serves two purposes: it caps how many rows each single query may add, and it is the
     * threshold that decides whether the next query runs at all.
     */
    private static final int MAX_ELEMENTS = 20;
    private Context mContext;
    /**
     * Holds whichever query cursor was opened most recently, so onReleaseResources can reach it.
     */
    private Cursor mCursor;
    /**
     * Appended with "%" to form a LIKE prefix pattern, and passed as-is to buildPhoneT9Uri.
     */
    private String sSearch;

    public KeypadContactLoader(Context c, String search) {
        super(c);
        mContext = c;
        sSearch = search;

    }
    @Override
    public ArrayList<HeaderContact> loadInBackground() {
        ArrayList<HeaderContact> mTmpBasicList = new ArrayList<>();
        // Shared by all three queries, so a contact and number pair already taken by an earlier
        // query is skipped by the later ones.
        ArrayList<Integer> mTmpIdList = new ArrayList<>();
        // The list was just created and is empty, so the first query always runs.
        if(mTmpBasicList.size() < MAX_ELEMENTS) {
            // The selection has three placeholders; generateValues fills the first ones from the
            // fixed VALUES and the last with the search plus "%". Rows come back sorted by display
            // name with localized collation.
            mCursor = mContext.getContentResolver()
                    .query(JalbetorQueries.T9SearchContacts.URI,
                            JalbetorQueries.T9SearchContacts.PROJECTION_PHONE,
                            "jalbetor_contact_deleted=? AND jalbetor_contact_has_phone=?  AND jalbetor_data_type_id='phone' AND data4 != '0' AND (data4||data3) LIKE ? ",
                            generateValues(JalbetorQueries.T9SearchContacts.VALUES, sSearch + "%"),
                            "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
            if (mCursor != null) {
                ArrayList<HeaderContact> mTmpMostList = new ArrayList<>();
                HeaderContactCursor mBasicCursor = new HeaderContactCursor(mCursor);
                while (mBasicCursor.moveToNext()) {
                    HeaderContact hc = mBasicCursor.fetch();
                    // Two rows for the same contact whose numbers normalize to the same string get
                    // the same key. The same number under two different contact ids gets two
                    // different keys, so both are kept.
                    int unique = generateUnique(hc.getID(), hc.getPhone());
                    if (mTmpIdList.contains(unique)) {
                        continue;
                    }
                    // Once this query has added MAX_ELEMENTS rows, the loop breaks and leaves the
                    // remaining rows unread.
                    if (mTmpMostList.size() < MAX_ELEMENTS) {
                        mTmpIdList.add(unique);
                        mTmpMostList.add(hc);
                        continue;
                    } else {
                        break;
                    }
                }
                // The cap applies to each query's own additions. If the first query adds 5 rows,
                // the second can still add 20, giving 25 in total.
                mTmpBasicList.addAll(mTmpMostList);
                mCursor.close();
            }
        }
        // Second stage: runs only while fewer than MAX_ELEMENTS rows have been gathered so far.
        if(mTmpBasicList.size() < MAX_ELEMENTS) {
            // There is no selection here; the search travels inside the URI. Results are ordered
            // by internal_c.data1.
            mCursor = mContext.getContentResolver().query(JalbetorContract.JalbetorPhoneLookup.buildPhoneT9Uri(sSearch),
                    JalbetorQueries.T9SearchContacts.PROJECTION, null, null, "internal_c.data1  COLLATE LOCALIZED ASC");
            if (mCursor != null) {
                ArrayList<HeaderContact> mTmpMostList = new ArrayList<>();
                HeaderContactCursor mBasicCursor = new HeaderContactCursor(mCursor);
                while (mBasicCursor.moveToNext()) {
                    HeaderContact hc = mBasicCursor.fetch();
                    int unique = generateUnique(hc.getID(), hc.getPhone());
                    if (mTmpIdList.contains(unique)) {
                        continue;
                    }
                    if (mTmpMostList.size() < MAX_ELEMENTS) {
                        mTmpIdList.add(unique);
                        mTmpMostList.add(hc);
                        continue;
                    } else {
                        break;
                    }
                }
                mTmpBasicList.addAll(mTmpMostList);
                mCursor.close();
            }
        }
        // Third stage: a prefix match on data3 alone, reached only if the first two stages
        // together stayed under the cap.
        if(mTmpBasicList.size() < MAX_ELEMENTS) {
            mCursor = mContext.getContentResolver().query(JalbetorQueries.T9SearchContacts.URI, JalbetorQueries.T9SearchContacts.PROJECTION_PHONE,
                    "jalbetor_contact_deleted=? AND jalbetor_contact_has_phone=?  AND jalbetor_data_type_id='phone' AND data3 LIKE ? ",
                    generateValues(JalbetorQueries.T9SearchContacts.VALUES, sSearch + "%"),
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
            if (mCursor != null) {
                ArrayList<HeaderContact> mTmpMostList = new ArrayList<>();
                HeaderContactCursor mBasicCursor = new HeaderContactCursor(mCursor);
                while (mBasicCursor.moveToNext()) {
                    HeaderContact hc = mBasicCursor.fetch();
                    int unique = generateUnique(hc.getID(), hc.getPhone());
                    if (mTmpIdList.contains(unique)) {
                        continue;
                    }
                    if (mTmpMostList.size() < MAX_ELEMENTS) {
                        mTmpIdList.add(unique);
                        mTmpMostList.add(hc);
                        continue;
                    } else {
                        break;
                    }
                }
                mTmpBasicList.addAll(mTmpMostList);
                mCursor.close();
            }
        }
        // The list is empty when every cursor came back null or no row matched.
        return mTmpBasicList;
    }
    @Override
    protected void onReleaseResources(ArrayList<HeaderContact> basicContacts) {
        // Closes the last cursor assigned to the field, if there is one.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Copies the fixed values and then appends the extra ones in order. For example, two fixed
     * values plus "12%" gives a three-element array ending in "12%".
     */
    private String[] generateValues(String[] values, String... regular) {
        ArrayList<String> v = new ArrayList<>(Arrays.asList(values));
        Collections.addAll(v, regular);
        return v.toArray(new String[v.size()]);
    }
    private int generateUnique(long id, String phoneNumber) {
        // Builds a string from the id in decimal followed by the normalized number and returns its
        // hash. For id 7, the string is "7" followed by the normalized digits.
        return (id + PhoneUtils.normalized(mContext, phoneNumber)).hashCode();
    }
}
