/*
 * Business profile for a contact: size, specialties, industries, email domains, stock tickers,
 * weekly opening hours and institution type. It is Serializable so RawContact can carry it in a
 * Parcel.
 */
package com.jalbetor.io.model.contact.contact.business;

import com.jalbetor.io.model.contact.contact.PinnableField;
import com.jalbetor.io.model.contact.types.InstitutionType;

import java.io.Serializable;

public class BusinessInfo extends PinnableField implements Serializable  {

	public String peopleCount;
	public String[] specialties;
	public String[] industries;
	public String[] emailDomains;
	public Ticker[] tickers;
	public OpeningTimes[] openingTimes;
	public InstitutionType institutionType;
}
