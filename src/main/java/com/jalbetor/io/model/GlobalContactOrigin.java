/*
 * Serializable pair of origin name and item ID; toString renders them as "[name, id]".
 */
package com.jalbetor.io.model;

import java.io.Serializable;

public class GlobalContactOrigin implements Serializable {
	private static final long serialVersionUID = -1260630867031909293L;
	public String originName;
	public String originItemId;
	@Override
	public String toString() {
		return "[" + originName + ", " + originItemId + "]"; 
	}
}
