package com.jalbetor.io.model.contact.contact.business;

/**
 * One open-to-close span, each end given as a TimePoint.
 */
public class OpeningRange {
	public TimePoint open;
	public TimePoint close;
}
