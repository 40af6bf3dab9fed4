/*
 * Kinds of dated event stored for a contact, ending in other.
 */
package com.jalbetor.io.model.contact.types;

import java.io.Serializable;

public enum EventType implements Serializable {
	birthday, anniversary, foundedYear, other;
}
