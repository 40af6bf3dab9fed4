/*
 * Base for profile sections that show a capped number of rows inline plus an action row that opens
 * the full content in a ProfileDetailsFragment dialog. Subclasses supply the content widget, the
 * action title and the expanded title. Both constructors call getContentWidget while the
 * superclass is being built, so subclasses must return a usable widget before their own fields are
 * initialized. setFragmentManager must be called before the action row is tapped.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;

import com.jalbetor.profile.ProfileDetailsFragment;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.entries.ActionSection;
import com.jalbetor.util.ContactPresenter;

public abstract class ExpandableGroupSection extends SectionGroupWidget {
    /**
     * Row cap set by the two-argument constructor.
     */
    protected static final int MAX_SHOWN_ROWS = 2;

    protected ActionSection actionSection;
    protected FragmentManager fragmentManager;
    private FullContact currentContact;

    public ExpandableGroupSection(final Context context, AttributeSet attrs) {
        super(context, attrs);
        SectionWidget contentWidget = getContentWidget();
        // Here the content is non-interactive and disabled; the three-argument constructor makes
        // it interactive and enabled and uses the caller's row count.
        contentWidget.setInteractible(false);
        contentWidget.maxRows = MAX_SHOWN_ROWS;
        // Content starts hidden.
        contentWidget.setVisibility(GONE);
        contentWidget.setEnabled(false);
        addContent(contentWidget);
    }

    public ExpandableGroupSection(final Context context, AttributeSet attrs, int maxrows) {
        super(context, attrs);
        SectionWidget contentWidget = getContentWidget();
        contentWidget.setInteractible(true);
        contentWidget.maxRows = maxrows;
        contentWidget.setVisibility(GONE);
        contentWidget.setEnabled(true);
        addContent(contentWidget);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    protected ActionSection getActionSection(final FullContact fullContact) {
        // Built once; later calls only refresh the title. The click uses the fullContact from the
        // latest call.
        currentContact = fullContact;
        if (actionSection == null) {
            actionSection = new ActionSection(getContext(), getActionTitle(fullContact),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The expanded copy is made at click time, so the dialog shows the
                            // content as of the tap.
                            ProfileDetailsFragment detailsFragment = ProfileDetailsFragment.newInstance(
                                    getExpandedSectionTitle(),
                                    ContactPresenter.getDisplayName(currentContact),
                                    getContentWidget().getExpandedCopy());
                            detailsFragment.show(fragmentManager, "dialog");
                        }
                    });
            addContent(actionSection);
        } else {
            actionSection.setTitle(getActionTitle(fullContact));
        }

        return actionSection;
    }

    @Override
    protected void onViewClicked(Object value) {

    }

    protected abstract SectionWidget getContentWidget();

    protected abstract String getActionTitle(final FullContact fullContact);

    protected abstract String getExpandedSectionTitle();

}
