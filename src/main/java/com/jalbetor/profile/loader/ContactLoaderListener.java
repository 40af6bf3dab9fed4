package com.jalbetor.profile.loader;

import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.loader.model.CallLog;
import com.jalbetor.profile.loader.model.FullContact;

import java.util.ArrayList;

/**
 * What a profile shows as its contact loads and changes: the contact loader and its callbacks,
 * the post tasks and the user's actions report here.
 */
public interface ContactLoaderListener {

    /**
     * View.VISIBLE while the loader asks the backend, View.GONE when it is done.
     */
    void onShowProgress(int visibility);

    void onContactLoadComplete(FullContact contact);

    void onRefreshedComplete(FullContact contact);

    void onErrorLoading(FullContact contact);

    void onNeedsAskName(FullContact contact);

    void onNeedsConfirmation(FullContact contact);

    void onRefreshMenuOptions();

    void onShowProfile(String minmatchPhones, String normalizedPhones, boolean isSpam);

    void onShowCallLog(CallLog callLog);

    void onShowSpam(Boolean isSpam);

    void onShowRelations(ArrayList<RawContact> relations);

    void onContactMarkedAsFavorite(boolean favorite);

    void onContactMarkedAsSpam(boolean spam);

    void onContactNameConfirmed(boolean confirmed);

    void onContactNameGiven(String name);

    void onContactSaved();
}
