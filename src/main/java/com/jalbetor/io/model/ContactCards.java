/*
 * Plain holder of three raw contact cards: personal, work and global.
 */
package com.jalbetor.io.model;

import com.jalbetor.io.model.contact.CardRawContact;

public class ContactCards {
	public CardRawContact personal;
	public CardRawContact work;
	public CardRawContact global;
}
