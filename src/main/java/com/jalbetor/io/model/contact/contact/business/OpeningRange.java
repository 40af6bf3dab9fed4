/*
 * One open-to-close span, each end given as a TimePoint.
 */
package com.jalbetor.io.model.contact.contact.business;

import java.io.Serializable;

public class OpeningRange implements Serializable {
	public TimePoint open;
	public TimePoint close;
}
