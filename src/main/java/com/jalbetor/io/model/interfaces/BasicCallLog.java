/*
 * Accessors for a log entry's number, type, content, date and thread id; the boxed Long values may
 * be null.
 */
package com.jalbetor.io.model.interfaces;

public interface BasicCallLog {
	String getPhoneNumber();
	String getCallLogType();
	String getCallLogContent();
	Long getLogDate();
	Long getThreadId();
}
