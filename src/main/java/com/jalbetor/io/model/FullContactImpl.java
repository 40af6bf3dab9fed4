/*
 * Holds one contact assembled from several sources. Each multi-valued field (names, phones,
 * pictures and so on) is a set of WeightedField entries that pair a value with the source it came
 * from and that source's weight; scalar fields hold identity, flags and rating. The add methods
 * wrap a value with its source and weight and put it into the matching set, and the getDefault
 * methods read back whichever entry the set's iterator yields first. Three static factories build
 * instances: one copies another FullContact, one converts a single-origin GlobalContact using
 * per-source weights, and one makes a placeholder non-contact around a bare phone number.
 */
package com.jalbetor.io.model;

import android.util.SparseArray;

import com.jalbetor.io.internal.Source;
import com.jalbetor.io.internal.Weight;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Education;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.Event;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.io.model.contact.StatusUpdate;
import com.jalbetor.io.model.contact.Work;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.util.SourcesCloudHelper;
import com.jalbetor.io.model.profile.WeightedFieldSet;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FullContactImpl implements FullContact {

    /**
     * A null ID or NON_CONTACT_ID makes isAContact return false; createEmptyContactWithPhone sets
     * the latter.
     */
    private String contactID;
    private String displayName;
    private String primaryPhoneNumber;
    private String[] contactSources;
    private boolean isHidden = false;
    private boolean isDeleted = false;
    /**
     * Written by setFavoriteDeleted and read by getLikeDeleted; it is a String, not a flag.
     */
    private String likeDeleted;
    /**
     * Written by setHasFavoriteRecord.
     */
    private boolean hasLikeRecord;
    private boolean isFavorite;
    private boolean isNameConfirmedByUser;
    /**
     * Keyed by raw contact ID, so a second attribution for the same ID replaces the first.
     */
    private Map<String, String> originAttributionsHTML = new HashMap<String, String>();
    /**
     * May hold the same ID more than once, since addRawContactId appends without checking.
     */
    private ArrayList<Long> rawContactIds  = new ArrayList<Long>();
    private ArrayList<String> localLookupKeys = new ArrayList<String>();

    private ConfirmedState confirmedState;

    /**
     * Maps a source name to that source's item ID, so each source keeps at most one item ID;
     * getSourceItemId reads it back and returns null for an unknown source.
     */
    private Map<String, String> sourceItemIds = new HashMap<String, String>();

    /**
     * The rating and ratingItemId are set together by create(GlobalContact) and by
     * FullContactMerger, so the item ID names the origin item the rating came from.
     */
    private Rating rating;
    private String ratingItemId;

    /**
     * Each set holds entries that carry source, weight and value. The setters below replace the
     * whole set object, so later add calls go into whatever set was passed in.
     */
    private Set<WeightedField<Name>> names = new WeightedFieldSet<WeightedField<Name>>();
    private Set<WeightedField<Address>> addresses = new WeightedFieldSet<WeightedField<Address>>();
    private Set<WeightedField<Work>> works = new WeightedFieldSet<WeightedField<Work>>();
    private Set<WeightedField<Education>> educations = new WeightedFieldSet<WeightedField<Education>>();
    private Set<WeightedField<String>> urls = new WeightedFieldSet<WeightedField<String>>();
    private Set<WeightedField<Picture>> pictures = new WeightedFieldSet<WeightedField<Picture>>();
    private Set<WeightedField<String>> abouts = new WeightedFieldSet<WeightedField<String>>();
    private Set<WeightedField<Event>> events = new WeightedFieldSet<WeightedField<Event>>();

    private Set<WeightedField<Email>> emails = new WeightedFieldSet<WeightedField<Email>>();
    private Set<WeightedField<Phone>> phones = new WeightedFieldSet<WeightedField<Phone>>();
    private Set<WeightedField<String>> nicknames = new WeightedFieldSet<WeightedField<String>>();
    private Set<WeightedField<StatusUpdate>> statusUpdates = new WeightedFieldSet<WeightedField<StatusUpdate>>();

    /**
     * Like the other plain add methods, this does no checking of its own and leaves any duplicate
     * handling to the set; addPicture is the one exception.
     */
    public void addName(String source, int weight, Name name){
        names.add(new WeightedField<Name>(source, weight, name));
    }

    public void addAddress(String source, int weight, Address address){
        addresses.add(new WeightedField<Address>(source, weight, address));
    }

    public void addWork(String source, int weight, Work work){
        works.add(new WeightedField<Work>(source, weight, work));
    }

    public void addEducation(String source, int weight, Education education){
        educations.add(new WeightedField<Education>(source, weight, education));
    }

    public void addURL(String source, int weight, String url){
        urls.add(new WeightedField<String>(source, weight, url));
    }

    /**
     * Through this method each source keeps at most one picture. If an entry from the same source
     * exists, the new picture is dropped. When the existing one has a null or empty largeUrl and
     * the new one has a non-empty largeUrl, that URL is copied into the existing Picture object in
     * place. Example: an entry from source S with largeUrl "" plus a new picture from S with
     * largeUrl u leaves one entry whose largeUrl is u. The new weight is ignored.
     */
    public void addPicture(String source, int weight, Picture picture){
        boolean alreadyAdded = false;
        for(WeightedField<Picture> pic : pictures){
            // Matches by source only; the existing entry's value and weight play no part in the
            // match.
            if(pic.getSource().equals(source)){
                alreadyAdded = true;
                if ((pic.getValue().largeUrl == null || pic.getValue().largeUrl.equals(""))
                	&& picture.largeUrl != null && !picture.largeUrl.equals("")){
                    pic.getValue().largeUrl = picture.largeUrl;
                }
                // Stops at the first match, so only one same-source entry is patched.
                break;
            }
        }
        if(!alreadyAdded){
            pictures.add(new WeightedField<Picture>(source, weight, picture));
        }
    }

    public void addAbout(String source, int weight, String about){
        abouts.add(new WeightedField<String>(source, weight, about));
    }

    public void addEvent(String source, int weight, Event event){
        events.add(new WeightedField<Event>(source, weight, event));
    }

    public void addEmail(String source, int weight, Email email){
        emails.add(new WeightedField<Email>(source, weight, email));
    }

    public void addPhone(String source, int weight, Phone phone){
        phones.add(new WeightedField<Phone>(source, weight, phone));
    }

    public void addNickname(String source, int weight, String nickname){
        nicknames.add(new WeightedField<String>(source, weight, nickname));
    }

    public void addStatusUpdate(String source, int weight, StatusUpdate statusUpdate){
        statusUpdates.add(new WeightedField<StatusUpdate>(source, weight, statusUpdate));
    }

    public void addOriginsAttributionHTML(String rawContactID, String originAttributionHTML) {
        originAttributionsHTML.put(rawContactID, originAttributionHTML);
    }

    public void addSourceItemID(String rawContactSourceName, String rawContactSourceItemID) {
        sourceItemIds.put(rawContactSourceName, rawContactSourceItemID);
    }

    public void addRawContactId(Long rawContactId) {
        rawContactIds.add(rawContactId);
    }

    public void addLocalLookupKey(String localLookupKey) {
        localLookupKeys.add(localLookupKey);
    }

    public String getContactID() {
        return contactID;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getPrimaryPhoneNumber(){
        return primaryPhoneNumber;
    }

    public String[] getContactSources() {
        return contactSources;
    }

    public boolean isHidden() {
        return isHidden;
    }
    public boolean isNameConfirmedByUser() {
        return isNameConfirmedByUser;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public String getLikeDeleted() {
        return likeDeleted;
    }

    public boolean hasLikeRecord() {
        return hasLikeRecord;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Returns false both for a missing ID and for the NON_CONTACT_ID marker, so placeholders made
     * by createEmptyContactWithPhone report false.
     */
    public boolean isAContact(){
        return !(getContactID() == null || getContactID().equals(NON_CONTACT_ID));
    }

    public ConfirmedState getConfirmedState() {
        return confirmedState;
    }

    public Rating getRating() {
        return rating;
    }

    public String getRatingItemId() {
        return ratingItemId;
    }



    public Set<WeightedField<Name>> getNames() {
        return names;
    }

    public Set<WeightedField<Address>> getAddresses() {
        return addresses;
    }

    public Set<WeightedField<Work>> getWorks() {
        return works;
    }

    public Set<WeightedField<Education>> getEducations() {
        return educations;
    }

    public Set<WeightedField<String>> getURLS() {
        return urls;
    }

    public Set<WeightedField<Picture>> getPictures() {
        return pictures;
    }

    public Set<WeightedField<String>> getAbouts() {
        return abouts;
    }

    public Set<WeightedField<Event>> getEvents() {
        return events;
    }

    public Set<WeightedField<Email>> getEmails() {
        return emails;
    }

    public Set<WeightedField<Phone>> getPhones() {
        return phones;
    }

    public Set<WeightedField<String>> getNickNames() {
        return nicknames;
    }

    public Set<WeightedField<StatusUpdate>> getStatusUpdates() {
        return statusUpdates;
    }

    public Map<String, String> getOriginAttributionsHTML() {
        return originAttributionsHTML;
    }

    public ArrayList<Long> getRawContactIds() {
        return rawContactIds;
    }

    public ArrayList<String> getLocalLookupKeys() {
        return localLookupKeys;
    }

    public Map<String, String> getSourceItemIds() {
        return sourceItemIds;
    }

    /**
     * Returns the value of whichever entry the set's iterator yields first, or null when the set
     * is empty; the other getDefault methods below follow the same pattern.
     */
    public Name getDefaultName() {
        return names.size() > 0 ? names.iterator().next().getValue() : null;
    }

    public Phone getDefaultPhone() {
        return phones.size() > 0 ? phones.iterator().next().getValue() : null;
    }

    public Email getDefaultEmail() {
        return emails.size() > 0 ? emails.iterator().next().getValue() : null;
    }

    public Address getDefaultAddress() {
        return addresses.size() > 0 ? addresses.iterator().next().getValue() : null;
    }

    public Work getDefaultWork() {
        return works.size() > 0 ? works.iterator().next().getValue() : null;
    }

    public Education getDefaultEducation() {
        return educations.size() > 0 ? educations.iterator().next().getValue() : null;
    }

    public String getSourceItemId(String sourceName){
        return sourceItemIds.get(sourceName);
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPrimaryPhoneNumber(String primaryPhoneNumber) {
        this.primaryPhoneNumber = primaryPhoneNumber;
    }

    public void setContactSources(String[] contactSources) {
        this.contactSources = contactSources;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * Stores into likeDeleted despite the setter's name; create(FullContact) pairs it with
     * getLikeDeleted.
     */
    public void setFavoriteDeleted(String likeDeleted) {
        this.likeDeleted = likeDeleted;
    }

    public void setHasFavoriteRecord(boolean hasLikeRecord) {
        this.hasLikeRecord = hasLikeRecord;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setIsNameConfirmedByUser(boolean nameConfirmedByUser) {
        isNameConfirmedByUser = nameConfirmedByUser;
    }

    public void setConfirmedState(ConfirmedState confirmedState) {
        this.confirmedState = confirmedState;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public void setRatingItemId(String ratingItemId) {
        this.ratingItemId = ratingItemId;
    }

    /**
     * Replaces the map object instead of copying entries into the current one.
     */
    public void setOriginAttributionsHTML(Map<String, String> originAttributionsHTML) {
        this.originAttributionsHTML = originAttributionsHTML;
    }

    public void setRawContactIds(ArrayList<Long> rawContactIds) {
        this.rawContactIds = rawContactIds;
    }

    public void setLocalLookupKeys(ArrayList<String> localLookupKeys) {
        this.localLookupKeys = localLookupKeys;
    }

    public void setSourceItemIds(Map<String, String> sourceItemIds) {
        this.sourceItemIds = sourceItemIds;
    }

    public void setNames(Set<WeightedField<Name>> names) {
        this.names = names;
    }

    public void setAddresses(Set<WeightedField<Address>> addresses) {
        this.addresses = addresses;
    }

    public void setWorks(Set<WeightedField<Work>> works) {
        this.works = works;
    }

    public void setEducations(Set<WeightedField<Education>> educations) {
        this.educations = educations;
    }

    public void setUrls(Set<WeightedField<String>> urls) {
        this.urls = urls;
    }

    public void setPictures(Set<WeightedField<Picture>> pictures) {
        this.pictures = pictures;
    }

    public void setAbouts(Set<WeightedField<String>> abouts) {
        this.abouts = abouts;
    }

    public void setEvents(Set<WeightedField<Event>> events) {
        this.events = events;
    }

    public void setEmails(Set<WeightedField<Email>> emails) {
        this.emails = emails;
    }

    public void setPhones(Set<WeightedField<Phone>> phones) {
        this.phones = phones;
    }

    public void setNicknames(Set<WeightedField<String>> nicknames) {
        this.nicknames = nicknames;
    }

    public void setStatusUpdates(Set<WeightedField<StatusUpdate>> statusUpdates) {
        this.statusUpdates = statusUpdates;
    }

    /**
     * Passes each getter's result straight to the matching setter. The new instance therefore
     * stores the same collection and array objects the source's getters returned, and builds no
     * new ones. Later adds on the new instance go into those returned objects.
     */
    public static FullContactImpl create(FullContact contact) {

        FullContactImpl fullContact = new FullContactImpl();

        //Basic info
        fullContact.setContactID(contact.getContactID());
        fullContact.setDisplayName(contact.getDisplayName());
        fullContact.setPrimaryPhoneNumber(contact.getPrimaryPhoneNumber());
        fullContact.setContactSources(contact.getContactSources());
        fullContact.setHidden(contact.isHidden());
        fullContact.setDeleted(contact.isDeleted());
        fullContact.setFavoriteDeleted(contact.getLikeDeleted());
        fullContact.setHasFavoriteRecord(contact.hasLikeRecord());
        fullContact.setFavorite(contact.isFavorite());
        fullContact.setRating(contact.getRating());
        fullContact.setRatingItemId(contact.getRatingItemId());
        fullContact.setConfirmedState(contact.getConfirmedState());
        fullContact.setIsNameConfirmedByUser(contact.isNameConfirmedByUser());

        //Contact origins
        fullContact.setOriginAttributionsHTML(contact.getOriginAttributionsHTML());
        fullContact.setRawContactIds(contact.getRawContactIds());
        fullContact.setLocalLookupKeys(contact.getLocalLookupKeys());
        fullContact.setSourceItemIds(contact.getSourceItemIds());

        //Contact fields
        fullContact.setNames(contact.getNames());
        fullContact.setAddresses(contact.getAddresses());
        fullContact.setWorks(contact.getWorks());
        fullContact.setEducations(contact.getEducations());
        fullContact.setUrls(contact.getURLS());
        fullContact.setPictures(contact.getPictures());
        fullContact.setAbouts(contact.getAbouts());
        fullContact.setEvents(contact.getEvents());
        fullContact.setEmails(contact.getEmails());
        fullContact.setPhones(contact.getPhones());
        fullContact.setNicknames(contact.getNickNames());
        fullContact.setStatusUpdates(contact.getStatusUpdates());

        return fullContact;
    }

    public static FullContactImpl create(GlobalContact contact) {

        FullContactImpl fullContact = new FullContactImpl();

        // Source weights come from the sources cloud, a SparseArray keyed by the hash of the
        // source name.
        SparseArray<Source> oSources = SourcesCloudHelper.getInstance().getSourcesCloud();
        Weight weight;
        // A null originName is labelled "default", which also selects the default weights.
        String origin = contact.originName != null? contact.originName : "default";

        // Looks the origin up by origin.hashCode(). When no entry exists, the "default" entry's
        // weights are used, but the entries still carry the original origin name. Example:
        // originName "x" absent from the cloud gives entries with source "x" and the default
        // weights.
        if (oSources.get(origin.hashCode()) != null) {
        	weight = oSources.get(origin.hashCode()).getWeight();
        } else {
        	weight = oSources.get("default".hashCode()).getWeight();
        }

        //Basic info
        fullContact.addName(origin, weight.name, contact.name);
        // The display name comes straight from the origin's Name, which was added just above with
        // weight.name; each later field uses its own member of the same Weight.
        fullContact.setDisplayName(contact.name.getDisplayName());

        // A null or empty about is skipped, so no blank entry is added.
        if (contact.about != null && !contact.about.equals("")) {
	        fullContact.addAbout(origin, weight.about, contact.about);
        }

        for (Address address : contact.address) {
            fullContact.addAddress(origin, weight.address, address);
        }

        for (Work work : contact.work) {
            fullContact.addWork(origin, weight.work, work);
        }

        // Goes through addPicture, and all these pictures share one origin. Only the first is
        // kept, and its largeUrl is filled from a later picture if it had none.
        for (Picture picture : contact.picture) {
            fullContact.addPicture(origin, weight.picture, picture);
        }

        // The rating and the origin's item ID are set only when a rating is present; otherwise
        // both stay null.
        if (contact.rating != null) {
            fullContact.setRating(contact.rating);
            fullContact.setRatingItemId(contact.originItemId);
        }

        return fullContact;
    }

    /**
     * Builds a placeholder that is not a stored contact (isAContact returns false) and holds only
     * the given number. phoneNumber must not be null, since equals is called on it. The phone's
     * normalized value is its digits as a long, or -2 when there are no digits or they do not fit.
     * Example: "+1 555-0100" normalizes to "15550100" and is stored as 15550100; "abc" yields -2.
     */
    public static FullContact createEmptyContactWithPhone(String phoneNumber){
        FullContactImpl fullContact = new FullContactImpl();
        fullContact.setContactID(NON_CONTACT_ID);

        Phone p = new Phone();
        p.original = phoneNumber;

        if(phoneNumber.equals("") || PhoneNumberUtil.normalizeDigitsOnly(phoneNumber).equals("")) {
        	p.normalized = Long.parseLong("-2");
        } else {
        	// Long.valueOf throws for digit strings longer than a long can hold, for example 20
        	// digits, and that case also falls back to -2.
        	try {
        		p.normalized = Long.valueOf(PhoneNumberUtil.normalizeDigitsOnly(phoneNumber));
        	} catch (Exception e) {
        		p.normalized = Long.parseLong("-2");
        	}
        }
        // The number becomes the only phone entry, under source "default" with weight 1.
        fullContact.addPhone("default", 1, p);

        fullContact.setPrimaryPhoneNumber(phoneNumber);
        fullContact.setConfirmedState(ConfirmedState.confirmed);
        fullContact.setIsNameConfirmedByUser(true);

        return fullContact;
    }

}
