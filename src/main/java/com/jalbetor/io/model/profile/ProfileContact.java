package com.jalbetor.io.model.profile;

import com.jalbetor.io.model.GlobalContact;
import com.jalbetor.io.model.Rating;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Education;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.Event;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.io.model.contact.StatusUpdate;
import com.jalbetor.io.model.contact.Work;
import com.jalbetor.ui.profile.entries.LatestCallEntry;
import com.jalbetor.ui.profile.entries.LatestMessageEntry;
import com.jalbetor.ui.profile.entries.NoConnectionEntry;
import com.jalbetor.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects one contact's data from several sources. Each value is stored as a WeightedField tagged
 * with its source and weight, inside a WeightedFieldSet. Duplicate values are therefore dropped by
 * that set's rules, not by the add methods here.
 */
public class ProfileContact{

	private static final String TAG = LogUtils.makeLogTag(ProfileContact.class);
	private String _id;
	private String[] contactSources;
	private String displayName;
	private String primaryPhoneNumber;
	private String ratingItemId;

	/**
	 * Shared sequence for addWork and addEducation, pre-incremented so the first field gets 1. A
	 * work, then an education, then another work receive 1, 2 and 3. Names, phones and the other
	 * fields are added without a number.
	 */
	private int fieldsCounter = 0;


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

	private Rating rating;
	private Map<String,String> originAttributionsHTML = new HashMap<String,String>();
	private NoConnectionEntry noDataEntry = null;
	private LatestCallEntry latestCallEntry = null;
	private LatestMessageEntry latestMessageEntry = null;
	private boolean markedSpam;

	/**
	 * Orders works by Work.compareTo on the values alone; weight and source play no part. Every
	 * stored Work value must be non-null.
	 */
	private static final Comparator<WeightedField<Work>> workComparator = new Comparator<WeightedField<Work>>() {

		@Override
		public int compare(WeightedField<Work> lhs, WeightedField<Work> rhs) {
			return lhs.getValue().compareTo(rhs.getValue());
		}
	};

	private HashMap<String, String> sourceItemIds = new HashMap<String, String>();

	public String getRatingItemId() {
		return ratingItemId;
	}

	public void setRatingItemId(String ratingItemId) {
		this.ratingItemId = ratingItemId;
	}

	public Map<String, String> getOriginAttributionsHtml() {
		return originAttributionsHTML;
	}

	/**
	 * A second attribution for the same rawContactID replaces the first.
	 */
	public void addOriginAttributionHtml(String rawContactID, String originAttributionHtml) {
		originAttributionsHTML.put(rawContactID, originAttributionHtml);
	}

	public String[] getContactSources(){
		return contactSources;
	}

