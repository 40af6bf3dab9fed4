/*
 * Builds the texts a contact profile header shows from a FullContact and a spam flag passed in by
 * the caller. The constructor copies the work details, one-line address, area-code location and
 * per-network "about" texts into fields. It then fills a two-slot optionalInfo array from those
 * fields, so the build steps must keep their order. The title, subtitle and additional-info
 * getters choose among these prepared values and string resources. Which one they pick depends on
 * whether the number is private, whether the contact is in the address book or needs a name,
 * whether it needs confirmation, and isSpammer.
 */
package com.jalbetor.ui.presenter;

import android.text.TextUtils;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.model.contact.contact.Address;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.io.model.profile.WeightedFieldSet;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.util.PhoneUtils;

public class ContactFingerprintPresenter {

    private FullContact fullContact;
    private boolean isMarkedAsSpam;

    private String currentCompany;
    private String currentPosition;
    private String address;
    private String areaLocationInfo;

    private String facebookAbout;
    private String twitterAbout;
    private String linkedinAbout;

    /**
     * Filled by buildOptionalInfo. Slot 0 feeds getContactSubtitle and slot 1 feeds
     * getContactAditionalInfo, and a slot with no candidate stays null.
     */
    private String [] optionalInfo = new String[2];

    public ContactFingerprintPresenter(FullContact fullContact, boolean isMarkedAsSpam){
        this.isMarkedAsSpam = isMarkedAsSpam;
        this.fullContact = fullContact;

        // buildOptionalInfo must run last because it reads the fields the four earlier steps set.
        buildWorkInfo();
        buildAddress();
        buildAreaLocationInfo();
        buildAbouts();
        buildOptionalInfo();
    }

    private void buildWorkInfo() {
        Work work = fullContact.getDisplayWork();
        if (work != null) {
            currentCompany = work.company;
            currentPosition = work.position;
        }
    }

    private void buildAddress() {
        Address oAddress = fullContact.getAddress();
        if (oAddress != null) {
            address = oAddress.getFormattedAddressOneLine();
        }
    }

    private void buildAreaLocationInfo() {
        areaLocationInfo = PhoneUtils.getAreaCodeLocation(fullContact.getRequestedPhoneNumber());
    }

    private void buildAbouts() {

        WeightedFieldSet<WeightedField<String>> abouts = fullContact.getAbouts();
        // getAbouts must return a non-null set here. Only facebook, twitter and linkedin sources
        // are kept, matched without regard to case. If two entries share a source, the one
        // iterated later overwrites the earlier.
        if (!abouts.isEmpty()) {
            for (WeightedField<String> about : abouts) {
                if (about.getSource().equalsIgnoreCase("facebook")) {
                    facebookAbout = about.getValue();
                } else if (about.getSource().equalsIgnoreCase("twitter")) {
                    twitterAbout = about.getValue();
                } else if (about.getSource().equalsIgnoreCase("linkedin")) {
                    linkedinAbout = about.getValue();
                }
            }
        }

    }


    /**
     * Takes the first two non-null candidates in priority order and stops once both slots are
     * used. For example, a non-institution contact with no position, company "Acme" and a LinkedIn
     * about "Engineer" gets ["Acme", "Engineer"].
     */
    private void buildOptionalInfo() {

        int index = 0;

        // Institution-sourced contacts consider only the address, then the area location. Work
        // details and about texts are never used for them.
        if (fullContact.isInstitutionSourced()) {
            if (address != null) {
                optionalInfo[index] = address;
                index++;
                if (index > 1) return;
            }

            if (areaLocationInfo != null) {
                optionalInfo[index] = areaLocationInfo;
                index++;
                if (index > 1) return;
            }
        } else {
            if (currentPosition != null) {
                optionalInfo[index] = currentPosition;
                index++;
                if (index > 1) return;
            }

            if (currentCompany != null) {
                optionalInfo[index] = currentCompany;
                index++;
                if (index > 1) return;
            }

            if (linkedinAbout != null) {
                optionalInfo[index] = linkedinAbout;
                index++;
                if (index > 1) return;
            }

            if (address != null) {
                optionalInfo[index] = address;
                index++;
                if (index > 1) return;
            }

            if (areaLocationInfo != null) {
                optionalInfo[index] = areaLocationInfo;
                index++;
                if (index > 1) return;
            }

            if (twitterAbout != null) {
                optionalInfo[index] = twitterAbout;
                index++;
                if (index > 1) return;
            }

            if (facebookAbout != null) {
                optionalInfo[index] = facebookAbout;
                index++;
                if (index > 1) return;
            }

        }
    }

