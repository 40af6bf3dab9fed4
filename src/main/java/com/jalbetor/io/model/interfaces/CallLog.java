/*
 * Call entry with date, type, original and used numbers, contact state, spam flag and matched
 * contact.
 */
package com.jalbetor.io.model.interfaces;

public interface CallLog {
	long getCallDate();
	int getCallType();
	String getOriginalPhoneUsedForCalling();
	String getPhoneUsedForCalling();
    int getContactState();
    boolean isSpammer();
    BasicContact getContact();
}
