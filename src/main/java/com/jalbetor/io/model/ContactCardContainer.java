/*
 * Holder with one public field wrapping the personal, work and global cards.
 */
package com.jalbetor.io.model;

public class ContactCardContainer {
	
	public ContactCards cards;
}
