/*
 * Minimal contact view: ids, item id, sources, phone and lookup, low-res photo, display name and
 * its normalized first letter, and hidden and deleted flags.
 */
package com.jalbetor.io.model.interfaces;

public interface BasicContact {
	long getID();
	long getLocalId();
	String getItemId();
	String getContactSources();
	String getPhoneLookup();
	String getPhotoURILowRes();
	String getPhone();
	String getDisplayName();
	String getFirstLetterNormalized();
	boolean hasPhone();
	String getFormattedPhone();
	String getSupplyName();
	boolean isHidden();
	boolean isDeleted();
}
