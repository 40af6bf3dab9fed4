/*
 * Stores the parts of a postal address plus optional coordinates, and turns them into display text
 * or an Android geo URI. getAddressForMap prefers the coordinates and otherwise encodes the text
 * built by getFormattedAddressOneLine. getFormattedAddress is a separate, shorter summary that
 * shows only the first non-blank line.
 */
package com.jalbetor.io.model.contact.contact;

import android.net.Uri;
import android.text.TextUtils;

import com.jalbetor.io.model.contact.types.AddressType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Special objects to represent an address information.
 */
public class Address extends PinnableField implements Serializable {

	private static final long serialVersionUID = 8682127420805280084L;

	public AddressType type;
	public String address1;
	public String address2;
	public String city;
	public String state;
	public String country;
	public String zip;
	/** Both are 0 when the position is unknown */
	public float latitude, longitude;

	/**
	 * Return the formatted address given all the information
	 * @return The formatted adress.
	 */
	public String getFormattedAddress() {
		String address;
		// Here blank means null or only whitespace. A non-blank address1 wins, then address2, then
		// a city/state/country/zip line; e.g. address1 empty, address2 null, city "Austin", zip
		// "78701" gives "Austin, 78701".
		if (null == address1 || address1.trim().length() <= 0) {
			if (null != address2 && address2.trim().length() > 0) {
				address = address2;
			} else {
				if ((null == city || city.trim().length() <= 0)
						&& (null == state || state.trim().length() <= 0)
						&& (null == zip || zip.trim().length() <= 0)
						&& (null == country || country.trim().length() <= 0)) {
					address = "";
				} else {

					StringBuilder addressBuilder = new StringBuilder();

					if (null != city && city.trim().length() > 0)
						addressBuilder.append(city).append(", ");

					if (null != state && state.trim().length() > 0)
						addressBuilder.append(state).append(" ");

					if (null != country && country.trim().length() > 0)
						addressBuilder.append(country).append(" ");

					if (null != zip && zip.trim().length() > 0)
						addressBuilder.append(zip);

					address = addressBuilder.toString();
				}
			}
		} else {
			address = address1;
		}
		return address;
	}

	/**
	 * Return the formatted address in one line given all the information
	 * @return The formatted adress.
	 */
	public String getFormattedAddressOneLine() {
		ArrayList<String> aAddress = new ArrayList<String>();

		if(!TextUtils.isEmpty(address1))
			aAddress.add(address1);
		// A part is skipped when its text already appears inside the parts joined so far, so a
		// city written into address1 is not repeated. This is a substring test, so "York" is
		// dropped after "New York", and a whitespace-only part counts as present.
		if(!TextUtils.isEmpty(address2) && !TextUtils.join(" ", aAddress).contains(address2))
			aAddress.add(address2);
		if(!TextUtils.isEmpty(city) && !TextUtils.join(" ", aAddress).contains(city))
			aAddress.add(city);
		if(!TextUtils.isEmpty(state) && !TextUtils.join(" ", aAddress).contains(state))
			aAddress.add(state);
		if(!TextUtils.isEmpty(zip) && !TextUtils.join(" ", aAddress).contains(zip))
			aAddress.add(zip);
		if(!TextUtils.isEmpty(country) && !TextUtils.join(" ", aAddress).contains(country))
			aAddress.add(country);

		return TextUtils.join(", ", aAddress);
	}

	/**
	 * Return the address value for map *
	 * @return The formatted adress.
	 */
	public String getAddressForMap() {
		String resp;
		//Use latitude & longitude if it exists
		if((latitude != 0 || longitude != 0)){
			resp = String.format(Locale.US, "geo:%1$f,%2$f?q=%1$f,%2$f&z=1", latitude, longitude);
		} else {
			String oneLine = getFormattedAddressOneLine().trim();
			resp = String.format("geo:0,0?q=loc:%1$s", Uri.encode(oneLine));
			// An empty one-line address yields null, so callers must handle having nothing to map.
			if(oneLine.length() <= 0){
				resp = null;
			}
		}
		return resp;
	}
}
