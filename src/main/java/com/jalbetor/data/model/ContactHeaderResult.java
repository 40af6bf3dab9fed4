/*
 * Plain mutable holder of a contact's id, picture, name and phone, typed as DBResult.
 */
package com.jalbetor.data.model;

public class ContactHeaderResult implements DBResult {
	
	public long id;
	public String picture;
	public String name;
	public String phone;

}
