/*
 * A contact label with a numeric id and text. Equality and hashing use only the text, so labels
 * with different ids but the same text are equal.
 */
package com.jalbetor.io.model.contact;

/**
 * Label associated with contact's data
 */
public class Label {
  public long id;
  public String label;

  @Override
  public boolean equals(Object o) {

    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Label label1 = (Label) o;

    if (label != null ? !label.equals(label1.label) : label1.label != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    return label != null ? label.hashCode() : 0;
  }
}
