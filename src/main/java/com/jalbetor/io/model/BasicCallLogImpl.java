/*
 * Takes a snapshot of the five values from another BasicCallLog when it is constructed, so later
 * reads return these stored values without consulting the source object again.
 */
package com.jalbetor.io.model;

import com.jalbetor.io.model.interfaces.BasicCallLog;

/**
 * Basic implementation of BasicCallLog interface
 */
public class BasicCallLogImpl implements BasicCallLog {
    Long date;
    Long threadId;
    String phoneNumber;

    String callLogType;
    String callLogContent;

    /**
     * logs must be non-null. The boxed Long fields keep whatever the source returned, including
     * null.
     */
    public BasicCallLogImpl(BasicCallLog logs) {
        date = logs.getLogDate();
        threadId = logs.getThreadId();
        phoneNumber = logs.getPhoneNumber();

        callLogType = logs.getCallLogType();
        callLogContent = logs.getCallLogContent();
    }

    @Override
    public Long getLogDate() {
        return date;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public Long getThreadId() {
        return threadId;
    }

    @Override
    public String getCallLogType() {
        return callLogType;
    }

    @Override
    public String getCallLogContent() {
        return callLogContent;
    }
}
