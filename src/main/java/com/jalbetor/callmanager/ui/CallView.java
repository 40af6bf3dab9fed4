/*
 * Contract for a call screen view that receives the profile loading state, the phone number and
 * the resolved contact.
 */
package com.jalbetor.callmanager.ui;

import com.jalbetor.profile.loader.model.FullContact;

public interface CallView {
    public enum CallState {
        identifying,
        no_data_while_on_call,
        not_identified,
        identified,
        private_number
    }

    public void setProfileLoadingState(CallState state);
    public void setPhoneNumber(String phoneNumber);
    public void setContact(FullContact contact);
}
