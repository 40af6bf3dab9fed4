/*
 * Presents a CRM note with its own title and body, and the creation time as annotation; the note
 * itself is the payload.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

import com.jalbetor.io.model.contact.contact.Note;
import com.jalbetor.util.TimeUtils;

public class CRMNotePresenter extends BaseEntryPresenter {

    private Note mNote;

    public CRMNotePresenter(Note note) {
        mNote = note;
    }

    @Override
    public String getTitle(Context context) {
        return mNote.getTitle();
    }

    @Override
    public CharSequence getBody(Context context) {
        return mNote.getBody();
    }

    @Override
    public String getAnnotation(Context context) {
        // A creation time of zero or below counts as unset and shows no annotation.
        return mNote.creationDate > 0 ? TimeUtils.formatTimeInMillis(mNote.creationDate) : null;
    }

    @Override
    public Object getPayload() {
        return mNote;
    }
}
