package com.jalbetor.io.model.interfaces;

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
import com.jalbetor.io.model.profile.WeightedField;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * This is the interface for Full contacts
 */
public interface FullContact{

	
	/**
	 * Returns the origin attributions of this contact as HTML.
	 * An attribution is the source from which one of the contacts data come
	 * @return
	 */
	abstract Map<String, String> getOriginAttributionsHTML();
	
	/**	
	 * Returns the name 
	 * 
	 * @return {@link Set}{@link WeightedField}{@link Name}
	 */
	abstract public Set<WeightedField<Name>> getNames();	

	/**
	 * Returns contact addresses
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link Address}&gt;
	 */
	abstract public Set<WeightedField<Address>> getAddresses();

	/**
	 * Returns contact emails
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link Email}&gt;
	 */
	abstract public Set<WeightedField<Email>> getEmails();

	/**
	 * Returns contact phones
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link Phone}&gt;
	 */
	abstract public Set<WeightedField<Phone>> getPhones();

	/**
	 * Returns contact abouts
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link String}&gt;
	 */
	abstract public Set<WeightedField<String>> getAbouts();


	/**
	 * Returns contact educations
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link Education}&gt;
	 */
	abstract public Set<WeightedField<Education>> getEducations();


	/**
	 * Returns contact urls
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link String}&gt;
	 */
	abstract public Set<WeightedField<String>> getURLS();

	
	/**
	 * Returns contact works
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link Work}&gt;
	 */
	abstract public Set<WeightedField<Work>> getWorks();


	/**
	 * Returns contact status updates
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link StatusUpdate}&gt;
	 */
	abstract public Set<WeightedField<StatusUpdate>> getStatusUpdates();


	/**
	 * Returns contact picture
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link Picture}&gt;
	 */
	abstract public Set<WeightedField<Picture>> getPictures();

	/**
	 * Returns contact nicknames
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link String}&gt;
	 */
	abstract public Set<WeightedField<String>> getNickNames();
	
	/**
	 * Returns contact events
	 * 
	 * @return a {@link Set} of {@link WeightedField}&lt;{@link Event}&gt;
	 */
	abstract public Set<WeightedField<Event>> getEvents();
	
	/**
	 * Returns the primary phone number 
	 * 
	 * @return Phone number or null
	 */
	abstract public String getPrimaryPhoneNumber(); 

	/**
	 * Returns the rating of this contact
	 * 
	 * @return Rating
	 */
	abstract public Rating getRating();
	
	/**
	 * Returns the name that needs to be presented
	 * 
	 * @return Name String
	 */
	String getDisplayName();
	
	/**
	 * Returns the default name for the contact.
	 * 
	 * @return the default name for the contact
	 */
	abstract public Name getDefaultName();
	
	/**
	 * Returns one Work picked from getWorks(), like getDefaultName does for names. How it is
	 * picked, and what comes back when there is none, is up to each implementation.
	 */
	abstract public Work getDefaultWork();
	
	/**
	 * Returns one Education picked from getEducations(). See getDefaultWork for the same contract.
	 */
	abstract public Education getDefaultEducation();
	
	/**
	 * Returns one Address picked from getAddresses(). See getDefaultWork for the same contract.
	 */
	abstract public Address getDefaultAddress();
	
	/**
	 * Returns one Phone picked from getPhones(). This can differ from getPrimaryPhoneNumber, which
	 * is a separate String.
	 */
	abstract public Phone getDefaultPhone();
	
	/**
	 * Returns one Email picked from getEmails(). See getDefaultWork for the same contract.
	 */
	abstract public Email getDefaultEmail();
	
	/**
	 * Returns whether the real identity of the person this contact references is known and confirmed
	 * @return the confirmed state of this contact
	 */
	abstract public ConfirmedState getConfirmedState();
	
	/**
	 * Returns whether the name has been confirmed by the user.
	 * @return true iff the name has been confirmed by the user
	 */
	abstract public boolean isNameConfirmedByUser();
		
	/**
	 * Returns all the contact specific sources of this contact
	 * 
	 * @return String array with Contact Sources
	 */
	abstract public String[] getContactSources();
	
	/**
	 * Returns the contact ID
	 * @return String with the contact ID
	 */
	abstract public String getContactID(); 
	/**
	 * Gets all rawcontact Ids for this contact
	 * 
	 * @return
	 */
	abstract public ArrayList<Long> getRawContactIds();
	/**
	 * Gets all local lookup keys for this contact
	 * 
	 */
	abstract public ArrayList<String> getLocalLookupKeys();
	
	abstract public String getLikeDeleted();
	
	abstract public boolean hasLikeRecord();
	
	/**
	 * Return true iff this currently is a contact (a transient profile is not a contact)
	 * @return
	 */
	abstract public boolean isAContact();
	
	/**
	 * Return true iff this contact contact data is hidden in the local database.
	 * @return
	 */
	abstract public boolean isHidden();

	/**
	 * Returns true if this contact is a favorite (aka Starred)
	 * 
	 * @return true if this contact is a favorite (aka Starred), false otherwise
	 */
	abstract public boolean isFavorite();

	/**
	 * Returns true if this contact has been marked as deleted
	 * 
	 * @return true if this contact has been marked as deleted, false otherwise
	 */
	abstract public boolean isDeleted();
	
	/**
	 * Returns the id of this contact in the source (aka external)
	 * contacts manager (ie: native contacts manager, Google Contacts)
	 * @param sourceName
	 * @return
	 */
	abstract public String getSourceItemId(String sourceName);

	/**
	 * Return the different source item ids for the contacts components
	 * @return
	 */
	abstract public Map<String,String> getSourceItemIds();

	/**
	 * Returns the id of this contact in the rating server system
	 * @return
	 */
	abstract public String getRatingItemId();
	
	
	/**
	 * Represents a state for the Confirmed contact
	 * 
	 * @see {@link #unknown_contact} {@link #not_confirmed} {@link #confirmed}
	 */
	public enum ConfirmedState {
		/**
		 * The contact is unknown and not confirmed, it's a transient person
		 */
		unknown_contact,
		/**
		 * We know which person this contact references, but the user did not confirm that association
		 */
		not_confirmed,
		/**
		 * The user confirmed which person this contact references
		 */
		confirmed
	}
	
	/**
	 * Interface fields are implicitly public, static and final. This is a String, so compare
	 * contact IDs to it with equals(), not ==. A numeric -1 or a Long would never match it.
	 */
	String NON_CONTACT_ID = "-1";
	
	
}
