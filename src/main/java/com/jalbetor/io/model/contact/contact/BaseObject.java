/*
 * Base for records taken from an origin source. Equality and hash use only originFieldId and
 * ignore originFieldUrl.
 */
package com.jalbetor.io.model.contact.contact;

public class BaseObject {
    public String originFieldId;
    public String originFieldUrl;

    public BaseObject() {
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof BaseObject && originFieldId.equals(((BaseObject) o).originFieldId));
    }

    @Override
    public int hashCode() {
        return originFieldId.hashCode();
    }
}
