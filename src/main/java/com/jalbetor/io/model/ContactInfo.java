/*
 * Holds one contact together with its call log, spam flag and a loading-started flag, and forwards
 * each change to an optional ContactInfoListener. Every dispatch requires both a listener and a
 * non-null contact, so updates made while the contact is null are not delivered at that moment.
 * setContactInfoInterface replays the current state to a newly attached listener, so a listener
 * attached late still receives everything.
 */
package com.jalbetor.io.model;

import com.jalbetor.profile.loader.model.CallLog;
import com.jalbetor.profile.loader.model.FullContact;

/**
 * Used to obtain contact info, call logs and spam info
 */
public class ContactInfo {
    private FullContact contact;
    private boolean isSpammer;
    private CallLog logs;
    private boolean isContactLoadingStarted;

    private ContactInfoListener mContactInfoListener;

    /**
     * No listener exists yet during construction, so this dispatch does nothing.
     */
    public ContactInfo(FullContact contact) {
        this.contact = contact;
        dispatchContactInfo(contact);
    }

    /**
     * Clears state without notifying the listener. It leaves isContactLoadingStarted and the
     * listener in place.
     */
    public void resetContactInfo() {
        this.logs = null;
        this.contact = null;
        this.isSpammer = false;
    }

    /**
     * The flag is never cleared afterwards, so every later listener attach replays
     * onContactLoadingStarted.
     */
    public void setIsContactLoadingStarted() {
        this.isContactLoadingStarted = true;
        dispatchOnContactLoadingStarted();
    }

    public FullContact getContact() {
        return contact;
    }

    public void setContact(FullContact contact) {
        this.contact = contact;
        dispatchContactInfo(contact);
    }

    public CallLog getCallLog() {
        return logs;
    }

    public void setCallLog(CallLog logs) {
        this.logs = logs;
        dispatchLatestCallsAndMessages(logs);
    }

    public boolean getIsSpammer() {
        return isSpammer;
    }

    public void setIsSpammer(boolean isSpammer) {
        this.isSpammer = isSpammer;
        dispatchSpamRating(isSpammer);
    }

    private void dispatchContactInfo(FullContact contact) {
        if (mContactInfoListener != null && contact != null) {
            mContactInfoListener.loadContactInfo(contact);
        }
    }

    private void dispatchLatestCallsAndMessages(CallLog logs) {
        // The gate checks the contact, not logs, so setCallLog(null) passes null to the listener
        // when a contact is present.
        if(mContactInfoListener != null && contact != null) {
            mContactInfoListener.loadLatestCallsAndMessages(logs);
        }
    }

    private void dispatchSpamRating(boolean isSpammer) {
        if(mContactInfoListener != null && contact != null) {
            mContactInfoListener.loadSpamRating(isSpammer);
        }
    }

    private void dispatchOnContactLoadingStarted() {
        if(mContactInfoListener != null && contact != null) {
            mContactInfoListener.onContactLoadingStarted();
        }
    }
    /**
     * Replays state in this order: the contact, the call log if it is non-null, the spam rating
     * (always sent, even when false), then loading-started if it is set. Passing null turns every
     * dispatch into a no-op.
     */
    public void setContactInfoInterface(ContactInfoListener contactInfoListener) {
        mContactInfoListener = contactInfoListener;
        dispatchContactInfo(contact);
        if (logs != null) {
            dispatchLatestCallsAndMessages(logs);
        }
        dispatchSpamRating(isSpammer);
        if (isContactLoadingStarted) {
            dispatchOnContactLoadingStarted();
        }
    }

    public interface ContactInfoListener {
        void loadContactInfo(FullContact contact);
        void loadLatestCallsAndMessages(CallLog logs);
        void loadSpamRating(boolean isSpammer);
        void onContactLoadingStarted();
    }
}
