/*
 * Builds a tappable profile section that shows one line of title text. Its layout is inflated into
 * the content container inherited from SectionWidget, and taps go to the listener given at
 * construction.
 */
package com.jalbetor.profile.widget.entries;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.profile.widget.SectionWidget;
import com.jalbetor.ui.widgets.CoreTextView;

public class ActionSection extends SectionWidget {

    private CoreTextView titleView;

    public ActionSection(Context context, String title, OnClickListener onClickListener) {
        super(context, null);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout and returns that root, so sectionView
        // is mContentContainer itself and the click listener covers the whole container.
        View sectionView = inflater.inflate(R.layout.action_section, mContentContainer);
        sectionView.setOnClickListener(onClickListener);
        titleView = (CoreTextView) sectionView.findViewById(R.id.action_section_text);
        setTitle(title);
        mContentContainer.setBackgroundResource(R.drawable.bg_profile_section);
    }

    @Override
    protected void onViewClicked(Object payload) {

    }

    /**
     * Does nothing while titleView is unset, including when the layout has no view with that id.
     */
    public void setTitle(String title) {
        if(titleView != null)
            titleView.setText(title);
    }
}
