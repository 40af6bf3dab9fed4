package com.jalbetor.io.model.contact.contact.business;

/**
 * Pairs a ticker name with the exchange it belongs to.
 */
public class Ticker {
	public String name;
	public String exchange;
}
