/*
 * Pinnable date event with day, month, year, day of year, type and description. Equality requires
 * every one of these fields to match.
 */
package com.jalbetor.io.model.contact.contact;

import com.jalbetor.io.model.contact.types.EventType;

import java.io.Serializable;

public class Event extends PinnableField implements Serializable {

    public int day;
    public int month;
    public int year;
    public int dayofyear;
    public EventType type;
    public String description;

    public Event() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // pinTime from PinnableField is not checked, so a pinned and an unpinned copy compare
        // equal.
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
        // Hashes the same fields that equals checks. A null type skips its step, so equal events
        // still hash alike.
        int result = description != null ? description.hashCode() : 0;
        result = 31 * result + day;
        result = 31 * result + month;
        result = 31 * result + year;
        result = 31 * result + dayofyear;
        if(type!=null)
            result = 31 * result + type.hashCode();
        return result;
    }
}
