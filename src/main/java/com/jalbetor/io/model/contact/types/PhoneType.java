/*
 * Labels a phone number: home, work, mobile, pager, fax or other.
 */
package com.jalbetor.io.model.contact.types;

import java.io.Serializable;

public enum PhoneType implements Serializable {
	home, work, mobile, pager, fax, other;
}
