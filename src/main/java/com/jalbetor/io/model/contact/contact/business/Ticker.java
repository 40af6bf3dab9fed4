/*
 * A ticker name paired with its exchange, both free strings.
 */
package com.jalbetor.io.model.contact.contact.business;

import java.io.Serializable;

public class Ticker implements Serializable {
	public String name;
	public String exchange;
}
