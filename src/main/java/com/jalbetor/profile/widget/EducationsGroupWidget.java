/*
 * Education section of the profile: the first rows show inline and, when the contact has more than
 * maxRows educations, an action row titled with the hidden count opens the full list in a dialog
 * through ExpandableGroupSection.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.profile.loader.model.FullContact;

public class EducationsGroupWidget extends ExpandableGroupSection {
    private EducationsWidget educationsWidget;

    public EducationsGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SectionWidget getContentWidget() {
        // The superclass constructor calls this before this class's fields are initialized; the
        // field has no initializer, so the widget made here survives. Adding one would reset it to
        // null.
        if (educationsWidget == null) {
            educationsWidget = new EducationsWidget(getContext(), null);
            educationsWidget.setIcon(R.drawable.ic_entries_education_v2);
        }
        return educationsWidget;
    }

    @Override
    protected String getActionTitle(FullContact fullContact) {
        // E.g. 5 educations with maxRows 2 gives 3, with the plural for 3, then upper-cased.
        int remainingItems = fullContact.getEducations().size() - educationsWidget.maxRows;
        String showMore = getContext().getString(R.string.profile_show_more);
        return String.format(showMore, remainingItems, getContext().getResources().getQuantityString(R.plurals.education, remainingItems)).toUpperCase();
    }

    @Override
    protected String getExpandedSectionTitle() {
        String title = getContext().getString(R.string.profile_text_expanded);
        return String.format(title, getContext().getString(R.string.education));
    }

    public void addEducations(final FullContact fullContact) {
        educationsWidget.addEducations(fullContact);
        boolean hasMoreThanMax = fullContact.getEducations().size() > educationsWidget.maxRows;
        // The action row is created on the first call even when it is hidden.
        getActionSection(fullContact).setVisibility(hasMoreThanMax ? VISIBLE : GONE);
    }

    @Override
    protected void onViewClicked(Object value) {

    }

    public void resetCache() {
        educationsWidget.resetCache();

    }
}
