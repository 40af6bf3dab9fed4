/*
 * Holds a status post's message, links, time and media details.
 */
package com.jalbetor.io.model.contact.contact;

import android.text.TextUtils;

import java.io.Serializable;

public class StatusUpdate implements Serializable {

	public String  statusId;
	public String  statusUrl;
	public long time;
	public String  message;
	public String  previewPictureUrl;
	public String  mediaUrl;
	public String  mediaDescription;
	public String  mediaContentType;
	
	/**
	 * True only when message is null or empty and mediaUrl, statusUrl and statusId are all null.
	 * The time and preview fields are ignored.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(message) && 
				mediaUrl == null && statusUrl == null && statusId == null;		
	}
}
