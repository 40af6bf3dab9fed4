/*
 * Holds one postal address of a contact with optional coordinates. It turns the address into a
 * one-line display string and into a geo: URI for map apps. Equality and hashing use only the text
 * fields, not type, zip or coordinates.
 */
package com.jalbetor.io.model.contact;

import android.net.Uri;

import com.jalbetor.io.model.contact.types.AddressType;

import java.io.Serializable;

public class Address implements Serializable {
	private static final long serialVersionUID = 8682127420805280084L;

	public AddressType type;
	public String address1;
	public String address2;
	public String city;
	public String country;
	public String state;
	public String zip;
	public float latitude;
	public float longitude;

	/**
	 * Returns address1 as is when it is not blank, else address2; only when both are blank does it
	 * join city, state, country and zip. For example, city "Austin", state "TX" and zip "78701"
	 * give "Austin, TX 78701". Returns an empty string, never null, when every field is blank.
	 */
	public String getFormattedAddress() {
		String resp = "";
		if (address1 != null && address1.trim().length() > 0) {
			resp = address1;
		} else if (address2 != null && address2.trim().length() > 0) {
			resp = address2;
		} else if ((city != null && city.trim().length() > 0)
				|| (state != null && state.trim().length() > 0)
				|| (zip != null && zip.trim().length() > 0)
				|| (country != null && country.trim().length() > 0)) {
			StringBuilder sb = new StringBuilder();
			if (city != null && city.trim().length() > 0) {
				sb.append(city).append(", ");
			}
			if (state != null && state.trim().length() > 0) {
				sb.append(state).append(" ");
			}
			if (country != null && country.trim().length() > 0) {
				sb.append(country).append(" ");
			}
			if (zip != null && zip.trim().length() > 0) {
				sb.append(zip);
			}
			resp = sb.toString();
		}
		return resp;
	}

	public String getAddressForMap() {
		String resp = null;
		// A 0,0 pair counts as no coordinates. Any nonzero value yields a URI built from
		// String.valueOf of the floats, e.g. "geo:12.5,-3.25?z=1".
		if (latitude != 0 || longitude != 0) {
			resp = String.format("geo:%1$s,%2$s?z=%3$s",
					String.valueOf(latitude), String.valueOf(longitude),
					String.valueOf("1"));
		} else {
			String add = getFormattedAddress();
			// Without coordinates, the formatted address becomes a URI-encoded query. The result
			// is set back to null when that address is blank, so callers must check for null.
			resp = String.format("geo:0,0?q=loc:%1$s", Uri.encode(add.trim()));
			if (add.trim().length() <= 0) {
				resp = null;
			}
		}
		return resp;
	}

	/**
	 * Compares address1, address2, city, country and state as null-safe strings; type, zip and
	 * coordinates are ignored. hashCode hashes the same five fields, so equal addresses hash
	 * alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Address address = (Address) o;

		if (address1 != null ? !address1.equals(address.address1)
				: address.address1 != null)
			return false;
		if (address2 != null ? !address2.equals(address.address2)
				: address.address2 != null)
			return false;
		if (city != null ? !city.equals(address.city) : address.city != null)
			return false;
		if (country != null ? !country.equals(address.country)
				: address.country != null)
			return false;
		if (state != null ? !state.equals(address.state) : address.state != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = address1 != null ? address1.hashCode() : 0;
		result = 31 * result + (address2 != null ? address2.hashCode() : 0);
		result = 31 * result + (city != null ? city.hashCode() : 0);
		result = 31 * result + (state != null ? state.hashCode() : 0);
		result = 31 * result + (country != null ? country.hashCode() : 0);
		return result;
	}
}
