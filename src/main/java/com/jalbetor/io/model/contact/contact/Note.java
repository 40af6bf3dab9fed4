/*
 * Note attached to an origin record. It is equal to another when the privacy flag, creation date,
 * title, body and inherited origin id all match. isEmpty checks only the title and body.
 */
package com.jalbetor.io.model.contact.contact;

import android.text.TextUtils;

import java.io.Serializable;

public class Note extends BaseObject implements Serializable {

    public boolean isPrivate;
    public long creationDate;
    public String title;
    public String body;

    public Note() {
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public boolean isEmpty(){
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(body);
    }

    @Override
    public boolean equals(Object o) {
        // The class must match exactly, so an instance of a subclass never equals a Note.
        return this == o || o != null && getClass() == o.getClass() && isPrivate == ((Note) o).isPrivate
                && creationDate == ((Note) o).creationDate
                && (title != null ? title.equals(((Note) o).title) : ((Note) o).title == null)
                && (body != null ? body.equals(((Note) o).body) : ((Note) o).body == null) && super.equals(o);

    }

}
