/*
 * Exposes the BasicContact behind a favorite entry.
 */
package com.jalbetor.io.model.interfaces;

public interface Favorite {
	BasicContact getContact();	
}
