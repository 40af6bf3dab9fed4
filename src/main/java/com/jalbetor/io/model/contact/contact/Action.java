/*
 * Holds a titled action with a URL that can be pinned. Two actions are equal when their titles
 * match, or both are null, whatever their URLs, and the hash uses only the title.
 */
package com.jalbetor.io.model.contact.contact;

import java.io.Serializable;

/**
 * Object to get actions from the Service
 */
public class Action extends PinnableField implements Serializable {

    public String title;
    public String url;

    @Override
    public boolean equals(Object o) {
        return (this == o) || (o instanceof Action) && !((title != null && !title.equals(((Action) o).title)) || (title == null && ((Action) o).title != null));
    }

    @Override
    public int hashCode() {
        return (title != null ? title.hashCode() : 0);
    }
}
