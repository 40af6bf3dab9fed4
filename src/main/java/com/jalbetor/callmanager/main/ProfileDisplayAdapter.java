/*
 * Receives a loaded contact and a CallView loading state for display.
 */
package com.jalbetor.callmanager.main;

import com.jalbetor.callmanager.ui.CallView;
import com.jalbetor.profile.loader.model.FullContact;

public interface ProfileDisplayAdapter {

    void setContact(FullContact contact);
    void setLoadingState(CallView.CallState state);

}
