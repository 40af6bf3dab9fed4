/*
 * Builds invitation rows from one layout, gathers their child views into a holder, and picks the
 * checked or unchecked checkbox image.
 */
package com.jalbetor.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.ui.widgets.JalbetorInitialsImage;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.InitialsImageView;

/**
 * Default implementation of
 * {@link com.jalbetor.ui.adapters.InviteRowPresenter InviteRowPresenter}
 */
public class JalbetorInviteRowPresenter implements InviteRowPresenter {

    @Override
    public View inflateInviteRow(LayoutInflater mInflater, ViewGroup parent) {
        // Passing the parent with attachToRoot set to false applies the parent's layout parameters
        // without adding the row, leaving that to the list.
        return mInflater.inflate(R.layout.item_invite_friends, parent, false);
    }

    @Override
    public InviteRowViewHolder getViewHolder(View view) {
        // Each call repeats every lookup and returns a new holder. Any view absent from the layout
        // leaves its field null.
        InviteRowViewHolder holder = new InviteRowViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.invite_friends_contact_name);
        holder.subtitleView = (TextView) view.findViewById(R.id.invite_friends_contact_number);
        InitialsImageView initialsImageView = (InitialsImageView) view
                .findViewById(R.id.invite_friends_profile_picture);
        // The initials view is not stored directly; it is wrapped in a JalbetorInitialsImage.
        holder.profilePicture = new JalbetorInitialsImage(initialsImageView);
        holder.checkMark = (ImageView) view.findViewById(R.id.invite_friends_check_icon);
        holder.section = view.findViewById(R.id.invite_friends_section);
        holder.sectionTitle = (CoreTextView) view.findViewById(R.id.invite_friends_section_title);
        holder.checkSectionMark = (ImageView) view
                .findViewById(R.id.invite_friends_check_all_section_icon);
        holder.itemLayout = (View) view.findViewById(R.id.item_layout);

        return holder;
    }

    @Override
    public void setCheckMarkChecked(ImageView checkMark, boolean checked) {
        // The checkbox state is shown by swapping the image on the given view, so one view serves
        // both states.
        checkMark.setImageResource(checked ? R.drawable.ic_checkbox_checked :
                R.drawable.ic_checkbox_unchecked);
    }

}