    public boolean isRated(){
        return fullContact.getRatings().size() != 0;
    }

    public float getRating(){
        // Call only when isRated is true. With an empty ratings collection, iterator().next()
        // throws NoSuchElementException. Otherwise the first rating in iteration order is
        // returned.
        return fullContact.getRatings().iterator().next().rating;
    }

    public boolean needsAskNameAction(){
        return !fullContact.isInAddressBook() && fullContact.needsAskName();
    }

    public String getContactTitle(){

        // Checked in this order: a private number shows the private label. A contact in the
        // address book, or one that needs no name, shows its display name. Otherwise a spammer
        // shows the potential-spammer title, and anyone else shows the formatted phone number.
        return fullContact.isPrivateNumber() ?
                    JalbetorApplication.getAppContext().getString(R.string.private_number)
                : (fullContact.isInAddressBook() || !fullContact.needsAskName()) ?
                    fullContact.getDisplayName() :
                    isSpammer() ?
                        JalbetorApplication.getAppContext().getString(R.string.profile_potential_spammer_title) :
                        getPresentedPhoneNumber();

    }

    @SuppressWarnings("VariableNotUsedInsideIf")
    public String getContactSubtitle(){
        // Private numbers get a description. A known contact (in the address book, or needing no
        // name) shows the spammer title when isSpammer is true. Otherwise it shows the area
        // location if it needs confirmation, else optionalInfo[0]. Unknown contacts show the area
        // location, which may be null.
        return fullContact.isPrivateNumber() ?
                    JalbetorApplication.getAppContext().getString(R.string.private_caller_description) :
               (fullContact.isInAddressBook() || !fullContact.needsAskName()) ?
                   (fullContact.needsConfirmation() ? (isSpammer() ?
                                                          JalbetorApplication.getAppContext().getString(R.string.profile_potential_spammer_title)
                                                      :
                                                          areaLocationInfo)
                                                    :
                                                       isSpammer() ?
                                                           JalbetorApplication.getAppContext().getString(R.string.profile_potential_spammer_title)
                                                            :
                                                       optionalInfo[0] )
                   :
               areaLocationInfo;
    }

    @SuppressWarnings("VariableNotUsedInsideIf")
    public String getContactAditionalInfo() {

        String aditionalInfo = null;

        if (!fullContact.isPrivateNumber()) {

            if (fullContact.isInAddressBook() || !fullContact.needsAskName()) {

                // For a known contact, needing confirmation wins over spam status. A spammer that
                // needs no confirmation shows the area location, because the subtitle already
                // shows the spammer title.
                aditionalInfo =
                        fullContact.needsConfirmation() ?
                            JalbetorApplication.getAppContext().getString(R.string.ugc_unverified_caller) :
                            (isSpammer() ? areaLocationInfo : optionalInfo[1]);
            } else {
                // For an unknown spammer the title is the spammer label, so the formatted number
                // moves here. Other unknown contacts get null.
                aditionalInfo = isSpammer() ? getPresentedPhoneNumber() : null;
            }

        }
        return aditionalInfo;
    }

    public String getContactShortName() {
        // Returns the title up to its first space, so "Ana Lopez" gives "Ana". Null, empty or
        // single-word titles come back unchanged.
        String firstWord = getContactTitle();

        if (!TextUtils.isEmpty(firstWord) && firstWord.contains(" ")) {
            firstWord = firstWord.substring(0, firstWord.indexOf(" "));
        }
        return firstWord;
    }

    private String getPresentedPhoneNumber(){
        return PhoneUtils.formatNumber(JalbetorApplication.getAppContext(), fullContact.getRequestedPhoneNumber());
    }

    public boolean isSpammer(){
        // True if either the caller's flag or the contact's own spam state is set.
        return isMarkedAsSpam || fullContact.isSpam();
    }

}
