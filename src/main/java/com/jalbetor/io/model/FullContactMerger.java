/*
 * Merges the weighted fields of a second contact into a base contact in place. For each field kind
 * handled, every entry of newContact that the base's set does not already contain is re-added
 * through the base's add method, with its own source, weight and value. Because pictures go
 * through addPicture, a picture from a source the base already has is not added but may fill in a
 * missing largeUrl. The rating replaces the base's only when newContact has one. The base's ID,
 * display name and flags are left untouched.
 */
package com.jalbetor.io.model;

import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Education;
import com.jalbetor.io.model.contact.Event;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.io.model.contact.StatusUpdate;
import com.jalbetor.io.model.contact.Work;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.io.model.profile.WeightedField;

public class FullContactMerger {

    /**
     * baseContact must be the concrete class because the add methods live on FullContactImpl,
     * while newContact only needs the FullContact getters. Containment uses WeightedField's own
     * equality, so this method never re-adds an equal entry.
     */
    public static void mergeContacts(FullContactImpl baseContact, FullContact newContact){

        for(WeightedField<Name> name : newContact.getNames()){
            if(!baseContact.getNames().contains(name))
                baseContact.addName(name.getSource(), name.getWeight(), name.getValue());
        }

        for(WeightedField<Address> address : newContact.getAddresses()){
            if(!baseContact.getAddresses().contains(address))
                baseContact.addAddress(address.getSource(), address.getWeight(), address.getValue());
        }

        for(WeightedField<Work> work : newContact.getWorks()){
            if(!baseContact.getWorks().contains(work))
                baseContact.addWork(work.getSource(), work.getWeight(), work.getValue());
        }

        for(WeightedField<Education> education : newContact.getEducations()){
            if(!baseContact.getEducations().contains(education))
                baseContact.addEducation(education.getSource(), education.getWeight(), education.getValue());
        }

        for(WeightedField<String> url : newContact.getURLS()){
            if(!baseContact.getURLS().contains(url))
                baseContact.addURL(url.getSource(), url.getWeight(), url.getValue());
        }

        for(WeightedField<Picture> picture : newContact.getPictures()){
            if(!baseContact.getPictures().contains(picture))
                baseContact.addPicture(picture.getSource(), picture.getWeight(), picture.getValue());
        }

        for(WeightedField<String> about : newContact.getAbouts()){
            if(!baseContact.getAbouts().contains(about))
                baseContact.addAbout(about.getSource(), about.getWeight(), about.getValue());
        }

        for(WeightedField<Event> event : newContact.getEvents()){
            if(!baseContact.getEvents().contains(event))
                baseContact.addEvent(event.getSource(), event.getWeight(), event.getValue());
        }

        for(WeightedField<Phone> phone : newContact.getPhones()){
            if(!baseContact.getPhones().contains(phone))
                baseContact.addPhone(phone.getSource(), phone.getWeight(), phone.getValue());
        }

        for(WeightedField<String> nickname : newContact.getNickNames()){
            if(!baseContact.getNickNames().contains(nickname))
                baseContact.addNickname(nickname.getSource(), nickname.getWeight(), nickname.getValue());
        }

        for(WeightedField<StatusUpdate> status : newContact.getStatusUpdates()){
            if(!baseContact.getStatusUpdates().contains(status))
                baseContact.addStatusUpdate(status.getSource(), status.getWeight(), status.getValue());
        }

        // The rating and its item ID are copied as a pair, so the ID stays with the rating it came
        // with; a null rating keeps the base's pair.
        if (newContact.getRating() != null) {
            baseContact.setRating(newContact.getRating());
            baseContact.setRatingItemId(newContact.getRatingItemId());
        }
    }

}
