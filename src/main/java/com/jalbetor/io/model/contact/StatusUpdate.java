/*
 * Holds one status message with its id and a numeric time.
 */
package com.jalbetor.io.model.contact;

public class StatusUpdate {
  public long time;
  public String statusId;
  public String message;
}
