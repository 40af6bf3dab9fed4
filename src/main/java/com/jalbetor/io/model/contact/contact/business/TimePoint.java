package com.jalbetor.io.model.contact.contact.business;

/**
 * Time of day as separate hour and minute ints; ranges are unchecked.
 */
public class TimePoint {
	public int hour;
	public int minute;
}
