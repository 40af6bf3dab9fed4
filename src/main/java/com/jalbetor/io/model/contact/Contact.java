package com.jalbetor.io.model.contact;

import java.util.ArrayList;

/**
 * Represents a contact made of one or more raw contacts.
 */
public class Contact {
  /**
   * Groups the raw contacts that share this group id into one contact.
   */
  public long groupId;

  public ArrayList<RawContact> contacts;
}
