/*
 * Shows a raw contact's about text as a single entry clamped to two lines, and each click switches
 * it between that clamp and the full text.
 */
package com.jalbetor.profile.widget;

import android.content.Context;

import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.AboutTextPresenter;
import com.jalbetor.profile.widget.presenters.BaseEntryPresenter;

public class AboutTextWidget extends SectionWidget {

    private BaseEntryView entryView;
    /**
     * False while the body is clamped to two lines; it is flipped after every click so the next
     * click does the reverse.
     */
    private boolean isTextExpanded = false;
    private static final int MAX_LINES_ABOUT_TEXT = 2;

    public AboutTextWidget(Context context, RawContact rawContact) {
        super(context, null);
        final BaseEntryPresenter entryPresenter = new AboutTextPresenter(rawContact.about);
        entryView = new BaseEntryView(getContext(), entryPresenter);
        entryView.getBody().setMaxLines(MAX_LINES_ABOUT_TEXT);
        addContent(entryView);
    }

    @Override
    protected void onViewClicked(Object view) {
        if (isTextExpanded) {
            entryView.getBody().setMaxLines(MAX_LINES_ABOUT_TEXT);
            // Requests a redraw after the two-line limit is put back.
            entryView.getBody().invalidate();
        } else {
            entryView.getBody().setMaxLinesToMax();
        }
        isTextExpanded = !isTextExpanded;
    }
}
