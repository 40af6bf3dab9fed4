/*
 * One int per contact data category, from phone to status update, mirroring the fields of
 * RawContact.
 */
package com.jalbetor.io.model.interfaces;

public interface Weight {
	int getPhone();
	int getName();
	int getEmail();
	int getEvent();
	int getAbout();
	int getAddress();
	int getPicture();
	int getEducation();
	int getWork();
	int getUrl();
	int getStatusUpdate();
}