	public void setContactSources(String[] contactSources){
		this.contactSources = contactSources;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPrimaryPhoneNumber(){
		return primaryPhoneNumber;
	}
	
	public void setPrimaryPhoneNumber(String phoneNumber){
		primaryPhoneNumber = phoneNumber;
	}

	public void addName(String source, int weight, Name name) {
		names.add(new WeightedField<Name>(source, weight, name));
	}

	public void addWork(String source, int weight, Work work) {
		works.add(new WeightedField<Work>(source, weight, work, ++fieldsCounter));
	}

	public void addEducation(String source, int weight, Education education) {
		educations.add(new WeightedField<Education>(source, weight, education, ++fieldsCounter));
	}
	
	public void addAbout(String source, int weight, String about) {
		abouts.add(new WeightedField<String>(source, weight, about));
	}

	public void addURL(String source, int weight, String url) {
		urls.add(new WeightedField<String>(source, weight, url));
	}

	/**
	 * Keeps at most one picture per source, checked here rather than by the set. A later picture
	 * from a source already present is never added. It only supplies its largeUrl when the stored
	 * one is null or empty and the new one is not. That update changes the stored Picture object
	 * in place.
	 */
	public void addPicture(String source, int weight, Picture picture) {
		
		// Only one picture per source
		// Find out if this source is already in the set
		boolean alreadyAdded = false;
		for(WeightedField<Picture> pic : pictures){
			if(pic.getSource().equals(source)) {
				alreadyAdded = true;
				
				// If so, fill in the large url when the existing one has none
				if( (pic.getValue().largeUrl == null || pic.getValue().largeUrl.equals("")) &&
						(picture.largeUrl != null && !picture.largeUrl.equals(""))) {
					pic.getValue().largeUrl = picture.largeUrl;
				}
				break;
			}	
		}
		if(!alreadyAdded) {
			pictures.add(new WeightedField<Picture>(source, weight, picture));
		}
		
	}

	public void addNickname(String source, int weight, String nickname) {
		nicknames.add(new WeightedField<String>(source, weight, nickname));
	}

	public void addAddress(String source, int weight, Address address) {
		addresses.add(new WeightedField<Address>(source, weight, address));
	}

	public void addEmail(String source, int weight, Email email) {
		emails.add(new WeightedField<Email>(source, weight, email));
	}

	public void addPhone(String source, int weight, Phone phone) {
		phones.add(new WeightedField<Phone>(source, weight, phone));
	}

	public void addEvent(String source, int weight, com.jalbetor.io.model.contact.Event event) {
		events.add(new WeightedField<Event>(source, weight, event));
	}
	
	public void addStatusUpdate(String source, int weight, StatusUpdate statusUpdate) {
		statusUpdates.add(new WeightedField<StatusUpdate>(source, weight, statusUpdate));
	}

	/**
	 * The first ID recorded for a source wins. The check is get() == null, so storing a null ID
	 * leaves the slot open for a later call.
	 */
	public void addSourceItemId(String sourceName, String sourceItemId) {
		if(sourceItemIds.get(sourceName) == null) {
			sourceItemIds.put(sourceName, sourceItemId);
		}
	}
	
	public void setLatestCallEntry(LatestCallEntry entry){
		latestCallEntry = entry;
	}

	public LatestCallEntry getLatestCallEntry() {
		return latestCallEntry;
	}

	
	public void setLatestMessageEntry(LatestMessageEntry entry){
		this.latestMessageEntry = entry;
	}
	
	public void setNoConnectionEntry(NoConnectionEntry noDataEntry){
		this.noDataEntry = noDataEntry;
	}
	
	public void setRating(Rating rating){
		this.rating = rating;
	}
	
	public NoConnectionEntry getNoConnectionEntry() {
		return noDataEntry;
	}

	public LatestMessageEntry getLatestMessageEntry() {
		return latestMessageEntry;
	}

	public Set<WeightedField<Name>> getNames() {
		return names;
	}

	public Set<WeightedField<Email>> getEmails() {
		return emails;
	}

	public Set<WeightedField<Picture>> getPictures() {
		return pictures;
	}

	public Set<WeightedField<Phone>> getPhones() {
		return phones;
	}

	public Set<WeightedField<String>> getAbouts() {
		return abouts;
	}

	public Set<WeightedField<Address>> getAddresses() {
		return addresses;
	}

	public Set<WeightedField<Work>> getWorks() {
		return works;
	}

	public Set<WeightedField<String>>  getURLS() {
		return urls;
	}

	public Set<WeightedField<Education>> getEducations() {
		return educations;
	}

	public Set<WeightedField<Event>> getEvents() {
		return events;
	}
	
	public Set<WeightedField<String>> getNicknames() {
		return nicknames;
	}

	public Set<WeightedField<StatusUpdate>> getStatusUpdates() {
		return statusUpdates;
	}

	/**
	 * Matches the source case-insensitively and returns the first match in set iteration order. A
	 * null source matches nothing and yields null.
	 */
	public String getNickname(String source){
		for(WeightedField<String> nickname : nicknames){
			if (nickname.getSource().equalsIgnoreCase(source)){
				return nickname.getValue();
			}
		}
		return null;
	}

	public String getSourceItemId(String sourceName) {
		return sourceItemIds.get(sourceName);
	}

	public Rating getRating(){
		return rating;
	}

	public void setMarkedSpam(boolean spam) {
		markedSpam = spam; 
	}

	public boolean getMarkedSpam() {
		return markedSpam ;
	}
	
	/**
	 * Returns the default name for this user, the first one in the set.
	 * @return the default name for this user.
	 */
	public Name getDefaultName(){
		// "First" means the iteration order defined by WeightedFieldSet, as for the other
		// getDefault methods below. The result is null when the set is empty.
		return names.size() > 0 ? names.iterator().next().getValue() : null;
	}
	
	/**
	 * Returns the default work for this user, the first one in the ordering of {@link Work}'s compareTo method.
	 * @return the default work for this user.
	 */
	public Work getDefaultWork(){
		// Sorts a copy so the stored set's order is untouched. Collections.sort is stable, so
		// works that compare equal keep their set iteration order, and the earliest of them is
		// returned.
		if(works != null && !works.isEmpty()) {
			List <WeightedField<Work>> _works = new ArrayList<WeightedField<Work>>(works);
			Collections.sort(_works, workComparator);
			return _works.get(0).getValue();
		}
		return null;
	}
	
	/**
	 * Returns the default picture for this user, the first one in the set.
	 * @return the default picture for this user.
	 */
	public Picture getDefaultPicture(){
		return pictures.size() > 0 ? pictures.iterator().next().getValue() : null;
	}
	
	/**
	 * Returns the default about for this user, the first one in the set.
	 * @return the default about for this user.
	 */
	public String getDefaultAbout(){
		return abouts.size() > 0 ? abouts.iterator().next().getValue() : null;
	}
	
	/**
	 * Returns the default education for this user, the first one in the set.
	 * @return the default education for this user.
	 */
	public Education getDefaultEducation(){
		return educations.size() > 0 ? educations.iterator().next().getValue() : null;
	}
	
	/**
	 * Returns the default url for this user, the first one in the set.
	 * @return the default url for this user.
	 */
	public String getDefaultUrl(){
		return urls.size() > 0 ? urls.iterator().next().getValue() : null;
	}
	
	/**
	 * Returns the default address for this user, the first one in the set.
	 * @return the default address for this user.
	 */
	public Address getDefaultAddress(){
		return addresses.size() > 0 ? addresses.iterator().next().getValue() : null;
	}
	
	/**
	 * Returns the default phone number for this user, the first one in the set.
	 * @return the default phone number for this user.
	 */
	public Phone getDefaultPhone(){
		return phones.size() > 0 ? phones.iterator().next().getValue() : null;
	}
	
	/**
	 * Returns the default email for this user, the first one in the set.
	 * @return the default email for this user.
	 */
	public Email getDefaultEmail(){
		return emails.size() > 0 ? emails.iterator().next().getValue() : null;
	}
	
	/**
	 * Returns the default event for this user, the first one in the set.
	 * @return the default event for this user.
	 */
	public Event getDefaultEvent(){
		return events.size() > 0 ? events.iterator().next().getValue() : null;
	}
	
	/**
	 * Merges directory results into this profile. Each entry's confidence is negated into the
	 * weight, so confidence 80 becomes weight -80. Every entry must have a non-null name and
	 * non-null picture, address and work collections.
	 */
	public void loadPublicDirectoryInfo(List<GlobalContact> globalContacts){
		for (GlobalContact globalContact : globalContacts){
			// Names with an empty display name are skipped entirely. getDisplayName() must not
			// return null here.
			if (!globalContact.name.getDisplayName().equals("")){
				addName(globalContact.originName,globalContact.confidence*-1,globalContact.name);
				// Only the first accepted name sets the display name, and only when none was set
				// before.
				if (getDisplayName() == null){
					setDisplayName(globalContact.name.getDisplayName());
				}
			}
			for (Picture picture : globalContact.picture){
				addPicture(globalContact.originName,globalContact.confidence*-1,picture);
			}
			// Only the first address is taken
			for (Address address : globalContact.address){
				addAddress(globalContact.originName,globalContact.confidence*-1,address);
				break;
			}
			// Only the first work is taken
			for (Work work : globalContact.work){
				addWork(globalContact.originName,globalContact.confidence*-1,work);
				break;
			}
			if (globalContact.statusUpdate != null){
				addStatusUpdate(globalContact.originName, globalContact.confidence*-1, globalContact.statusUpdate);
			}
			if (globalContact.about != null && !globalContact.about.equals("")){
				addAbout(globalContact.originName, globalContact.confidence*-1, globalContact.about);
			}
			// Rating and its item ID are always set together, so both come from the same entry.
			// When several entries carry a rating, the last one wins.
			if (globalContact.rating != null){
				setRating(globalContact.rating);
				setRatingItemId(globalContact.originItemId);
			}
		}
	}

}
