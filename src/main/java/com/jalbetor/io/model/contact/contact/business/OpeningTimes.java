/*
 * Opening spans for one day; a day may list several intervals.
 */
package com.jalbetor.io.model.contact.contact.business;

import java.io.Serializable;

public class OpeningTimes implements Serializable {
	public String day;
	public OpeningRange[] intervals;
}
