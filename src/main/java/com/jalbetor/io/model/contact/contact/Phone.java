package com.jalbetor.io.model.contact.contact;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.jalbetor.io.model.contact.types.PhoneType;

import java.io.Serializable;

/**
 * Special objects to represent phone information.
 */
public class Phone extends PinnableField implements Serializable {

	private static final long serialVersionUID = 8804742203568854767L;

	public static final String PRIVATE_NUMBER = "-2";

	public PhoneType type;
	public String original;
	public long normalized;
    public long countryCode;
    public boolean verified;
    public int verifiedCode;

	/*--------------------- Static functions ----------------------*/

	/**
	 * Check if a phone is private or not
	 * @param sOriginal The original number
	 * @return <tt>true</tt> if the phone is private | <tt>false</tt> otherwise
	 */
	public static boolean isPrivate(String sOriginal){
		// Blank, "-2" or "-1" originals all count as private numbers.
		return TextUtils.isEmpty(sOriginal) || sOriginal.equals(PRIVATE_NUMBER) || sOriginal.equalsIgnoreCase("-1");
	}

	@Override
	public boolean equals(Object o){
		if (this == o) return true;
		// Exact class check, so a subclass instance is never equal to a Phone.
		if (o == null || Phone.class != o.getClass()) return false;

		// Uses the platform's loose phone number comparison on the original strings, so
		// differently formatted numbers can match.
		return  PhoneNumberUtils.compare(original, ((Phone) o).original);
	}

	@Override
	public int hashCode(){
		// Hash is built from the trailing digits of original that the loose comparison in
		// equals always checks, so numbers that compare equal hash the same.
		String sMinMatch = PhoneNumberUtils.toCallerIDMinMatch(PhoneNumberUtils.stripSeparators(original));
		return sMinMatch == null ? 0 : sMinMatch.hashCode();
	}

    /*--------------------- Public functions ----------------------*/

    /**
     * Check if the phon is private
     * @return <tt>true</tt> if the phone is private | <tt>false</tt> otherwise
     */
    public boolean isPrivate() {
        return Phone.isPrivate(original);
    }

}
