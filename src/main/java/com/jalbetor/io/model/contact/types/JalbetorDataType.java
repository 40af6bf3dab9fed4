package com.jalbetor.io.model.contact.types;

/**
 * Names contact data categories, matching RawContact fields such as phone and work.
 */
public enum JalbetorDataType {
	name, phone, email, event, nickname, address, work, picture, url;
}
