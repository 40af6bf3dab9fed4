/*
 * Shows a contact's education entries as rows; getExpandedCopy builds the same list without a row
 * limit for the details dialog.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.io.model.contact.contact.Education;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.EducationPresenter;

import java.util.ArrayList;

public class EducationsWidget extends SectionWidget {

    /**
     * The list last rendered; the contact's own list is stored here when it differs.
     */
    private ArrayList<Education> cached = new ArrayList<Education>();
    private FullContact mFullContact;

    public EducationsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetCache() {
        cached.clear();
    }

    public void addEducations(FullContact fullContact) {
        mFullContact = fullContact;
        ArrayList<Education> wrap = mFullContact.getEducations();

        // Rebuilds only if the new list differs from the cached one.
        if (!cached.equals(wrap)) {
            cached = wrap;
            removeContent();
            // Rows are enabled only when entries exceed maxRows: 3 entries with maxRows 2 are
            // enabled. In the copy, maxRows is 0, so any entry enables them.
            boolean enabled = wrap.size() > maxRows;
            for (Education wc : wrap) {
                BaseEntryView wcEntryView = new BaseEntryView(getContext(), new EducationPresenter(wc));
                wcEntryView.setEnabled(enabled);
                addContent(wcEntryView);
            }
        }
    }

    @Override
    public SectionWidget getExpandedCopy() {
        EducationsWidget copy = new EducationsWidget(getContext(), null);
        copy.setIcon(iconId);
        // addEducations must have run on this widget first, so mFullContact holds the contact to
        // copy.
        copy.maxRows = 0; //no maxRows!!!!!
        copy.addEducations(mFullContact);
        return copy;
    }
    @Override
    protected void onViewClicked(Object value) {

    }
}
