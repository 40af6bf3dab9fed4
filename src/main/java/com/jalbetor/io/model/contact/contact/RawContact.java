/*
 * Holds one contact record, with its sync metadata and its lists of contact data, and moves it
 * between Android components as a Parcel. writeToParcel writes the fields in a fixed sequence, and
 * the private Parcel constructor, reached through CREATOR, reads them back in that same sequence,
 * so the two methods must always change together. Numbers, strings and flags use the typed Parcel
 * calls. Nested objects and lists go through Java serialization, so every element they hold must
 * be Serializable at runtime.
 */
package com.jalbetor.io.model.contact.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalbetor.io.model.Rating;
import com.jalbetor.io.model.contact.contact.business.BusinessInfo;

import java.util.ArrayList;

public class RawContact implements Parcelable {

	/**
	 * These three fields are transient, so Java serialization skips them, but writeToParcel still
	 * writes each of them explicitly.
	 */
	public transient long id;
	/**
	 * A new object starts with status 2; an unparcelled object takes whatever value was written.
	 */
	public transient long status = 2;
	public transient long localId;
	public long itemId;
	public long groupId;
	public long revision;
	public long uploaded;
	public long created;
	public long modified;
	public long ownerId;
	public boolean deleted;	
	public String originName;
	public String originItemId;
	public String originAccount;
	public String originVersion;
	public String originItemUrl;
	public String originAttributionHtml;
	public String contactType;
	public boolean hasSourceRelations;
	public Source[] sources;
	public String[] devices;

	// DATA_TAGS
	public Name name;
	public ArrayList<Phone> phone;
	public int muted;
    public ArrayList<Email> email;
	public ArrayList<Event> event;
	public ArrayList<Picture> picture;
	public ArrayList<Address> address;
	public ArrayList<Education> education;
	public ArrayList<Work> work;	
	public ArrayList<String> nickname;
	public ArrayList<String> url;
	public ArrayList<Action> actions;
	public ArrayList<Opportunity> opportunity;
	public ArrayList<Note> note;
	public String about;
	public StatusUpdate statusUpdate;
	public Integer mutualContacts;
	public Rating rating;
	public BusinessInfo businessInfo;
	public int confidence;
	public boolean needsConfirmation;
	
	public RawContact() { }
	
	/**
	 * Must read in exactly the order writeToParcel writes. Note that localId comes before status
	 * here, unlike the field declarations. A Parcel carries no field names, so one swapped or
	 * missing read shifts every later value.
	 */
	private RawContact(Parcel in) {
		id = in.readLong();
		localId = in.readLong();
		status = in.readLong();
		itemId = in.readLong();
		groupId = in.readLong();
		revision = in.readLong();
		uploaded = in.readLong();
		created = in.readLong();
		modified = in.readLong();
		ownerId = in.readLong();
		// Booleans travel as int 1 or 0; any value other than 1 reads back as false.
		deleted = (in.readInt() == 1) ? true : false;		
		originName = in.readString();
		originItemId = in.readString();
		originAccount = in.readString();
		originVersion = in.readString();
		originItemUrl = in.readString();
		originAttributionHtml = in.readString();
		contactType = in.readString();
		hasSourceRelations = (in.readInt() == 1) ? true : false;
		
		// The unchecked casts rely on writeToParcel having stored these exact types at these
		// positions.
		sources = (Source[]) in.readSerializable();
		devices = (String[]) in.readSerializable();

		name = (Name) in.readSerializable();
		phone = (ArrayList<Phone>) in.readSerializable();
		email = (ArrayList<Email>) in.readSerializable();
		event = (ArrayList<Event>) in.readSerializable();
		picture = (ArrayList<Picture>) in.readSerializable();
		address = (ArrayList<Address>) in.readSerializable();
		education = (ArrayList<Education>) in.readSerializable();
		work = (ArrayList<Work>) in.readSerializable();	
		nickname = (ArrayList<String>) in.readSerializable();
		url = (ArrayList<String>) in.readSerializable();
		actions = (ArrayList<Action>) in.readSerializable();
		opportunity = (ArrayList<Opportunity>) in.readSerializable();
		note = (ArrayList<Note>) in.readSerializable();
		// about is a plain string sitting between the serialized note list and statusUpdate, so
		// moving it breaks the sequence.
		about = in.readString();
		statusUpdate = (StatusUpdate) in.readSerializable();
		mutualContacts = (Integer) in.readSerializable();
		rating = (Rating) in.readSerializable();
		businessInfo = (BusinessInfo) in.readSerializable();
		confidence = in.readInt();
		needsConfirmation = in.readInt() == 1;
		// muted is declared beside phone but is written last, so it must also be read last.
		muted = in.readInt();
	}

	/**
	 * Returning 0 declares that the parcelled contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in the order the Parcel constructor reads them; flags is not consulted. Add
	 * any new field at the same position in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(localId);
		dest.writeLong(status);
		dest.writeLong(itemId);
		dest.writeLong(groupId);
		dest.writeLong(revision);
		dest.writeLong(uploaded);
		dest.writeLong(created);
		dest.writeLong(modified);
		dest.writeLong(ownerId);
		dest.writeInt(deleted ? 1 : 0);
		dest.writeString(originName);
		dest.writeString(originItemId);
		dest.writeString(originAccount);
		dest.writeString(originVersion);
		dest.writeString(originItemUrl);
		dest.writeString(originAttributionHtml);
		dest.writeString(contactType);
		dest.writeInt(hasSourceRelations ? 1 : 0);

		dest.writeSerializable(sources);
		dest.writeSerializable(devices);

		dest.writeSerializable(name);
		dest.writeSerializable(phone);
		dest.writeSerializable(email);
		dest.writeSerializable(event);
		dest.writeSerializable(picture);
		dest.writeSerializable(address);
		dest.writeSerializable(education);
		dest.writeSerializable(work);
		dest.writeSerializable(nickname);
		dest.writeSerializable(url);
		dest.writeSerializable(actions);
		dest.writeSerializable(opportunity);
		dest.writeSerializable(note);
		dest.writeString(about);
		dest.writeSerializable(statusUpdate);
		dest.writeSerializable(mutualContacts);
		dest.writeSerializable(rating);
		dest.writeSerializable(businessInfo);
		dest.writeInt(confidence);
		dest.writeInt(needsConfirmation ? 1 : 0);
		dest.writeInt(muted);
	}
	
	/**
	 * Android looks up this static field by name to rebuild instances. createFromParcel delegates
	 * to the private constructor, and newArray allocates typed arrays.
	 */
	public static final Parcelable.Creator<RawContact> CREATOR = new Parcelable.Creator<RawContact>() {
		@Override
		public RawContact createFromParcel(Parcel in) {
			return new RawContact(in);
		}

		@Override
		public RawContact[] newArray(int size) {
			return new RawContact[size];
		}
	};
}
