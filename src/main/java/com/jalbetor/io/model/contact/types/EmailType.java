/*
 * Labels an email address as home, work or other.
 */
package com.jalbetor.io.model.contact.types;

import java.io.Serializable;

public enum EmailType implements Serializable {
	home, work, other;
}
