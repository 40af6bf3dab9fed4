package com.jalbetor.io.model.contact.contact;

import java.util.ArrayList;

/**
 * Object to split contact in groups
 */
public class Contact {

	/**
	 * Raw contacts grouped together under the single groupId below.
	 */
	public ArrayList<RawContact> contacts;
	public long groupId;

}
