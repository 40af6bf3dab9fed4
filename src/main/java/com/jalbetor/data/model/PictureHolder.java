/*
 * Mutable holder that pairs a Picture with a timestamp and a cloud string.
 */
package com.jalbetor.data.model;

import com.jalbetor.io.model.contact.contact.Picture;

public class PictureHolder {

	public Picture picture;
	public long timeStamp;
	public String cloud;
}
