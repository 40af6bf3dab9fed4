package com.jalbetor.io.model.contact.contact.business;

/**
 * Spans for a single day; intervals may hold several ranges.
 */
public class OpeningTimes {
	public String day;
	public OpeningRange[] intervals;
}
