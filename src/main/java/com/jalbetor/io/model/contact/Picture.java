/*
 * Holds a contact picture's small and large image URLs, with attribution and a proxied flag. A
 * picture counts as empty when neither URL has text.
 */
package com.jalbetor.io.model.contact;

import java.io.Serializable;

/**
 * Contact picture with small and large image URLs
 */
public class Picture implements Serializable {
  private static final long serialVersionUID = 46543445L;

  public String attributionHtml;
  public String largeUrl;
  public boolean proxied;
  public String smallUrl;

  public boolean isEmpty() {
    return (smallUrl == null || smallUrl.equals(""))
        && (largeUrl == null || largeUrl.equals(""));
  }

  /**
   * Builds a picture whose URLs are empty strings rather than null; isEmpty returns true for it.
   */
  public static Picture createEmptyPicture() {
    Picture p = new Picture();
    p.smallUrl = "";
    p.largeUrl = "";
    return p;
  }

  /**
   * Only the two URLs take part in equality and hashing; attribution and the proxied flag are
   * ignored.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Picture p = (Picture) o;

    if (largeUrl != null ? !largeUrl.equals(p.largeUrl) : p.largeUrl != null)
      return false;
    if (smallUrl != null ? !smallUrl.equals(p.smallUrl) : p.smallUrl != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = largeUrl != null ? largeUrl.hashCode() : 0;
    result = 31 * result + (smallUrl != null ? smallUrl.hashCode() : 0);
    return result;
  }
}
