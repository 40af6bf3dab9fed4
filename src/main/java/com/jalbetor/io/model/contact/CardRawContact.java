/*
 * A raw contact that also carries a card identifier string.
 */
package com.jalbetor.io.model.contact;

public class CardRawContact extends RawContact{
	public String cardId;
}
