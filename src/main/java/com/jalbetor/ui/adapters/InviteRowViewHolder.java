package com.jalbetor.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.InitialsImageViewDecorator;

/**
 * Holds the views of a row used in the contact invitation view.
 */
public class InviteRowViewHolder {
    /**
     * The entire layout for the elements.
     */
    public View itemLayout;
    /**
     * The {@link android.widget.TextView} that represents the name for a given row.
     */
    public TextView nameView;
    /**
     * The {@link android.widget.TextView} that represents the subtitle (either email
     * or phone number) for a given row.
     */
    public TextView subtitleView;
    /**
     * The {@link com.jalbetor.ui.widgets.InitialsImageViewDecorator} which contains the profile
     * picture for this row.
     */
    public InitialsImageViewDecorator profilePicture;
    /**
     * The check mark, it's really an {@link android.widget.ImageView} that can be marked
     * selected or unselected using different layouts.
     */
    public ImageView checkMark;


    /**
     * The section {@link android.view.View} that appears at the beggining of each contact
     * section in the list.
     */
    public View section;
    /**
     * The section's title.
     */
    public CoreTextView sectionTitle;
    /**
     * The {@link android.widget.ImageView} used as the check mark of the section header.
     */
    public ImageView checkSectionMark;
}
