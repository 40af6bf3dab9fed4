/*
 * Splits a free-text full name into prefix, first, middle and last name and suffix, and joins
 * these parts back into display strings. parse takes off a suffix after a comma, then a leading
 * title and a trailing pedigree from fixed lists. It then takes the first and last remaining
 * words, and the rest become the middle name.
 */
package com.jalbetor.io.model.contact.contact;

import a_vcard.com.android.internal.util.ArrayUtils;

import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Special objects to represent name information.
 */
public class Name extends PinnableField implements Serializable {


    /**
     * Titles and pedigrees must match a whole word exactly and with case, so "mr." or "Mr" is not
     * taken as a prefix.
     */
    private static final String[] TITLES = {"Mr.", "Mrs.", "Ms.", "Dr.", "Miss", "Sir", "Madam",
            "Mayor", "President"};

    private static final String[] PEDIGREES = {"Jr.", "Sr.", "III", "IV", "VIII", "IX", "XIII"};

    /**
     * A first, last or middle part equal to one of these tokens is dropped.
     */
    private static final String[] INVALID_NAMES = {".", ",", " ", "\t"};


	/*--------------------- Class attributes ----------------------*/

    public String prefix;
    public String firstName;
    public String middleName;
    public String lastName;
    public String suffix;

	/*--------------------- Static functions ----------------------*/

    public static Name parse(String sWholeName) {
        // Example: "Dr. John Ronald Smith Jr., PhD" gives prefix "Dr.", suffix "Jr. PhD", first
        // "John", middle "Ronald" and last "Smith".
        Name mName = new Name();
        if (sWholeName != null && !TextUtils.isEmpty(sWholeName)) {
            ArrayList<String> oElements = new ArrayList<String>(5);

            //Check commas
            int idx = sWholeName.indexOf(",");
            // Text after the first comma becomes the suffix. A comma at position 0 is left in the
            // name text.
            if (idx > 0) {
                mName.suffix = sWholeName.substring(idx + 1).trim();

                sWholeName = sWholeName.substring(0, idx);
            }

            // Trimming and dropping empty tokens make runs of spaces act as one separator.
            Iterable<String> result = Splitter.on(" ").trimResults().omitEmptyStrings().split(sWholeName);

            for (String token : result) {
                oElements.add(token);
            }


            //Extract prefix, if it exists
            if (oElements.size() > 0) {
                String sPrefix = oElements.get(0);
                if (ArrayUtils.contains(TITLES, sPrefix)) {
                    mName.prefix = sPrefix;
                    oElements.remove(0);
                }
            }

            //Extract pedigree, if it exists
            if (oElements.size() > 0) {
                String sSuffix = oElements.get(oElements.size() - 1);
                if (ArrayUtils.contains(PEDIGREES, sSuffix)) {
                    // A pedigree is stored in suffix, placed before any text that followed a comma.
                    mName.suffix = mName.suffix == null ? sSuffix : sSuffix + " " + mName.suffix;
                    oElements.remove(oElements.size() - 1);
                }
            }

            //Extract the first name
            if (oElements.size() > 0) {
                String sFirstName = oElements.remove(0);
                if (!ArrayUtils.contains(INVALID_NAMES, sFirstName))
                    mName.firstName = sFirstName;
            }

            //Extract the last name
            if (oElements.size() > 0) {
                // When one word is left here it becomes the last name and no middle name is set. A
                // single-word name sets only firstName.
                String sLastName = oElements.remove(oElements.size() - 1);
                if (!ArrayUtils.contains(INVALID_NAMES, sLastName))
                    mName.lastName = sLastName;
            }

            //Join the rest as the middle name
            if (oElements.size() > 0) {
                String sMiddleName = Joiner.on(" ").join(oElements);
                if (!ArrayUtils.contains(INVALID_NAMES, sMiddleName))
                    mName.middleName = sMiddleName;
            }
        }

        return mName;
    }

	/*--------------------- Public functions ----------------------*/

    public String getNameComplete() {
        // Joins only the first and middle names and leaves out the last name, prefix and suffix.
        String sName = "";
        sName += TextUtils.isEmpty(this.firstName) ? "" : this.firstName.trim() + " ";
        sName += TextUtils.isEmpty(this.middleName) ? "" : this.middleName.trim();
        return sName.trim();
    }

    public String getDisplayName() {
        String sName = "";
        // Each part but the last name is followed by a space, so a name with no last name keeps a
        // trailing space. isEmpty trims it before testing.
        sName += TextUtils.isEmpty(this.firstName) ? "" : this.firstName.trim() + " ";
        sName += TextUtils.isEmpty(this.middleName) ? "" : this.middleName.trim() + " ";
        sName += TextUtils.isEmpty(this.lastName) ? "" : this.lastName.trim();
        return sName;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(this.getDisplayName().trim());
    }

    public String getDisplayAltName() {
        String sName = "";
        // Yields e.g. "Smith,John Ronald ", with no space after the comma and a trailing space. A
        // name with only a last name returns it alone, trimmed.
        sName += TextUtils.isEmpty(this.lastName) ? "" : this.lastName.trim() + ",";
        sName += TextUtils.isEmpty(this.firstName) ? "" : this.firstName.trim() + " ";
        sName += TextUtils.isEmpty(this.middleName) ? "" : this.middleName.trim() + " ";

        if (TextUtils.isEmpty(this.firstName) && TextUtils.isEmpty(this.middleName) && !TextUtils.isEmpty(this.lastName))
            sName = this.lastName.trim();

        return sName;
    }
}
