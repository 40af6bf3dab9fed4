/*
 * Holds one contact record from a single origin account: identifiers, timestamps, revision and
 * deletion state, plus lists of pictures, addresses, emails, events, education, phones, work and
 * other details. Every field is public and starts null or zero; nothing here fills or checks them.
 */
package com.jalbetor.io.model.contact;

import com.jalbetor.io.model.Rating;

import java.util.ArrayList;

public class RawContact {
  public String originVersion;
  public String originItemId;
  public String originAttributionHtml;
  public String originAccount;
  public String type;
  public String originName;
  public long itemId;
  public long groupId;

  public long ownerId;
  public StatusUpdate statusUpdate;
  public long revision;
 
  public String devices[];
  public String about;
  public long created;
  public boolean deleted;
  public Rating rating;
  public long modified;
  public long uploaded;
  public Name name;

  public Integer mutualContacts;
  public Label labels[];
  
  public ArrayList<Picture> picture;
  public ArrayList<Address> address;
  public ArrayList<String> url;
  public ArrayList<Email> email;
  public ArrayList<Event> event;
  public ArrayList<Education> education;
  public ArrayList<String> nickname;
  public ArrayList<Phone> phone;
  public ArrayList<Work> work;

  public Like likes[];
  public Source[] sources;
}
