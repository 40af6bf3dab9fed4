/*
 * Records one like; its fields are boxed, so each may be null.
 */
package com.jalbetor.io.model.contact;

/**
 * Contact's like
 */
public class Like {
  public Long created;
  public Boolean deleted;
  public Long fromId;
}
