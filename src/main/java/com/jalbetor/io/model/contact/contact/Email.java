/*
 * Holds an email address and its type, and lazily splits the address into a local part and a
 * lower-cased domain. equals and hashCode compare those parts ignoring case when the address has
 * exactly one @, and the whole string otherwise. compareTo orders by domain, then local part,
 * ignores dots in gmail.com local parts, and puts facebook.com last.
 */
package com.jalbetor.io.model.contact.contact;

import android.text.TextUtils;

import com.jalbetor.io.model.contact.types.EmailType;

import java.io.Serializable;
import java.util.Locale;

/**
 * Special objects to represent email information.
 */
public class Email implements Serializable, Comparable<Email> {

    private static final long serialVersionUID = 8859524969030995990L;
    public EmailType type;
    public String email;

    /**
     * Transient caches filled by generateSanitizeEmail. After deserialization they are null, which
     * the getters treat like empty and recompute.
     */
    private transient String domain = "";
    private transient String address = "";

    public Email() {
    }

    public Email(String email) {
        this.email = email;
    }

    public Email(String email, EmailType type) {
        this.email = email;
        this.type = type;
    }

    public String getDomain() {
        if (!TextUtils.isEmpty(domain)) {
            return domain;
        } else {
            generateSanitizeEmail();
            return domain;
        }
    }

    public String getAddress() {
        if (!TextUtils.isEmpty(address)) {
            return address;
        } else {
            generateSanitizeEmail();
            return address;
        }
    }

    private void generateSanitizeEmail() {
        //Pre-split info
        if (!TextUtils.isEmpty(email)) {
            String[] result = email.split("@");
            if (result.length == 2) {
                domain = result[1].toLowerCase();
                address = result[0];
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Email)) {
            return false;
        } else {

            Email that = (Email) o;
            if ((!TextUtils.isEmpty(that.email) && !TextUtils.isEmpty(email))) {
                if (!this.getAddress().equalsIgnoreCase(that.getAddress())
                        || !this.getDomain().equalsIgnoreCase(that.getDomain())) {
                    return false;
                } else {
                    // When neither side has a domain the empty parts match trivially, so the raw
                    // strings are compared ignoring case instead.
                    return !TextUtils.isEmpty(getDomain()) || email.equalsIgnoreCase(that.email);
                }
            } else if (!TextUtils.isEmpty(email) && email.equals(that.email)) {
                    return true;
            } else{
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(email)) {
            return 0;
        }
        // The key mirrors equals, so addresses that differ only in case hash alike.
        String key = TextUtils.isEmpty(getDomain()) ? email : getAddress() + "@" + getDomain();
        return key.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public int compareTo(Email another) {
        //Normal comparation if some email field is empty
        if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(another.email)){
            //Comparison between two same domain
            if (getDomain().equalsIgnoreCase(another.getDomain())
                    && getDomain().equalsIgnoreCase("gmail.com")) {
                // For two gmail.com addresses, dots in the local part are ignored, so "j.doe" and
                // "jdoe" compare as 0.
                return getAddress().replace(".", "").compareTo(
                        another.getAddress().replace(".", ""));

            }
            //Facebook addresses go last
            if (!getDomain().equalsIgnoreCase(another.getDomain())) {
                if (getDomain().equalsIgnoreCase("facebook.com")) {
                    return 1;
                }
                if (another.getDomain().equalsIgnoreCase("facebook.com")) {
                    return -1;
                }
            }
            return (getDomain() + getAddress()).compareTo(another.getDomain()
                    + another.getAddress());
        } else {
            // An empty address sorts before a non-empty one, and two empty ones are equal.
            return TextUtils.isEmpty(email) ? (TextUtils.isEmpty(another.email) ? 0 : -1) : 1;
        }
	}
}
