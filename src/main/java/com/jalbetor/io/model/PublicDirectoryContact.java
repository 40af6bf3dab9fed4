/*
 * Plain holder for a phone number, its spamScore and per-origin GlobalContact entries.
 */
package com.jalbetor.io.model;

import java.util.List;

public class PublicDirectoryContact {
	public String phone;
	
	public int spamScore;
	
	public List<GlobalContact> origins; 	
}
