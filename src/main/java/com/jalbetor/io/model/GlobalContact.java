/*
 * Plain data holder for one origin's view of a contact. FullContactImpl.create(GlobalContact)
 * reads its origin name and item ID, name, about, the address, work and picture lists, and rating.
 */
package com.jalbetor.io.model;

import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.io.model.contact.StatusUpdate;
import com.jalbetor.io.model.contact.Work;

import java.util.List;

public class GlobalContact {
	
	 public String originName;
	 public String originItemId;
	 public String originAttributionHtml;
	 public Name name;
	 public List<Address> address;
	 public String about; 
	 public List<Work> work;
	 public List<Picture> picture;
	 public StatusUpdate statusUpdate;
	 public Rating rating;
	 public int confidence;
	
}
