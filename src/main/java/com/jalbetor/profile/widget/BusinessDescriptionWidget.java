/*
 * Shows a business description as one entry clamped to three lines under a description icon, and
 * each click switches between the clamp and the full text.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.BusinessDescriptionEntryPresenter;

public class BusinessDescriptionWidget extends SectionWidget {

    private BaseEntryView entryView;
    /**
     * Records whether the full text is showing and is flipped after every toggle.
     */
    private boolean isTextExpanded = false;
    private static final int MAX_LINES_ABOUT_TEXT = 3;

    public BusinessDescriptionWidget(Context context, String description) {
        super(context, null);
        final BusinessDescriptionEntryPresenter entryPresenter = new BusinessDescriptionEntryPresenter(description);
        entryView = new BaseEntryView(getContext(), entryPresenter);
        entryView.getBody().setMaxLines(MAX_LINES_ABOUT_TEXT);
        addContent(entryView);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        setIcon(R.drawable.ic_entries_description_v2);
    }

    @Override
    protected void onViewClicked(Object view) {
        // Collapsing puts the three-line limit back and requests a redraw, while expanding lifts
        // the limit.
        if (isTextExpanded) {
            entryView.getBody().setMaxLines(MAX_LINES_ABOUT_TEXT);
            entryView.getBody().invalidate();
        } else {
            entryView.getBody().setMaxLinesToMax();
        }
        isTextExpanded = !isTextExpanded;
    }
}
