/*
 * Holds one dated event of a contact, split into day, month, year and day of year, plus a type and
 * a description.
 */
package com.jalbetor.io.model.contact;

import com.jalbetor.io.model.contact.types.EventType;

public class Event {
  public int day;
  public int dayofyear;
  public String description;
  public int month;
  public EventType type;
  public int year;

  /**
   * Two events are equal only when all six fields match, with type compared by reference. hashCode
   * mixes the same six fields, so equal events hash alike.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Event event = (Event) o;

    if (day != event.day) return false;
    if (dayofyear != event.dayofyear) return false;
    if (month != event.month) return false;
    if (year != event.year) return false;
    if (description != null ? !description.equals(event.description) : event.description != null)
      return false;
    if (type != event.type) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = description != null ? description.hashCode() : 0;
    result = 31 * result + day;
    result = 31 * result + month;
    result = 31 * result + year;
    result = 31 * result + dayofyear;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    return result;
  }
}
