/*
 * Holds a person's name parts and builds display strings from them, or fills them by splitting one
 * full-name string. parse removes tokens in a fixed order: text after the first comma becomes the
 * suffix, then a leading title, a trailing pedigree, the first token and the last token, and
 * whatever remains is joined as the middle name.
 */
package com.jalbetor.io.model.contact;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Contacts name representation
 */
public class Name {

    private static final String[] TITLES = new String[]{
            "Mr.", "Mrs.", "Ms.", "Dr.", "Miss", "Sir", "Madam", "Mayor", "President"
    };

    private static final String[] PEDIGREES = new String[]{
            "Jr.", "Sr.", "III", "IV", "VIII", "IX", "XIII"
    };

    private static final String[] INVALID_NAMES = new String[]{
            ".", ",", " ", "\t"
    };

    public String firstName;
    /**
     * middle name
     */
    public String middleName;
    public String lastName;
    public String prefix;
    public String suffix;
    public String displayName;

    /**
     * Joins the trimmed first name and the untrimmed middle name; the last name is left out.
     */
    public String getNameComplete() {
        StringBuilder sb = new StringBuilder();
        sb.append(firstName != null ? firstName.trim() + " " : "").append(
                middleName != null ? middleName : "");
        return sb.toString().trim();
    }

    /**
     * Separates first, middle and last with single spaces. A blank middle name is skipped, so it
     * adds no extra space.
     */
    public String getDisplayName() {
        StringBuilder sb = new StringBuilder();
		sb.append(firstName != null ? firstName.trim() + " " : "")
				.append(middleName != null && middleName.trim().length() > 0 ? middleName.trim() + " " : "")
                .append(lastName != null ? lastName.trim() : "");
		return sb.toString();
    }

    public String getDisplayAltName() {
        StringBuilder sb = new StringBuilder();
        sb.append(lastName != null ? lastName.trim() + ", " : "").append(
                firstName != null ? firstName.trim() + " " : "")
                .append(middleName != null ? middleName.trim() : "");
        // When only the last name is set, the ", " separator is removed, so "Smith, " becomes
        // "Smith".
        String resp = sb.toString();
        if (firstName == null && middleName == null && lastName != null) {
            resp = resp.replace(", ", "");
        }
        return resp;
    }

    public static Name parse(String fullName) {
        Name name = new Name();
        // Null or empty input returns a Name with every field null.
        if (fullName == null || StringUtils.isEmpty(fullName)) return name;

        ArrayList<String> nameElements = new ArrayList<String>(5);

        // Only the first comma splits: "John Smith, PhD" sets the suffix "PhD" and parses "John
        // Smith".
        int indexOfComma = fullName.indexOf(",");
        if (indexOfComma > -1) {
            name.suffix = fullName.substring(indexOfComma + 1).trim();
            fullName = fullName.substring(0, indexOfComma);
        }

        Iterable<String> result = Splitter.on(" ")
                .trimResults()
                .omitEmptyStrings()
                .split(fullName);

        for (String s : result) {
            nameElements.add(s);
        }

        if (nameElements.size() > 0) {
            String part = nameElements.get(0);
            // Titles match exactly and case-sensitively, so "mr." is not taken as a prefix.
            if (ArrayUtils.contains(TITLES, part)) {
                name.prefix = part;
                nameElements.remove(0);
            }
        }

        if (nameElements.size() > 0) {
            String part = nameElements.get(nameElements.size() - 1);
            if (ArrayUtils.contains(PEDIGREES, part)) {
                // A pedigree goes before any comma suffix: "Bob Lee Jr., PhD" gives the suffix
                // "Jr. PhD".
                name.suffix = name.suffix == null ? part : part + " " + name.suffix;
                nameElements.remove(nameElements.size() - 1);
            }
        }

        if (nameElements.size() > 0) {
            String part = nameElements.remove(0);
            // INVALID_NAMES rejects tokens made only of punctuation, such as "."; the token is
            // still consumed.
            if (!ArrayUtils.contains(INVALID_NAMES, part)) name.firstName = part;
        }

        if (nameElements.size() > 0) {
            String part = nameElements.remove(nameElements.size() - 1);
            if (!ArrayUtils.contains(INVALID_NAMES, part)) name.lastName = part;
        }

        if (nameElements.size() > 0) {
            // All remaining inner tokens form the middle name: "Mary Ann Lee Smith" gives the
            // middle name "Ann Lee".
            String part = Joiner.on(" ").join(nameElements);
            if (!ArrayUtils.contains(INVALID_NAMES, part)) name.middleName = part;
        }

        return name;
    }
}
