/*
 * Dated update for a contact, with a type, day, month and high-resolution photo URI.
 */
package com.jalbetor.io.model.interfaces;

public interface Update {
	public String getType();
	public int getDay();
	public int getMonth();
	public String getPhotoUriHigh();
	public BasicContact getContact();
}
