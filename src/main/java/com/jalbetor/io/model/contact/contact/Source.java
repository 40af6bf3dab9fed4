/*
 * Pairs a numeric source id with that source's item id string.
 */
package com.jalbetor.io.model.contact.contact;

import java.io.Serializable;

public class Source implements Serializable {

	public long sourceId;
	public String sourceItemId;	
}
