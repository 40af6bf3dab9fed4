/*
 * Clock time as separate hour and minute ints, with no range check.
 */
package com.jalbetor.io.model.contact.contact.business;

import java.io.Serializable;

public class TimePoint implements Serializable {
	public int hour;
	public int minute;
}
