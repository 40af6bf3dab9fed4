/*
 * Shows a CRM service's notes newest first and sets the inherited maxRows to three. A click opens
 * the note's record in the service and then sends a MixPanel event with the service's
 * human-readable name.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.contact.contact.Note;
import com.jalbetor.profile.util.ServicesUtils;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.CRMNotePresenter;
import com.jalbetor.util.MixPanelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMNotesWidget extends SectionWidget {

    private static final int MAX_SHOWN_NOTES = 3;
    private ServicePresenter mServicePresenter;
    private android.content.Context mContext;

    public CRMNotesWidget(final Context context, ServicePresenter servicePresenter,
                          ArrayList<Note> entries) {
        super(context, null);
        mContext = context;
        mServicePresenter = servicePresenter;

        // Sorts a copy, so the list the caller passed in keeps its order.
        entries = new ArrayList<>(entries);
        // Sort entries by date, newest first
        Collections.sort(entries, new Comparator<Note>() {
            @Override
            public int compare(Note lhs, Note rhs) {
                // Comparing rhs against lhs reverses the order: creation dates 100 and 300 come
                // out as 300, 100. Long.compareTo also avoids the overflow that subtracting two
                // longs can cause.
                return Long.valueOf(rhs.creationDate).compareTo(lhs.creationDate);
            }
        });

        for (Note note : entries) {
            final CRMNotePresenter notePresenter = new CRMNotePresenter(note);
            BaseEntryView entryView = new BaseEntryView(context, notePresenter);
            addContent(entryView);
        }
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        setIcon(R.drawable.ic_entries_notes_v2);
        // Row limit for this section, held in the inherited field.
        maxRows = MAX_SHOWN_NOTES;
    }

    @Override
    protected void onViewClicked(Object view) {
        ServicesUtils.openCRMProfileUrl(mContext, mServicePresenter.getSanitizeId(), ((Note) view).originFieldId);
        // Tracked after the open call, on every click.
        trackNoteClick();
    }

    private void trackNoteClick() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Type", mServicePresenter.getHumanName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixPanelUtils.getInstance().trackMixPanelEvent(
                "Profile_CRM_Note_Click", properties);
    }
}
