/*
 * Links a contact to a source by numeric id and item id string.
 */
package com.jalbetor.io.model.contact;

public class Source {
  public String sourceItemId;
  public long sourceId;
}
